/*
 * Session-bound request that pairs a phone number with a confirmation code. The session id is
 * passed to SessionClientRequest by the three-argument constructor.
 */
package ru.telvilor.innovation.tsm.backend.api.model.personal;

import ru.telvilor.innovation.tsm.backend.api.model.core.SessionClientRequest;

public class MsisdnConfirmRequest extends SessionClientRequest {

    /**
     * A primitive long, so an unset number reads as 0, never null.
     */
    private long msisdn;
    private String msisdnCode;

    public MsisdnConfirmRequest() {
    }

    /**
     * The session id goes to the superclass before the own fields are set.
     */
    public MsisdnConfirmRequest(String sessionId, long msisdn, String msisdnCode) {
        super(sessionId);
        this.msisdn = msisdn;
        this.msisdnCode = msisdnCode;
    }

    public long getMsisdn() {
        return msisdn;
    }

    public String getMsisdnCode() {
        return msisdnCode;
    }

    public void setMsisdn(long msisdn) {
        this.msisdn = msisdn;
    }

    public void setMsisdnCode(String msisdnCode) {
        this.msisdnCode = msisdnCode;
    }
}
