/*
 * Base holding the reference shared by the activate, block, create and set-PIN requests.
 */
package ru.telvilor.innovation.cms.model;

public abstract class ProfileRequest {

    private String reference;

    protected ProfileRequest(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }
}
