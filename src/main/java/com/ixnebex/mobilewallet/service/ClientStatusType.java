/*
 * Lists the local response types that ClientStatusCode constants use alongside the library's
 * types, each with a positive code from 1003 to 1011; find maps such a code back to its constant.
 */
package com.ixnebex.mobilewallet.service;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseType;

public enum ClientStatusType implements ContentResponseType {

    SCRIPT_LOOPER(1003),

    REQUEST_ERRORS(1004),

    EVENT_LOOPER(1005),

    TIMEOUT(1006),

    DEFAULT_SYNC(1007),

    UPDATE(1008),

    PROMO(1009),

    OFFERS(1010),

    DEFAULT_ASYNC(1011),;

    private int mCode;

    @Override
    public int getCode() {
        return mCode;
    }

    ClientStatusType(int code) {
        mCode = code;
    }

    public static ClientStatusType find(int code) {
        for (ClientStatusType statusCode : ClientStatusType.values()) {
            if (statusCode.getCode() == code) {
                return statusCode;
            }
        }
        // Codes outside 1003 to 1011, such as 1012, throw here instead of returning null.
        throw new IllegalArgumentException("unsupported type: " + code);
    }
}
