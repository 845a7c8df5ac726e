/*
 * Turns payment on for the product behind a service reference through WalletService.payEnable,
 * using a mobile PIN. When the caller's PIN is null or empty, the product's stored "pin" param is
 * used instead. mCode starts as PAY_ENABLE and is replaced only when the enable fails, using the
 * same failure mapping as the disable event. When a product is found and ContentCache holds it,
 * the response params also get "is_cached" set to "true".
 */
package com.ixnebex.mobilewallet.service.events.pay;

import android.text.TextUtils;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.content.ContentCache;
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

public class PayEnableEvent extends Event {

    private ContentResponseCode mCode;
    private WalletService mWalletService;
    private String mServiceReference;
    /**
     * May be replaced during execute by the product's stored PIN, and keeps that value afterwards.
     */
    private String mMobilePIN;
    private ServiceContentInterface mServiceContentInterface;

    public PayEnableEvent(WalletService walletService, String serviceReference, String mobilePIN) {
        mCode = ClientStatusCode.PAY_ENABLE;
        mWalletService = walletService;
        mServiceReference = serviceReference;
        mMobilePIN = mobilePIN;
        mServiceContentInterface = new ServiceContentInterface(walletService);
    }

    @Override
    public ContentResponseCode getResponseCode() {
        return mCode;
    }

    @Override
    public ServerResponse execute() throws Exception {
        ProductInfoType productInfoType = mServiceContentInterface.getProductByServiceReference(mServiceReference);
        HashMap<String, String> params = new HashMap<String, String>();

        if (productInfoType != null) {
            // TextUtils.isEmpty covers both null and "", so either one falls back to the product's
            // "pin" param; the fallback is stored in the field and reused by later executes.
            if(TextUtils.isEmpty(mMobilePIN)){
                mMobilePIN = productInfoType.getParam("pin");
            }
            EnableEmulationResult eeResult = mWalletService.payEnable(productInfoType, mMobilePIN );

            if (!EnableEmulationResult.isSuccess(eeResult)) {
                switch (eeResult) {
                    case PERMISSION_DENIED:
                        mCode = ClientStatusCode.PAYMENT_AVAILABILITY_NFC_RESULT;
                        break;
                    default:
                        mCode = ServiceResponseCode.SERVICE_TEMPORARY_UNAVAILABLE;
                }
            }
            // Checked whatever payEnable returned. With an unknown reference, or a product that is
            // not cached, params stay empty.
            if (ContentCache.getInstance().isProductCached(mServiceReference)) {
                params.put("is_cached", Boolean.toString(true));
            }
        }

        // An unknown reference leaves mCode as PAY_ENABLE, so that case still answers with the
        // initial code.
        ClientResponse clientResponse = new ClientResponse(mCode, params);

        return new ServerResponse(clientResponse);
    }

    @Override
    public ServiceResultId getResultCode() {
        return ServiceResultId.PAYMENT_RESULT;
    }
}
