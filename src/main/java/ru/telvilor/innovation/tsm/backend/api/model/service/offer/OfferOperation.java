/*
 * Maps each supported offer operation to a string name; getByName turns a received string into a
 * constant and getOperationName gives the string back. Both directions rely on the names staying
 * unique, because a duplicated name would make the later constant unreachable through getByName.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.offer;

/**
 * OfferOperation
 */
public enum OfferOperation {
    GET_BSPB_LOGIN_URL("getBspbLoginUrl"),
    GET_VERIFICATION_CODE("getVerificationCode"),
    CHECK_VERIFICATION_CODE("checkVerificationCode"),
    CONFIRM_TRANSACTION("confirmTransaction"),
    AVANTAGE_CARD_EXISTS("avantageCardExists"),
    AVANTAGE_ANONYMOUS_CARD_EXISTS("avantageAnonymousCardExists"),
    AVANTAGE_CHECK_CARD_NUMBER("avantageCheckCardNumber"),
    BELSBER_GET_DEPARTMENTS_LIST("belsberGetDepartmentsList"),
    SHARED_LOYALTY_SHARE_CARD("sharedLoyaltyShareCard"),
    SHARED_LOYALTY_GET_SHARED_CARD("sharedLoyaltyGetSharedCard"),
    SHARED_LOYALTY_ACCEPT_SHARED_CARD("sharedLoyaltyAcceptSharedCard"),
    LOYALTY_CARD_ISSUE_PREPARATION("loyaltyCardIssuePreparation");

    private final String operationName;

    private OfferOperation(String operationName) {
        this.operationName = operationName;
    }

    /**
     * Scans constants in declaration order and returns the first whose name equals the argument
     * exactly; e.g. "checkVerificationCode" gives CHECK_VERIFICATION_CODE, while
     * "CheckVerificationCode" or null gives null, so callers must handle a null result.
     */
    public static OfferOperation getByName(String operationName) {
        OfferOperation[] operations;
        int length = (operations = values()).length;

        for(int i = 0; i < length; ++i) {
            OfferOperation offerOperation = operations[i];
            if (offerOperation.operationName.equals(operationName)) {
                return offerOperation;
            }
        }

        return null;
    }

    public final String getOperationName() {
        return this.operationName;
    }
}
