/*
 * Runs one CMS secure-session exchange and turns the reply into parameters plus a ServiceResultId.
 * execute sends the request, accepts only a COMMON-type reply with code OK, then parseResponse
 * decodes the hex-encoded JSON service request and dispatches on its PendingAction name.
 * Parameters gathered along the way include the counters, the optional service data, the ids and
 * the wipe flags, and are copied onto the returned response. mCode and mResult are shared state
 * that every step may overwrite, and any failure leaves mResult at CLOSE_SECURE_SESSION_RESULT.
 * Subclasses must call initSecureSession before execute, because parseResponse reads the client
 * counter from mSecureSession.
 */
package com.ixnebex.mobilewallet.service.events.securesession.mcbp;

import com.ixnebex.cbpwallet.content.data.CBPSecureSessionDataType;
import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.hce.cbp.exceptions.UnsupportedHsmModeException;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.utils.GsonInstance;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;
import ru.telvilor.innovation.tsm.smartcard.utils.HexString;
import ru.evritro.api.PendingAction;
import ru.evritro.api.mcbpv1.ServiceRequest;
import ru.evritro.cbp.crypto.CryptoException;

public abstract class AbstractSecureSessionEvent extends Event {
    /**
     * Parameter-map keys shared by this class, which fills them from the reply, and by subclasses
     * such as ActivationProofEvent, which read them back from a caller's map.
     */
    public static final String KEY_CLIENT_COUNTER = "client_counter";
    public static final String KEY_PROOF = "proof";
    public static final String KEY_SERVER_COUNTER = "server_counter";
    public static final String KEY_CMS_MPA_ID = "cms_mpa_id";
    public static final String KEY_SERVICE_DATA = "data";
    public static final String KEY_SERVICE_REQUEST_ID = "service_request_id";
    public static final String KEY_WALLET_UID = "wallet_uid";
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_ENCRYPTED_DATA = "encrypted_data";
    public static final String KEY_WIPE_SUKS = "wipe_suks";
    public static final String KEY_WIPE_SECURE_SESSION = "wipe_secure_session";
    public static final String KEY_WIPE_TRANSACTIONS_LIST = "wipe_transactions_list";
    public static final String KEY_WIPE_PROFILE = "wipe_profile";
    private static final String CLASS_TAG = "BaseSecureSessionEvent";
    private static final String ERROR_STATUS_VALUE = "error";
    private static final String RESPONSE_STATUS_KEY = "status";
    /**
     * Relative path prefix that subclasses prepend to their endpoint before resolving it with
     * getUrl.
     */
    protected static final String CMS_PREFIX = "/wallet-admin/cms/api/";
    /**
     * Response code reported by subclasses; constructors preset it and checkCommon or
     * parseResponse replace it with OK or UNKNOWN_ERROR.
     */
    protected ContentResponseCode mCode;
    /**
     * Stays at the authorization result only if the reply's action hits no handler; each handler
     * and each failure path replaces it.
     */
    protected ServiceResultId mResult = ServiceResultId.SECURE_SESSION_AUTHORIZATION_RESULT;
    /**
     * Null until initSecureSession runs; parseResponse dereferences it.
     */
    protected CBPSecureSessionDataType mSecureSession;

    /**
     * Loads the stored session data for this event's wallet entity, so it must run before execute.
     */
    protected void initSecureSession() {
        mSecureSession = WalletService.getSecureSessionData(getWalletEntityId());
    }

    @Override
    public ServerResponse execute() throws Exception {
        // Validation happens before parsing, so a non-OK reply never reaches counter or
        // service-data handling.
        try {
            ServerResponse response = sendRequest();
            checkResponse(response);
            return parseResponse(response, mSecureSession);
        } catch (UnsupportedHsmModeException e) {
            WalletService.getInstance().registerOnCms(getWalletEntityId());
            mResult = ServiceResultId.CLOSE_SECURE_SESSION_RESULT;
            throw new Exception(e);
        } catch (CryptoException e) {
            WalletService.getInstance().registerOnCms(getWalletEntityId());
            mResult = ServiceResultId.CLOSE_SECURE_SESSION_RESULT;
            throw new Exception(e);
        } catch (Exception e) {
            mResult = ServiceResultId.CLOSE_SECURE_SESSION_RESULT;
            throw e;
        }
    }

    private void checkResponse(ServerResponse response) throws IOException {
        // Only the COMMON response type is accepted; any other type is recorded as UNKNOWN_ERROR
        // and aborts with IOException.
        final TSMContentResponseType type = TSMContentResponseType.find(response.getResponseType());

        switch (type) {
            case COMMON:
                final CommonContentResponseCode code = CommonContentResponseCode.find(response.getResponseCode());
                checkCommon(code);
                break;
            default:
                mCode = CommonContentResponseCode.UNKNOWN_ERROR;
                mResult = ServiceResultId.CLOSE_SECURE_SESSION_RESULT;
                throw new IOException("unknown answer type: " + type);
        }
    }

    /**
     * Any code other than OK, even a known one, is collapsed to UNKNOWN_ERROR before throwing.
     */
    private synchronized void checkCommon(final CommonContentResponseCode code) throws IOException {
        switch (code) {
            case OK:
                mCode = code;
                break;
            default:
                mCode = CommonContentResponseCode.UNKNOWN_ERROR;
                mResult = ServiceResultId.CLOSE_SECURE_SESSION_RESULT;
                throw new IOException("unknown common answer code: " + code);
        }
    }

    protected ServerResponse parseResponse(ServerResponse response, CBPSecureSessionDataType secureSession) throws CryptoException, UnsupportedHsmModeException {
        // Both counters go into the params as hex, the server counter from the reply and the
        // client counter (M2C) from the stored session.
        byte[] serverCounter = response.getServerCounter();
        addParam(KEY_SERVER_COUNTER, HexString.hexify(serverCounter));
        final byte[] clientCounter = secureSession.getM2C();
        addParam(KEY_CLIENT_COUNTER, HexString.hexify(clientCounter));

        String serviceRequest = response.getServiceRequest();
        // The service request arrives as a hex string of JSON bytes; it is decoded to bytes and
        // turned into text with the platform default charset before Gson parses it.
        String requestString = new String(HexString.parseHexString(serviceRequest));
        ServiceRequest request = GsonInstance.getGson().fromJson(requestString, ServiceRequest.class);
        String requestedDataString = request.getServiceData();

        // Service data is optional; when present it is a JSON object of string pairs, all merged
        // into the params before the status check.
        if (requestedDataString != null) {
            Type mapType = new TypeToken<HashMap<String, String>>() {
            }.getType();
            Map<String, String> requestedData = GsonInstance.getGson().fromJson(requestedDataString, mapType);
            Logger.d(CLASS_TAG, "serviceData: " + requestedDataString);
            addAll(requestedData);
            // A status of "error", in any letter case, short-circuits: a fresh UNKNOWN_ERROR
            // response carrying the params so far is returned and no action handler runs, so no
            // ids or wipe flags are added.
            if (ERROR_STATUS_VALUE.equalsIgnoreCase(requestedData.get(RESPONSE_STATUS_KEY))) {
                ServerResponse errorResponse = new ServerResponse(new ClientResponse(CommonContentResponseCode.UNKNOWN_ERROR));
                mCode = CommonContentResponseCode.UNKNOWN_ERROR;
                mResult = ServiceResultId.CLOSE_SECURE_SESSION_RESULT;
                errorResponse.addAll(getParams());
                return errorResponse;
            }
        }

        final String serviceId = request.getServiceID();
        String serviceRequestId = request.getServiceRequestID();
        addParam(KEY_SERVICE_REQUEST_ID, serviceRequestId);
        String sessionId = request.getSessionId();
        addParam(KEY_SESSION_ID, sessionId);
        addParam(KEY_WALLET_UID, getWalletId());
        Logger.d(CLASS_TAG, "serviceId: " + serviceId);
        Logger.d(CLASS_TAG, "serviceRequestId: " + serviceRequestId);
        Logger.d(CLASS_TAG, "sessionId: " + sessionId);

        // An action name that is not a PendingAction constant makes valueOf throw
        // IllegalArgumentException, which execute's generic catch turns into a closed session;
        // listed actions without a case leave mResult unchanged.
        switch (PendingAction.valueOf(serviceId)) {
            case INITIALIZEMPA:
                response = handleInitializeMpa(response);
                break;
            case GETDEVICEINFORMATION:
                response = handleGetDeviceInfo(response, serverCounter);
                break;
            case PROVISIONCP:
                response = handleProvisionCp(response, serverCounter);
                break;
            case PROVISIONSUK:
                response = handleProvisionSuk(response, serverCounter);
                break;
            case CHANGEMOBILEPIN:
                response = handleChangeMobilePin(response);
                break;
            case RESETMOBILEPIN:
                response = handleResetMobilePin(response);
                break;
            case DELETE:
                response = handleDelete(response);
                break;
            case RESETMPA:
                response = handleResetMpa(response);
                break;
            case REMOTEWIPE:
                response = handleRemoteWipe(response);
                break;
            case CLOSE_SESSION:
                mResult = ServiceResultId.CLOSE_SECURE_SESSION_RESULT;
                break;
        }
        // Params are copied only after the handler runs, because the wipe handlers add their flags
        // to the params rather than to the response.
        response.addAll(getParams());
        return response;
    }

    private ServerResponse handleInitializeMpa(ServerResponse response) {
        mResult = ServiceResultId.CBP_INITIALIZE_MPA_RESULT;
        return response;
    }

    private ServerResponse handleGetDeviceInfo(ServerResponse response, byte[] serverCounter) {
        mResult = ServiceResultId.CBP_SEND_DEVICE_INFO_RESULT;
        return response;
    }

    /**
     * Remote wipe sets only the SUK wipe flag.
     */
    private ServerResponse handleRemoteWipe(final ServerResponse response) {
        mResult = ServiceResultId.CBP_WIPE_RESULT;
        addParam(KEY_WIPE_SUKS, Boolean.toString(true));
        return response;
    }

    /**
     * Reset sets all four wipe flags, the only handler that also wipes the secure session.
     */
    private ServerResponse handleResetMpa(final ServerResponse response) {
        mResult = ServiceResultId.CBP_WIPE_RESULT;
        addParam(KEY_WIPE_PROFILE, Boolean.toString(true));
        addParam(KEY_WIPE_SUKS, Boolean.toString(true));
        addParam(KEY_WIPE_TRANSACTIONS_LIST, Boolean.toString(true));
        addParam(KEY_WIPE_SECURE_SESSION, Boolean.toString(true));
        return response;
    }

    /**
     * Delete wipes profile, SUKs and transaction list but keeps the secure session, unlike
     * handleResetMpa.
     */
    private ServerResponse handleDelete(final ServerResponse response) {
        mResult = ServiceResultId.CBP_WIPE_RESULT;
        addParam(KEY_WIPE_PROFILE, Boolean.toString(true));
        addParam(KEY_WIPE_SUKS, Boolean.toString(true));
        addParam(KEY_WIPE_TRANSACTIONS_LIST, Boolean.toString(true));
        return response;
    }

    private ServerResponse handleChangeMobilePin(ServerResponse response) {
        mResult = ServiceResultId.CHANGE_MOBILE_PIN_RESULT;
        return response;
    }

    private ServerResponse handleResetMobilePin(ServerResponse response) {
        mResult = ServiceResultId.RESET_MOBILE_PIN_RESULT;
        return response;
    }

    /**
     * SUK provisioning is reported as TOKENS_RESULT.
     */
    private ServerResponse handleProvisionSuk(ServerResponse response, byte[] serverCounter) {
        mResult = ServiceResultId.TOKENS_RESULT;
        return response;
    }

    /**
     * Card profile provisioning is reported as REQUEST_PROFILE.
     */
    private ServerResponse handleProvisionCp(ServerResponse response, byte[] serverCounter) {
        mResult = ServiceResultId.REQUEST_PROFILE;
        return response;
    }

    @Override
    public ServiceResultId getResultCode() {
        return mResult;
    }
}
