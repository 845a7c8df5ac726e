/*
 * Wraps one decoded binary protocol message and exposes its fields through type checks, so callers
 * need not cast. Each getter returns the field when the message has the type that carries it, and
 * a default otherwise: -1 for codes and types, null for strings, arrays and the initialization
 * data list, and a fresh empty list or map for the other collections. The wrapped message may be
 * null, in which case every getter returns its default.
 */
package com.ixnebex.mobilewallet.connectivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;
import ru.telvilor.innovation.tsm.backend.api.model.client.VerifiableClientResponse;
import ru.telvilor.innovation.tsm.backend.api.model.service.info.ServiceAddressItem;
import ru.telvilor.innovation.tsm.backend.api.model.service.info.ServiceAddressListResponse;
import ru.telvilor.innovation.tsm.backend.api.model.service.offer.ServiceOfferElement;
import ru.telvilor.innovation.tsm.backend.api.model.service.offer.ServiceOfferListResponse;
import ru.telvilor.innovation.tsm.backend.api.model.service.shop.ShopSectionItem;
import ru.telvilor.innovation.tsm.backend.api.model.service.shop.ShopSectionResponse;
import ru.evritro.api.mcbpv1.AuthenticationResponse;
import ru.evritro.api.rns.MpaInitializationData;
import ru.evritro.api.rns.RegisterAgentResponse;

public class ServerResponse {

    private BinaryProtocolMessage mResponse;

    public ServerResponse(BinaryProtocolMessage response) {
        mResponse = response;
    }

    @Override
    public String toString() {
        // The session id label is written even when the message is not a ClientResponse, so a
        // non-client message prints only that label plus any sections below that apply.
        StringBuilder sb = new StringBuilder();
        sb.append(" getSessionId(): ");
        if (mResponse instanceof ClientResponse) {
            sb.append(((ClientResponse) mResponse).getSessionId())
                    .append(", getResponseCode(): ").append(((ClientResponse) mResponse).getResponseCode())
                    .append(", getResponseType(): ").append(((ClientResponse) mResponse).getResponseType())
                    .append(", getParams(): ").append(((ClientResponse) mResponse).getParams());
        }
        if (mResponse instanceof VerifiableClientResponse) {
            sb.append(", getVerificationUid(): ").append(getVerificationUid());
        }
        if (mResponse instanceof ServiceOfferListResponse) {
            sb.append(" getCacheVersion(): ").append(getCacheVersion())
                    .append(", getServiceOfferElementList(): ").append(getServiceOfferElementList());
        }
        return sb.toString();
    }

    /**
     * -1 covers both a null message and a message of another type, so the result cannot tell those
     * two cases apart.
     */
    public Integer getResponseType() {
        return mResponse instanceof ClientResponse ? ((ClientResponse) mResponse).getResponseType() : -1;
    }

    public String getSessionId() {
        return (mResponse instanceof ClientResponse) ? ((ClientResponse) mResponse).getSessionId() : null;
    }

    public Integer getResponseCode() {
        return mResponse instanceof ClientResponse ? ((ClientResponse) mResponse).getResponseCode() : -1;
    }

    public String getVerificationUid() {
        return (mResponse instanceof VerifiableClientResponse) ?
                ((VerifiableClientResponse) mResponse).getVerificationUid() : null;
    }

    public String getWalletUid() {
        return (mResponse instanceof VerifiableClientResponse) ?
                ((VerifiableClientResponse) mResponse).getWalletUid() : null;
    }

    /**
     * The default map is new on each call, so entries put into it never reach the message; use
     * addParam to change parameters.
     */
    public Map<String, String> getParams() {
        return (mResponse instanceof ClientResponse) ?
                ((ClientResponse) mResponse).getParams() : new HashMap<String, String>();
    }

    public Long getCacheVersion() {
        return (mResponse instanceof ServiceOfferListResponse) ?
                ((ServiceOfferListResponse) mResponse).getCacheVersion() : null;
    }

    public List<ServiceOfferElement> getServiceOfferElementList() {
        return (mResponse instanceof ServiceOfferListResponse) ?
                ((ServiceOfferListResponse) mResponse).getServiceOfferElementList() : new ArrayList<ServiceOfferElement>();
    }

    /**
     * True only when no message is wrapped; a message of an unexpected type does not count as
     * null.
     */
    public boolean isNull() {
        return mResponse == null;
    }

    public List<ShopSectionItem> getSectionList() {
        return mResponse instanceof ShopSectionResponse ?
                ((ShopSectionResponse) mResponse).getSections() : new ArrayList<ShopSectionItem>();
    }

    public List<ServiceAddressItem> getAddressList() {
        return mResponse instanceof ServiceAddressListResponse ?
                ((ServiceAddressListResponse) mResponse).getAddress() : new ArrayList<ServiceAddressItem>();
    }

    public BinaryProtocolMessage getMessage() {
        return mResponse;
    }

    /**
     * Success means only that a message exists. An error response still counts as a success, so
     * check isError as well.
     */
    public boolean isSuccess() {
        return !isNull();
    }

    /**
     * Adds to the wrapped client message; for any other message type the call does nothing.
     */
    public void addParam(String key, String value) {
        if (mResponse instanceof ClientResponse) {
            ((ClientResponse) mResponse).addParam(key, value);
        }
    }

    /**
     * Copies each entry through addParam. params is read only when the message is a
     * ClientResponse, and must be non-null in that case.
     */
    public void addAll(Map<String, String> params) {
        if (mResponse instanceof ClientResponse) {
            for (String key : params.keySet()) {
                ((ClientResponse) mResponse).addParam(key, params.get(key));
            }
        }
    }

    /**
     * Non-client and null messages report no error, so isError and isSuccess can both be false.
     */
    public boolean isError() {
        return mResponse instanceof ClientResponse ? ((ClientResponse) mResponse).isError() : false;
    }

    /**
     * Unlike the list getters above, this returns null rather than an empty list for other message
     * types.
     */
    public List<MpaInitializationData> getMpaInitializationData() {
        return mResponse instanceof RegisterAgentResponse ?
                ((RegisterAgentResponse) mResponse).getMpaInitializationData() : null;
    }

    public byte[] getServerCounter() {
        return mResponse instanceof AuthenticationResponse ?
                ((AuthenticationResponse) mResponse).getServerCounter() : null;
    }

    public String getServiceRequest() {
        return mResponse instanceof AuthenticationResponse ?
                ((AuthenticationResponse) mResponse).getServiceRequest() : null;
    }

}
