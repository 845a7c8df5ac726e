/*
 * Translates a middleware Result into the content response code reported to callers, using one
 * static switch.
 */
package com.ixnebex.mobilewallet.service;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.SmsContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.WalletRegistrationContentResponseCode;
import ru.telvilor.innovation.tsm.mw.api.names.Result;

public class ResultToContentResponseCodeMappling {

    /**
     * Only ok, clientAlreadyLinked and msisdnValidationFailed get specific codes, and each comes
     * from a different code family: common, wallet registration or SMS.
     */
    public static ContentResponseCode convertResultToContentResponseCode(Result result) {
        ContentResponseCode contentResponseCode;
        // A null result throws NullPointerException here, because switching on an enum
        // dereferences it.
        switch (result) {
            case ok:
                contentResponseCode = CommonContentResponseCode.OK;
                break;
            case clientAlreadyLinked:
                contentResponseCode = WalletRegistrationContentResponseCode.CLIENT_ALREADY_LINKED;
                break;
            case msisdnValidationFailed:
                contentResponseCode = SmsContentResponseCode.MSISDN_VALIDATION_FAILED;
                break;
            // Every other Result value collapses to UNKNOWN_ERROR, so a new outcome needs its own
            // case to be reported distinctly.
            default:
                contentResponseCode = CommonContentResponseCode.UNKNOWN_ERROR;
        }
        return contentResponseCode;
    }
}
