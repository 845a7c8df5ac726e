/*
 * Lists the service info operations, each paired with the string name that identifies it and a
 * flag marking it as secured. getByName maps a name string back to its constant by scanning all
 * values in declaration order, and isSecured lets callers tell the secured operations apart.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.info;

public enum ServiceInfoOperation {
    BALANCE("balance", false),
    TRANSACTIONS("transactions", false),
    /**
     * META_INFO and BRS_CHANGE_PIN are the only two constants built with secured set to true.
     */
    META_INFO("metaInfo", true),
    CODEWORD("codeWord", false),
    INTERNAL_META_INFO("internalMetaInfo", false),
    ARCHIVE_OFFER_ITEM("archiveOfferItem", false),
    PAYMENT_CARD_INFO("paymentCredentials", false),
    RECOVERY_INFO("recoveryInfo", false),
    CHANGE_BANK_CODEWORD("changeBankCodeword", false),
    CHECK_CODEWORD_EXIST("checkCodewordExist", false),
    TCS_EXTENDED_IDENTIFICATION("tcsExtendedIdentification", false),
    TCS_GET_CAPCHA("tcsGetCapcha", false),
    BRS_CHANGE_PIN("brsChangePin", true),
    LL_UPDATE_CARD_NUMBER("llUpdateCardNumber", false),
    LL_CHECK_HARD_CONVERTATION("llCheckHardConvertation", false),
    LL_FIX_HARD_CONVERTATION("llFixHardConvertation", false),
    COUPONS_ACTIVE("couponsActive", false),
    COUPON_USED("couponUsed", false),
    SET_ACTIVE_TRANSACTION_CARD("setActiveTransactionCard", false),
    CHECK_ACTIVE_TRANSACTION_CARD("checkActiveTransactionCard", false),
    ACTIVATE_CODE("activateCode", false);

    private String operation;
    private boolean secured;

    ServiceInfoOperation(String operation, boolean secured) {
        this.operation = operation;
        this.secured = secured;
    }

    public final boolean isSecured() {
        return secured;
    }

    public final String operation() {
        return operation;
    }

    /**
     * Matching uses String.equals on each constant's name string, not on the enum name, so it is
     * exact and case-sensitive. For example "metaInfo" returns META_INFO, while "META_INFO", an
     * unknown name or null returns null.
     */
    public static ServiceInfoOperation getByName(String operationName) {
        for (ServiceInfoOperation serviceOperation : ServiceInfoOperation.values()) {
            if (serviceOperation.operation().equals(operationName)) {
                return serviceOperation;
            }
        }
        return null;
    }
}
