/*
 * Requests the update list for one service through the BaseOffersEvent flow and attaches the
 * returned elements as a JSON list. The constructor copies the optional request data into a string
 * map, sends it together with the service reference as the request body, and records the reference
 * and the product id as params.
 */
package com.ixnebex.mobilewallet.service.events.offers;

import android.os.Bundle;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.data.servicerequests.ServiceRequestDataType;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.util.HashMap;
import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.model.service.update.ServiceUpdateListRequest;

public class ServiceUpdatesListEvent extends BaseOffersEvent {

    private static final String PUT_URL = "/wallet-admin/api/wallet/service/update/list";

    public ServiceUpdatesListEvent(String serviceReference, int productId,
            ServiceRequestDataType serviceRequestData) {
        mCode = ClientStatusCode.SERVICE_UPDATES_LIST;
        ServiceUpdateListRequest request = new ServiceUpdateListRequest();
        Map<String, String> params = new HashMap<String, String>();
        // Each bundle value is stored by its toString(), and null values are kept as null entries
        // rather than dropped; without request data the description carries an empty map.
        if (serviceRequestData != null) {
            Bundle args = serviceRequestData.getParams();
            for (String key : args.keySet()) {
                Object param = args.get(key);
                if (param != null) {
                    params.put(key, param.toString());
                } else {
                    params.put(key, null);
                }
            }
        }
        request.putServiceDescription(serviceReference, params);

        setData(GsonInstance.getGson().toJson(request).getBytes());

        Map<String, String> serviceParams = new HashMap<String, String>();
        serviceParams.put("serviceReference", serviceReference);
        // productId is stored as decimal text, e.g. 7 becomes "7".
        serviceParams.put("product_id", Integer.toString(productId));
        setParams(serviceParams);
    }

    @Override
    public ServerResponse execute() throws Exception {
        // Must come before super.execute(), since the base sendRequest() posts to POST_URL.
        POST_URL = getUrl(PUT_URL);
        ServerResponse resp = super.execute();
        // Updates are attached whenever a response comes back, with no check of mCode, so an
        // accepted SERVICE_TEMPORARY_UNAVAILABLE reply still gets "extra_updates".
        if (resp != null) {
            resp.addParam("extra_updates", formatElementsFromResponse(resp));
        }
        return resp;
    }

    @Override
    public ServiceResultId getResultCode() {
        return ServiceResultId.SERVICE_UPDATE_LIST_RESULT;
    }
}
