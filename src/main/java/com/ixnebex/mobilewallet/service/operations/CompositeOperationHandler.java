/*
 * Routes each OperationHandler call to one of several child handlers kept in a map keyed by
 * operation type ("se", "hce" or "stub"). Calls that carry a product choose by the product: SE
 * products go to "se", all others to "hce". Calls without a product choose by what is registered,
 * preferring "se", then "hce", then "stub". Callers fill the map through addOperationHandler
 * before use, and the chosen key is expected to hold a handler.
 */
package com.ixnebex.mobilewallet.service.operations;

import android.content.Context;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.EnableEmulationResult;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;
import com.ixnebex.se.NfcManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class is operation handler that
 * combines handlers for different operations types
 */
public class CompositeOperationHandler  implements OperationHandler {

    public static final String OPERATION_TYPE_STUB = "stub";
    public static final String OPERATION_TYPE_HCE = "hce";
    public static final String OPERATION_TYPE_SE = "se";
    private static final String CLASS_TAG = "CompositeOperationHandler";

    /**
     * Holds one handler per type; adding a second handler under the same key replaces the first.
     */
    private Map<String, OperationHandler> mOperationHandlers = new HashMap<String, OperationHandler>();

    @Override
    public EnableEmulationResult scriptLooperAction(ClientStatusCode clientStatusCode, ProductInfoType productInfo) throws InterruptedException {
        final String handlerType = getBestOperationType();
        return mOperationHandlers.get(handlerType).scriptLooperAction(clientStatusCode, productInfo);
    }

    @Override
    public void init(Context cxt) {
        // Always throws an Error; nothing is forwarded to the child handlers.
        throw new Error("NOT implemented");
    }

    /**
     * Picks purely from the product and does not look at the map, so the selected key must already
     * be registered by the caller.
     */
    private String getBestOperationType(ProductInfoType productInfoType)
    {
        final String handlerType;
        if (productInfoType.isSeProduct())
            handlerType = OPERATION_TYPE_SE;
        else
            handlerType = OPERATION_TYPE_HCE;
        return handlerType;
    }

    /**
     * Priority order is se, hce, stub: with "hce" and "stub" registered it returns "hce", and with
     * an empty map it still returns "stub".
     */
    private String getBestOperationType()
    {
        final String handlerType;
        if(mOperationHandlers.containsKey(OPERATION_TYPE_SE)) {
            handlerType = OPERATION_TYPE_SE;
        }
        else if (mOperationHandlers.containsKey(OPERATION_TYPE_HCE)) {
            handlerType = OPERATION_TYPE_HCE;
        }
        else {
            handlerType = OPERATION_TYPE_STUB;
        }
        return handlerType;
    }

    @Override
    public byte[] getCplc(NfcManager.SecureElement desiredSE) throws Exception {
        return getCplc(desiredSE, false);
    }

    @Override
    public byte[] getCplc(NfcManager.SecureElement desiredSE, boolean skipTransactionInProgressConstraint) throws Exception {

        // CPLC reads, emulation start and disabling all products carry no product, so they use the
        // registry-based choice.
        final String handlerType = getBestOperationType();
        return mOperationHandlers.get(handlerType).getCplc(desiredSE, skipTransactionInProgressConstraint);
    }

    @Override
    public String getCardImage(ProductInfoType productInfoType) {
        final String handlerType = getBestOperationType(productInfoType);
        return mOperationHandlers.get(handlerType).getCardImage(productInfoType);
    }

    @Override
    public String getBalance(ProductInfoType productInfoType) {
        final String handlerType = getBestOperationType(productInfoType);

        return mOperationHandlers.get(handlerType).getBalance(productInfoType);
    }



    @Override
    public EnableEmulationResult startEmulation() {
        final String handlerType = getBestOperationType();
         return (mOperationHandlers.get(handlerType)).startEmulation();
    }

    @Override
    public EnableEmulationResult disableAllActiveProducts() {
        final String handlerType = getBestOperationType();
        return (mOperationHandlers.get(handlerType)).disableAllActiveProducts();
    }

    @Override
    public EnableEmulationResult payEnable(ProductInfoType productInfoType, String extra) {
        final String handlerType = getBestOperationType(productInfoType);
        return (mOperationHandlers.get(handlerType)).payEnable(productInfoType, extra);
    }

    @Override
    public EnableEmulationResult payDisable(ProductInfoType productInfoType) {
        final String handlerType = getBestOperationType(productInfoType);
        return (mOperationHandlers.get(handlerType)).payDisable(productInfoType);

    }

    @Override
    public int getPaymentAvailable(ProductInfoType productInfoType) {
        final String handlerType = getBestOperationType(productInfoType);
        return (mOperationHandlers.get(handlerType)).getPaymentAvailable(productInfoType);
    }

    /**
     * True only when a handler is registered under exactly this key.
     */
    public boolean supportsOperationType(String operationType)
    {
        return  mOperationHandlers.containsKey(operationType);
    }

    @Override
    public byte[] processApdu(byte[] commandApdu) {
        // The one-argument form serves only the "hce" handler and returns null when none is
        // registered, whatever else the map holds.
        OperationHandler hceHandlder = mOperationHandlers.get(OPERATION_TYPE_HCE);
        return hceHandlder == null ? null : hceHandlder.processApdu(commandApdu);
    }

    /**
     * Follows the same null-when-missing rule, but for any registered type, and logs the requested
     * type first.
     */
    public byte[] processApdu(byte[] commandApdu, String operationType)
    {
        Logger.d(CLASS_TAG, "processApdu: operationType=%s", operationType);

        OperationHandler hceHandlder = mOperationHandlers.get(operationType);
        return hceHandlder == null ? null : hceHandlder.processApdu(commandApdu);
    }

    public void addOperationHandler(String operationType,OperationHandler operationHandler) {
        mOperationHandlers.put(operationType, operationHandler);
    }

    /**
     * Returns null for a type with no registered handler.
     */
    public OperationHandler getOperationHandler(String operationType) {
        return mOperationHandlers.get(operationType);
    }

    public Set<String> getAvailableHandlers() {
        // HashMap.keySet is a live view backed by the map, so it shows later registrations, and
        // removing keys from it removes the handlers.
        return mOperationHandlers.keySet();
    }
}
