/*
 * Enumerates the status codes the wallet client reports, each pairing a negative integer code with
 * a response type and an error flag. Types come either from the library's TSMContentResponseType
 * or from the local ClientStatusType; both implement ContentResponseType, so getType returns
 * either through one interface. The constructors fix all three values for each constant, and the
 * ContentResponseCode methods read them back, while find maps a raw integer back to its constant.
 * The error flag is chosen per constant and does not follow the type: most timeouts and request
 * errors set it, but not all.
 */
package com.ixnebex.mobilewallet.service;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;

public enum ClientStatusCode implements ContentResponseCode {

    /**
     * Codes run roughly downward from -1, but declaration order is not code order, so ordinal()
     * and compareTo cannot stand in for code order; for example CHANGE_SIM (-11) is declared
     * before CARD_REQUEST_ISSUE (-9).
     */
    START_ACTIVATION(-1, TSMContentResponseType.REGISTRATION),

    CHANGE_EMAIL(-2, TSMContentResponseType.PERSONAL_DATA),

    CHANGE_PASSWORD(-3, TSMContentResponseType.PERSONAL_DATA),

    CHANGE_SECRET_ANSWER(-4, TSMContentResponseType.PERSONAL_DATA),

    REMIND_SECRET_ANSWER(-5, TSMContentResponseType.PERSONAL_DATA),

    REMIND_PASSWORD(-6, TSMContentResponseType.PERSONAL_DATA),

    SET_SECRET_ANSWER(-7, TSMContentResponseType.PERSONAL_DATA),

    SET_PASSWORD(-8, TSMContentResponseType.PERSONAL_DATA),

    /**
     * No constant holds -12 or -13, so find(-12) throws.
     */
    CHANGE_SIM(-11, TSMContentResponseType.SIM_MIGRATION),

    CARD_REQUEST_ISSUE(-9, TSMContentResponseType.APPLICATION_ISSUE),

    CARD_ACTIVATION(-10, TSMContentResponseType.APPLICATION_STATUS),

    CARD_STATE(-50, TSMContentResponseType.APPLICATION_STATUS),

    /**
     * From here on, constants typed with the local ClientStatusType are mixed in with those typed
     * by the library's TSMContentResponseType.
     */
    CHECK_BONUS(-37, ClientStatusType.DEFAULT_SYNC),

    ENABLE_SE(-14, ClientStatusType.SCRIPT_LOOPER),

    DISABLE_SE(-15, ClientStatusType.SCRIPT_LOOPER),

    WAKE_UP_EVENT_LOOPER(-16, ClientStatusType.EVENT_LOOPER),

    /**
     * From here, constants built with the three-argument constructor set the error flag to true;
     * those built with two arguments keep the boolean default false.
     */
    BAD_REQUEST(-17, ClientStatusType.REQUEST_ERRORS, true),

    NO_SIM_FOUND(-18, ClientStatusType.REQUEST_ERRORS, true),

    NO_SE_FOUND(-19, ClientStatusType.REQUEST_ERRORS, true),

    CERTIFICATE_EXCEPTION(-20, ClientStatusType.REQUEST_ERRORS, true),

    VALIDATE_USER_DATA_TIMEOUT(-21, ClientStatusType.TIMEOUT, true),

    CHECK_SE_TIMEOUT(-22, ClientStatusType.TIMEOUT, true),

    WAIT_SMS_TIMEOUT(-23, ClientStatusType.TIMEOUT, true),

    SEND_SMS_TIMEOUT(-24, ClientStatusType.TIMEOUT, true),

    VALIDATE_SIM_TIMEOUT(-25, ClientStatusType.TIMEOUT, true),

    CLEAN_SE_TIMEOUT(-26, ClientStatusType.TIMEOUT, true),

    WALLET_ACTIVATED_TIMEOUT(-27, ClientStatusType.TIMEOUT, true),

    /**
     * Unlike the neighbouring timeouts, this one and the next two use the two-argument
     * constructor, so isError returns false for them even though their type is TIMEOUT.
     */
    ISSUE_REQUST_TIMEOUT(-28, ClientStatusType.TIMEOUT),

    ISSUE_REQUST_RESPONCE_TIMEOUT(-29, ClientStatusType.TIMEOUT),

    WAIT_CARD_ISSUE_TIMEOUT(-30, ClientStatusType.TIMEOUT),

    CARD_ISSUE_TIMEOUT(-31, ClientStatusType.TIMEOUT, true),

    CARD_ACTIVATION_TIMEOT(-32, ClientStatusType.TIMEOUT),

    MIGRATION_WAIT_SMS_TIMEOUT(-33, ClientStatusType.TIMEOUT, true),

    MIGRATION_SEND_SMS_TIMEOUT(-34, ClientStatusType.TIMEOUT, true),

    MIGRATION_VALIDATE_SIM_TIMEOUT(-35, ClientStatusType.TIMEOUT, true),

    MIGRATION_CHECK_SIM_TIMOUT(-36, ClientStatusType.TIMEOUT, true),

    FEEDBACK(-38, ClientStatusType.DEFAULT_SYNC),

    DEFAULT_TIMOUT(-39, ClientStatusType.TIMEOUT),

    VERSION_NOT_SUPPORTED(-40, ClientStatusType.UPDATE, true),

    CURRENT_STATE_DEFAULT(-41, ClientStatusType.UPDATE),

    CURRENT_STATE_BLOCKED(-42, ClientStatusType.UPDATE),

    NO_UPDATES_AVAILABLE(-43, ClientStatusType.UPDATE),

    NOT_ENOUGH_SPACE(-44, ClientStatusType.UPDATE, true),

    READY_TO_DOWNLOAD(-45, ClientStatusType.UPDATE),

    DOWNLOADED(-46, ClientStatusType.UPDATE),

    DOWNLOAD_STATE_CHANGED(-47, ClientStatusType.UPDATE),

    UPDATE_SUCCESS(-48, ClientStatusType.UPDATE),

    UPDATE_FAILED(-49, ClientStatusType.UPDATE, true),

    // script execution
    SE_NOT_AVAILABLE(-68, ClientStatusType.SCRIPT_LOOPER, true),

    SERVICE_UPDATE(-51, TSMContentResponseType.APPLICATION_ISSUE),

    CHECK_SECRET(-52, ClientStatusType.DEFAULT_SYNC),

    RESTORE_WALLET(-53, TSMContentResponseType.REGISTRATION),

    WALLET_STORAGE_INSTALLED(-54, TSMContentResponseType.REGISTRATION),

    WALLET_STORAGE_NOT_FOUND(-55, TSMContentResponseType.REGISTRATION),

    WALLET_RESTORED_TIMEOUT(-56, ClientStatusType.TIMEOUT, true),

    CARD_BLOCKING(-60, TSMContentResponseType.APPLICATION_STATUS),

    // Offers
    FULL_OFFERS_LIST(-57, ClientStatusType.OFFERS),

    DETAIL_OFFERS_LIST(-58, ClientStatusType.OFFERS),

    CHECK_OFFERS_CACHE(-59, ClientStatusType.OFFERS),

    ISSUE_SERVICE_UPDATE(-61, TSMContentResponseType.APPLICATION_ISSUE),

    WAIT_UPDATE_ISSUE_TIMEOUT(-62, ClientStatusType.TIMEOUT),

    TERMINATE_PRODUCT(-63, TSMContentResponseType.SERVICE_TERMINATION),

    OFFER_SECTIONS(-64, ClientStatusType.OFFERS),

    REQUEST_CITIES(-65, ClientStatusType.OFFERS),

    CHECK_WALLET_BLOCKING_STATE(-66, ClientStatusType.DEFAULT_SYNC),

    WAIT_BILLING_TIMEOUT(-67, ClientStatusType.TIMEOUT),

    CARD_BLOCKING_TIMEOT(-69, ClientStatusType.TIMEOUT),

    PRODUCT_TERMINATION_TIMEOUT(-70, ClientStatusType.TIMEOUT),

    REQUEST_OFFER_DATA(-71, TSMContentResponseType.APPLICATION_INFO),

    REQUEST_CPLC(-72, ClientStatusType.DEFAULT_SYNC),

    CHECK_CARD_BALANCE_RECOVERY_AVAILABLE(-73, ClientStatusType.DEFAULT_SYNC),

    RECOVERY_CARD_BALANCE(-74, ClientStatusType.DEFAULT_SYNC),

    SERVICE_NOT_SUPPORTED(-75, ClientStatusType.REQUEST_ERRORS, true),

    SYNCHRONIZE(-76, TSMContentResponseType.REGISTRATION),

    ENABLE_DEFAULT_SLOT(-77, ClientStatusType.SCRIPT_LOOPER),

    DISABLE_DEFAULT_SLOT(-78, ClientStatusType.SCRIPT_LOOPER),

    RESTORE_DEFAULT_CARD_STATE(-79, ClientStatusType.SCRIPT_LOOPER),

    /**
     * No constant holds -80, and further down none holds -88 to -90 or -93, so find throws for
     * each of them.
     */
    OPERATION_NOT_PERMITTED(-81, ClientStatusType.REQUEST_ERRORS, true),

    REQUEST_DEFAULT_CARD(-82, ClientStatusType.DEFAULT_SYNC),

    SET_DEFAULT_CARD(-83, ClientStatusType.DEFAULT_SYNC),

    RESET_COUNTER(-84, TSMContentResponseType.PERSONAL_DATA),

    REQUEST_COMISSION(-85, ClientStatusType.DEFAULT_SYNC),

    /**
     * Its type is TSMContentResponseType.BILLING rather than ClientStatusType.TIMEOUT, so getType
     * reports a billing response for it.
     */
    PAYMENT_TIMEOUT(-86, TSMContentResponseType.BILLING),

    NO_INTERNET_CONNECTION(-87, ClientStatusType.REQUEST_ERRORS, true),

    BSPB_REQUEST_URL(-91, ClientStatusType.OFFERS),

    REISSUE_SERVICE(-92, TSMContentResponseType.APPLICATION_ISSUE),

    SERVICE_UPDATES_LIST(-94, ClientStatusType.DEFAULT_ASYNC),

    FORCE_DISABLE_SE(-95, ClientStatusType.SCRIPT_LOOPER),

    REQUEST_P2P_COMISSION(-96, ClientStatusType.DEFAULT_SYNC),

    REQUEST_P2P_TRANSFER(-97, ClientStatusType.DEFAULT_SYNC),

    SAVE_P2P_DETAILS(-98, ClientStatusType.DEFAULT_SYNC),

    TOKENS_LIST(-99, ClientStatusType.DEFAULT_SYNC),

    SET_DEFAULT_MIFARE(-100, ClientStatusType.DEFAULT_SYNC),

    SET_SORTED_ORDER(-101, ClientStatusType.DEFAULT_SYNC),

    P2P_LIMITS(-102, ClientStatusType.DEFAULT_SYNC),

    SERVICE_ADDRESS_LIST(-103, ClientStatusType.DEFAULT_SYNC),

    REPLACE_APPLET(-104, TSMContentResponseType.APPLICATION_ISSUE),

    SET_SHOWN_TUTORIAL_ANIMATIONS(-105, ClientStatusType.DEFAULT_SYNC),

    CHANGE_MOBILE_PIN(-106, TSMContentResponseType.APPLICATION_INFO),

    CHEAK_PRODUCT_AVAILABILITY(-107, ClientStatusType.DEFAULT_SYNC),

    OFFER_UPDATES_LIST(-108, ClientStatusType.DEFAULT_SYNC),

    SEND_META(-109, ClientStatusType.DEFAULT_SYNC),

    ACTIVATION_CODE_VALIDATION(-110, ClientStatusType.DEFAULT_SYNC),

    REQUEST_ACTIVATION_CODE(-111, ClientStatusType.DEFAULT_SYNC),

    SET_MOBILE_PIN_CHANGED_PRODUCTS(-112, ClientStatusType.DEFAULT_SYNC),

    REQUEST_PROFILE(-113, ClientStatusType.DEFAULT_SYNC),

    CHECK_EMAIL(-114, ClientStatusType.DEFAULT_SYNC),

    RESEND_EMAIL(-115, ClientStatusType.DEFAULT_SYNC),

    RESEND_SMS(-116, ClientStatusType.DEFAULT_SYNC),

    LOGIN(-117, ClientStatusType.DEFAULT_SYNC),

    CONFIRM(-118, ClientStatusType.DEFAULT_SYNC),

    START_REGISTRATION(-119, ClientStatusType.DEFAULT_SYNC),

    SMS_CODE_INVALID(-120, ClientStatusType.REQUEST_ERRORS, true),

    SMS_CODE_EXPIRED(-121, ClientStatusType.REQUEST_ERRORS, true),

    EMAIL_CODE_INVALID(-122, ClientStatusType.REQUEST_ERRORS, true),

    EMAIL_CODE_EXPIRED(-123, ClientStatusType.REQUEST_ERRORS, true),

    SMS_CODE_INVALID_EMAIL_CODE_INVALID(-124, ClientStatusType.REQUEST_ERRORS, true),

    SMS_CODE_INVALID_EMAIL_CODE_EXPIRED(-125, ClientStatusType.REQUEST_ERRORS, true),

    SMS_CODE_EXPIRED_EMAIL_CODE_INVALID(-126, ClientStatusType.REQUEST_ERRORS, true),

    SMS_CODE_EXPIRED_EMAIL_CODE_EXPIRED(-127, ClientStatusType.REQUEST_ERRORS, true),

    SERVICE_INFO(-128, TSMContentResponseType.APPLICATION_INFO),

    PAY_ENABLE(-129, TSMContentResponseType.APPLICATION_INFO),

    PAY_DISABLE(-130, TSMContentResponseType.APPLICATION_INFO),

    CHECK_PAYMENT_AVAILABILITY(-131, TSMContentResponseType.APPLICATION_INFO),

    PAYMENT_AVAILABILITY_PAYMENT_STUFF_RESULT(-132, ClientStatusType.REQUEST_ERRORS, true),

    PAYMENT_AVAILABILITY_NFC_RESULT(-133, ClientStatusType.REQUEST_ERRORS, true),

    SERVICE_RECOVERY_LIST(-134, TSMContentResponseType.SERVICE),

    RECOVER_SERVICE_INSTANCE(-135, TSMContentResponseType.SERVICE),

    /**
     * Has the REQUEST_ERRORS type but no error flag, so isError returns false for it.
     */
    UNSUPPORTED_OPERATION(-136, ClientStatusType.REQUEST_ERRORS),

    /**
     * This constant is flagged as an error while typed DEFAULT_SYNC, which shows that the flag,
     * not the type, marks errors.
     */
    CAPTCHA_INVALID(-137, ClientStatusType.DEFAULT_SYNC, true),

    INN_INVALID(-138, ClientStatusType.DEFAULT_SYNC, true),

    REQUEST_P2P_COMISSION_BY_UID(-139, ClientStatusType.DEFAULT_SYNC),

    REQUEST_P2P_TRANSFER_BY_UID(-140, ClientStatusType.DEFAULT_SYNC),

    DROP_P2P_DETAILS(-141, ClientStatusType.DEFAULT_SYNC),

    ROUTING(-142, ClientStatusType.DEFAULT_SYNC),

    TRANSPORT_TICKET_SECTOR_KEY(-143, ClientStatusType.DEFAULT_SYNC),

    TRANSPORT_TICKET_UPDATES(-144, ClientStatusType.DEFAULT_SYNC),

    UPDATE_TRANSPORT_TICKET(-145, TSMContentResponseType.PLASTIC_UPDATE),

    TRANSPORT_TICKET_STORED(-146, ClientStatusType.DEFAULT_SYNC),

    SAVE_PROFILE(-148, ClientStatusType.DEFAULT_SYNC),

    GET_PROFILE(-149, ClientStatusType.DEFAULT_SYNC),

    RESET_MOBILE_PIN(-150, ClientStatusType.DEFAULT_SYNC),

    /**
     * Declared after -150 but holds -147, the value between TRANSPORT_TICKET_STORED and
     * SAVE_PROFILE.
     */
    MW_EXECUTE(-147, ClientStatusType.DEFAULT_SYNC),

    TRANSACTION_NOTIFICATION(-151, ClientStatusType.DEFAULT_SYNC),

    OFFER_OPERATION(-152, ClientStatusType.OFFERS),

    DUMMY_RESPONSE_CODE(-153, ClientStatusType.DEFAULT_ASYNC),

    // service
    INTERNAL_SERVICE_INFO(-154, ClientStatusType.DEFAULT_ASYNC),
	
	AVANTAGE_CARD_NONEXISTENT(-155, ClientStatusType.DEFAULT_SYNC, true),

    AVANTAGE_CARD_BLOCKED(-156, ClientStatusType.DEFAULT_SYNC, true),

    AVANTAGE_CARD_ALREADY_ACTIVE(-157, ClientStatusType.DEFAULT_SYNC, true),

    CARD_REQUEST_PHOTO_ISSUE(-158, ClientStatusType.DEFAULT_SYNC),

    CHANGE_SERIVICE_STATE(-159, ClientStatusType.DEFAULT_SYNC),

    GCM_SYNC(-160, ClientStatusType.DEFAULT_SYNC),

    GCM_REGISTRATION_FAILED(-161, ClientStatusType.DEFAULT_SYNC, true),

    SEND_USED_TOKENS(-162, ClientStatusType.DEFAULT_SYNC),

    AUTHORIZE_SECURE_SESSION(-163, ClientStatusType.DEFAULT_SYNC),

    SECURE_SESSION_CONFIRM(-164, ClientStatusType.DEFAULT_SYNC),

    HCE_REGISTRATION(-165, ClientStatusType.DEFAULT_SYNC),
    
    MOBILE_CHECK(-166, ClientStatusType.DEFAULT_SYNC),

    ACTIVATION_PROOF(-167, ClientStatusType.DEFAULT_SYNC),

    GCM_NOT_REGISTER(-168, ClientStatusType.DEFAULT_SYNC, true),

    P2P_COMISSION_BY_PHONE(-169, ClientStatusType.DEFAULT_SYNC),

    P2P_TRANSFER_BY_PHONE(-170, ClientStatusType.DEFAULT_SYNC),

    P2P_LIMITS_BY_PHONE(-171, ClientStatusType.DEFAULT_SYNC);

    /**
     * Returned by getCode and matched by find; no two constants share a value, so a lookup
     * resolves to at most one constant.
     */
    private int mCode;
    private ContentResponseType mType;
    /**
     * Left false by the two-argument constructor; only the three-argument one can set it.
     */
    private boolean mError;

    /**
     * Used for non-error statuses; mError keeps its default false.
     */
    private ClientStatusCode(int code, ContentResponseType type) {
        mCode = code;
        mType = type;
    }

    /**
     * Used where an explicit flag is passed; passing false gives the same result as the
     * two-argument constructor.
     */
    private ClientStatusCode(int code, ContentResponseType type, boolean error) {
        mCode = code;
        mType = type;
        mError = error;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    @Override
    public ContentResponseType getType() {
        return mType;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code equals the
     * argument; values() copies the constant array on every call, so each lookup is a full pass.
     * For example find(-9) returns CARD_REQUEST_ISSUE.
     */
    public static ClientStatusCode find(int code) {
        for (ClientStatusCode statusCode : ClientStatusCode.values()) {
            if (statusCode.getCode() == code) {
                return statusCode;
            }
        }
        // Any code without a constant, including positive values and gaps such as -80, ends here
        // rather than returning null.
        throw new IllegalArgumentException("Invalid ClientStatusCode code: " + code);
    }

    /**
     * Reports the per-constant flag, independent of getType.
     */
    @Override
    public boolean isError() {
        return mError;
    }

    /**
     * Returns the constant's identifier, for example "CHANGE_SIM", not its numeric code.
     */
    @Override
    public String getName() {
        return name();
    }
}
