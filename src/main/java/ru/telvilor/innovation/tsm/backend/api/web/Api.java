package ru.telvilor.innovation.tsm.backend.api.web;

/**
 * The version of the TSM backend API this client speaks, sent in the "api-version" header and in
 * the APDU channel's InitChannelRequest.
 */
public class Api {

    private static final String VERSION = "1.0";

    private Api() {}

    public static String getVersion() {
        return VERSION;
    }
}
