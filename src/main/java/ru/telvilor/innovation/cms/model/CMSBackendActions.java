/*
 * String names for backend actions, one per operation; the wallet activation name contains a
 * slash-separated segment.
 */
package ru.telvilor.innovation.cms.model;

public interface CMSBackendActions {

    String REGISTER = "register";

    String SET_MOBILEPIN = "setPin";

    String RESET_MOBILEPIN = "resetMobilePin";

    String ACTIVATE_PROFILE = "activate";

    String BLOCK_PROFILE = "block";

    String MOVE_PROFILE = "move";

    String CBP_ACTIVATE_WALLET = "cbp-activation/activate";
}
