/*
 * Asks the server to apply a named operation to one showcase offer and reduces the reply to a
 * single ContentResponseCode. The constructor serialises an OfferOperationRequest as the request
 * body and records the offer descriptor as a param. execute() points POST_URL at the operation
 * endpoint, sends through the inherited sendRequest(), then runs two checks in a fixed order:
 * checkResponse() accepts a small set of type and code pairs and throws IOException for the rest,
 * after which checkAnonymousCardExistsResponse() may refine a temporary-unavailable answer into a
 * card status code. getResponseCode() returns the final mCode.
 */
package com.ixnebex.mobilewallet.service.events.offers;

import android.text.TextUtils;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.data.servicerequests.ServiceRequestDataType;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ApplicationInfoContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.PersonalDataContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ServiceResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.model.core.ShowcaseOfferId;
import ru.telvilor.innovation.tsm.backend.api.model.service.offer.OfferOperation;
import ru.telvilor.innovation.tsm.backend.api.model.service.offer.OfferOperationRequest;

public class OfferOperationEvent extends Event {
    private static final String	CLASS_TAG							= "OfferOperationEvent";
    
    /**
     * Stays OFFER_OPERATION when the server answers COMMON OK, since checkCommon leaves mCode
     * untouched in that case.
     */
    private ContentResponseCode	mCode								= ClientStatusCode.OFFER_OPERATION;

    private static final String	PUT_URL								= "/wallet-admin/api/wallet/offer/operation";
    /**
     * Param key read from a SERVICE_TEMPORARY_UNAVAILABLE reply; its value is parsed as an int and
     * matched against the two values below.
     */
    private static final String	KEY_AVANTAGE_CARD_STATUS			= "cardStatus";
    private static final int	VALUE_AVANTAGE_CARD_ALREADY_ACTIVE	= 1;
    private static final int	VALUE_AVANTAGE_CARD_BLOCKED			= 2;

    private static final String	OFFER_DESCRIPTOR_KEY				= "showcaseOfferDescriptor";
    
    /**
     * operationName is resolved with OfferOperation.getByName, and the optional request data adds
     * its fields to requestData before serialisation, so they end up in the body.
     */
    public OfferOperationEvent(String showcaseOfferDescriptor, ServiceRequestDataType request, String operationName) {
        OfferOperationRequest requestData = new OfferOperationRequest();

        ShowcaseOfferId descriptor = new ShowcaseOfferId(showcaseOfferDescriptor);
        requestData.setOfferOperation(OfferOperation.getByName(operationName));
        requestData.setShowcaseOfferId(descriptor);

        if (request != null) {
            request.putParams(requestData);
        }

        setData(GsonInstance.getGson().toJson(requestData).getBytes());

        Map<String, String> params = new HashMap<String, String>();
        params.put(OFFER_DESCRIPTOR_KEY, descriptor.getDescriptor());
        setParams(params);

        Logger.d(CLASS_TAG, "params: " + params.toString());
    }

    @Override
    public ContentResponseCode getResponseCode() {
        return mCode;
    }

    @Override
    public ServerResponse execute() throws Exception {
        // Must be set before sending, because the request is posted to POST_URL.
        POST_URL = getUrl(PUT_URL);

        ServerResponse resp = sendOfferOperationRequest();
        // Order matters: checkResponse first sets mCode to SERVICE_TEMPORARY_UNAVAILABLE, and the
        // card check then overwrites it with a more specific code when one applies.
        if (null != resp) {
            checkResponse(resp);
            checkAnonymousCardExistsResponse(resp);
        }

        return resp;
    }

    /**
     * Maps the card status of a SERVICE_TEMPORARY_UNAVAILABLE answer to a client status code.
     * @param response server response
     */
    private void checkAnonymousCardExistsResponse(ServerResponse response) {
        TSMContentResponseType type = TSMContentResponseType.find(response.getResponseType());
        if (type == TSMContentResponseType.SERVICE) {
            ServiceResponseCode code = ServiceResponseCode.find(response.getResponseCode());
            if (code == ServiceResponseCode.SERVICE_TEMPORARY_UNAVAILABLE) {
                String cardStatusString = (String) response.getParams().get(KEY_AVANTAGE_CARD_STATUS);
                // A missing or empty status means no card, so mCode becomes
                // AVANTAGE_CARD_NONEXISTENT.
                if (TextUtils.isEmpty(cardStatusString)) {
                    mCode = ClientStatusCode.AVANTAGE_CARD_NONEXISTENT;
                } else {
                    // A non-numeric status makes parseInt throw NumberFormatException out of
                    // execute(); e.g. "2" gives AVANTAGE_CARD_BLOCKED, "1" gives
                    // AVANTAGE_CARD_ALREADY_ACTIVE, and any other number leaves mCode as
                    // SERVICE_TEMPORARY_UNAVAILABLE.
                    final int cardStatus = Integer.parseInt(cardStatusString);
                    switch (cardStatus) {
                        case VALUE_AVANTAGE_CARD_ALREADY_ACTIVE:
                            mCode = ClientStatusCode.AVANTAGE_CARD_ALREADY_ACTIVE;
                            break;
                        case VALUE_AVANTAGE_CARD_BLOCKED:
                            mCode = ClientStatusCode.AVANTAGE_CARD_BLOCKED;
                            break;
                    }
                }   
            }
        }
    }

    /**
     * Accepts four reply types, each with its own accepted codes; any other type throws
     * IOException, which leaves execute() before the card check runs.
     */
    private void checkResponse(ServerResponse resp) throws IOException {
        TSMContentResponseType type = TSMContentResponseType.find(resp.getResponseType());
        switch (type) {
            case APPLICATION_INFO:
                checkApplicationInfo(ApplicationInfoContentResponseCode.find(resp.getResponseCode()));
                break;
            case PERSONAL_DATA:
                checkPersonalData(PersonalDataContentResponseCode.find(resp.getResponseCode()));
                break;
            case SERVICE:
                checkServiceOffersCode(ServiceResponseCode.find(resp.getResponseCode()));
                break;
            case COMMON:
                checkCommon(CommonContentResponseCode.find(resp.getResponseCode()));
                break;
            default:
                throw new IOException("unknown answer type: " + type);
        }
    }

    private synchronized void checkCommon(CommonContentResponseCode code) throws IOException {
        switch (code) {
            case OK:
                // OK keeps the current code
                 break;
            // An exceeded limit is not an exception here: it is stored so that the caller sees it
            // through getResponseCode().
            case OPERATION_LIMIT_EXCEED:
                mCode = code;
                break;
            default:
                throw new IOException("unknown common answer code: " + code);
        }
    }

    private void checkServiceOffersCode(ServiceResponseCode code) throws IOException {
        switch (code) {
            // The only accepted service code; any other aborts execute() with IOException.
            case SERVICE_TEMPORARY_UNAVAILABLE:
                mCode = code;
                break;
            default:
                throw new IOException("unknown service answer code: " + code);
        }
    }

    private void checkPersonalData(PersonalDataContentResponseCode code) throws IOException {
        switch (code) {
            // An invalid secret is reported as the client code SMS_CODE_INVALID instead of the
            // server's code.
            case SECRET_INVALID:
                mCode = ClientStatusCode.SMS_CODE_INVALID;
                break;
            default:
                throw new IOException("unknown common answer code: " + code);

        }
    }

    private synchronized void checkApplicationInfo(ApplicationInfoContentResponseCode code) throws IOException {
        switch (code) {
            // The server's OFFER_OPERATION code replaces the client code of the same name.
            case OFFER_OPERATION:
                mCode = code;
                break;
            default:
                throw new IOException("unknown app info answer code: " + code);
        }
    }

    /**
     * Thin wrapper over the inherited sendRequest(); whatever it returns, null included, goes
     * straight back to execute().
     */
    private ServerResponse sendOfferOperationRequest() throws Exception {
        ServerResponse response = sendRequest();
        return response;
    }

    @Override
    public ServiceResultId getResultCode() {
        return ServiceResultId.OFFER_OPERATION_RESULT;
    }
}
