/*
 * Runs secure-element operations for wallet products one at a time, and keeps the wallet state's
 * active and default service records in step with what is switched on in the element. Enable and
 * disable requests enter scriptLooperAction, which puts an Operation in a shared queue and takes a
 * one-permit semaphore. It waits until that operation reaches the head of the queue, drops
 * duplicate or superseded requests, and then calls execute. execute sends the operation to
 * handlers that open an APDU session, run activation or deactivation commands read from product
 * parameters, save the new state and finish the session. Card-image, balance and CPLC reads take
 * the same semaphore, so they never overlap an enable or disable.
 */
package com.ixnebex.mobilewallet.service.operations;

import android.content.Context;
import android.text.TextUtils;

import com.ixnebex.config.MWConfig;
import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.content.ServiceContentInterface;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.EnableEmulationResult;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;
import com.ixnebex.mobilewallet.types.data.WalletStateType;
import com.ixnebex.mobilewallet.utils.GsonInstance;
import com.ixnebex.se.NfcManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

import ru.evritro.mobilewallet.se.common.SeApduHelper;

public class SeOperationHandler implements OperationHandler {
    private static final String CLASS_TAG = "SeOperationHandler";
    /**
     * These service IDs choose the card-image reader and the mock image. Any other ID, including
     * BRIZ_ID, falls to the shared default branch and yields null.
     */
    private static final int BRIZ_ID = 177;
    private static final int SPBM_ID = 178;
    private static final int SM_ID = 777;
    private static final int UM_ID = 17;
    /**
     * When MWConfig reports the mock SE as enabled, these mock values are returned as they stand
     * and the secure element is never opened.
     */
    public static final String MOCK_SPBM_IMAGE = "99008F739D6700000000";
    private static final String MOCK_SM_IMAGE = "{\"hash\": [44,-121], \"blocks\":[{\"value\":[0,0,0,0,-1,-1,-1,-1,0,0,0,0,2,-3,2,-3],\"blockIndex\":1},{\"value\":[0,0,0,0,-1,-1,-1,-1,0,0,0,0,2,-3,2,-3],\"blockIndex\":2},{\"value\":[17,1,99,28,-97,39,1,0,0,0,0,0,0,0,0,0],\"blockIndex\":4}]}";
    private static final String MOCK_UM_IMAGE = "99008F739D670000000008000001010B803B435906B07F18F482731721C3ACE1298A42B88C2BD00381CF22906DEC6CEBDA20D0549350541CEEE5A77523D74FCFB0BFBC11CABCA32F6AF58F116602D4";
    private static final String MOCK_BALANCE = "100.00";
    /**
     * An operation in scriptLooperAction may run only when it is at this queue index, which is the
     * oldest entry still waiting.
     */
    private static final int UNLOCK_POSITION = 0;
    /**
     * Requests that have arrived and not yet finished, in arrival order. Each entry is removed by
     * the call that added it, on every exit path.
     */
    private List<Operation> mQueue;
    private ServiceContentInterface mContentInterface;
    /**
     * This is volatile because scriptLooperAction reads it before taking the semaphore. After the
     * first operation runs it is never null again, since setCurrent only ever receives newly built
     * Operation objects.
     */
    private volatile Operation mCurrentOperation;
    /**
     * A fair semaphore with one permit, used as a mutex around every secure-element exchange.
     * Fairness hands the permit to waiting threads in FIFO order, and the queue-head loop in
     * scriptLooperAction relies on that.
     */
    private Semaphore mSemaphore = new Semaphore(1, true);
    private SeApduHelper mApduHelper;
    /**
     * Limits execute to one NFC-connection rebuild and retry per operation. It is reset when the
     * semaphore is released in scriptLooperAction and disableAllActiveProducts.
     */
    private boolean mNfcConnectionRecreated;

    public SeOperationHandler(ServiceContentInterface contentInterface) {
        mContentInterface = contentInterface;
        mSemaphore = new Semaphore(1, true);
        // The synchronized wrapper makes each single call atomic. Multi-step traversal must still
        // hold the list's own monitor, which is why Operation.ignorable synchronizes on mQueue.
        mQueue = Collections.synchronizedList(new ArrayList<Operation>());
    }

    private void setCurrent(Operation currentOperation) {
        Logger.d(CLASS_TAG, "new operation set");
        mCurrentOperation = currentOperation;
    }

    @Override
    public void init(Context context) {
        // Must run before any method that reaches mApduHelper, which stays null until then.
        mApduHelper = SeApduHelper.getInstance();
    }

    public SeApduHelper getApduHelper() {
        return mApduHelper;
    }


    /**
     * Blocks the caller until its request can run and returns the outcome of the request. A
     * duplicate of a request that just succeeded returns that earlier result and does not run
     * again. A request superseded by a later one for the same product returns IGNORED. It throws
     * InterruptedException only while waiting for the semaphore, and the finally block still
     * removes the request from the queue.
     */
    @Override
    public EnableEmulationResult scriptLooperAction(ClientStatusCode clientStatusCode, ProductInfoType productInfoType) throws InterruptedException {
        EnableEmulationResult result;
        Logger.d(CLASS_TAG, "metainfo: " + clientStatusCode + ":" + productInfoType.getServiceId());
        // Boolean.valueOf treats a missing parameter as false and accepts "true" in any letter
        // case. A locked product fails at once and is never queued.
        if (Boolean.valueOf(productInfoType.getParam("user_se_access_locked"))) {
            result = EnableEmulationResult.UNEXPECTED_FAIL;
        } else {
            Operation operation = new Operation(productInfoType, clientStatusCode);
            // The request is enqueued before locking, so ignorable() run by an earlier request can
            // already see it and yield to it.
            mQueue.add(operation);
            boolean locked = false;
            try {
                // The very first call finds no current operation and takes the lock directly,
                // without the queue-head wait.
                if (mCurrentOperation != null) {
                    Logger.d(CLASS_TAG, "current: " + mCurrentOperation);
                    Logger.d(CLASS_TAG, "new: " + operation);
                    lock("scriptLooperAction:" + clientStatusCode);
                    locked = true;
                    // If this request is not the oldest in the queue, it gives the permit back and
                    // queues again on the fair semaphore, so the thread that owns the head entry
                    // can get in first. For example, with queue [A, B], B's thread loops until A's
                    // thread has run and removed A. Operation does not override equals, so the
                    // check is by identity.
                    while (mQueue.get(UNLOCK_POSITION).equals(operation) == false) {
                        locked = false;
                        unlock("scriptLooperAction:" + clientStatusCode + ":wait");
                        lock("scriptLooperAction:" + clientStatusCode);
                        locked = true;
                    }
                    // This test runs while the lock is held, so mCurrentOperation is the finished
                    // operation before this one. A plain SUCCESS is reported as ALREADY_EXECUTED,
                    // and any other result that passed isSuccess is returned unchanged.
                    if (operation.sameAsCurrent()) {
                        Logger.d(CLASS_TAG, "same: " + operation);
                        mQueue.remove(operation);
                        if (mCurrentOperation.getResult() == EnableEmulationResult.SUCCESS) {
                            result = EnableEmulationResult.ALREADY_EXECUTED;
                        } else {
                            result = mCurrentOperation.getResult();
                        }
                        return result;
                    }
                    // This request is dropped if a request for the same product arrived after it,
                    // so only the newest request per product reaches the element.
                    if (operation.ignorable()) {
                        Logger.d(CLASS_TAG, "ignorable: " + operation);
                        mQueue.remove(operation);
                        result = EnableEmulationResult.IGNORED;
                        return result;
                    }
                } else {
                    lock("scriptLooperAction:" + clientStatusCode);
                    locked = true;
                    Logger.d(CLASS_TAG, "no operation");
                }
                // From this point until the lock is released, mCurrentOperation is this request,
                // so later duplicates compare against it.
                setCurrent(operation);
                result = EnableEmulationResult.UNEXPECTED_FAIL;
                try {
                    // Any Throwable from execute is logged and swallowed, so the result stays
                    // UNEXPECTED_FAIL and the lock is still released.
                    result = execute(clientStatusCode, productInfoType);
                } catch (Throwable t) {
                    Logger.d(CLASS_TAG, "scriptLooperAction: error " + t);
                    Logger.printStackTrace(t);
                }
                // Clears the one-retry flag so the next operation gets its own NFC reconnect
                // attempt.
                mNfcConnectionRecreated = false;
                Logger.d(CLASS_TAG, "result: " + result);
                // The result is stored on the operation so that a later identical request can be
                // answered by sameAsCurrent without running.
                mCurrentOperation.setResult(result);
                mQueue.remove(mCurrentOperation);
            } finally {
                // This repeats the removal on purpose, because it also covers the early returns
                // and the exceptions that skip the removal above. Removing an entry that is
                // already gone does nothing.
                mQueue.remove(operation);
                if (locked) {
                    unlock("scriptLooperAction:" + clientStatusCode + ":finish");
                }
            }
        }
        return result;
    }

    /**
     * Takes the lock directly, without the queue, and switches off the product recorded as the
     * active card, then the one recorded as active mifare. If the first disable fails, its result
     * is kept and the second disable still runs, but its own outcome is discarded. When a stored
     * reference no longer resolves to a product, only the wallet state is changed.
     */
    @Override
    public EnableEmulationResult disableAllActiveProducts() {
        EnableEmulationResult result = EnableEmulationResult.UNEXPECTED_FAIL;
        boolean locked = false;
        try {
            // If the wait is interrupted, locked stays false and the method returns
            // UNEXPECTED_FAIL without releasing a permit it never got.
            lock("disableAllActiveProducts");
            locked = true;
            WalletStateType stateType = mContentInterface.getWalletState();
            String activeAid = stateType.getActiveCard();
            Logger.d(CLASS_TAG, "active card: %s", activeAid);
            if (!TextUtils.isEmpty(activeAid)) {
                ProductInfoType productInfoType = mContentInterface.getProductByServiceReference(activeAid);
                if (productInfoType != null) {
                    // mCurrentOperation is replaced so that a later queued request is compared
                    // against this disable in sameAsCurrent.
                    setCurrent(new Operation(productInfoType, ClientStatusCode.DISABLE_SE));
                    result = execute(ClientStatusCode.DISABLE_SE, productInfoType);
                } else {
                    stateType.setActiveCard(null);
                    mContentInterface.updateData(stateType);
                }
            }
            String activeMifareAid = stateType.getActiveMifare();
            Logger.d(CLASS_TAG, "active mifare: %s", activeMifareAid);
            if (!TextUtils.isEmpty(activeMifareAid)) {
                ProductInfoType productInfoType = mContentInterface.getProductByServiceReference(activeMifareAid);
                if (productInfoType != null) {
                    setCurrent(new Operation(productInfoType, ClientStatusCode.DISABLE_SE));
                    if (EnableEmulationResult.isSuccess(result)) {
                        result = execute(ClientStatusCode.DISABLE_SE, productInfoType);
                    } else {
                        execute(ClientStatusCode.DISABLE_SE, productInfoType);
                    }
                } else {
                    stateType.setActiveCard(null);
                    mContentInterface.updateData(stateType);
                }
            }
        } catch (InterruptedException e) {
            result = EnableEmulationResult.UNEXPECTED_FAIL;
        } finally {
            if (locked) {
                // Resets the retry flag only after a lock was actually taken, matching the reset
                // in scriptLooperAction.
                mNfcConnectionRecreated = false;
                unlock("disableAllActiveProducts");
            }
        }
        return result;
    }

    private void unlock(String reason) {
        Logger.d(CLASS_TAG, "unlock called: " + reason);
        mSemaphore.release();
        Logger.d(CLASS_TAG, "unlock finished");
    }

    /**
     * Sends one operation code to its handler. A product without an activationApdu parameter fails
     * before any APDU is sent. If the handler reports APDU_SESSION_FAILED, the NFC connection is
     * rebuilt and the whole method runs once more.
     */
    private EnableEmulationResult execute(ClientStatusCode operationCode, ProductInfoType productInfoType) {
        EnableEmulationResult result = EnableEmulationResult.UNEXPECTED_FAIL;
        if (getActivationCommands(productInfoType) == null) {
            result = EnableEmulationResult.UNEXPECTED_FAIL;
            Logger.e(CLASS_TAG, "can't set default slot: " + productInfoType.toString());
        } else {
            try {
                WalletStateType stateType = mContentInterface.getWalletState();
                // A default-service state of 3 first requires removeDefaultProduct to succeed. If
                // it fails, the method returns the initial UNEXPECTED_FAIL rather than the
                // removal's own code.
                if (stateType.getDefaultServiceState(productInfoType) == 3) {
                    EnableEmulationResult restoreResult = removeDefaultProduct(productInfoType);
                    if (!EnableEmulationResult.isSuccess(restoreResult)) {
                        return result;
                    }
                }
                switch (operationCode) {
                    case ENABLE_SE: {
                        try {
                            // An interruption inside enableSE leaves the result at
                            // UNEXPECTED_FAIL.
                            result = enableSE(productInfoType);
                        } catch (InterruptedException e) {
                            // just fail
                        }
                        break;
                    }
                    case DISABLE_SE:
                        result = disableSE(productInfoType);
                        break;
                    case FORCE_DISABLE_SE:
                        result = forceDisableSE(productInfoType);
                        break;
                    case ENABLE_DEFAULT_SLOT: {
                        result = setDefaultProduct(productInfoType);
                        break;
                    }
                    case DISABLE_DEFAULT_SLOT: {
                        result = removeDefaultProduct(productInfoType);
                        break;
                    }
                    case RESTORE_DEFAULT_CARD_STATE: {
                        result = restoreDefaultProduct(productInfoType);
                        break;
                    }
                    default:
                        break;
                }
            } catch (SecurityException se) {
                // A SecurityException from any handler or from the state access above becomes
                // PERMISSION_DENIED, and that result is not retried.
                result = EnableEmulationResult.PERMISSION_DENIED;
            }
            // The flag is set before the recursive call, so the retry cannot trigger a second
            // rebuild. If the retry also fails with APDU_SESSION_FAILED, that result is returned.
            if (result == EnableEmulationResult.APDU_SESSION_FAILED && !mNfcConnectionRecreated) {
                mNfcConnectionRecreated = true;
                mApduHelper.recreateNfcConnection();
                // A failed enable may have left partial activation state, so the product is
                // disabled before the retry.
                if (operationCode == ClientStatusCode.ENABLE_SE) {
                    disableSE(productInfoType);
                }
                result = execute(operationCode, productInfoType);
            }
        }
        return result;
    }

    /**
     * Only acts when the product's default-service state is 1, which enableSE writes when another
     * product takes over. In that case it re-runs activation and writes state 0 once activation
     * succeeds. Emulation is then enabled whenever the overall result is SUCCESS, including when
     * state was not 1 and nothing was sent.
     */
    private EnableEmulationResult restoreDefaultProduct(ProductInfoType productInfoType) {
        EnableEmulationResult result = EnableEmulationResult.SUCCESS;
        NfcManager.SecureElement secureElement = getSecureElementByProduct(productInfoType);
        WalletStateType stateType = mContentInterface.getWalletState();
        if (stateType.getDefaultServiceState(productInfoType) == 1) {
            result = mApduHelper.startSeSession(secureElement);
            if (result == EnableEmulationResult.SUCCESS) {
                result = attemptActivate(productInfoType);
                if (result == EnableEmulationResult.SUCCESS) {
                    stateType.setDefaultServiceState(productInfoType, 0);
                    mContentInterface.updateData(stateType);
                }
            }
            // The session is finished even after a failure, and the earlier failure code is kept.
            result = finishSeSession(secureElement, result);
        }
        if (result == EnableEmulationResult.SUCCESS) {
            result = enableEmulation(secureElement);
        }
        return result;
    }

    /**
     * Makes the product the default service, unless it already is the default and its state is 0.
     * If the product is currently the active service, its applet is already on, so the record is
     * moved from active to default and no APDU is sent. Otherwise, any active default is
     * deactivated and this product is activated. The state is marked 1 before activation, and
     * saveDefaultService writes 0 only after it succeeds.
     */
    private EnableEmulationResult setDefaultProduct(ProductInfoType productInfoType) {
        EnableEmulationResult result = EnableEmulationResult.SUCCESS;
        NfcManager.SecureElement secureElement = getSecureElementByProduct(productInfoType);
        WalletStateType stateType = mContentInterface.getWalletState();
        String defaultAid = stateType.getDefaultService(productInfoType);
        boolean defaultProductActive = hasActiveDefaultService(productInfoType, stateType, defaultAid);
        if (!productInfoType.getServiceReference().equals(defaultAid) || !defaultProductActive) {
            EnableEmulationResult startResult = EnableEmulationResult.SUCCESS;
            // No session is opened on this path, and emulation is not re-enabled.
            if (productInfoType.getServiceReference().equals(stateType.getActiveService(productInfoType))) {
                stateType.removeActiveService(productInfoType);
                saveDefaultService(stateType, productInfoType);
            } else {
                startResult = mApduHelper.startSeSession(secureElement);
                // deactivate default
                if (defaultProductActive && startResult == EnableEmulationResult.SUCCESS) {
                    ProductInfoType defaultProductInfo = mContentInterface.getProductByServiceReference(defaultAid);
                    startResult = mApduHelper.appletCommandsExecution(secureElement, getDeactivationCommands(defaultProductInfo));
                }
                if (startResult == EnableEmulationResult.SUCCESS) {
                    // Writing state 1 before the activation APDUs means a failure or crash in
                    // between leaves state 1 for restoreDefaultProduct to retry later.
                    stateType.setDefaultServiceState(productInfoType, 1);
                    mContentInterface.updateData(stateType);
                    startResult = attemptActivate(productInfoType);
                    if (startResult == EnableEmulationResult.SUCCESS) {
                        saveDefaultService(stateType, productInfoType);
                    }
                }
                // Emulation is enabled only if the whole sequence, including finishing the
                // session, reported SUCCESS.
                startResult = finishSeSession(secureElement, startResult);
                if (startResult == EnableEmulationResult.SUCCESS) {
                    startResult = enableEmulation(secureElement);
                }
            }
            result = startResult;
        }
        return result;
    }

    /**
     * Records the product as default with state 0 in a single update.
     */
    private void saveDefaultService(WalletStateType stateType, ProductInfoType productInfoType) {
        stateType.setDefaultService(productInfoType);
        stateType.setDefaultServiceState(productInfoType, 0);
        mContentInterface.updateData(stateType);
    }

    /**
     * True only when a default reference exists and the state stored for this product's default
     * slot is 0. States 1, 2 and 3 all count as not active.
     */
    private boolean hasActiveDefaultService(ProductInfoType productInfoType, WalletStateType stateType, String defaultAid) {
        return !TextUtils.isEmpty(defaultAid) && stateType.getDefaultServiceState(productInfoType) == 0;
    }

    /**
     * If a default with state 0 exists, its applet is deactivated, the default record is removed,
     * and emulation is switched off when no default product remains. If there is no such default,
     * only the record is removed and the element is not contacted.
     */
    private EnableEmulationResult removeDefaultProduct(ProductInfoType productInfoType) {
        EnableEmulationResult result = EnableEmulationResult.SUCCESS;
        WalletStateType stateType = mContentInterface.getWalletState();
        NfcManager.SecureElement secureElement = getSecureElementByProduct(productInfoType);
        String defaultAid = stateType.getDefaultService(productInfoType);
        if (hasActiveDefaultService(productInfoType, stateType, defaultAid)) {
            ProductInfoType defaultProductInfo = null;
            result = mApduHelper.startSeSession(secureElement);
            if (result == EnableEmulationResult.SUCCESS) {
                defaultProductInfo = mContentInterface.getProductByServiceReference(defaultAid);
                result = mApduHelper.appletCommandsExecution(secureElement, getDeactivationCommands(defaultProductInfo));
            }
            // defaultProductInfo is still null here only when the session failed, and then this
            // branch is skipped.
            if (result == EnableEmulationResult.SUCCESS) {
                stateType.removeDefaultService(defaultProductInfo);
                mContentInterface.updateData(stateType);
            }
            result = finishSeSession(secureElement, result);
            // Runs whether or not deactivation succeeded. It only switches emulation off when the
            // wallet state has no default product left.
            disableEmulation(stateType);
        } else {
            stateType.removeDefaultService(productInfoType);
            mContentInterface.updateData(stateType);
        }
        return result;
    }

    /**
     * If activation fails, the applet is deactivated and activated once more. The result of the
     * last command run is returned.
     */
    private EnableEmulationResult attemptActivate(ProductInfoType productInfoType) {
        NfcManager.SecureElement secureElement = getSecureElementByProduct(productInfoType);
        EnableEmulationResult result = mApduHelper.appletCommandsExecution(secureElement, getActivationCommands(productInfoType));
        if (result != EnableEmulationResult.SUCCESS) {
            result = mApduHelper.appletCommandsExecution(secureElement, getDeactivationCommands(productInfoType));
            if (result == EnableEmulationResult.SUCCESS) {
                result = mApduHelper.appletCommandsExecution(secureElement, getActivationCommands(productInfoType));
            }
        }
        return result;
    }

    /**
     * Disabling the default product returns SUCCESS and changes nothing. For any other product,
     * the applet is deactivated and the active record cleared. If a default exists, the default is
     * then reactivated, its state set to 0 and emulation enabled. If none exists, the session is
     * closed and emulation may be switched off.
     */
    private EnableEmulationResult disableSE(ProductInfoType productInfoType) {
        EnableEmulationResult result = EnableEmulationResult.SUCCESS;
        NfcManager.SecureElement secureElement = getSecureElementByProduct(productInfoType);
        WalletStateType stateType = mContentInterface.getWalletState();
        if (productInfoType.getServiceReference().equals(stateType.getDefaultService(productInfoType))) {
            // default disabling unsupported
        } else {
            EnableEmulationResult startResult = mApduHelper.startSeSession(secureElement);
            if (startResult == EnableEmulationResult.SUCCESS) {
                startResult = mApduHelper.appletCommandsExecution(secureElement, getDeactivationCommands(productInfoType));
                if (startResult == EnableEmulationResult.SUCCESS) {
                    stateType.removeActiveService(productInfoType);
                    mContentInterface.updateData(stateType);
                }
            }
            // This branch runs even when the session or the deactivation failed, so the session is
            // always finished.
            if (TextUtils.isEmpty(stateType.getDefaultService(productInfoType))) {
                //there is no default service, just wrap up
                startResult = finishSeSession(secureElement, startResult);
                disableEmulation(stateType);
            } else { //there is a default service, so activate it
                // The default is reactivated only if deactivating this product succeeded.
                // Otherwise the failure is passed through finishSeSession unchanged.
                if (startResult == EnableEmulationResult.SUCCESS) {
                    // activate default
                    ProductInfoType defaultProductInfo = mContentInterface.getProductByServiceReference(stateType.getDefaultService(productInfoType));
                    startResult = mApduHelper.appletCommandsExecution(secureElement, getActivationCommands(defaultProductInfo));
                    if (startResult == EnableEmulationResult.SUCCESS) {
                        stateType.setDefaultServiceState(defaultProductInfo, 0);
                        mContentInterface.updateData(stateType);
                    }
                }
                startResult = finishSeSession(secureElement, startResult);
                if (startResult == EnableEmulationResult.SUCCESS) {
                    startResult = enableEmulation(secureElement);
                }
            }
            result = startResult;
        }
        return result;
    }

    /**
     * Unlike disableSE, this also handles the default product. It deactivates the product, clears
     * its active record, and marks a default product with state 2 so that a repeat call returns
     * ALREADY_EXECUTED. A product that is neither active nor default returns SUCCESS without
     * opening a session.
     */
    private EnableEmulationResult forceDisableSE(ProductInfoType productInfoType) {
        EnableEmulationResult result;
        WalletStateType stateType = mContentInterface.getWalletState();
        NfcManager.SecureElement secureElement = getSecureElementByProduct(productInfoType);
        if (!isActiveOrDefault(stateType, productInfoType)) {
            result = EnableEmulationResult.SUCCESS;
        } else if (isAlreadyForceDisabled(stateType, productInfoType)) {
            result = EnableEmulationResult.ALREADY_EXECUTED;
        } else {
            EnableEmulationResult startResult = mApduHelper.startSeSession(secureElement);
            if (startResult == EnableEmulationResult.SUCCESS) {
                startResult = mApduHelper.appletCommandsExecution(secureElement, getDeactivationCommands(productInfoType));
                if (startResult == EnableEmulationResult.SUCCESS) {
                    stateType.removeActiveService(productInfoType);
                    if (productInfoType.getServiceReference().equals(stateType.getDefaultService(productInfoType))) {
                        // State 2 is what enableSE checks to route a default product back through
                        // setDefaultProduct.
                        stateType.setDefaultServiceState(productInfoType, 2);
                    }
                    mContentInterface.updateData(stateType);
                }
            }
            startResult = finishSeSession(secureElement, startResult);
            // Emulation is switched off only when no default product remains in the wallet state.
            disableEmulation(stateType);
            result = startResult;
        }
        return result;
    }

    private boolean isActiveOrDefault(WalletStateType stateType, ProductInfoType productInfoType) {
        return productInfoType.getServiceReference().equals(stateType.getDefaultService(productInfoType))
                || productInfoType.getServiceReference().equals(stateType.getActiveService(productInfoType));
    }


    /**
     * True only for the default product whose state is 2, the value forceDisableSE writes.
     */
    private boolean isAlreadyForceDisabled(WalletStateType stateType, ProductInfoType productInfoType) {
        return productInfoType.getServiceReference().equals(stateType.getDefaultService(productInfoType)) &&
                stateType.getDefaultServiceState(productInfoType) == 2;
    }

    /**
     * Wallet-wide guard: while any default product is recorded, emulation stays on.
     */
    private void disableEmulation(WalletStateType stateType) {
        if (!stateType.hasDefaultProduct()) {
            mApduHelper.disableEmulation();
        }
    }

    /**
     * For the default product, state 2 means it was force-disabled, so it is reactivated through
     * setDefaultProduct. In any other state, NFC is turned on if it is off. If NFC is already on,
     * the method returns SUCCESS without contacting the element. For a non-default product, the
     * active default is deactivated and the state is marked 1, so disableSE or
     * restoreDefaultProduct can bring the default back later. Then this product is activated and
     * recorded as active.
     */
    private EnableEmulationResult enableSE(ProductInfoType productInfoType) throws InterruptedException {
        EnableEmulationResult result = EnableEmulationResult.SUCCESS;
        NfcManager.SecureElement secureElement = getSecureElementByProduct(productInfoType);
        WalletStateType stateType = mContentInterface.getWalletState();
        String defaultAid = stateType.getDefaultService(productInfoType);
        if (productInfoType.getServiceReference().equals(defaultAid)) {
            if (stateType.getDefaultServiceState(productInfoType) == 2) {
                result = setDefaultProduct(productInfoType);
            } else if (!mApduHelper.getNfcState()) {
                mApduHelper.enableNfc();
                // NFC state is read again after enableNfc, and the method fails if NFC is still
                // off.
                if (!mApduHelper.getNfcState()) {
                    result = EnableEmulationResult.OPEN_CONNECTION_OPERATION_FAILED;
                } else {
                    result = enableEmulation(secureElement);
                }
            }
        } else {
            EnableEmulationResult startResult = mApduHelper.startSeSession(secureElement);
            // deactivate default
            if (startResult == EnableEmulationResult.SUCCESS && hasActiveDefaultService(productInfoType, stateType, defaultAid)) {
                ProductInfoType defaultProductInfo = mContentInterface.getProductByServiceReference(defaultAid);
                startResult = mApduHelper.appletCommandsExecution(secureElement, getDeactivationCommands(defaultProductInfo));
            }
            if (startResult == EnableEmulationResult.SUCCESS) {
                // State 1 makes hasActiveDefaultService false from now on, so later calls do not
                // try to deactivate the default again while this product holds the element.
                stateType.setDefaultServiceState(productInfoType, 1);
                mContentInterface.updateData(stateType);
                startResult = mApduHelper.appletCommandsExecution(secureElement, getActivationCommands(productInfoType));
                if (startResult == EnableEmulationResult.SUCCESS) {
                    stateType.setActiveService(productInfoType);
                    mContentInterface.updateData(stateType);
                }
            }
            startResult = finishSeSession(secureElement, startResult);
            if (startResult == EnableEmulationResult.SUCCESS) {
                startResult = enableEmulation(secureElement);
            }
            result = startResult;
        }
        return result;
    }

    /**
     * Returns SMART_MX for every product, so all sessions and emulation calls use that element.
     */
    private NfcManager.SecureElement getSecureElementByProduct(ProductInfoType productInfoType) {
        return NfcManager.SecureElement.SMART_MX;
    }

    private EnableEmulationResult enableEmulation(NfcManager.SecureElement secureElement) {
        return mApduHelper.enableEmulation(secureElement);
    }

    /**
     * Always finishes the session. The finish outcome replaces the result only when the earlier
     * result was SUCCESS. For example, APDU_SESSION_FAILED followed by a successful finish still
     * returns APDU_SESSION_FAILED.
     */
    private EnableEmulationResult finishSeSession(NfcManager.SecureElement se, EnableEmulationResult result) {
        if (result == EnableEmulationResult.SUCCESS) {
            result = mApduHelper.finishSeSession(se);
        } else {
            mApduHelper.finishSeSession(se);
        }
        return result;
    }

    /**
     * The interruption is rethrown after logging, so callers see it before they mark the lock as
     * held.
     */
    private void lock(String reason) throws InterruptedException {
        Logger.d(CLASS_TAG, "lock called by: " + reason);
        try {
            Logger.d(CLASS_TAG, "semaphore permits: %d", mSemaphore.availablePermits());
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            Logger.d(CLASS_TAG, "lock interrupted");
            throw e;
        }
        Logger.d(CLASS_TAG, "lock finished: " + reason);
    }

    @Override
    public byte[] getCplc(NfcManager.SecureElement secureElement) throws Exception {
        return getCplc(secureElement, false);
    }

    /**
     * The interruption from lock propagates to the caller. The permit is taken before the try
     * block, so the finally block only releases a permit that is actually held.
     */
    @Override
    public byte[] getCplc(NfcManager.SecureElement secureElement, boolean bCriticalBlock) throws Exception {
        byte[] result = null;
        Logger.d(CLASS_TAG, "getCplc");
        lock("getCplc");
        try {
            result = mApduHelper.getData(secureElement, bCriticalBlock);
        } finally {
            unlock("getCplc");
        }
        return result;
    }

    /**
     * Returns null when the product has no appletAid parameter, when the service ID has no reader,
     * when the session fails to start, or when the lock wait is interrupted. The session is
     * finished whenever a start was attempted.
     */
    @Override
    public String getCardImage(ProductInfoType productInfoType) {
        String result = null;
        if (MWConfig.getInstance().isMockSEEnabled()) {
            result = readMockedImage((int) productInfoType.getServiceId());
        } else {
            String aid = getAid(productInfoType);
            if (aid != null) {
                boolean locked = false;
                try {
                    lock("getCardImage");
                    locked = true;
                    NfcManager.SecureElement secureElement = getSecureElementByProduct(productInfoType);
                    EnableEmulationResult emulationResult = mApduHelper.startSeSession(secureElement);
                    if (emulationResult == EnableEmulationResult.SUCCESS) {
                        result = readSeCardImage((int) productInfoType.getServiceId(), aid, secureElement);
                    }
                    finishSeSession(secureElement, emulationResult);
                } catch (InterruptedException e) {
                    //just return null
                } finally {
                    if (locked) {
                        unlock("getCardImage");
                    }
                }
            }

        }
        return result;
    }

    /**
     * Each supported service ID has its own reader on the helper. BRIZ_ID and unknown IDs read
     * nothing and return null.
     */
    private String readSeCardImage(int serviceId, String aid, NfcManager.SecureElement secureElement) {
        String value = null;
        switch (serviceId) {
            case SPBM_ID: {
                value = mApduHelper.getSpbmCardImageComandExecution(secureElement, aid);
                break;
            }
            case SM_ID: {
                value = mApduHelper.getShtihMCardImageCommandExecution(secureElement, aid);
                break;
            }
            case UM_ID: {
                value = mApduHelper.getUmarshCardImageCommandExecution(secureElement, aid);
                break;
            }
            default:
            case BRIZ_ID:
                break;
        }
        return value;
    }

    private String readMockedImage(int serviceId) {
        String result = null;

        switch (serviceId) {
            case SPBM_ID:
                result = MOCK_SPBM_IMAGE;
                break;
            case SM_ID:
                result = MOCK_SM_IMAGE;
                break;
            case UM_ID:
                result = MOCK_UM_IMAGE;
                break;
            default:
            case BRIZ_ID:
                break;
        }
        return result;
    }

    @Override
    public EnableEmulationResult startEmulation() {
        return null;
    }

    /**
     * Follows the same lock, session and finish sequence as getCardImage. In mock mode it always
     * returns MOCK_BALANCE.
     */
    @Override
    public String getBalance(ProductInfoType productInfoType) {
        String result = null;
        if (MWConfig.getInstance().isMockSEEnabled()) {
            result = MOCK_BALANCE;
        } else {
            String aid = getAid(productInfoType);
            if (aid != null) {
                boolean locked = false;
                try {
                    lock("getBalance");
                    locked = true;
                    NfcManager.SecureElement secureElement = getSecureElementByProduct(productInfoType);
                    EnableEmulationResult emulationResult = mApduHelper.startSeSession(secureElement);
                    if (emulationResult == EnableEmulationResult.SUCCESS) {
                        result = mApduHelper.requestBalance(secureElement, aid);
                    }
                    finishSeSession(secureElement, emulationResult);
                } catch (InterruptedException e) {
                    //just return null
                } finally {
                    if (locked) {
                        unlock("getBalance");
                    }
                }
            }
        }
        return result;
    }

    private String getAid(ProductInfoType productInfoType) {
        return productInfoType.getParam("appletAid");
    }

    /**
     * The parameter holds a JSON array of APDU strings, which Gson parses into a String array. A
     * missing parameter yields null, which execute treats as a failure.
     */
    private String[] getActivationCommands(ProductInfoType productInfoType) {
        String value = productInfoType.getParam("activationApdu");
        return value == null ? null : GsonInstance.getGson().fromJson(value, String[].class);
    }

    /**
     * In mock mode this reports SUCCESS without queuing or locking. Otherwise it goes through the
     * full queued ENABLE_SE path, and an interruption is mapped to UNEXPECTED_FAIL.
     */
    @Override
    public EnableEmulationResult payEnable(ProductInfoType productInfoType, String mobilePin) {
        EnableEmulationResult result;
        if (MWConfig.getInstance().isMockSEEnabled()) {
            result = EnableEmulationResult.SUCCESS;
        } else {
            result = EnableEmulationResult.UNEXPECTED_FAIL;
            try {
                result = scriptLooperAction(ClientStatusCode.ENABLE_SE, productInfoType);
            } catch (InterruptedException e) {
                result = EnableEmulationResult.UNEXPECTED_FAIL;
            }
        }
        return result;
    }

    @Override
    public EnableEmulationResult payDisable(ProductInfoType productInfoType) {
        EnableEmulationResult result;
        if (MWConfig.getInstance().isMockSEEnabled()) {
            result = EnableEmulationResult.SUCCESS;
        } else {
            result = EnableEmulationResult.UNEXPECTED_FAIL;
            try {
                result = scriptLooperAction(ClientStatusCode.DISABLE_SE, productInfoType);
            } catch (InterruptedException e) {
                result = EnableEmulationResult.UNEXPECTED_FAIL;
            }
        }
        return result;
    }

    @Override
    public int getPaymentAvailable(ProductInfoType productInfoType) {
        return 0;
    }

    @Override
    public byte[] processApdu(byte[] apdu) {
        Logger.d(CLASS_TAG, "processApdu: NOT implemented");
        return null;
    }

    private String[] getDeactivationCommands(ProductInfoType productInfoType) {
        String value = productInfoType.getParam("deactivationApdu");
        return value == null ? null : GsonInstance.getGson().fromJson(value, String[].class);
    }

    /**
     * One queued request: the product, the operation code, and the result filled in after
     * execution. It is a non-static inner class so it can read the handler's current operation and
     * queue. It keeps Object identity equality, so each request in the queue is distinct.
     */
    private class Operation {
        private ProductInfoType mSlot;
        private ClientStatusCode mOperationCode;
        private EnableEmulationResult mResult;

        public Operation(ProductInfoType aidToEnable, ClientStatusCode operationCode) {
            this.mSlot = aidToEnable;
            this.mOperationCode = operationCode;
        }

        public ProductInfoType getSlot() {
            return this.mSlot;
        }

        public ClientStatusCode getOperationCode() {
            return this.mOperationCode;
        }

        public EnableEmulationResult getResult() {
            return this.mResult;
        }

        public void setResult(EnableEmulationResult result) {
            this.mResult = result;
        }

        /**
         * Requires the same product reference, the same operation code, and a result of the
         * previous run that isSuccess accepts. A failed previous run lets an identical request run
         * again.
         */
        public boolean sameAsCurrent() {
            return mCurrentOperation.getSlot().getServiceReference().equals(getSlot().getServiceReference())
                    && mCurrentOperation.getOperationCode() == getOperationCode()
                    && EnableEmulationResult.isSuccess(mCurrentOperation.getResult());
        }

        /**
         * Scans from the newest entry back toward this one. Meeting another request for the same
         * product first means a newer request supersedes this one. For example, with queue [enable
         * X, disable X], the enable scans index 1, finds the disable for X and is ignored. The
         * scan stops at this request's own entry, so older requests are never considered.
         */
        public boolean ignorable() {
            boolean ignorable = false;
            int index;
            synchronized (mQueue) {
                for (index = mQueue.size() - 1; index > -1; index--) {
                    if (mQueue.get(index).equals(this)) {
                        break;
                    } else if (mQueue.get(index).getSlot().getServiceReference().equals(getSlot().getServiceReference())) {
                        ignorable = true;
                        break;
                    }
                }
            }
            return ignorable;
        }
    }
}
