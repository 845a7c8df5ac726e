/*
 * Declares the operations a payment backend offers: enabling and disabling payment for a product,
 * starting emulation, reading CPLC, card image and balance, reporting payment availability and
 * answering APDUs. CBPOperationHandler serves HCE, StubOperationHandler gives fixed failures, and
 * CompositeOperationHandler forwards each call to a registered handler chosen by operation type.
 */
package com.ixnebex.mobilewallet.service.operations;

import android.content.Context;

import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.EnableEmulationResult;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;
import com.ixnebex.se.NfcManager;

/**
 * This interface declares all possible operations over payment products
 */
public interface OperationHandler {

    public EnableEmulationResult scriptLooperAction(ClientStatusCode clientStatusCode, ProductInfoType productInfo) throws InterruptedException;
    void init(Context cxt);

    byte[] getCplc(NfcManager.SecureElement desiredSE) throws Exception;
    byte[] getCplc(NfcManager.SecureElement desiredSE, boolean skipTransactionInProgressConstraint) throws Exception;

    String getCardImage(ProductInfoType productInfoType);
    String getBalance(ProductInfoType productInfoType);

    EnableEmulationResult startEmulation();

    EnableEmulationResult disableAllActiveProducts();

    EnableEmulationResult payEnable(ProductInfoType productInfoType, String extra);
    EnableEmulationResult payDisable(ProductInfoType productInfoType);

    /**
     * Returns an integer code: the shown implementations use 0 for available, 1 for NFC disabled,
     * and 4 in the stub.
     */
    int getPaymentAvailable(ProductInfoType productInfoType);

    byte[] processApdu(byte[] commandApdu);
}
