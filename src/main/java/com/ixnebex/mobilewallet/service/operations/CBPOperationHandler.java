/*
 * Runs HCE card payments through an MPPLiteHolder, which does the payment work and answers the
 * terminal's APDUs, while this class checks the device for HCE and NFC support and maps boolean
 * results to EnableEmulationResult values. A ConditionVariable shared by payEnable and payDisable
 * makes releasing the holder wait for a running startPayment to finish. init must run before
 * startEmulation or getPaymentAvailable, because it is the only place that creates the NfcUtils
 * they use.
 */
package com.ixnebex.mobilewallet.service.operations;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.ConditionVariable;

import com.ixnebex.config.MWConfig;
import com.ixnebex.mobilewallet.content.ServiceContentInterface;
import com.ixnebex.mobilewallet.hce.cbp.MPPLiteHolder;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.EnableEmulationResult;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;
import com.ixnebex.se.NfcManager;
import com.ixnebex.se.NfcUtils;

import ru.cyvitec.mobilewallet.se.api.validator.HceApiValidator;

public class CBPOperationHandler implements OperationHandler {
    private NfcAdapter mNfcAdapter;

    private NfcUtils mNfcUtils;

    // instantiated in opened state, so payDisable doesn't block before any payment
    private ConditionVariable mPaymentInProgress = new ConditionVariable(true);

    private MPPLiteHolder mMPPLiteHolder;

    public CBPOperationHandler(WalletService context, ServiceContentInterface serviceContentInterface) {
        mMPPLiteHolder = new MPPLiteHolder(context);
    }

    @Override
    public EnableEmulationResult scriptLooperAction(ClientStatusCode clientStatusCode, ProductInfoType productInfo) throws InterruptedException {
        EnableEmulationResult res = null;

        // Only PAY_ENABLE and PAY_DISABLE are handled, and PAY_ENABLE passes no user credentials;
        // any other status code leaves res null, and null is returned.
        switch(clientStatusCode) {
            case PAY_ENABLE:
                res = payEnable(productInfo, null);
                break;
            case PAY_DISABLE:
                res = payDisable(productInfo);
                break;
        }
        return res;
    }

    @Override
    public EnableEmulationResult payEnable(ProductInfoType productType, String userCredentials) {
        // Closed before the payment starts so that a payDisable arriving meanwhile waits until
        // startPayment has returned or thrown.
        mPaymentInProgress.close();

        boolean pay;
        try {
            pay = mMPPLiteHolder.startPayment(productType, userCredentials);
        } finally {
            // Reopened in finally so that a startPayment that throws does not leave later
            // payDisable calls blocked forever.
            mPaymentInProgress.open();
        }
        return pay ? EnableEmulationResult.SUCCESS : EnableEmulationResult.UNEXPECTED_FAIL;
    }

    @Override
    public EnableEmulationResult payDisable(ProductInfoType productType) {
        // Returns at once when no payEnable is running, otherwise waits until payEnable reopens
        // the variable.
        mPaymentInProgress.block();

        boolean b = mMPPLiteHolder.release();
        return b? EnableEmulationResult.SUCCESS : EnableEmulationResult.UNEXPECTED_FAIL;
    }

    @Override
    public void init(Context context) {
        // Throws UnsupportedOperationException when the HCE validator rejects the device or when
        // there is no default NFC adapter, in both cases leaving mNfcUtils unset.
        boolean skipHceFeatureCheck = MWConfig.getInstance().getSkipHCEFeatureCheck();
        HceApiValidator instance = new HceApiValidator(false, skipHceFeatureCheck);
        if (instance.validate(context) == false) {
            throw new UnsupportedOperationException("HCE api NOT supported");
        }

        mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (mNfcAdapter == null) {
            throw new UnsupportedOperationException("invalid nfc not available");
        }

        mNfcUtils = new NfcUtils(context);
    }

    @Override
    public byte[] getCplc(NfcManager.SecureElement desiredSE) throws Exception {
        return getCplc(desiredSE, false);
    }

    @Override
    public byte[] getCplc(NfcManager.SecureElement desiredSE, boolean skipTransactionInProgressConstraint) throws Exception {
        // There is no secure element here, so every CPLC request fails, including the one-argument
        // form that delegates here with false.
        throw new UnsupportedOperationException("no se available");
    }

    @Override
    public String getCardImage(ProductInfoType main) {
        return null;
    }

    @Override
    public String getBalance(ProductInfoType slotInfo) {
        return null;
    }

    @Override
    public EnableEmulationResult startEmulation() {
        // Success depends only on whether NfcUtils manages to set the default secure element
        // state.
        boolean b = mNfcUtils.setDefaultSecureElementState(true);
        return b ? EnableEmulationResult.SUCCESS : EnableEmulationResult.UNEXPECTED_FAIL;
    }

    @Override
    public EnableEmulationResult disableAllActiveProducts() {
        return null;
    }

    @Override
    public int getPaymentAvailable(ProductInfoType product) {
        // Codes other than 0 from the holder are returned unchanged, while a 0 becomes 1 when NFC
        // is switched off; for example, holder 0 with NFC disabled gives 1.
        int availablePayment = mMPPLiteHolder.isPaymentAvailable(product);

        // 0 - payment available, 1 - nfc disabled
        if (availablePayment== 0) {
            if (!mNfcUtils.isEnabled())
                availablePayment = 1;
        }

        return availablePayment;
    }

    @Override
    public byte[] processApdu(byte[] commandApdu) {
        return mMPPLiteHolder.processApdu(commandApdu);
    }
}
