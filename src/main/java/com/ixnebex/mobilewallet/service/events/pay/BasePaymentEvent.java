/*
 * Runs a payment script action for the product behind a service reference and reports the outcome
 * as a response code. The code given to the constructor is both the requested action and, after
 * execute, the result. generateResponseCode looks up the product and, when the code is a
 * ClientStatusCode, passes it to WalletService.scriptLooperAction. It then maps the returned
 * EnableEmulationResult to a code. execute stores that code in mCode, which getResponseCode
 * returns, and wraps it in a ClientResponse with empty params.
 */
package com.ixnebex.mobilewallet.service.events.pay;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.content.ServiceContentInterface;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.EnableEmulationResult;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;

import java.util.HashMap;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ServiceResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;

public class BasePaymentEvent extends Event {

    private WalletService mWalletService;
    private String mServiceReference;
    private ServiceContentInterface mServiceContentInterface;
    /**
     * Holds the requested action until execute overwrites it with the result; getResponseCode
     * returns whichever was set last.
     */
    private ContentResponseCode mCode;

    public BasePaymentEvent(WalletService walletService, String serviceReference, ContentResponseCode code) {
        mWalletService = walletService;
        mServiceReference = serviceReference;
        mServiceContentInterface = new ServiceContentInterface(walletService);
        mCode = code;
    }

    @Override
    public ContentResponseCode getResponseCode() {
        return mCode;
    }

    @Override
    public ServerResponse execute() throws Exception {
        // generateResponseCode reads mCode as its input, so running execute a second time would
        // treat the previous result as the requested action.
        mCode = generateResponseCode();

        ClientResponse clientResponse = new ClientResponse(mCode, new HashMap<String, String>());

        return new ServerResponse(clientResponse);
    }

    /**
     * Chooses the outcome: no product gives UNKNOWN_ERROR, a non-ClientStatusCode gives
     * UNKNOWN_ERROR, a null script result gives UNKNOWN_ERROR, success echoes the requested code,
     * and any failure is mapped by the switch.
     */
    private ContentResponseCode generateResponseCode() {
        ContentResponseCode responseCode;
        ProductInfoType productInfoType = mServiceContentInterface.getProductByServiceReference(mServiceReference);

        if (productInfoType != null) {
            // Only a ClientStatusCode can be passed to scriptLooperAction; any other code ends
            // with UNKNOWN_ERROR without running a script.
            if (!(mCode instanceof ClientStatusCode)) {
                responseCode = CommonContentResponseCode.UNKNOWN_ERROR;
            } else {
                ClientStatusCode paymentCode = (ClientStatusCode) mCode;

                EnableEmulationResult eeResult = mWalletService.scriptLooperAction(paymentCode, productInfoType);

                if (eeResult == null) {
                    responseCode = CommonContentResponseCode.UNKNOWN_ERROR;
                } else if (EnableEmulationResult.isSuccess(eeResult)) {
                    // On success the caller gets back the same code it asked for.
                    responseCode = mCode;
                } else {
                    switch (eeResult) {
                        // A permission failure is reported as the NFC availability result; every
                        // other failure reports the service as temporarily unavailable.
                        case PERMISSION_DENIED:
                            responseCode = ClientStatusCode.PAYMENT_AVAILABILITY_NFC_RESULT;
                            break;
                        default:
                            responseCode = ServiceResponseCode.SERVICE_TEMPORARY_UNAVAILABLE;
                    }
                }
            }
        } else {
            responseCode = CommonContentResponseCode.UNKNOWN_ERROR;
        }

        return responseCode;
    }

    @Override
    public ServiceResultId getResultCode() {
        return ServiceResultId.PAYMENT_RESULT;
    }
}
