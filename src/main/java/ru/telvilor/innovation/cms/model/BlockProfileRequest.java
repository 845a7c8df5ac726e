/*
 * Carries the profile reference for a blocking request, adding nothing else.
 */
package ru.telvilor.innovation.cms.model;

public class BlockProfileRequest extends ProfileRequest {

    public BlockProfileRequest(String reference) {
        super(reference);
    }
}
