/*
 * Carries the profile reference for an activation request, adding nothing else.
 */
package ru.telvilor.innovation.cms.model;

public class ActivateProfileRequest extends ProfileRequest {

    public ActivateProfileRequest(String reference) {
        super(reference);
    }
}
