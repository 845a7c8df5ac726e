/*
 * Turns off payment for the product behind a service reference through WalletService.payDisable
 * and reports the outcome. mCode starts as PAY_DISABLE. It keeps that value when the call succeeds
 * and also when no product matches the reference. A failure becomes the NFC availability code for
 * PERMISSION_DENIED and SERVICE_TEMPORARY_UNAVAILABLE for anything else. The resulting code is
 * wrapped in a ClientResponse with empty params.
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
import ru.telvilor.innovation.tsm.backend.api.content.codes.ServiceResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;

public class PayDisableEvent extends Event {

    private ContentResponseCode mCode;
    private WalletService mWalletService;
    private String mServiceReference;
    private ServiceContentInterface mServiceContentInterface;

    public PayDisableEvent(WalletService walletService, String serviceReference) {
        // Doubles as the success answer: execute only overwrites it on a failed disable.
        mCode = ClientStatusCode.PAY_DISABLE;
        mWalletService = walletService;
        mServiceReference = serviceReference;
        mServiceContentInterface = new ServiceContentInterface(walletService);
    }

    @Override
    public ContentResponseCode getResponseCode() {
        return mCode;
    }

    @Override
    public ServerResponse execute() throws Exception {
        ProductInfoType productInfoType = mServiceContentInterface.getProductByServiceReference(mServiceReference);

        // With an unknown reference nothing is called, and the reply is still PAY_DISABLE rather
        // than an error code.
        if (productInfoType != null) {
            EnableEmulationResult eeResult = mWalletService.payDisable(productInfoType);

            if (!EnableEmulationResult.isSuccess(eeResult)) {
                // Same mapping as the other payment events: a permission failure means the NFC
                // availability result, and any other failure means the service is temporarily
                // unavailable.
                switch (eeResult) {
                    case PERMISSION_DENIED:
                        mCode = ClientStatusCode.PAYMENT_AVAILABILITY_NFC_RESULT;
                        break;
                    default:
                        mCode = ServiceResponseCode.SERVICE_TEMPORARY_UNAVAILABLE;
                }
            }
        }

        ClientResponse clientResponse = new ClientResponse(mCode, new HashMap<String, String>());

        return new ServerResponse(clientResponse);
    }

    @Override
    public ServiceResultId getResultCode() {
        return ServiceResultId.PAYMENT_RESULT;
    }
}
