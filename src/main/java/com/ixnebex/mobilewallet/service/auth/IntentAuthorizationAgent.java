/*
 * Token checks: whether an action is allowed, and whether a token is valid.
 */
package com.ixnebex.mobilewallet.service.auth;

public interface IntentAuthorizationAgent {

    boolean isActionAllowed(String tokenString, String caller);

    boolean isTokenValid(String signatureHash, String tokenString);
}
