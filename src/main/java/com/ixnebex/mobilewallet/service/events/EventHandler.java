/*
 * Converts each backend server response into an Event for the event looper, tagged with the wallet
 * entity it belongs to. createEvent stores the response and wallet entity id in fields, adds a
 * readable error text to error responses, then dispatches on the response type to a per-category
 * find method that maps the integer code to an enum and picks a factory. Most codes become a
 * VerificationEvent carrying the response params and the looper's connector. A few codes build
 * special events, and two (issue started, current state value) also read and write product and
 * operation records through ServiceContentInterface. An unsupported type or code throws
 * IllegalStateException, which createEvent catches and replaces with a fallback VerificationEvent;
 * every helper reads the two fields set at the start of that synchronized call.
 */
package com.ixnebex.mobilewallet.service.events;

import android.text.TextUtils;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.content.ProcessContentInterface;
import com.ixnebex.mobilewallet.content.ServiceContentInterface;
import com.ixnebex.mobilewallet.service.EventLooper;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.service.events.cardissue.ServiceNeedUpdateEvent;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.data.ClientEntityOperationDataType;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;
import com.ixnebex.mobilewallet.types.data.products.ProductState;
import com.evritro.analytics.AnalyticsUtils;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCodeResolver;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ApplicationInfoContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ApplicationIssueContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ApplicationStateContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.BillingResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.GiftMoneyResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.PersonalDataContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.SecureElementContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ServiceResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ServiceTerminateContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.SimMigrationContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.SmsContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.SystemResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.WalletRegistrationContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.model.core.ShowcaseOfferId;
import ru.telvilor.innovation.tsm.backend.api.model.plastic.PlasticUpdateResponseCode;

public class EventHandler {

    private static String CLASS_TAG = "EventHandler";

    /**
     * Obtained once from the looper's context; every exception caught while building or resolving
     * an event is reported here as well as logged.
     */
    private final AnalyticsUtils mAnalytics;

    /**
     * Supplies the Android context for the content interfaces, the connector attached to
     * verification events, the dump utilities and the script looper wake-up.
     */
    private EventLooper mLooper;

    /**
     * Overwritten at the start of every createEvent call and read by every helper, so the helpers
     * only make sense while that call is running; some helpers also add params to it.
     */
    private ServerResponse mServerResponse;
    /**
     * used to refer event to the wallet
     */
    private int mWalletEntityId;

    /**
     * The looper must be non-null, because its context is read right away to get the analytics
     * instance.
     */
    public EventHandler(EventLooper looper) {
        mLooper = looper;
        mAnalytics = AnalyticsUtils.getInstance(mLooper.getContext());
    }

    /**
     * Steps in order: add an error message to error responses, build the event for the type and
     * code, fall back to a generic verification event if that throws, attach the connector to
     * verification events, then stamp the wallet entity id. Being synchronized keeps a second call
     * from replacing mServerResponse while the first is still building its event.
     */
    public synchronized Event createEvent(final ServerResponse eventResponse, final int walletEntityId) throws IllegalStateException {
        mServerResponse = eventResponse;
        mWalletEntityId = walletEntityId;

        // Only error responses that have a params map and no "response_error" entry yet get a
        // message, so a message already supplied is never overwritten.
        if (mServerResponse.isError()) {
            if (mServerResponse.getParams() != null && !mServerResponse.getParams().containsKey("response_error")) {

                // clientMessage is null when the key is absent; it is passed on unchanged as an
                // optional input.
                String clientMessage = mServerResponse.getParams().get("clientMessage");

                String errorMessage = WalletService.getErrorMessage(
                        mServerResponse.getResponseType(),
                        mServerResponse.getResponseCode(),
                        clientMessage
                );

                // Null or empty results are not stored, so a present "response_error" entry always
                // holds real text.
                if (!TextUtils.isEmpty(errorMessage)) {
                    mServerResponse.addParam("response_error", errorMessage);
                }
            }
        }

        Event event;

        try {
            // Besides the IllegalStateException for unsupported types and codes, this also catches
            // any runtime failure inside a factory, such as a database lookup in the issue or
            // state paths.
            event = findTSMTypesExecutor(mServerResponse.getResponseCode(), mServerResponse.getResponseType());
        } catch (Exception e) {
            Logger.e(CLASS_TAG, "tsm event generation failed cause: " + e.toString());
            mAnalytics.sendError(e);

            // Kept as OK if the resolver below also fails, so the fallback event can carry OK even
            // when the server reported an error.
            ContentResponseCode responseCode = CommonContentResponseCode.OK;

            //do resolve with tsm api
            try {
                responseCode = ContentResponseCodeResolver.findBy(
                        mServerResponse.getResponseType(),
                        mServerResponse.getResponseCode()
                );
            } catch (Exception ex) {
                mAnalytics.sendError(ex);
                Logger.e(CLASS_TAG, "tsm event code resolve failed cause: " + ex.toString());
            }

            // The fallback has no session id, unlike events from createVerificationEvent. The
            // response params are still attached, so the "response_error" text added above reaches
            // listeners.
            event = new VerificationEvent(responseCode, mServerResponse.getVerificationUid(), null);
            event.setParams(mServerResponse.getParams());
        }

        // This covers the fallback event, which has no connector yet. Factory-built verification
        // events already have one and simply get it again.
        if (event instanceof VerificationEvent) {
            event.setConnector(mLooper.getConnector());
        }

        // The null check guards against a factory that returns null. Every non-null event,
        // whatever its type, carries the wallet entity id.
        if (event != null) {
            event.setWalletEntityId(mWalletEntityId);
        }
        return event;
    }

    /**
     * TSMContentResponseType.find turns the raw type into an enum, and each case passes the raw
     * code to a category decoder. If find returned null, the switch itself would throw
     * NullPointerException, which createEvent also catches.
     */
    private Event findTSMTypesExecutor(int code, int responseType) throws IllegalStateException {

        Event event;
        TSMContentResponseType type = TSMContentResponseType.find(responseType);

        switch (type) {
            case REGISTRATION:
                event = findActivationCode(code);
                break;
            case COMMON:
                event = findCommonCode(code);
                break;
            case SMS:
                event = findSmsContentCode(code);
                break;
            case APPLICATION_ISSUE:
                event = findIssueCode(code);
                break;
            case APPLICATION_INFO:
                // APPLICATION_INFO codes are decoded as ApplicationInfoContentResponseCode by
                // findApplicationIssueCode, while APPLICATION_ISSUE codes go to findIssueCode.
                event = findApplicationIssueCode(code);
                break;
            case SIM_MIGRATION:
                event = findSimMigrationCode(code);
                break;
            case APPLICATION_STATUS:
                event = findApplicationStatusCode(code);
                break;
            case PERSONAL_DATA:
                event = findPersoDataCode(code);
                break;
            case SECURE_ELEMENT:
                event = findSecureElementData(code);
                break;

            case GIFT_MONEY:
                event = findGiftMoneyData(code);
                break;

            case BILLING:
                event = findBillingData(code);
                break;

            case SERVICE_TERMINATION:
                event = findServiceTerminateionData(code);
                break;

            case SERVICE:
                event = findServiceOffersData(code);
                break;
            case SYSTEM:
                event = findSystemData(code);
                break;

            case PLASTIC_UPDATE:
                event = findPlasticUpdateData(code);
                break;
            default:
                // Any type without a case ends here; the message includes both type and code for
                // the log line in createEvent.
                throw new IllegalStateException("unsupported type: " + type + "; code: " + code);
        }

        return event;

    }


    /**
     * The eight listed codes, error and success alike, all become plain verification events; the
     * meaning is left to whoever handles the code.
     */
    private Event findPlasticUpdateData(int code) {
        PlasticUpdateResponseCode responseCode = PlasticUpdateResponseCode.find(code);
        switch (responseCode) {
            case PLASTIC_UPDATE_ERROR_INVALID_CHOSEN_TICKET:
            case PLASTIC_UPDATE_ERROR_INVALID_MIFARE_UID:
            case PLASTIC_UPDATE_ERROR_INVALID_SUM:
            case PLASTIC_UPDATE_ERROR_SP_RETURNS_ERROR:
            case PLASTIC_UPDATE_ERROR_UNSUPPORTED_OFFER:
            case PLASTIC_UPDATE_ERROR_WAIT_CLIENT_TICKET_UPDATED_TIMEOUT:
            case PLASTIC_UPDATE_GET_NEW_TICKET_IMAGE_SUCCESS:
            case PLASTIC_UPDATE_FINISH_PROCESS_SUCCESS:
                return createVerificationEvent(responseCode);
        }
        throw new IllegalStateException("unsupported code: " + responseCode);

    }

    /**
     * DEBUG_REQUEST is the only system code handled; it produces a dump request event.
     */
    private Event findSystemData(int code) {

        SystemResponseCode responseCode = SystemResponseCode.find(code);
        switch (responseCode) {
            case DEBUG_REQUEST:
                return createDebugRequestEvent(responseCode);
        }

        throw new IllegalStateException("unsupported code: " + responseCode);
    }

    /**
     * SERVICE_NEED_UPDATE gets its own event type; the other five listed codes become plain
     * verification events.
     */
    private Event findServiceOffersData(int code) {
        ServiceResponseCode serviceResponseCode = ServiceResponseCode.find(code);
        VerificationEvent event;

        switch (serviceResponseCode) {
            case SERVICE_NEED_UPDATE:
                event = createServiceNeedUpdateEvent();
                break;

            case SERVICE_ACTIVATION_UNAVAILABLE:

            case SERVICE_AVAILABILITY_CHANGED:
            case SERVICE_INSTANCE_UPDATE_LIST:
            case SERVICE_TEMPORARY_UNAVAILABLE:
            case RECOVERY_MENU:

                event = createVerificationEvent(serviceResponseCode);
                break;

            default:
                throw new IllegalStateException("unsupported code: " + serviceResponseCode);
        }

        return event;
    }

    /**
     * Builds the need-update event with result SERVICE_NEED_UPDATE_RESULT. ServiceNeedUpdateEvent
     * takes the session id first and the verification uid second, the reverse of
     * VerificationEvent's order.
     */
    private VerificationEvent createServiceNeedUpdateEvent() {
        VerificationEvent event = new ServiceNeedUpdateEvent(
                mServerResponse.getSessionId(),
                mServerResponse.getVerificationUid()
        );
        event.setResultCode(ServiceResultId.SERVICE_NEED_UPDATE_RESULT);

        // The flag is added to the response before its params are read on the next line, so the
        // event's params include "needUpdate" = "true".
        mServerResponse.addParam("needUpdate", String.valueOf(Boolean.TRUE));
        event.setParams(mServerResponse.getParams());
        event.setConnector(mLooper.getConnector());

        return event;
    }

    /**
     * The shared factory for most codes: verification uid, session id, response params and
     * connector. Variants that pass null instead of the session id are built by hand elsewhere.
     */
    private VerificationEvent createVerificationEvent(ContentResponseCode code) {
        VerificationEvent event = new VerificationEvent(code, mServerResponse.getVerificationUid(), mServerResponse.getSessionId());

        event.setParams(mServerResponse.getParams());
        event.setConnector(mLooper.getConnector());

        return event;
    }

    /**
     * All eight billing codes, from request through timeout and finish, map to plain verification
     * events.
     */
    private Event findBillingData(int code) {

        BillingResponseCode billingResponseCode = BillingResponseCode.find(code);

        switch (billingResponseCode) {
            case BILLING_REQUEST_SUCCESS:
            case BILLING_REQUEST_FAIL:
            case BILLING_REQUEST_CONFIRM_SUCCESS:
            case BILLING_REQUEST_CONFIRM_FAIL:
            case BILLING_PAYMENT_START_COMMIT:
            case BILLING_PAYMENT_START_ROLLBACK:
            case BILLING_TIMEOUT:
            case BILLING_FINISH:
                return createVerificationEvent(billingResponseCode);
        }

        throw new IllegalStateException("unsupported code: " + billingResponseCode);
    }

    /**
     * The two request outcomes and the started and finished notifications all become plain
     * verification events.
     */
    private Event findServiceTerminateionData(int code) {

        final ServiceTerminateContentResponseCode terminateResponseCode = ServiceTerminateContentResponseCode.find(code);

        switch (terminateResponseCode) {
            case TERMINATION_REQUEST_ERROR:
            case TERMINATION_REQUEST_PROCESSED:

            case TERMINATION_STARTED:
            case TERMINATION_FINISHED:

                return createVerificationEvent(terminateResponseCode);
        }

        throw new IllegalStateException("unsupported code: " + terminateResponseCode);
    }

    @Deprecated
    private Event findGiftMoneyData(int code) {

        // OK is the only gift money code accepted; any other decoded value throws.
        GiftMoneyResponseCode giftMoneyResponseCode = GiftMoneyResponseCode.find(code);

        switch (giftMoneyResponseCode) {
            case OK:
                return createVerificationEvent(giftMoneyResponseCode);
        }

        throw new IllegalStateException("unsupported code: " + giftMoneyResponseCode);
    }

    /**
     * The four check and preparation outcomes become plain events. The temporarily-unavailable
     * code gets a verification event without a session id, and REQUEST_SECURE_ELEMENT_INFO is
     * answered with the current secure element infos.
     */
    private Event findSecureElementData(int code) {

        Event event;

        SecureElementContentResponseCode responseCode = SecureElementContentResponseCode.find(code);

        switch (responseCode) {

            case SECURE_ELEMENT_CHECKED:
            case SECURE_ELEMENT_CHECK_FAILED:

            case SECURE_ELEMENT_PREPARED:
            case SECURE_ELEMENT_PREPARATION_FAILED:
                event = createVerificationEvent(responseCode);
                break;

            case SECURE_ELEMENT_EXCHANGE_TEMPORARY_UNAVAILABLE:
                event = createSecureElementExchangeTemporaryUnavailableVerificationEvent(responseCode);
                break;

            case REQUEST_SECURE_ELEMENT_INFO:
                event = createRequestSecureElementInfoEvent(responseCode);
                break;
            default:
                throw new IllegalStateException("unsupported code: " + responseCode);
        }

        return event;
    }

    /**
     * Builds the reply from the verification uid, the session id and
     * WalletService.getSecureElementInfos(). No params or connector are set on this event here.
     */
    private Event createRequestSecureElementInfoEvent(SecureElementContentResponseCode code) {
        return new SecureElementInfoEvent(
                mServerResponse.getVerificationUid(),
                mServerResponse.getSessionId(),
                WalletService.getSecureElementInfos()
        );
    }

    /**
     * Same as createVerificationEvent except that the session id is null.
     */
    private Event createSecureElementExchangeTemporaryUnavailableVerificationEvent(SecureElementContentResponseCode code) {
        Event event = new VerificationEvent(code, mServerResponse.getVerificationUid(), null);

        event.setParams(mServerResponse.getParams());
        event.setConnector(mLooper.getConnector());

        return event;
    }

    /**
     * SECRET_OR_PASSWORD_INVALID is the only personal data code handled.
     */
    private Event findPersoDataCode(int code) {
        PersonalDataContentResponseCode dataContentResponseCode = PersonalDataContentResponseCode.find(code);

        switch (dataContentResponseCode) {

            case SECRET_OR_PASSWORD_INVALID:
                return createVerificationEvent(dataContentResponseCode);
        }

        throw new IllegalStateException("unsupported code: " + dataContentResponseCode);
    }

    /**
     * Offline meta info, delivery request and reissue request info all become plain verification
     * events.
     */
    private Event findApplicationIssueCode(int code) {

        ApplicationInfoContentResponseCode appIssueResponseCode = ApplicationInfoContentResponseCode.find(code);

        switch (appIssueResponseCode) {
            case OFFLINE_META_INFO:
            case DELIVERY_REQUEST_INFO:
            case REISSUE_REQUEST_INFO:
                return createVerificationEvent(appIssueResponseCode);
        }

        throw new IllegalStateException("unsupported code: " + appIssueResponseCode);
    }

    /**
     * The two error codes become plain events. STATE_CURRENT_VALUE goes through
     * createStateChangedEvent, which may start a local state check.
     */
    private Event findApplicationStatusCode(int code) throws IllegalStateException {
        Event event;
        ApplicationStateContentResponseCode appStateResponseCode = ApplicationStateContentResponseCode.find(code);

        switch (appStateResponseCode) {
            case STATE_CHANGE_ERROR:
            case STATE_REQUEST_ERROR:
                event = createVerificationEvent(appStateResponseCode);
                break;

            case STATE_CURRENT_VALUE:
                event = createStateChangedEvent(appStateResponseCode);
                break;
            default:
                throw new IllegalStateException("unsupported code: " + appStateResponseCode);
        }

        return event;
    }

    /**
     * All four migration outcomes become plain verification events.
     */
    private Event findSimMigrationCode(int code) throws IllegalStateException {
        SimMigrationContentResponseCode simMigrationResponseCode = SimMigrationContentResponseCode.find(code);

        switch (simMigrationResponseCode) {

            case SIM_MIGRATION_SUCCESS:
            case SIM_MIGRATION_FAILED:
            case SIM_MIGRATION_STARTED:
            case SIM_ALREADY_LINKED:
                return createVerificationEvent(simMigrationResponseCode);
        }

        throw new IllegalStateException("unsupported code: " + simMigrationResponseCode);
    }

    /**
     * Eight issue outcomes become plain events. ISSUE_STARTED goes through
     * createIssueStartedEvent, which prepares product and operation records.
     */
    private Event findIssueCode(int code) throws IllegalStateException {
        Event event;
        ApplicationIssueContentResponseCode appIssueResponseCode = ApplicationIssueContentResponseCode.find(code);

        switch (appIssueResponseCode) {
            case ISSUE_ERROR:
            case ISSUE_PAY_FAIL:
            case ISSUE_PAY_SUCCESS:
            case ISSUE_REQUEST_ERROR:
            case ISSUE_START_ERROR:
            case ISSUE_REQUEST_TIMEOUT:
            case ISSUE_START_TIMEOUT:
            case ISSUE_REQUEST_PROCESSED:
                event = createVerificationEvent(appIssueResponseCode);
                break;

            case ISSUE_STARTED:
                event = createIssueStartedEvent(appIssueResponseCode);
                break;
            default:
                throw new IllegalStateException("unsupported code: " + appIssueResponseCode);
        }

        return event;
    }

    /**
     * Three codes become plain events. PROCESS_FINISHED ends the session with a TerminatedEvent,
     * APDU_INCOMING also wakes the script looper, and the two switch codes build verification
     * events without a session id.
     */
    private Event findCommonCode(int code) throws IllegalStateException {
        Event event;

        CommonContentResponseCode commonResponseCode = CommonContentResponseCode.find(code);

        switch (commonResponseCode) {
            case UNKNOWN_ERROR:
            case WALLET_DISABLED:
            case PROCESS_ALREADY_STARTED:
                event = createVerificationEvent(commonResponseCode);
                break;

            case PROCESS_FINISHED:
                event = createProcessFinishedEvent(commonResponseCode);
                break;

            case APDU_INCOMING:
                event = createApduIncomingEvent(commonResponseCode);
                break;

            case SWITCH_TO_HTTP:
                event = createSwitchToHttpEvent(commonResponseCode);
                break;

            case SWITCH_TO_TCP:
                event = createSwitchToTCPEvent(commonResponseCode);
                break;

            default:
                throw new IllegalStateException("unsupported code: " + commonResponseCode);
        }

        return event;
    }

    /**
     * All twelve registration codes listed here become plain verification events; any other value
     * throws.
     */
    private Event findActivationCode(int code) throws IllegalStateException {

        WalletRegistrationContentResponseCode activationCode = WalletRegistrationContentResponseCode.find(code);

        switch (activationCode) {
            case CLIENT_ALREADY_LINKED:
            case DEVICE_ALREADY_LINKED:
            case CLIENT_INFO_CHECKED:
            case INCONSISTENT_USER_DATA:
            case SECURE_ELEMENT_IS_NOT_READY_TO_BE_USED:
            case SECURE_ELEMENT_UNSUPPORTED:

            case SIM_ALREADY_LINKED:
            case UNKNOWN_EMAIL:
            case UNKNOWN_SIM:

            case WALLET_FOR_DEVICE_NOT_FOUND:
            case WALLET_REGISTRATION_CONFIRM_FAILED:
            case WALLET_REGISTRATION_FAILED:
                return createVerificationEvent(activationCode);

        }

        throw new IllegalStateException("unsupported code: " + activationCode);
    }

    /**
     * SMS_SENT takes the same path as the other three codes, so all four give identical plain
     * events.
     */
    private Event findSmsContentCode(int code) throws IllegalStateException {
        VerificationEvent event;
        SmsContentResponseCode responseCode = SmsContentResponseCode.find(code);
        switch (responseCode) {
            case MSISDN_VALIDATED:
            case MSISDN_VALIDATION_FAILED:
            case SMS_SENDING_FAILED:
                event = createVerificationEvent(responseCode);
                break;

            case SMS_SENT:
                event = createVerificationEvent(responseCode);
                break;

            default:
                throw new IllegalStateException("unsupported code: " + responseCode);
        }

        return event;
    }

    /**
     * True when the stored operations hold a row for this response's session id; -1 from
     * getOperationIdBySessionId means no such row.
     */
    private boolean hasStartedProcess() {
        final String sessionId = mServerResponse.getSessionId();
        final ProcessContentInterface pci = new ProcessContentInterface(mLooper.getContext());

        int dbId = pci.getOperationIdBySessionId(sessionId);

        return dbId != -1;
    }

    /**
     * Starts at most one state check per product. With a stored process for the session, or no
     * product for the "serviceReference" param, or a block operation in progress, or a check
     * already running, the result is a plain event. Example: product entity 7 has no block uid,
     * and its check-state operation is unsaved (id -1). It is saved and gets a new id, say 42,
     * then a random uid. The event returned carries operation id 42 and SERVICE_STATE_RESULT. A
     * second report for that product finds the uid set and gets a plain event.
     */
    private Event createStateChangedEvent(final ApplicationStateContentResponseCode code) throws IllegalStateException {
        VerificationEvent event;

        if (hasStartedProcess()) {
            event = createVerificationEvent(code);
        } else {
            // This event has no session id and is kept only on the branch that starts a check;
            // every other branch replaces it.
            event = new VerificationEvent(code, mServerResponse.getVerificationUid(), null);

            String walletUid = mServerResponse.getWalletUid();
            // The params map must be non-null on this path, because get is called on it directly.
            String serviceReference = mServerResponse.getParams().get("serviceReference");

            ServiceContentInterface sci = new ServiceContentInterface(mLooper.getContext());
            ProductInfoType product = sci.getProductByServiceReference(serviceReference);

            if (product == null) {
                event = createVerificationEvent(code);
            } else {
                int entityId = product.getEntityId();

                final Map<String, String> params = mServerResponse.getParams();
                // product_id is added before the branch is chosen, so it is in the params map
                // whichever event is returned.
                params.put("product_id", Integer.toString(product.getProductId()));


                // check block issued
                ClientEntityOperationDataType operationBlock = sci.getOperation(
                        "com.ixnebex.mobilewallet.ACTION_CHANGE_STATE.ACTION_BLOCK_PRODUCT",
                        entityId
                );


                // getOperation is relied on to return an object even when nothing is stored, so
                // only the uid is checked. A uid here means a block has been issued for this
                // entity.
                if (operationBlock.getOperationUid() != null) {
                    // blocking issued
                    //skip check
                    event = createVerificationEvent(code);
                } else {

                    ClientEntityOperationDataType operation = sci.getOperation(
                            "com.ixnebex.mobilewallet.ACTION_CHECK_STATE",
                            entityId
                    );

                    // An id of -1 marks an operation not yet saved; updateData's return value is
                    // stored as its new id, so the event below gets a real id.
                    if (operation.getId() == -1) {
                        operation.setId(sci.updateData(operation));
                    }

                    // A null uid means no check is running. Setting and saving one marks the check
                    // as started, so later reports for the product take the else branch.
                    if (operation.getOperationUid() == null) {
                        String uid = UUID.randomUUID().toString();
                        operation.setOperationUid(uid);
                        sci.updateData(operation);

                        event.setWalletId(walletUid);
                        event.setOperationId(operation.getId());

                        event.setParams(params);
                        event.setResultCode(ServiceResultId.SERVICE_STATE_RESULT);
                    } else {
                        event = createVerificationEvent(code);
                    }
                }
            }
        }

        return event;
    }

    /**
     * Ends the session's processing with a TerminatedEvent (session id first, then verification
     * uid), with no params or connector.
     */
    private Event createProcessFinishedEvent(CommonContentResponseCode code) throws IllegalStateException {
        Event event;

        event = new TerminatedEvent(mServerResponse.getSessionId(), mServerResponse.getVerificationUid());
        return event;
    }


    private Event createApduIncomingEvent(CommonContentResponseCode code) throws IllegalStateException {

        // The "secureElementAlias" param is handed to the looper before the event is even
        // returned; a missing key passes null.
        String cplc = mServerResponse.getParams().get("secureElementAlias");
        mLooper.wakeUpScriptLooper(cplc);

        VerificationEvent event = new VerificationEvent(code, mServerResponse.getVerificationUid(), null);
        event.setParams(mServerResponse.getParams());
        event.setConnector(mLooper.getConnector());

        return event;
    }

    /**
     * Same construction as the TCP variant; only the response code tells the receiver which
     * transport to switch to.
     */
    private Event createSwitchToHttpEvent(CommonContentResponseCode code) {
        Event event;

        event = new VerificationEvent(code, mServerResponse.getVerificationUid(), null);
        event.setParams(mServerResponse.getParams());
        event.setConnector(mLooper.getConnector());

        return event;
    }

    /**
     * Mirrors createSwitchToHttpEvent, differing only in the code passed in.
     */
    private Event createSwitchToTCPEvent(CommonContentResponseCode code) {
        Event event;

        event = new VerificationEvent(code, mServerResponse.getVerificationUid(), null);
        event.setParams(mServerResponse.getParams());
        event.setConnector(mLooper.getConnector());

        return event;

    }

    /**
     * With a stored process for the session, the result is a plain event with no result code set.
     * Otherwise the result defaults to CARD_ISSUE_RESULT. When a "showcaseOfferDescriptor" param
     * is present, the method picks or creates the product for the offer, marks its issue operation
     * with a new uid and attaches the operation id.
     */
    private Event createIssueStartedEvent(ApplicationIssueContentResponseCode appIssueResponseCode) throws IllegalStateException {
        VerificationEvent event;

        if (hasStartedProcess()) {
            event = createVerificationEvent(appIssueResponseCode);
        } else {
            event = createVerificationEvent(appIssueResponseCode);

            final Map<String, String> params = mServerResponse.getParams();
            String showCaseOfferDescription = params.get("showcaseOfferDescriptor");

            ServiceResultId resultId = ServiceResultId.CARD_ISSUE_RESULT;

            if (showCaseOfferDescription != null) {
                ShowcaseOfferId showcaseOfferId = new ShowcaseOfferId(showCaseOfferDescription);

                // The parsed service, offer and update ids are written into the params so
                // receivers need not parse the descriptor. updateId may be null or empty.
                params.put("serviceId", Long.toString(showcaseOfferId.getServiceId()));
                params.put("offerId", showcaseOfferId.getOfferId());
                params.put("updateId", showcaseOfferId.getUpdateId());

                // A non-empty update id turns this into UPDATE_ISSUE_RESULT. It is cleared before
                // getDescriptor is read, so the complex id used for the product lookup is built
                // with no update id set.
                if (!TextUtils.isEmpty(showcaseOfferId.getUpdateId())) {
                    resultId = ServiceResultId.UPDATE_ISSUE_RESULT;
                    showcaseOfferId.setUpdateId(null);
                }

                String complexId = showcaseOfferId.getDescriptor();

                ServiceContentInterface sci = new ServiceContentInterface(mLooper.getContext());
                List<ProductInfoType> products = sci.getProductsByComplexId(complexId);

                // Product choice order: the product already bound to the "serviceReference" param,
                // then a matching product of the offer's complex id, then a newly created one.
                ProductInfoType issuedProductInstance = sci.getProductByServiceReference(params.get("serviceReference"));

                String sessionId = mServerResponse.getSessionId();

                if (issuedProductInstance == null) {
                    for (ProductInfoType product : products) {
                        String productSessionId = product.getParam("sessionId");
                        String productServiceRef = product.getServiceReference();

                        // && binds tighter than ||, so a product matches if its "sessionId" param
                        // equals this session id ignoring case, or if it has neither a service
                        // reference nor a session id. The session id must be non-null here, as
                        // equalsIgnoreCase is called on it.
                        if (sessionId.equalsIgnoreCase(productSessionId)
                                || TextUtils.isEmpty(productServiceRef) && TextUtils.isEmpty(productSessionId)) {

                            issuedProductInstance = product;
                            break;
                        }
                    }

                }

                if (issuedProductInstance == null) {
                    // The new product entity belongs to mWalletEntityId, uses the offer's complex
                    // id and starts in ProductState.DEFAULT; the two null arguments are passed as
                    // they stand.
                    issuedProductInstance = sci.createProductEntity(
                            mWalletEntityId,
                            null,
                            complexId,
                            null,
                            ProductState.DEFAULT
                    );
                } else {
                    // A reused product is reset to DEFAULT and saved, whatever state it held
                    // before.
                    issuedProductInstance.setState(ProductState.DEFAULT);
                    sci.updateData(issuedProductInstance);
                }

                params.put("product_id", Integer.toString(issuedProductInstance.getProductId()));

                ClientEntityOperationDataType operation = sci.getOperation(
                        "com.ixnebex.mobilewallet.ACTION_COMMAND_ISSUE_SERVICE",
                        issuedProductInstance.getEntityId()
                );

                Logger.d(CLASS_TAG, "createIssueStartedEvent: initing operation %s entityId=%s",
                        operation.getAction(), issuedProductInstance.getEntityId());

                // Unlike the state check, a fresh uid is assigned even if the operation already
                // had one, so each issue start replaces the previous operation uid.
                String uid = UUID.randomUUID().toString();
                operation.setOperationUid(uid);

                // updateData's return value becomes the operation id, and that id is sent on the
                // event to link the issue flow to this row.
                operation.setId(sci.updateData(operation));

                event.setOperationId(operation.getId());

                event.setParams(params);
            }

            // Set on every event built in this branch, including the one with no descriptor param,
            // which keeps CARD_ISSUE_RESULT and the params set by createVerificationEvent.
            event.setResultCode(resultId);
        }

        return event;
    }

    /**
     * Hands the whole response and the looper's dump utilities to a DumpEventGenerator built with
     * false; that generator decides the event returned.
     */
    private Event createDebugRequestEvent(SystemResponseCode code) {
        DumpEventGenerator handler = new DumpEventGenerator(false);
        return handler.createDumpRequestEvent(mServerResponse, mLooper.getDumpUtils());
    }

}
