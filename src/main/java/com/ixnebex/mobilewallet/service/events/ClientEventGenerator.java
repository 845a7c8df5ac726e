/*
 * Builds Event objects for the wallet service out of values that callers first stage on this
 * generator through setters. A caller sets the fields an operation needs, then calls
 * createEventByClientCode with a ClientStatusCode, and the switch picks a private factory that
 * passes the staged fields to that event's constructor. Many factories then clear the fields they
 * used (strings to null, ids to -1), while others leave them set, so a value can carry over into a
 * later call. Every non-null event then gets the shared notValuable, operationId and foreground
 * flags and any additional params. All of this state sits in plain instance fields with no
 * synchronization.
 */
package com.ixnebex.mobilewallet.service.events;

import android.text.TextUtils;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.PaymentInfo;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.service.events.cardinfo.InternalServiceInfoEvent;
import com.ixnebex.mobilewallet.service.events.cardinfo.ServiceInfoEvent;
import com.ixnebex.mobilewallet.service.events.cardissue.IssueServiceUpdateEvent;
import com.ixnebex.mobilewallet.service.events.cardissue.ReissueServiceEvent;
import com.ixnebex.mobilewallet.service.events.cardissue.ReplaceAppletEvent;
import com.ixnebex.mobilewallet.service.events.cardissue.ServiceIssueRequestEvent;
import com.ixnebex.mobilewallet.service.events.cardissue.UpdateServiceEvent;
import com.ixnebex.mobilewallet.service.events.offers.OfferOperationEvent;
import com.ixnebex.mobilewallet.service.events.offers.OfferUpdatesEvent;
import com.ixnebex.mobilewallet.service.events.offers.RequestComissionEvent;
import com.ixnebex.mobilewallet.service.events.offers.ServiceUpdatesListEvent;
import com.ixnebex.mobilewallet.service.events.p2p.P2PDropDetailsEvent;
import com.ixnebex.mobilewallet.service.events.p2p.P2PPhoneComissionEvent;
import com.ixnebex.mobilewallet.service.events.p2p.P2PSaveDetailsEvent;
import com.ixnebex.mobilewallet.service.events.p2p.P2PTranserByPhoneEvent;
import com.ixnebex.mobilewallet.service.events.p2p.P2PTransferPhoneLimitsEvent;
import com.ixnebex.mobilewallet.service.events.p2p.RequestP2PCommissionByUIDEvent;
import com.ixnebex.mobilewallet.service.events.p2p.RequestP2PCommissionEvent;
import com.ixnebex.mobilewallet.service.events.p2p.RequestP2PLimitsEvent;
import com.ixnebex.mobilewallet.service.events.p2p.RequestP2PTransferByUIDEvent;
import com.ixnebex.mobilewallet.service.events.p2p.RequestP2PTransferEvent;
import com.ixnebex.mobilewallet.service.events.pay.BasePaymentEvent;
import com.ixnebex.mobilewallet.service.events.pay.CheckPaymentAvailabilityEvent;
import com.ixnebex.mobilewallet.service.events.pay.PayDisableEvent;
import com.ixnebex.mobilewallet.service.events.pay.PayEnableEvent;
import com.ixnebex.mobilewallet.service.events.restoration.RecoverServiceInstanceEvent;
import com.ixnebex.mobilewallet.service.events.restoration.ServiceRecoveryListEvent;
import com.ixnebex.mobilewallet.service.events.securesession.ChangeMobilePinEvent;
import com.ixnebex.mobilewallet.service.events.securesession.ResetMobilePinEvent;
import com.ixnebex.mobilewallet.service.events.securesession.mcbp.MobileCheckEvent;
import com.ixnebex.mobilewallet.service.events.servicestate.BlockCardEvent;
import com.ixnebex.mobilewallet.service.events.servicestate.CardActivationEvent;
import com.ixnebex.mobilewallet.service.events.servicestate.ChangeServiceStateEvent;
import com.ixnebex.mobilewallet.service.events.servicestate.CheckServiceStateEvent;
import com.ixnebex.mobilewallet.service.events.topup.TransportTickedStoredEvent;
import com.ixnebex.mobilewallet.service.events.topup.TransportTicketSectorKeyEvent;
import com.ixnebex.mobilewallet.service.events.topup.TransportTicketUpdatesEvent;
import com.ixnebex.mobilewallet.service.events.topup.UpdateTransportTicketEvent;
import com.ixnebex.mobilewallet.service.events.walletinfo.SendWalletMetaEvent;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;
import com.ixnebex.mobilewallet.types.data.servicerequests.ServiceRequestDataType;
import com.ixnebex.mobilewallet.types.data.servicerequests.ServiceUpdateDataType;
import com.ixnebex.mobilewallet.utils.AndroidUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.model.NameValueParam;
import ru.telvilor.innovation.tsm.backend.api.model.core.SecureElementInfo;
import ru.telvilor.innovation.tsm.backend.api.model.core.ShowcaseOfferId;
import ru.telvilor.innovation.tsm.backend.api.model.service.issue.PaymentInfoWithCommission;

public class ClientEventGenerator {

    /**
     * Tag that debug() passes to Logger.d for every trace line written here.
     */
    private static final String CLASS_TAG = "ClientEventGenerator";
    /**
     * The keys fingerprint, imei and serialId are filled from the device by
     * createMwExecuteRequestEvent when the caller leaves their value empty.
     */
    private static final String KEY_FINGERPRINT = "fingerprint";
    private static final String KEY_IMEI = "imei";
    private static final String KEY_SERIAL_ID = "serialId";
    public static final String CBP_POSTFIX = "-CBP";
    /**
     * Source of the package name, card images and device identifiers, and passed directly to the
     * payment and internal-info events.
     */
    private WalletService mService;
    /**
     * Method parameters for MW_EXECUTE. setParams stores the caller's map itself, so the
     * empty-value filling in createMwExecuteRequestEvent writes into that map.
     */
    private Map<String, String> mParams;
    /**
     * Merged into every non-null event by createEventByClientCode, but only when the map is
     * non-empty.
     */
    private Map<String, String> mAdditionalParams;
    ArrayList<NameValueParam> mFilterParams;

    private String mMsisdn;
    private ServiceRequestDataType mServiceRequestData;
    private ServiceRequestDataType[] mServiceRequestDataList;
    private String mPayServiceReference;
    private String mServiceReference;
    private String mRestorationServiceReference;
    private ServiceUpdateDataType mServiceUpdateData;
    private String mOfferId;
    /**
     * -1 marks "not set". Several factories put it back to -1 after building their event.
     */
    private int mProductId = -1;
    private long mServiceId = -1;
    private String mUpdateId;
    private String mPAN;
    private String mExpiryMonth;
    private String mExpiryYear;
    private String mCVV;
    private String mAmount;
    private String mCurrency;
    private String mAmountWithComission;
    private PaymentInfo mMainPaymentInfo;
    private PaymentInfo mUpdatePaymentInfo;
    private ProductInfoType mMainProduct;
    private String mCardUID;
    /**
     * mNotValuable, mOperationId and mForeground go to every event and no factory resets them, so
     * they stay in force until set again. mForeground starts as true.
     */
    private boolean mNotValuable;
    private String mPackageName;
    private String mSdkVersion;
    private String mKeyWord;
    private String mNewPasswd;
    private String mServiceInfoOperation;
    private String mOfferOperation;
    /**
     * A boxed Boolean, so null means no choice was given. createServiceInfoEvent resets it to
     * null.
     */
    private Boolean mIsNeedSave;
    private String mKey;
    private String mValue;
    private int mOperationId;
    private String mMifareUid;
    private String mMethodName;
    private String mCardImage;
    private ServiceResultId mResultId;
    private String mTicketSeria;
    private String mEntityId;
    private String mSessionId;
    private boolean mSuccess;
    private String mFailReason;
    private int mNewState;
    private int mReason;
    private boolean mForeground = true;
    private String mIdtt;

    public ClientEventGenerator(WalletService service) {
        mService = service;
    }

    private static void debug(String message) {
        Logger.d(CLASS_TAG, message);
    }

    public void setMsisdn(String msisdn) {
        mMsisdn = msisdn;
    }

    /**
     * Main entry point. It picks a factory for the code, then stamps the shared flags on the
     * result. A code with no case leaves event null, and null is returned without any flags
     * applied. ENABLE_DEFAULT_SLOT, DISABLE_DEFAULT_SLOT and FORCE_DISABLE_SE share one factory,
     * which keeps the code inside the event to tell them apart. The factories for SERVICE_INFO,
     * SERVICE_UPDATES_LIST, CARD_STATE and ISSUE_SERVICE_UPDATE dereference mMainProduct, so
     * setMainProduct must come before those codes.
     */
    public Event createEventByClientCode(ClientStatusCode code) throws Exception {
        Event event = null;
        switch (code) {
            case RECOVER_SERVICE_INSTANCE:
                event = createRecoverServiceInstanceEvent();
                break;
            case SERVICE_RECOVERY_LIST:
                event = createRecoveryMenuEvent();
                break;
            case CARD_REQUEST_ISSUE:
                event = createServiceIssueEvent();
                break;
            case CARD_ACTIVATION:
                event = createCardActivationEvent();
                break;
            case CARD_STATE:
                event = createCardStateEvent();
                break;
            case SERVICE_UPDATE:
                event = createServiceUpdateEvent();
                break;
            case CARD_BLOCKING:
                event = createCardBlockingEvent();
                break;
            case ISSUE_SERVICE_UPDATE:
                event = createIssueServiceUpdateEvent();
                break;
            case TERMINATE_PRODUCT:
                event = createTerminateProductEvent();
                break;
            case SEND_META:
                event = createSendMetaEvent();
                break;
            case REQUEST_COMISSION:
                event = createRequestComissionEvent();
                break;
            case REISSUE_SERVICE:
                event = createReissueServiceEvent();
                break;
            case REQUEST_P2P_COMISSION:
                event = createRequestP2PComissionEvent();
                break;
            case REQUEST_P2P_COMISSION_BY_UID:
                event = createRequestP2PComissionByUIDEvent();
                break;
            case REQUEST_P2P_TRANSFER:
                event = createRequestP2PTransferEvent();
                break;
            case REQUEST_P2P_TRANSFER_BY_UID:
                event = createRequestP2PTransferByUIDEvent();
                break;
            case P2P_LIMITS:
                event = createP2PLimitsEvent();
                break;
            case P2P_COMISSION_BY_PHONE:
                event = createP2PComissionByPhoneEvent();
                break;
            case P2P_TRANSFER_BY_PHONE:
                event = createP2PTransferByPhoneEvent();
                break;
            case P2P_LIMITS_BY_PHONE:
                event = createP2PPhoneLimitsEvent();
                break;
            case SAVE_P2P_DETAILS:
                event = createP2PSaveDetails();
                break;
            case DROP_P2P_DETAILS:
                event = createP2PDropDetails();
                break;
            case SERVICE_UPDATES_LIST:
                event = createServiceUpdatesListEvent();
                break;
            case CHANGE_MOBILE_PIN:
                event = createChangeMobilePinEvent();
                break;
            case RESET_MOBILE_PIN:
                event = createResetMobilePinEvent();
                break;
            case REPLACE_APPLET:
                event = createAppletReplacementEvent();
                break;
            case OFFER_UPDATES_LIST:
                event = createOfferUpdatesListEvent();
                break;
            case SERVICE_INFO:
                event = createServiceInfoEvent();
                break;
            case INTERNAL_SERVICE_INFO:
                event = createInternalServiceInfoEvent();
                break;
            case OFFER_OPERATION:
                event = createOfferOperationEvent();
                break;
            case CHECK_PAYMENT_AVAILABILITY:
                event = createCheckPaymentAvailabilityEvent();
                break;
            case PAY_ENABLE:
                event = createPayEnableEvent();
                break;
            case PAY_DISABLE:
                event = createPayDisableEvent();
                break;
            case ENABLE_DEFAULT_SLOT:
            case DISABLE_DEFAULT_SLOT:
            case FORCE_DISABLE_SE:
                event = createBasePaymentEvent(code);
                break;
            case TRANSPORT_TICKET_SECTOR_KEY:
                event = createTransportTicketSectorKeyEvent();
                break;
            case TRANSPORT_TICKET_UPDATES:
                event = createTransportTicketUpdatesEvent();
                break;
            case UPDATE_TRANSPORT_TICKET:
                event = createUpdateTransportTicketEvent();
                break;
            case TRANSPORT_TICKET_STORED:
                event = createTransportTicketStoredEvent();
                break;
            case MW_EXECUTE:
                event = createMwExecuteRequestEvent();
                break;
            case TRANSACTION_NOTIFICATION:
                event = createTransactionNotificationEvent();
                break;
            case CHANGE_SERIVICE_STATE:
                event = createChangeServiceStateEvent();
                break;
            case MOBILE_CHECK:
                event = createMobileCheckEvent();
                break;
        }
        // This runs after the factory, so the field resets a factory makes never touch these
        // shared values. They are read fresh on each call.
        if (event != null) {
            event.setNotValuable(mNotValuable);
            event.setOperationId(mOperationId);
            event.setForeground(mForeground);
            if (mAdditionalParams != null && !mAdditionalParams.isEmpty()) {
                event.addParams(mAdditionalParams);
            }
        }
        return event;
    }

    private Event createMobileCheckEvent() {
        return new MobileCheckEvent();
    }

    /**
     * mServiceReference is not cleared here, so the same reference stays staged for the next call.
     */
    private Event createBasePaymentEvent(ClientStatusCode code) {
        BasePaymentEvent event = new BasePaymentEvent(mService, mServiceReference, code);

        return event;
    }

    /**
     * None of these inputs are reset afterwards. mNewState and mReason default to 0 until their
     * setters are called.
     */
    private Event createChangeServiceStateEvent() {
        ChangeServiceStateEvent event = new ChangeServiceStateEvent(
                mProductId,
                mServiceRequestData,
                mServiceReference,
                mNewState,
                mReason,
                mService.getPackageName());
        return event;
    }

    /**
     * mOfferId and mServiceId stay set after this event is built.
     */
    private Event createTransactionNotificationEvent() {
        TransactionNotificationEvent event = new TransactionNotificationEvent(mOfferId, mServiceId);
        return event;
    }

    /**
     * Needs setParams first. With mParams null, keySet() throws a NullPointerException.
     */
    private Event createMwExecuteRequestEvent() {
        // Empty params are filled with device values known to the service
        for (String key : mParams.keySet()) {
            // Example: {"imei": "", "x": "1"} becomes {"imei":
            // <AndroidUtil.getDeviceId(mService)>, "x": "1"}. Any other key with an empty value,
            // such as {"y": ""}, is set to null by getServiceValueByKey. Each put replaces the
            // value of a key already in the map.
            if (TextUtils.isEmpty(mParams.get(key))) {
                mParams.put(key, getServiceValueByKey(key));
            }
        }

        MWExecuteRequestEvent event = new MWExecuteRequestEvent(
                mMethodName,
                mSdkVersion,
                mPackageName,
                mParams,
                mResultId);

        return event;
    }

    /**
     * Returns a device value for the three known keys and null for every other key.
     */
    private String getServiceValueByKey(String key) {
        String value = null;
        switch (key) {
            case KEY_FINGERPRINT:
                value = AndroidUtil.getFingerprint(mService);
                break;
            case KEY_IMEI:
                value = AndroidUtil.getDeviceId(mService);
                break;
            case KEY_SERIAL_ID:
                value = AndroidUtil.getDeviceSerial();
                break;
        }
        return value;
    }

    /**
     * After capturing the session outcome, it resets mSuccess to false and clears the reason and
     * session id, so a later stored-ticket event starts from a failure with no reason unless the
     * setters are called again.
     */
    private Event createTransportTicketStoredEvent() {
        debug("createTransportTicketStoredEvent");
        final TransportTickedStoredEvent event =
                new TransportTickedStoredEvent(mSessionId, mSuccess, mFailReason);
        mSuccess = false;
        mFailReason = null;
        mSessionId = null;
        return event;
    }

    /**
     * The payment comes from mMainPaymentInfo through buildPaymentInfo. Afterwards the ticket
     * fields are cleared, and so are the loose amount, commission, currency and pay-reference
     * fields, none of which this event reads. mMainPaymentInfo itself stays set.
     */
    private Event createUpdateTransportTicketEvent() {
        debug("createUpdateTransportTicketEvent");
        final UpdateTransportTicketEvent event =
                new UpdateTransportTicketEvent(
                        mMifareUid,
                        mCardImage,
                        mTicketSeria,
                        mEntityId,
                        buildPaymentInfo(mMainPaymentInfo),
                        mIdtt);
        mMifareUid = null;
        mCardImage = null;
        mTicketSeria = null;
        mAmount = null;
        mAmountWithComission = null;
        mCurrency = null;
        mPayServiceReference = null;
        mEntityId = null;
        mIdtt = null;
        return event;
    }

    /**
     * Clears the card image, MIFARE uid, entity id and idtt after use, so each ticket-update query
     * needs fresh values.
     */
    private Event createTransportTicketUpdatesEvent() {
        debug("createTransportTicketUpdatesEvent");
        final TransportTicketUpdatesEvent event =
                new TransportTicketUpdatesEvent(mMifareUid, mCardImage, mEntityId, mIdtt);
        mCardImage = null;
        mMifareUid = null;
        mEntityId = null;
        mIdtt = null;
        return event;
    }

    /**
     * Only the MIFARE uid and entity id are passed, and both are cleared after use.
     */
    private Event createTransportTicketSectorKeyEvent() {
        debug("createTransportTicketSectorKeyEvent");
        final TransportTicketSectorKeyEvent event =
                new TransportTicketSectorKeyEvent(mMifareUid, mEntityId);
        mMifareUid = null;
        mEntityId = null;
        return event;
    }

    /**
     * Uses the staged service reference with the service's own package name, then clears the
     * reference.
     */
    private Event createRecoverServiceInstanceEvent() {
        debug("createRecoveryMenuEvent");
        final RecoverServiceInstanceEvent event =
                new RecoverServiceInstanceEvent(mServiceReference, mService.getPackageName());
        mServiceReference = null;
        return event;
    }

    /**
     * Takes no staged input, so nothing is reset.
     */
    private Event createRecoveryMenuEvent() {
        debug("createRecoveryMenuEvent");
        final ServiceRecoveryListEvent event = new ServiceRecoveryListEvent();
        return event;
    }

    /**
     * Passes mService with the staged product, operation and save flag. Nothing is cleared, so all
     * of these carry over.
     */
    private Event createInternalServiceInfoEvent() {
        final InternalServiceInfoEvent event =
                new InternalServiceInfoEvent(
                        mService,
                        mMainProduct,
                        mServiceInfoOperation,
                        mIsNeedSave
                );
        return event;
    }

    /**
     * The card image is filled into the request data first. The service id, product id and
     * reference come from mMainProduct, not from the standalone fields. Even so, mProductId and
     * mServiceReference are reset afterwards with the other inputs. mMainProduct is kept.
     */
    private Event createServiceInfoEvent() {
        addParamsFromSe(mMainProduct);
        final Event event = new ServiceInfoEvent(mMainProduct.getServiceId(),
                mMainProduct.getProductId(),
                mMainProduct.getServiceReference(),
                mKeyWord,
                mServiceRequestData,
                mServiceInfoOperation,
                mResultId,
                mIsNeedSave);
        mProductId = -1;
        mServiceReference = null;
        mServiceInfoOperation = null;
        mServiceRequestData = null;
        mKeyWord = null;
        mIsNeedSave = null;
        return event;
    }

    /**
     * Builds the event from mEntityId, which stays set. It resets mServiceId and mOfferId, which
     * this event does not read.
     */
    private Event createOfferOperationEvent() {
        final Event event = new OfferOperationEvent(mEntityId, mServiceRequestData, mOfferOperation);

        mServiceId = -1;
        mOfferId = null;
        mServiceRequestData = null;
        mOfferOperation = null;
        return event;
    }

    /**
     * mKey and mValue are not cleared, so a repeated SEND_META sends the same pair.
     */
    private Event createSendMetaEvent() {
        final Event event = new SendWalletMetaEvent(mKey, mValue);
        return event;
    }

    private Event createP2PLimitsEvent() {
        final Event event = new RequestP2PLimitsEvent(mServiceReference);
        mServiceReference = null;
        return event;
    }

    /**
     * Takes only card number and expiry. It also clears mServiceReference even though it passes no
     * reference.
     */
    private Event createP2PSaveDetails() {
        final Event event = new P2PSaveDetailsEvent(mPAN, mExpiryMonth, mExpiryYear);
        mServiceReference = null;
        mPAN = null;
        mExpiryMonth = null;
        mExpiryYear = null;
        return event;
    }

    private Event createP2PDropDetails() {
        final Event event = new P2PDropDetailsEvent(mCardUID);
        mCardUID = null;
        return event;
    }

    private Event createOfferUpdatesListEvent() {
        final Event event = new OfferUpdatesEvent(mEntityId);
        mEntityId = null;
        return event;
    }

    /**
     * Fills the card image into the request data, then takes reference and product id from
     * mMainProduct. Request data and product stay staged.
     */
    private Event createServiceUpdatesListEvent() {
        addParamsFromSe(mMainProduct);

        final ServiceUpdatesListEvent event = new ServiceUpdatesListEvent(mMainProduct.getServiceReference(), mMainProduct.getProductId(), mServiceRequestData);
        return event;
    }

    /**
     * mServiceReference is kept after both PIN events, so a reset can follow a change without
     * setting the reference again.
     */
    private Event createChangeMobilePinEvent() {
        final Event event = new ChangeMobilePinEvent(mServiceReference);
        return event;
    }

    private Event createResetMobilePinEvent() {
        final Event event = new ResetMobilePinEvent(mServiceReference, mKeyWord);
        return event;
    }

    /**
     * Secure element info is read from the static WalletService.getSecureElementInfos() at the
     * moment the event is built. Reference, keyword and product id are then cleared.
     */
    private Event createReissueServiceEvent() {
        final List<SecureElementInfo> secureElementInfos = WalletService.getSecureElementInfos();

        final ReissueServiceEvent event = new ReissueServiceEvent(mServiceReference, mKeyWord, mProductId, secureElementInfos, mService.getPackageName());
        mServiceReference = null;
        mKeyWord = null;
        mProductId = -1;
        return event;
    }

    /**
     * All four inputs are reset after use.
     */
    private Event createAppletReplacementEvent() {
        final Event event = new ReplaceAppletEvent(mServiceRequestData, mServiceReference, mServiceId, mProductId);

        mServiceRequestData = null;
        mServiceReference = null;
        mServiceId = -1;
        mProductId = -1;
        return event;
    }

    /**
     * Payment is built from mMainPaymentInfo. Nothing is cleared here.
     */
    private Event createRequestComissionEvent() {
        final RequestComissionEvent event = new RequestComissionEvent(mEntityId, buildPaymentInfo(mMainPaymentInfo), mProductId);

        return event;
    }

    private Event createTerminateProductEvent() {
        final TerminateProductEvent event = new TerminateProductEvent(mServiceReference, mKeyWord);

        mServiceReference = null;
        mKeyWord = null;
        return event;
    }

    /**
     * Clears every input it used, so a second block request needs its reference, keyword and ids
     * set again.
     */
    private Event createCardBlockingEvent() {
        final BlockCardEvent event = new BlockCardEvent(mServiceReference, mKeyWord, mServiceId, mProductId);

        mServiceReference = null;
        mKeyWord = null;
        mServiceId = -1;
        mProductId = -1;
        return event;
    }

    /**
     * mProductId is passed but not reset, unlike the service id, reference and update data.
     */
    private Event createServiceUpdateEvent() {
        final UpdateServiceEvent event = new UpdateServiceEvent(mServiceUpdateData, mServiceId, mServiceReference, mProductId);

        mServiceId = -1;
        mServiceReference = null;
        mServiceUpdateData = null;
        return event;
    }

    /**
     * The ids come from mMainProduct, which is then set to null. A second CARD_STATE without a new
     * setMainProduct throws a NullPointerException.
     */
    private Event createCardStateEvent() {
        final CheckServiceStateEvent event = new CheckServiceStateEvent(mServiceRequestData, mMainProduct.getServiceReference(),
                mMainProduct.getServiceId(), mMainProduct.getProductId());

        mMainProduct = null;
        mServiceRequestData = null;
        return event;
    }

    private Event createCheckPaymentAvailabilityEvent() {
        Event event = new CheckPaymentAvailabilityEvent(mService, mServiceReference);

        return event;
    }

    /**
     * The new password is cleared right after it is handed to the event, together with the
     * reference.
     */
    private Event createPayEnableEvent() {
        Event event = new PayEnableEvent(mService, mServiceReference, mNewPasswd);

        mServiceReference = null;
        mNewPasswd = null;

        return event;
    }

    private Event createPayDisableEvent() {
        Event event = new PayDisableEvent(mService, mServiceReference);

        mServiceReference = null;

        return event;
    }

    public void setNewPasswd(String newPasswd) {
        mNewPasswd = newPasswd;
    }

    public void setKeyWord(String keyWord) {
        mKeyWord = keyWord;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public void setServiceReference(String serviceReference) {
        mServiceReference = serviceReference;
    }

    public void setServiceId(long serviceId) {
        mServiceId = serviceId;
    }

    /**
     * Clears the service id and reference only. Request data and product id stay staged.
     */
    private Event createCardActivationEvent() {
        final CardActivationEvent event = new CardActivationEvent(mServiceRequestData, mServiceReference, mServiceId, mProductId);

        mServiceId = -1;
        mServiceReference = null;
        return event;
    }

    /**
     * Builds both the main and the update payment from their PaymentInfo objects, adds current
     * secure element info and the service package name. No field is cleared.
     */
    private Event createServiceIssueEvent() {
        final List<SecureElementInfo> secureElementInfos = WalletService.getSecureElementInfos();

        final ServiceIssueRequestEvent event = new ServiceIssueRequestEvent(mServiceRequestData, mEntityId, mUpdateId, mProductId, secureElementInfos, buildPaymentInfo(mMainPaymentInfo), buildPaymentInfo(mUpdatePaymentInfo), mService.getPackageName());
        return event;
    }

    /**
     * Turns a PaymentInfo into the backend payment model. Null input gives null. Amounts are
     * parsed with new BigDecimal(String), so a non-numeric amount throws NumberFormatException. A
     * payment source takes precedence over card data: with a source set, the PAN, holder, expiry
     * and CVV2 are not copied. With neither set, only amount, currency and the optional commission
     * amount are filled. Example: amount "100.50", commission "101.00", empty source, non-empty
     * pan gives a result with both BigDecimals plus the card fields.
     */
    private PaymentInfoWithCommission buildPaymentInfo(PaymentInfo info) {
        PaymentInfoWithCommissionExtended result = null;
        if (info != null) {
            result = new PaymentInfoWithCommissionExtended();
            result.setAmount(new BigDecimal(info.getAmount()));
            result.setCurrency(info.getCurrency());
            final String amountWithCommission = info.getAmountWithComission();
            if (amountWithCommission != null) {
                result.setAmountWithCommission(new BigDecimal(amountWithCommission));
            }
            if (!TextUtils.isEmpty(info.getPaymentSource())) {
                result.setMoneySourceServiceReference(info.getPaymentSource());
            } else if (!TextUtils.isEmpty(info.getPan())) {
                result.setPan(info.getPan());

                result.setHolderName(info.getHolderName());

                result.setExpireDate(info.getExpireDate());

                result.setCvv2(info.getCvv2());
            }
        }
        return result;
    }

    private Event createIssueServiceUpdateEvent() {
        // Uses the update payment, not the main one.
        final PaymentInfoWithCommission paymentInfoWithComission = buildPaymentInfo(mUpdatePaymentInfo);
        addParamsFromSe(mMainProduct);
        // The offer descriptor combines the product's complex id with mUpdateId. No staged field
        // is reset afterwards.
        final ShowcaseOfferId complexId = new ShowcaseOfferId(mMainProduct.getComplexId());
        complexId.setUpdateId(mUpdateId);
        final List<SecureElementInfo> secureElementInfos = WalletService.getSecureElementInfos();

        final IssueServiceUpdateEvent event = new IssueServiceUpdateEvent(
                mMainProduct.getProductId(),
                complexId.getDescriptor(),
                mMainProduct.getServiceReference(),
                mServiceRequestData,
                paymentInfoWithComission,
                mRestorationServiceReference,
                secureElementInfos
        );

        return event;
    }

    /**
     * Card-detail variant: PAN with expiry month and year. All card, amount and reference fields
     * are cleared after use.
     */
    private Event createRequestP2PComissionEvent() {
        RequestP2PCommissionEvent event = new RequestP2PCommissionEvent(mPayServiceReference,
                mPAN,
                mExpiryMonth,
                mExpiryYear,
                mCVV,
                mAmount,
                mCurrency);

        mPAN = null;
        mExpiryMonth = null;
        mExpiryYear = null;
        mCVV = null;
        mAmount = null;
        mCurrency = null;
        mPayServiceReference = null;

        return event;
    }

    /**
     * UID variant: the card is identified by mCardUID instead of expiry month and year. The same
     * payment fields are cleared afterwards.
     */
    private Event createRequestP2PComissionByUIDEvent() {
        RequestP2PCommissionByUIDEvent event = new RequestP2PCommissionByUIDEvent(mPayServiceReference,
                mCardUID,
                mPAN,
                mCVV,
                mAmount,
                mCurrency);

        mPAN = null;
        mCardUID = null;
        mCVV = null;
        mAmount = null;
        mCurrency = null;
        mPayServiceReference = null;

        return event;
    }

    /**
     * Takes the same inputs as the P2P commission request and clears them the same way after
     * building the transfer.
     */
    private Event createRequestP2PTransferEvent() {
        RequestP2PTransferEvent event = new RequestP2PTransferEvent(mPayServiceReference,
                mPAN,
                mExpiryMonth,
                mExpiryYear,
                mCVV,
                mAmount,
                mCurrency);

        mPAN = null;
        mExpiryMonth = null;
        mExpiryYear = null;
        mCVV = null;
        mAmount = null;
        mCurrency = null;
        mPayServiceReference = null;

        return event;
    }

    /**
     * Clears the card uid, PAN, CVV, amount, currency and pay reference after building the UID
     * transfer.
     */
    private Event createRequestP2PTransferByUIDEvent() {
        RequestP2PTransferByUIDEvent event = new RequestP2PTransferByUIDEvent(mPayServiceReference,
                mCardUID,
                mPAN,
                mCVV,
                mAmount,
                mCurrency);

        mCardUID = null;
        mPAN = null;
        mCVV = null;
        mAmount = null;
        mCurrency = null;
        mPayServiceReference = null;

        return event;
    }

    /**
     * mMsisdn is set only through setMsisdn and is never cleared. The reference, amount and
     * currency also stay set.
     */
    private Event createP2PTransferByPhoneEvent() {
        P2PTranserByPhoneEvent event = new P2PTranserByPhoneEvent(
                mServiceReference,
                mMsisdn,
                mAmount,
                mCurrency);

        return event;
    }

    /**
     * Nothing is reset, so a transfer by phone can follow with the same staged amount and
     * currency.
     */
    private Event createP2PComissionByPhoneEvent() {
        P2PPhoneComissionEvent event = new P2PPhoneComissionEvent(
                mServiceReference,
                mAmount,
                mCurrency);
        return event;
    }

    /**
     * Reads only mServiceReference and leaves it set.
     */
    private Event createP2PPhoneLimitsEvent() {
        P2PTransferPhoneLimitsEvent event = new P2PTransferPhoneLimitsEvent(mServiceReference);
        return event;
    }

    public void setServiceRequestData(ServiceRequestDataType serviceRequestData) {
        mServiceRequestData = serviceRequestData;
    }

    public void setServiceRequestDataList(ServiceRequestDataType[] serviceRequestDataList) {
        mServiceRequestDataList = serviceRequestDataList;
    }

    public ServiceRequestDataType[] getServiceRequestDataList() {
        return mServiceRequestDataList;
    }

    /**
     * Adds a card image only when request data is staged and it reports "cardImage" as an empty
     * required param. The image is obtained from mService for the given product and written into
     * mServiceRequestData, so it stays there for later events.
     */
    private void addParamsFromSe(ProductInfoType product) {
        if (mServiceRequestData != null) {
            if (mServiceRequestData.hasEmptyRequiredParam("cardImage")) {
                mServiceRequestData.addParam("cardImage", mService.getCardImage(product));
            }
        }
    }

    public void setServiceUpdateData(ServiceUpdateDataType serviceUpdateData) {
        mServiceUpdateData = serviceUpdateData;
    }

    public void setUpdateId(String updateId) {
        mUpdateId = updateId;
    }

    public void setAmount(String amount) {
        mAmount = amount;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    public void setOfferId(String offerId) {
        mOfferId = offerId;
    }

    /**
     * Several factories reset the product id to -1 after use. Call this again before each
     * operation that needs it.
     */
    public void setProductId(int productId) {
        mProductId = productId;
    }

    public void setPayServiceReference(String serviceReference) {
        mPayServiceReference = serviceReference;
    }

    public void setAmountWithComission(String amountWithComission) {
        mAmountWithComission = amountWithComission;
    }

    public void setMainProduct(ProductInfoType mainProduct) {
        mMainProduct = mainProduct;
    }

    /**
     * Applied to every non-null event from createEventByClientCode and never reset by the
     * factories.
     */
    public void setOperationId(int operationId) {
        mOperationId = operationId;
    }
    public void setPAN(String PAN) {
        mPAN = PAN;
    }

    public void setExpiryMonth(String expiryMonth) {
        mExpiryMonth = expiryMonth;
    }

    public void setExpiryYear(String expiryYear) {
        mExpiryYear = expiryYear;
    }

    public void setCVV(String CVV) {
        mCVV = CVV;
    }

    public void setRestorationServiceReference(String restorationServiceReference) {
        mRestorationServiceReference = restorationServiceReference;
    }

    public void setNotValuable(boolean notValuable) {
        mNotValuable = notValuable;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setSdkVersion(String sdkVersion) {
        mSdkVersion = sdkVersion;
    }

    public void setUpdatePayment(PaymentInfo payment) {
        mUpdatePaymentInfo = payment;
    }

    public void setMainPaymentInfo(PaymentInfo mainPayment) {
        mMainPaymentInfo = mainPayment;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public void setServiceInfoOperation(String serviceInfoOperation) {
        mServiceInfoOperation = serviceInfoOperation;
    }

    public void setOfferOperation(String operation) {
        mOfferOperation = operation;
    }

    public void setNeedSave(Boolean isNeedSave) {
        mIsNeedSave = isNeedSave;
    }

    /**
     * The map is kept by reference, not copied. MW_EXECUTE fills empty values into it.
     */
    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    public void setMifareUid(String mifareUid) {
        mMifareUid = mifareUid;
    }

    public void setMethodName(String methodName) {
        mMethodName = methodName;
    }

    public void setCardImage(String imgBase64) {
        mCardImage = imgBase64;
    }

    /**
     * Read by both MW_EXECUTE and SERVICE_INFO, and never cleared.
     */
    public void setRestultId(ServiceResultId resultId) {
        mResultId = resultId;
    }

    public void setTicketSeria(String ticketSeria) {
        mTicketSeria = ticketSeria;
    }

    public void setCardUID(String cardUID) {
        mCardUID = cardUID;
    }

    public void setEntityId(String entityId) {
        mEntityId = entityId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public void setFailReason(String failReason) {
        mFailReason = failReason;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }

    public void setNewState(int newState) {
        mNewState = newState;
    }

    public void setReason(int reason) {
        mReason = reason;
    }

    /**
     * Defaults to true. Like the operation id, it stays in effect for every later event until
     * changed.
     */
    public void setForeground(boolean foreground) {
        mForeground = foreground;
    }

    public void setIdtt(String idtt) {
        mIdtt = idtt;
    }

    /**
     * Given to every non-null event through addParams, but only when non-empty. Passing null or an
     * empty map turns the merge off.
     */
    public void setAdditionalParams(Map<String, String> additionalParams) {
        mAdditionalParams = additionalParams;
    }
}
