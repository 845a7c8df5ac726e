/*
 * Immutable input for extracting a PSN from contactless chip data under a profile. It does not
 * extend ProfileRequest, so serviceReference takes the place of the reference.
 */
package ru.telvilor.innovation.cms.model;

import ru.telvilor.innovation.tsm.crypto.model.SecurableValue;

public class ExtractPsnRequest {

    private String profile;

    private SecurableValue chipDataContactless;

    private String serviceReference;

    /**
     * There is no validation, so null arguments are stored as given.
     */
    public ExtractPsnRequest(String profile, SecurableValue chipDataContactless, String serviceReference) {
        this.profile = profile;
        this.chipDataContactless = chipDataContactless;
        this.serviceReference = serviceReference;
    }


    public SecurableValue getChipDataContactless() {
        return chipDataContactless;
    }

    public String getProfile() {
        return profile;
    }

    public String getServiceReference() {
        return serviceReference;
    }
}
