/*
 * Sends an offers request as a POST with wallet headers, or parses injected mock JSON instead, and
 * wraps the reply as a ServerResponse holding a ServiceOfferListResponse. execute() runs
 * sendRequest() and then checks the reply's content type and code, storing an accepted code in
 * mCode or throwing IOException. Subclasses set mCode to their own starting code and assign
 * POST_URL before calling execute(), because sendRequest() posts to POST_URL.
 * formatElementsFromResponse() lets subclasses turn the parsed offer elements into a JSON list.
 */
package com.ixnebex.mobilewallet.service.events.offers;

import com.ixnebex.mobilewallet.connectivity.Header;
import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.connectivity.SimpleAuthorizeHttpConnection;
import com.ixnebex.mobilewallet.connectivity.SimpleHttpRequest;
import com.ixnebex.mobilewallet.connectivity.SimpleResponse;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ServiceResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.model.service.offer.ServiceOfferElement;
import ru.telvilor.innovation.tsm.backend.api.model.service.offer.ServiceOfferListResponse;

public abstract class BaseOffersEvent extends Event {
    /**
     * Starts as the subclass's client code and is replaced by the server's code once
     * checkResponseCode accepts a reply; getResponseCode() reports whichever value it holds.
     */
    protected ContentResponseCode mCode;
    /**
     * Optional extra header, added to the live request only when not null and not used on the mock
     * path.
     */
    protected Header mPackageNameHeader;
    /**
     * When not null, sendRequest() skips the network and parses these bytes as the response JSON.
     */
    private byte[] mMockData;

    @Override
    public ContentResponseCode getResponseCode() {
        return mCode;
    }

    @Override
    public ServerResponse execute() throws Exception {
        ServerResponse response = sendRequest();
        checkResponseCode(response);
        return response;
    }

    /**
     * Maps the reply type to its code enum; only COMMON and SERVICE are accepted, and any other
     * type throws IOException, so execute() fails.
     */
    private void checkResponseCode(ServerResponse response) throws IOException {
        TSMContentResponseType type = TSMContentResponseType.find(response.getResponseType());
        switch (type) {
            case COMMON:
                checkCommonCode(CommonContentResponseCode.find(response.getResponseCode()));
                break;
            case SERVICE:
                checkServiceCode(ServiceResponseCode.find(response.getResponseCode()));
                break;
            default:
                throw new IOException("unexpected response type: " + type);
        }
    }

    /**
     * Only OK is accepted; a COMMON reply with any other code aborts execute() with IOException
     * and leaves mCode unchanged.
     */
    private void checkCommonCode(CommonContentResponseCode code) throws IOException {
        switch (code) {
            case OK:
                mCode = code;
                break;
            default:
                throw new IOException("unexpected common response code: " + code);
        }
    }

    /**
     * Three service codes are accepted and stored as they are, so callers must inspect
     * getResponseCode(); e.g. SERVICE_TEMPORARY_UNAVAILABLE returns normally with mCode set to it,
     * while any other service code throws IOException.
     */
    private synchronized void checkServiceCode(ServiceResponseCode code) throws IOException {
        switch (code) {
            case SERVICE_INSTANCE_UPDATE_LIST:
            case SERVICE_TEMPORARY_UNAVAILABLE:
            case SERVICE_PERMANENTLY_UNAVAILABLE:
                mCode = code;
                break;
            default:
                throw new IOException("unexpected service response code: " + code);
        }
    }

    @Override
    public ServiceResultId getResultCode() {
        return ServiceResultId.OFFERS_RESULT;
    }

    @Override
    public ServerResponse sendRequest() throws Exception {
        ServerResponse resp;
        if (mMockData != null) {
            // The mock path sets OK up front, but checkResponseCode() in execute() still
            // overwrites it from the parsed response.
            mCode = CommonContentResponseCode.OK;
            // Return mock data.
            String strBody = new String(mMockData);
            resp = new ServerResponse(GsonInstance.getGson().fromJson(strBody, ServiceOfferListResponse.class));
        } else {
            SimpleHttpRequest request = new SimpleHttpRequest(SimpleHttpRequest.REQUEST_TYPE_POST, POST_URL, getData());
            if (getSessionId() != null)
                request.addHeader(new Header("wallet-session", getSessionId()));

            SimpleAuthorizeHttpConnection connector = new SimpleAuthorizeHttpConnection();

            // wallet-id is always sent, with an empty value when no wallet id is set.
            if (getWalletId() != null)
                request.addHeader(new Header("wallet-id", getWalletId()));
            else
                request.addHeader(new Header("wallet-id", ""));

            if (mPackageNameHeader != null) {
                request.addHeader(mPackageNameHeader);
            }

            SimpleResponse response;
            try {
                // A rejected HTTP status becomes a bare IOException; the finally block releases
                // the connector on success and failure alike, before the body is read.
                response = getResponse(connector, request);
                if (!checkResponse(response.getHttpResponseCode()))
                    throw new IOException();
            } finally {
                connector.release();
            }

            String offersString = new String(response.getBody());
            // The raw JSON is also attached under the "offers" param, alongside the parsed object.
            resp = new ServerResponse(GsonInstance.getGson().fromJson(offersString, ServiceOfferListResponse.class));
            if (resp != null)
                resp.addParam("offers", offersString);
        }
        return resp;
    }

    /**
     * Gets all ServiceOfferElements from response, get params (Map) from their ShowcaseOffer
     * and puts their ShowcaseOfferId.
     * @param response response holding the offer elements
     * @return json string of a list of these param maps.
     */
    protected String formatElementsFromResponse(ServerResponse response) {
        // Each element's params map gets its showcase offer id under "extra_entity_id", written
        // into the map returned by getParamsMap(); e.g. two elements yield a JSON array of two
        // objects.
        List<ServiceOfferElement> elems = response.getServiceOfferElementList();
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        for (ServiceOfferElement el : elems) {
            String id = el.getShowcaseOfferId();
            Map<String, String> params = el.getShowcaseOffer().getParamsMap();
            params.put("extra_entity_id", id);
            result.add(params);
        }

        return GsonInstance.getGson().toJson(result);
    }

    /**
     * Non-null data switches every later sendRequest() to the mock path; passing null restores the
     * network path.
     */
    public void setMockData(byte[] data) {
        mMockData = data;
    }

}
