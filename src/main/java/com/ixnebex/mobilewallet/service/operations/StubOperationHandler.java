/*
 * Fills the OperationHandler contract with fixed answers so that no payment backend is needed:
 * actions fail, lookups return null and CPLC requests throw.
 */
package com.ixnebex.mobilewallet.service.operations;

import android.content.Context;

import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.EnableEmulationResult;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;
import com.ixnebex.se.NfcManager;

public class StubOperationHandler implements  OperationHandler {
    @Override
    public EnableEmulationResult scriptLooperAction(ClientStatusCode clientStatusCode, ProductInfoType productInfo) throws InterruptedException {
        // Every status code gets UNEXPECTED_FAIL, unlike CBPOperationHandler, which returns null
        // for codes it does not handle.
        return EnableEmulationResult.UNEXPECTED_FAIL;
    }

    @Override
    public void init(Context cxt) {
        // Needs no setup, and the given Context is ignored.
        return;
    }

    @Override
    public byte[] getCplc(NfcManager.SecureElement desiredSE) throws Exception {
        return getCplc(desiredSE, false);
    }

    @Override
    public byte[] getCplc(NfcManager.SecureElement desiredSE, boolean skipTransactionInProgressConstraint) throws Exception {
        // Always throws UnsupportedOperationException, and the one-argument overload also reaches
        // it by passing false.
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
        // The only method here answering EMULATION_OPERATION_FAILED; the other actions report
        // UNEXPECTED_FAIL.
        return EnableEmulationResult.EMULATION_OPERATION_FAILED;
    }

    @Override
    public EnableEmulationResult disableAllActiveProducts() {
        return EnableEmulationResult.UNEXPECTED_FAIL;
    }

    @Override
    public EnableEmulationResult payEnable(ProductInfoType productInfoType, String extra) {
        return EnableEmulationResult.UNEXPECTED_FAIL;
    }

    @Override
    public EnableEmulationResult payDisable(ProductInfoType productInfoType) {
        return EnableEmulationResult.UNEXPECTED_FAIL;
    }

    @Override
    public int getPaymentAvailable(ProductInfoType productInfoType) {
        // Fixed code 4, outside the 0 and 1 values that CBPOperationHandler produces.
        return 4;
    }

    @Override
    public byte[] processApdu(byte[] commandApdu) {
        // Returns no response bytes, the same value CompositeOperationHandler gives when no
        // handler is registered for the type.
        return null;
    }
}
