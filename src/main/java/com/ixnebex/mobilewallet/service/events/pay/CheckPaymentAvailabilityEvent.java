/*
 * Decides whether payment can be used for the product behind a service reference and returns that
 * verdict with a session id. execute looks up the product and calls checkPaymentAvailability,
 * which maps the integer from WalletService.getPaymentAvailable to a response code and decides
 * whether to clear the next event. execute then makes sure a session id exists and wraps mCode in
 * a ClientResponse. For results 2 and 3, a GCM token is also required, and the operation id is
 * queued in ContentCache to wait for a mobile check. If there is no token,
 * GcmNotRegisteredException leaves execute and no response is built.
 */
package com.ixnebex.mobilewallet.service.events.pay;

import android.text.TextUtils;

import com.ixnebex.config.MWConfig;
import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.content.ContentCache;
import com.ixnebex.mobilewallet.content.ServiceContentInterface;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.service.exceptions.GcmNotRegisteredException;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;

import java.util.HashMap;
import java.util.UUID;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;

// Формирование доступности возможности оплаты
public class CheckPaymentAvailabilityEvent extends Event {

    private ContentResponseCode mCode;
    private WalletService mWalletService;
    private String mServiceReference;
    private ServiceContentInterface mContentInterface;

    public CheckPaymentAvailabilityEvent(WalletService walletService, String serviceReference) {
        // Stays CHECK_PAYMENT_AVAILABILITY for result 0 and for unknown results, and is replaced
        // in every other case.
        mCode = ClientStatusCode.CHECK_PAYMENT_AVAILABILITY;
        mWalletService = walletService;
        mServiceReference = serviceReference;
        mContentInterface = new ServiceContentInterface(walletService);
    }

    @Override
    public ContentResponseCode getResponseCode() {
        return mCode;
    }

    @Override
    public ServerResponse execute() throws Exception {
        ProductInfoType product = mContentInterface.getProductByServiceReference(mServiceReference);
        if (product == null) {
            mCode = CommonContentResponseCode.UNKNOWN_ERROR;
            // Clearing the next event stops the chain after an unknown service reference.
            setNextEvent(null);
        } else {
            checkPaymentAvailability(product);
        }
        // Keeps a session id that is already set; otherwise a random UUID string is created, so
        // the response always carries a session id.
        if (null == getSessionId()) {
            String session = UUID.randomUUID().toString();
            setSessionId(session);
        }
        ClientResponse clientResponse = new ClientResponse(getSessionId(), mCode, new HashMap<String, String>());
        return new ServerResponse(clientResponse);
    }

    private void checkPaymentAvailability(ProductInfoType product) throws GcmNotRegisteredException {
        // Trace: 0 clears the next event and keeps the code; 1 clears it and reports the NFC
        // result; 2 and 3 keep the next event, queue the operation and report the payment stuff
        // result.
        final int result = mWalletService.getPaymentAvailable(product);
        switch (result) {
            case 0:
                setNextEvent(null);
                break;
            case 1:
                setNextEvent(null);
                mCode = ClientStatusCode.PAYMENT_AVAILABILITY_NFC_RESULT;
                break;
            case 2:
                // здесь проверка на gcm token
                checkGcmRegistrationState();
                ContentCache.getInstance().addToWaitMobileCheck(getOperationId());
                mCode = ClientStatusCode.PAYMENT_AVAILABILITY_PAYMENT_STUFF_RESULT;
                break;
            case 3:
                checkGcmRegistrationState();
                ContentCache.getInstance().addToWaitMobileCheck(getOperationId());
                mCode = ClientStatusCode.PAYMENT_AVAILABILITY_PAYMENT_STUFF_RESULT;
                break;
            default: // какой-то неизвестный код, где действуем оптимистично
                break;
        }
    }

    private void checkGcmRegistrationState() throws GcmNotRegisteredException {
        // Throws when the configuration turns GCM off, or when the stored token is null or empty,
        // because TextUtils.isEmpty covers both.
        if (MWConfig.getInstance().isNoGcm() || (TextUtils.isEmpty(WalletService.getServiceState().getGcmToken()))) {
            throw new GcmNotRegisteredException();
        }
    }

    @Override
    public ServiceResultId getResultCode() {
        return ServiceResultId.CHECK_PAYMENT_AVAILABILITY;
    }
}
