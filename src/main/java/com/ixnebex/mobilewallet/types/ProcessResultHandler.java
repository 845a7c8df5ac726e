/*
 * Turns each finished wallet process into stored content changes and, when its handler asks for
 * it, an operation-state broadcast to the client package that owns the operation. processFinished
 * routes by the process's result id through updateData to one handler per kind of result. Most
 * handlers get a ResultWrapper from ResultGenerator, pass a stored data object through its
 * updateData and write the returned object back through ServiceContentInterface. A handler's
 * boolean return decides whether the broadcast is sent, and the process state it leaves decides
 * whether processFinished calls finish: a process left in state 1 is not finished. Handlers share
 * the process's parameter map, through which they hand values such as "product_id",
 * "serviceUpdates" and "extra_state_changed" to each other, and the ContentCache singleton, which
 * links secure sessions, mobile checks and mobile PINs to operations.
 */
package com.ixnebex.mobilewallet.types;

import android.text.TextUtils;

import com.ixnebex.cbpwallet.content.data.CBPKeysetListDataType;
import com.ixnebex.cbpwallet.content.data.CBPProfileData;
import com.ixnebex.cbpwallet.content.data.CBPSecureSessionDataType;
import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.content.ContentCache;
import com.ixnebex.mobilewallet.content.ServiceContentInterface;
import com.ixnebex.mobilewallet.hce.cbp.utils.TokenUsageExplanation;
import com.ixnebex.mobilewallet.operationmanager.OperationManager;
import com.ixnebex.mobilewallet.service.BaseWalletService;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.EnableEmulationResult;
import com.ixnebex.mobilewallet.service.MobilePinWrapper;
import com.ixnebex.mobilewallet.service.OperationBroadcastSender;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.service.events.securesession.mcbp.ActivationProofEvent;
import com.ixnebex.mobilewallet.service.processes.AbstractProcess;
import com.ixnebex.mobilewallet.types.data.ClientDataType;
import com.ixnebex.mobilewallet.types.data.ClientEntityDataType;
import com.ixnebex.mobilewallet.types.data.ClientEntityOperationDataType;
import com.ixnebex.mobilewallet.types.data.ClientStateType;
import com.ixnebex.mobilewallet.types.data.MockDataType;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;
import com.ixnebex.mobilewallet.types.data.ServiceStateType;
import com.ixnebex.mobilewallet.types.data.UserDataType;
import com.ixnebex.mobilewallet.types.data.WalletDataType;
import com.ixnebex.mobilewallet.types.data.WalletMetaListDataType;
import com.ixnebex.mobilewallet.types.data.WalletStateType;
import com.ixnebex.mobilewallet.types.data.products.ProductState;
import com.ixnebex.mobilewallet.types.resultwrappers.recovery.RecoveryItem;
import com.ixnebex.mobilewallet.utils.GsonInstance;
import com.evritro.analytics.AnalyticsUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ApplicationInfoContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.core.ShowcaseOfferId;
import ru.telvilor.innovation.tsm.backend.api.model.service.restore.RecoveryType;

/**
 * Wraps process result processing in single class
 * 
 */
public class ProcessResultHandler {

	/**
	 * Log tag for most messages here; the recovery-menu and token code log under their own tags.
	 */
	private static final String CLASS_TAG = "ProcessResultHandler";

    /**
     * Params key holding the session id that a delivery or reissue request found during
     * synchronization or restoration passes on to the new issue process.
     */
    private static final String KEY_INITIAL_SESSION_ID = "initialSessionId";
    /**
     * Params key holding a JSON array of string maps, one per product to update; handleUpdates
     * removes it from the params as it applies it.
     */
    private static final String KEY_SERVICE_UPDATES = "serviceUpdates";

    /**
     * Held as WalletService, not as the BaseWalletService the constructor receives, because
     * process removal, internal operations and issue-process creation are called on it.
     */
    private WalletService mService;
    /**
     * All reads and writes of stored wallet, product, operation and process data go through this
     * interface.
     */
    private ServiceContentInterface mContentInterface;
    /**
     * Builds the ResultWrapper for a process; the handlers here treat a null wrapper as "nothing
     * to apply".
     */
    private ResultGenerator mResultGenerator;
    /**
     * Receives an IllegalStateException each time a handler cannot get a wrapper or a product, so
     * these failures are reported without stopping processing.
     */
    private final AnalyticsUtils mAnalytics;
    /**
     * Used only to queue an operation's follow-up operations after it finishes in state 2.
     */
    private OperationManager mOperationManager;

    /**
     * The service is cast to WalletService, so it must be a WalletService instance or the
     * constructor throws ClassCastException. The operation manager is read from the service once
     * and kept for the life of this handler.
     */
    public ProcessResultHandler(BaseWalletService service) {
        mAnalytics = AnalyticsUtils.getInstance(service);
        mService = (WalletService) service;
        mContentInterface = new ServiceContentInterface(service);
        mResultGenerator = new ResultGenerator(service);
        mOperationManager = mService.getOperationManager();
    }

    /**
     * parse parameter value
     * 
     * @param showcaseOfferDescriptor
     *            - short description of offer
     * @return parsed descriptor
     */
    public static ShowcaseOfferId parseShowCaseDescriptior(String showcaseOfferDescriptor) {

		// Splits the descriptor on a literal '$' (escaped because '$' is a regex anchor) into
		// service id, offer id and update id, in that order. For example "12$basic$u7" gives
		// service 12, offer "basic", update "u7"; "12" sets only the service id; null returns an
		// empty id. Parts after the third are ignored, and split drops trailing empty parts, so
		// "12$basic$" leaves the update id unset. A non-numeric first part, including an empty
		// descriptor, makes Long.valueOf throw NumberFormatException.
		ShowcaseOfferId id = new ShowcaseOfferId();
		if (showcaseOfferDescriptor != null) {
			String[] parts = showcaseOfferDescriptor.split("\\$");

			if (parts.length > 0) {
				id.setServiceId(Long.valueOf(parts[0]));
			}

			if (parts.length > 1) {
				id.setOfferId(parts[1]);
			}

			if (parts.length > 2) {
				id.setUpdateId(parts[2]);
			}
		}

		return id;
	}

    /**
     * called when process finished result received
     */
    public synchronized void processFinished(final AbstractProcess aProcess) {
        // Synchronized, so the handlers never run at the same time on this instance and their use
        // of the process params and ContentCache is not interleaved.
        ContentResponseCode result = aProcess.getCode();
        Logger.d(CLASS_TAG, "process finished result: " + result);
        Logger.d(CLASS_TAG, "process finished request: " + aProcess.getResultId());
        Logger.d(CLASS_TAG, "process finished request: " + ": process finished result: " + result);
        Logger.d(CLASS_TAG, "process finished request: " + ": process finished request: "
                + aProcess.getResultId());

        // Three paths. A positive code first updates stored data, and the handler's true return
        // (unless the process timed out) sends the broadcast. NO_RESULT only removes and finishes.
        // Any other value broadcasts without touching stored data.
        ServiceResultId resultId = aProcess.getResultId();
        if (resultId.getCode() > 0) {
            // A timed-out process still has its data written; only the broadcast is skipped.
            if (updateData(aProcess)) {
                if (!aProcess.isTimeouted()) {
                    Logger.d(CLASS_TAG, "process finished request: code > 0");
                    onProcessUpdated(aProcess);
                }
            }
            // Handlers may move a process to state 1 (onActivationProof, updatePaymentResult);
            // such a process is left unfinished here so it can continue. Any other state ends it.
            if(aProcess.getState() != 1){
                Logger.d(CLASS_TAG, "call process finish cause of state");
                aProcess.finish();
            }
        } else if (resultId  == ServiceResultId.NO_RESULT) {
            // The process is detached from the service before it is finished, and no broadcast is
            // sent for it.
            mService.removeProcess(aProcess);
            aProcess.finish();
        } else {
            Logger.d(CLASS_TAG, "process finished request: code < 0");
            onProcessUpdated(aProcess);
            aProcess.finish();
        }

    }

    /**
     * The process's operation id must resolve to a stored operation and that operation's entity id
     * to a client entity, since both are dereferenced without checks. The broadcast goes to the
     * package registered for the entity's client.
     */
    private void onProcessUpdated(final AbstractProcess aProcess) {
        ClientEntityOperationDataType operation = mContentInterface.getOperation(aProcess
                .getOperationId());
        ClientEntityDataType clientEntity = mContentInterface.getClientEntityById(operation
                .getEntityId());
        String packageName = mContentInterface.getPackageByClientId(clientEntity.getClientId());
            // Follow-up operations are queued only on state 2, and before the broadcast, so they
            // already exist when the client hears of the state change.
            if (aProcess.getState() == 2) {
                mOperationManager.addNewOperations(clientEntity.getId(),
                        operation.getSuccessNewOperations());
            }
        // The broadcast carries the process's current params and session id, so anything handlers
        // added to the params (such as "extra_state_changed" or "recoveryMenu") reaches the
        // client.
        OperationBroadcastSender.sendOperationStateChangedBroadcast(mService, clientEntity.getId(),
                clientEntity.getEntityId(), clientEntity.getClientId(),
                operation.getAction(), packageName, operation.getOperationUid(),
                aProcess.getState(), aProcess.getParams(), aProcess.getSessionId());
        Logger.d(CLASS_TAG,
                "onProcessUpdated: clientId = %d, operationAction = %s, packageName = %s, entityId = %s state = %d",
                clientEntity.getClientId(), operation.getAction(), packageName,
                clientEntity.getEntityId(), aProcess.getState());
    }

    /**
     * update data intrenaly
     */
    private boolean updateData(AbstractProcess aProcess) {
        // Dispatches on the result id; the return value is the "broadcast this" flag that
        // processFinished reads. Ids not listed fall to default and return false, so they cause no
        // data change and no broadcast. Several ids share one handler where their results update
        // the same kind of data.
        boolean result = false;
        switch (aProcess.getResultId()) {
        case WALLET_ACTIVATION_RESULT:
            result = updateWalletData(aProcess);
            break;

        // Service info, card activation, service state, card blocking, reissue and service update
        // results all resolve one product and apply the wrapper to it; they differ only in what
        // the wrapper does.
        case SERVICE_INFO_RESULT:
            result = updateServiceInfo(aProcess);
            break;

        case CARD_ACTIVATION_RESULT:
            result = updateServiceInfo(aProcess);
            break;

        // Recovery of one service instance handles offline meta info on its own and otherwise
        // falls back to the card-issue path.
        case RECOVER_SERVICE_INSTANCE:
            result = updateRecoverServiceInstance(aProcess);
            break;

        case SERVICE_STATE_RESULT:
            result = updateServiceInfo(aProcess);
            break;

        case CARD_BLOCKING_RESULT:
            result = updateServiceInfo(aProcess);
            break;

        case REISSUE_SERVICE_RESULT:
            result = updateServiceInfo(aProcess);
            break;

        // Unlike the plain service-info results, a card issue also applies any "serviceUpdates"
        // list carried in the params.
        case CARD_ISSUE_RESULT:
            result = updateCardIssueResult(aProcess);
            break;

        case UPDATE_ISSUE_RESULT:
            result = handleUpdateIssue(aProcess);
            break;

        // Both return true without changing data, so only the broadcast happens.
        case FEEDBACK_RESULT:
        case CHECK_SECRET_RESULT:
            result = updateDefaultSyncResult(aProcess);
            break;

        case SIM_MIGRATION_RESULT:
            result = updateSimInfo(aProcess);
            break;

        // All personal-data changes apply their wrapper to the entity's user data.
        case CHANGE_EMAIL_RESULT:
        case CHANGE_PASSWD_RESULT:
        case SET_PASSWD_RESULT:
        case REMIND_PASSWD_RESULT:
        case CHANGE_SECRET_RESULT:
        case SET_SECRET_RESULT:
        case REMIND_SECRET_RESULT:
        case RESET_COUNTER_RESULT:
            result = updatePersoData(aProcess);
            break;

        case WALLET_RESTORATION_RESULT:
            result = updateWalletRestorationResult(aProcess);
            break;

        case PRODUCT_TERMINATION_RESULT:
            result = updateTerminationResult(aProcess);
            break;

        case SERVICE_UPDATE_RESULT:
            result = updateServiceInfo(aProcess);
            break;

        case WALLET_BLOCKING_RESULT:
            result = updateClientState(aProcess);
            break;

        case REQUEST_CPLC_RESULT:
            result = updateMockData(aProcess);
            break;

        case OFFER_ARCHIVE_RESULT:
            result = updateArchivedOffer(aProcess);
            break;

        // Synchronization can also start issue processes for delivery or reissue requests it
        // reports.
        case SYNCHRONIZATION_RESULT:
            result = updateSynchronizationResult(aProcess);
            break;

        case WALLET_META_RESULT:
            result = updateWalletMetaResult(aProcess);
            break;

        case REQUEST_COMISSION_RESULT:
            result = updateOfferResult(aProcess);
            break;

        case OFFER_OPERATION_RESULT:
            result = updateOfferMeta(aProcess);
            break;

        case SP_IDENTIFICATION:
            result = updateSpIdentificationResult(aProcess);
            break;

        case SERVICE_UPDATE_LIST_RESULT:
            result = updateServiceUpdatesListResult(aProcess);
            break;

        case START_REGISTRATION_RESULT:
            result = startRegistrationResult(aProcess);
            break;

        case RESEND_SMS_RESULT:
            result = updateResendSmsResult(aProcess);
            break;

        case CONFIRM_RESULT:
            result = updateRegistrationResult(aProcess);
            break;

        case LOGIN_RESULT:
            result = updateAutentificationResult(aProcess);
            break;

        case ACTIVATION_CODE_VALIDATION_RESULT:
            result = onActivationCodeValidated(aProcess);
            break;

        case REQUEST_PROFILE:
            result = onRequestProfile(aProcess);
            break;

        // These five results all go through the secure-session and activation-proof flow.
        case GCM_RESULT:
        case CBP_INITIALIZE_MPA_RESULT:
        case CHANGE_MOBILE_PIN_RESULT:
        case RESET_MOBILE_PIN_RESULT:
        case CBP_SEND_DEVICE_INFO_RESULT:
            result = onActivationProof(aProcess);
            break;

        case TOKENS_RESULT:
            result = onRequestTokens(aProcess);
            break;

        // The payment family shares one rule: broadcast, except when an availability check reports
        // the special payment result in state 0.
        case CHECK_PAYMENT_AVAILABILITY:
        case PAYMENT_RESULT:
        case PAY_DISABLE:
        case PAY_ENABLE:
            result = updatePaymentResult(aProcess);
            break;

        case SERVICE_RECOVERY_LIST:
            result = onRecoveryListResult(aProcess);
            break;

        case DEFAULT_BACKGROUND_RESULT:
            result = updateDefaultBackgroundResult(aProcess);
            break;

        case CBP_WIPE_RESULT:
            result = onCbpWipe(aProcess);
            break;

        case CLOSE_SECURE_SESSION_RESULT:
            result = onCloseSecureSession(aProcess);
            break;

        case MOBILE_CHECK_RESULT:
            result = handleMobileCheck(aProcess);
            break;

        default:
            break;
        }

        return result;
    }

    /**
     * The product is first resolved and updated through updateServiceInfo, which can create it and
     * put its id into "product_id". It is then looked up again through the operation's entity. The
     * return value comes from updateServiceInfo alone.
     */
    private boolean handleUpdateIssue(AbstractProcess aProcess) {
        boolean result = updateServiceInfo(aProcess);
        ClientEntityDataType clientEntity = mContentInterface.getEntityByOperationId(aProcess
                .getOperationId());
        if (clientEntity != null) {
            ProductInfoType productInfoType = mContentInterface.getProductByEntityId(clientEntity
                    .getId());
            if (productInfoType != null) {
                // Update lists are applied only when the process finished in state 2.
                if(aProcess.getState() == 2){
                    handleUpdates(aProcess);
                }
                // The flag is rewritten on every call: true exactly when the process is in state
                // 1, false for 0 or 2.
                productInfoType.addParam(
                        "user_se_access_locked",
                        aProcess.getState() == 1);
                mContentInterface.updateData(productInfoType);
            }
        }
        return result;
    }

    /**
     * Returns false in every case, so processFinished never broadcasts for this process itself;
     * state-0 notices go out through sendOperationStateChangeBroadcast to the waiting operations
     * instead.
     */
    private boolean handleMobileCheck(AbstractProcess aProcess) {
        Logger.d(CLASS_TAG, "handleMobileCheck: state=" + aProcess.getState()
                + ", operationId=" + aProcess.getOperationId() + ", sessionId="
                + aProcess.getSessionId());
        // On state 2 the wallet is marked as mobile-checked and the session is linked to this
        // operation in ContentCache, so a later secure-session close on that session can find the
        // operation.
        if (aProcess.getState() == 2) {
            WalletDataType walletData = mContentInterface.getWalletData(aProcess
                    .getWalletEntityId());
            walletData.setMobileCheck(true);
            mContentInterface.updateData(walletData);
            ContentCache.getInstance().addMobileCheck(aProcess.getSessionId(),
                    aProcess.getOperationId());
        } else if (aProcess.getState() == 0) {
            // On state 0 every operation waiting for the mobile check is told state 0 with this
            // process's params. Operations without a UID are skipped because the UID is the key of
            // the process row the broadcast creates.
            for (int operationId : ContentCache.getInstance().getWaitMobileCheckOperations()) {
                ClientEntityOperationDataType operation = mContentInterface.getOperation(operationId);
                if (operation.getOperationUid() != null) {
                    sendOperationStateChangeBroadcast(operation.getOperationUid(), operationId,
                            0, aProcess.getParams());
                }
            }
        }
        // The waiting list is cleared in every state, including states other than 0 and 2, so no
        // operation is notified twice.
        ContentCache.getInstance().clearWaitForMobileCheckOperations();

        return false;
    }

    /**
     * The wallet's mobile-check flag is reset first, whatever else happens, so a new secure
     * session starts unchecked.
     */
    private boolean onCloseSecureSession(AbstractProcess aProcess) {
        WalletDataType walletData = mContentInterface.getWalletData(aProcess
                .getWalletEntityId());
        walletData.setMobileCheck(false);
        mContentInterface.updateData(walletData);

        String tsmProductId = (String) aProcess.getParams().get("serviceReference");

        boolean needUpdate;
        // The session's recorded operation, or -1, decides which operation this close belongs to.
        // Example: cache holds 42 and the process has 7, so the service drops process 7 and 42 is
        // used. Cache -1 and process 7 uses 7. If both are -1, elementId stays -1.
        int elementId = ContentCache.getInstance().removeMobileCheck(aProcess.getSessionId());
        if (elementId == -1 && aProcess.getOperationId() != -1) {
            elementId = aProcess.getOperationId();
        } else if (elementId != aProcess.getOperationId()) {
            mService.removeProcess(aProcess.getOperationId());
        }


        // Without a service reference, or with one that matches no stored product, the close is
        // bound to elementId and broadcast only if that id is not -1.
        if (tsmProductId == null) {
            needUpdate = updateSecureSessionProcess(aProcess, elementId);
        } else {
            ProductInfoType productInfo = mContentInterface
                    .getProductByServiceReference(tsmProductId);
            needUpdate = productInfo == null;
            if (needUpdate) {
                needUpdate = updateSecureSessionProcess(aProcess, elementId);
            } else {
                // A pending mobile PIN for this product takes over: its operation becomes the
                // process's operation and the PIN entry is removed. On state 2 a mobile check is
                // started for the wallet.
                MobilePinWrapper wrapper = ContentCache.getInstance().getMobilePin(tsmProductId);
                if (wrapper != null) {
                    ContentCache.getInstance().removeMobilePin(tsmProductId);
                    aProcess.setOperationId(wrapper.getOperationId());
                    if(aProcess.getState() == 2){
                        mService.startInternalOperation("com.ixnebex.mobilewallet.cbp.ACTION_MOBILE_CHECK", aProcess.getWalletEntityId());
                    }
                } else {
                    // Without a pending PIN the element id is used even when it is -1.
                    aProcess.setOperationId(elementId);
                }
                // With a stored product the process row is always saved and a broadcast always
                // requested.
                mContentInterface.addProcess(aProcess.getSessionId(), aProcess.getState(), aProcess.getOperationId());
                needUpdate = true;
            }
        }

        return needUpdate;
    }

    /**
     * Rebinds the process to the resolved operation and saves its row, returning true. For -1 it
     * changes nothing and returns false, so nothing is broadcast.
     */
    private boolean updateSecureSessionProcess(AbstractProcess aProcess, int elementId) {
        boolean needUpdate = false;
        if (elementId != -1) {
            needUpdate = true;
            aProcess.setOperationId(elementId);
            mContentInterface.addProcess(aProcess.getSessionId(), aProcess.getState(), aProcess.getOperationId());
        }

        return needUpdate;
    }

    /**
     * State 0 ends the secure session through onCloseSecureSession. Any other state only acts when
     * the params carry "client_counter" and a wrapper exists: the wrapper fills
     * ProofData.proofRequest, which is sent back in an ActivationProofEvent. Every path other than
     * state 0 returns false.
     */
    private boolean onActivationProof(AbstractProcess aProcess) {
        boolean needUpdate = false;
        if (aProcess.getState() == 0) {
            needUpdate = onCloseSecureSession(aProcess);
        } else {
            boolean isProof = aProcess.getParams().containsKey("client_counter");
            if (isProof) {
                ResultWrapper resultWrapper = mResultGenerator
                        .createResultWrapper(aProcess);
                if (resultWrapper != null) {
                    ProofData newData = new ProofData();
                    newData.contentInterface = mContentInterface;
                    ProofData resultData = (ProofData) resultWrapper
                            .updateData(newData);
                    Map<String, String> eventData = aProcess.getParams();
                    // The proof is put into the map returned by getParams, and that same map
                    // becomes the event data.
                    eventData.put("proof", resultData.proofRequest);
                    ActivationProofEvent event = new ActivationProofEvent(
                            eventData);
                    event.setOperationId(aProcess.getOperationId());
                    event.setWalletEntityId(aProcess.getWalletEntityId());
                    aProcess.pushEvent(event);
                    // State 1 is set before the restart so that processFinished, which reads the
                    // state after this returns, does not finish the restarted process.
                    aProcess.setState(1);
                    aProcess.startProcess();
                    needUpdate = false;
                }
            }
        }

        return needUpdate;
    }

    /**
     * The activation-proof or session-close logic runs first, and its result alone decides the
     * broadcast. The wipe flags are read from string params with Boolean.parseBoolean, so only
     * "true" in any letter case wipes; a missing flag or any other value keeps that data.
     */
    private boolean onCbpWipe(AbstractProcess aProcess) {
        boolean needUpdate = onActivationProof(aProcess);

        String tsmProductId = (String) aProcess.getParams().get("serviceReference");

        if (Boolean.parseBoolean((String) aProcess.getParams().get("wipe_suks"))) {
            mContentInterface.removeSuksForWallet(aProcess.getWalletEntityId(), tsmProductId);
        }

        if (Boolean.parseBoolean((String) aProcess.getParams().get("wipe_profile"))) {
            mContentInterface.removeProfilesForWallet(aProcess.getWalletEntityId(), tsmProductId);
        }

        if (Boolean.parseBoolean((String) aProcess.getParams().get("wipe_transactions_list"))) {
            mContentInterface.removeTransactionsForWallet(aProcess.getWalletEntityId(), tsmProductId);
        }

        // Secure session removal takes only the wallet id, unlike the other wipes, which are also
        // narrowed by the service reference.
        if (Boolean.parseBoolean((String) aProcess.getParams().get("wipe_secure_session"))) {
            mContentInterface.removeSecureSessionForWallet(aProcess.getWalletEntityId());
        }

        // The cache is reloaded after all removals, so it runs against the content as it stands
        // once the wipe is done.
        ContentCache.getInstance().reload();

        return needUpdate;
    }

    /**
     * Example: an availability check ending in state 0 with
     * PAYMENT_AVAILABILITY_PAYMENT_STUFF_RESULT becomes state 1 and returns false. There is then
     * no broadcast, and processFinished leaves the process unfinished. Every other state or code
     * broadcasts.
     */
    private boolean updatePaymentResult(AbstractProcess aProcess) {
        boolean needUpdate = true;
        if (aProcess.getState() == 0
                && aProcess.getCode() == ClientStatusCode.PAYMENT_AVAILABILITY_PAYMENT_STUFF_RESULT) {
            aProcess.setState(1);
            needUpdate = false;
        }

        return needUpdate;
    }

    /**
     * The process is detached from the service and no broadcast is sent. processFinished still
     * finishes it unless its state is 1.
     */
    private boolean updateDefaultBackgroundResult(AbstractProcess aProcess){
        mService.removeProcess(aProcess);
        return false;
    }

    /**
     * OFFLINE_META_INFO updates the product through handleOfflineMetaInfo. For a background
     * process the operation is handed to the service as processed and the broadcast is suppressed.
     * Any other code takes the card-issue path, but its result is not used and true is returned.
     */
    private boolean updateRecoverServiceInstance(final AbstractProcess aProcess){
        boolean needUpdate = true;
        if (aProcess.getCode() == ApplicationInfoContentResponseCode.OFFLINE_META_INFO) {
            needUpdate = handleOfflineMetaInfo(aProcess);
            if (!aProcess.isForeground()) {
                ClientEntityOperationDataType entityOperation = mContentInterface
                        .getOperation(aProcess.getOperationId());
                if (entityOperation != null) {
                    mService.operationResultProcessed(entityOperation);
                }
                needUpdate = false;
            }
        }else {
            updateCardIssueResult(aProcess);
        }

        return needUpdate;
    }

    /**
     * After a successful login the existing-wallet check runs on the operation's entity, once the
     * wallet, client state and session data have been stored by updateRegistrationResult.
     */
    private boolean updateAutentificationResult(AbstractProcess aProcess) {
        boolean result = updateRegistrationResult(aProcess);
        if (aProcess.isSuccess()) {
            ClientEntityDataType entity = mContentInterface.getEntityByOperationId(aProcess
                    .getOperationId());
            mContentInterface.checkExistingWallet(entity);
        }
        return result;
    }

    /**
     * Lite-issue items go straight to the menu without a local product, except one particular
     * descriptor, which is treated like any other item on devices that have the
     * "android.hardware.nfc.hce" feature.
     */
    private boolean isClientProduct(RecoveryItem recoveryItem){
        return recoveryItem.isLiteIssue() && (!recoveryItem.getShowcaseOfferId().getDescriptor().equalsIgnoreCase("511$avantage_pro_cpb")
                || !mService.getPackageManager().
                hasSystemFeature("android.hardware.nfc.hce"));
    }

    /**
     * Only a state-2 result with a wrapper is processed. Each item of the "recoveryMenu" JSON is
     * bound to a local product of the wallet, found, reused or newly created, and tagged with its
     * lock flag and entity instance id. Current-device issue and reissue requests get a pending
     * process. The filtered menu then replaces the original in the params. True is always
     * returned.
     */
    private boolean onRecoveryListResult(AbstractProcess aProcess) {
        Logger.d(CLASS_TAG, "onRecoveryListResult");
        if (aProcess.getState() == 2) {
            ResultWrapper resultWrapper = mResultGenerator.createResultWrapper(aProcess);
            if (resultWrapper != null) {
                String menu = (String) aProcess.getParams().get("recoveryMenu");
                // The menu must be a JSON array of RecoveryItem; Gson returns null for a null
                // string, and the loop below iterates the result directly.
                RecoveryItem[] recoveryItems = GsonInstance.getGson().fromJson(menu, RecoveryItem[].class);

                List<RecoveryItem> menuItems = new ArrayList<RecoveryItem>();
                int walletEntityId = aProcess.getWalletEntityId();
                List<ProductInfoType> allProducts = mContentInterface.getAllProductsForWallet(walletEntityId, null);

                // Entity ids already bound to an item; only the complex-id fallback checks it, so
                // one spare product is not reused for two items.
                List<Integer> processedProducts = new ArrayList<Integer>();
                for (RecoveryItem item : recoveryItems) {
                    if (isClientProduct(item)) {
                        menuItems.add(item);
                        continue;
                    }
                    boolean lock = false;
                    ProductInfoType productInfo = null;
                    ProductInfoType suitableProduct = null;
                    RecoveryType type = item.getRecoveryType();
                    String sessionId = item.getActiveSessionId();
                    String complexId = item.getShowcaseOfferId().getDescriptor();
                    String serviceReference = item.getServiceReference();
                    // Direct matches stop the scan. For DEPLOYED and REISSUE_REQUEST the service
                    // reference is compared ignoring case, then the stored "sessionId" is compared
                    // exactly. Other types match only the session id, ignoring case, and are never
                    // locked.
                    for (ProductInfoType info : allProducts) {
                        String currentTransactionId = info.getParam("sessionId");
                        if (type == RecoveryType.DEPLOYED || type == RecoveryType.REISSUE_REQUEST) {
                            if (info.getServiceReference() != null &&
                                    info.getServiceReference().equalsIgnoreCase(serviceReference)) {
                                productInfo = info;
                                // A product found by reference is locked when its contract state
                                // is non-zero; one found by session is locked unless it is
                                // EXTERNAL.
                                lock = info.getProductMetaContractState() != 0;
                                break;
                            } else if (currentTransactionId != null &&
                                    currentTransactionId.equals(sessionId)) {
                                productInfo = info;
                                lock = info.getState() != ProductState.EXTERNAL;
                                break;
                            }
                        } else {
                            if (currentTransactionId != null &&
                                    currentTransactionId.equalsIgnoreCase(sessionId)) {
                                productInfo = info;
                                lock = false;
                                break;
                            }
                        }
                        // Fallback candidates share the item's complex id and have not been used
                        // yet. A BLOCKED_REISSUED product always replaces the candidate, so the
                        // last one seen wins. An EXTERNAL product with no session is taken only
                        // while no candidate is set.
                        if (info.getComplexId() != null && info.getComplexId().equalsIgnoreCase(complexId) &&
                                !processedProducts.contains(info.getEntityId())) {
                            if (info.getState() == ProductState.BLOCKED_REISSUED) {
                                suitableProduct = info;
                            }
                            if (suitableProduct == null && info.getState() == ProductState.EXTERNAL &&
                                    info.getParam("sessionId") == null) {
                                suitableProduct = info;
                            }
                        }
                    }
                    // With no direct match, the candidate is rebound to this item's reference and
                    // session and set to EXTERNAL, or else a new EXTERNAL product is created.
                    // Either way the item stays unlocked.
                    if (productInfo == null) {
                        if (suitableProduct != null) {
                            productInfo = suitableProduct;
                            Logger.d("ProcessResultHandler: RecoveryMenu", "Reusing product with entityInstanceId %s for recovery " +
                                    "item with serviceReference = %s, activeSession = %s and entityId = %s",
                                    productInfo.getEntityId(), item.getServiceReference(),
                                    item.getActiveSessionId(), item.getShowcaseOfferId().toString());
                            productInfo.setServiceReference(serviceReference);
                            productInfo.addParam("sessionId", sessionId);
                            productInfo.setLastState(ProductState.EXTERNAL);
                            productInfo.setState(ProductState.EXTERNAL);
                            productInfo.setLastState(ProductState.EXTERNAL);
                            mContentInterface.updateData(productInfo);
                        } else {
                            productInfo = mContentInterface.createProductEntity(walletEntityId,
                                    serviceReference, complexId, sessionId, ProductState.EXTERNAL);
                            Logger.d("ProcessResultHandler: RecoveryMenu", "Created product with entityInstanceId %s " +
                                    "for recovery item with serviceReference = %s, activeSession = %s and entityId = %s",
                                    productInfo.getEntityId(), item.getServiceReference(),
                                    item.getActiveSessionId(), item.getShowcaseOfferId().toString());
                        }
                    } else {
                        Logger.d("ProcessResultHandler: RecoveryMenu", "Found associated product with entityInstanceId %s " +
                                "for recovery item with serviceReference = %s, activeSession = %s and entityId = %s",
                                productInfo.getEntityId(), item.getServiceReference(),
                                item.getActiveSessionId(), item.getShowcaseOfferId().toString());
                    }
                    // Every processed item records its product here, so later items cannot reuse
                    // it through the fallback.
                    processedProducts.add(productInfo.getEntityId());
                    item.setLocal(lock);
                    item.setEntityInstanceId(productInfo.getEntityId());

                    // Issue and reissue requests started on this device are set up to resume. The
                    // product's operation for the matching action gets a random UID if it has
                    // none. A state-1 process with the matching result id is registered under the
                    // item's session id.
                    if (item.isCurrentDevice() && (type == RecoveryType.ISSUE_REQUEST
                            || type == RecoveryType.REISSUE_REQUEST)) {
                        String actionType;
                        ServiceResultId resultId;
                        if (type == RecoveryType.ISSUE_REQUEST) {
                            actionType = "com.ixnebex.mobilewallet.ACTION_COMMAND_ISSUE_SERVICE";
                            resultId = ServiceResultId.CARD_ISSUE_RESULT;
                        } else {
                            actionType = "com.evritro.mobilewallet.ACTION_COMMAND_REISSUE_SERVICE_INSTANCE";
                            resultId = ServiceResultId.REISSUE_SERVICE_RESULT;
                        }
                        ClientEntityOperationDataType recoverySertviceOperation =
                                mContentInterface.getOperation(actionType, productInfo.getEntityId());
                        if (recoverySertviceOperation.getOperationUid() == null) {
                            String uid = UUID.randomUUID().toString();
                            recoverySertviceOperation.setOperationUid(uid);

                            // updateData's return value is kept as the operation id, so the
                            // process rows below refer to the stored operation.
                            recoverySertviceOperation.setId(mContentInterface.updateData(recoverySertviceOperation));
                        }
                        mContentInterface.addProcess(sessionId,
                                1, recoverySertviceOperation.getId(),
                                resultId);

                        // "product_id" is stored with the process data so that updateServiceInfo,
                        // when this process reports later, updates this product instead of
                        // creating another.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("product_id",
                                Integer.toString(productInfo.getProductId()));
                        mContentInterface.addProcessData(recoverySertviceOperation.getId(),
                                sessionId, params);
                    }
                    // The returned menu holds client products plus DEPLOYED and ISSUE_REQUEST
                    // items. REISSUE_REQUEST items are bound and may get a process, but are left
                    // out of the menu.
                    if (type == RecoveryType.DEPLOYED || type == RecoveryType.ISSUE_REQUEST) {
                        menuItems.add(item);
                    }
                }


                // The filtered menu replaces the received one, and all params are saved as this
                // operation's process data.
                aProcess.addData("recoveryMenu", GsonInstance.getGson().toJson(
                        menuItems.toArray(new RecoveryItem[menuItems.size()])));
                mContentInterface.addProcessData(aProcess.getOperationId(), aProcess.getSessionId(),
                        aProcess.getParams());
            }
        }

        return true;
    }

    /**
     * The wrapper is applied to the wallet's stored client state, if a wrapper exists; true is
     * always returned.
     */
    private boolean updateResendSmsResult(AbstractProcess aProcess) {
        ResultWrapper resultWrapper = mResultGenerator.createResultWrapper(aProcess);
        if (resultWrapper != null) {
            int walletEntityId = aProcess.getWalletEntityId();
            ClientStateType clientState = mContentInterface.getClientState(walletEntityId);
            ClientStateType result = (ClientStateType) resultWrapper.updateData(clientState);
            mContentInterface.updateData(result);
        }
        return true;
    }

    /**
     * The product is updated first, and only then is any "serviceUpdates" list applied to the
     * other products.
     */
    private boolean updateCardIssueResult(AbstractProcess aProcess){
        boolean result = updateServiceInfo(aProcess);
        handleUpdates(aProcess);
        return result;
    }

    /**
     * Only on state 2: the last response's session id becomes the wallet id of the operation's
     * entity, when present, and then the client state is updated as for a resent SMS. True is
     * always returned.
     */
    private boolean startRegistrationResult(AbstractProcess aProcess) {
        if (aProcess.getState() == 2) {
            String walletId = aProcess.getLastResponse().getSessionId();
            if (walletId != null) {
                int entityId = mContentInterface.getEntityByOperationId(aProcess.getOperationId())
                        .getId();
                WalletDataType wallet = mContentInterface.getWalletData(entityId);
                wallet.setWalletId(walletId);
                mContentInterface.updateData(wallet);
            }
            updateResendSmsResult(aProcess);
        }
        return true;
    }

    /**
     * On state 2 the wrapper is applied to the wallet's stored secure session, which is then
     * saved.
     */
    private boolean onActivationCodeValidated(AbstractProcess aProcess) {
        if (aProcess.getState() == 2) {
            ResultWrapper resultWrapper = mResultGenerator.createResultWrapper(aProcess);
            if (resultWrapper != null) {
                int walletEntityId = aProcess.getWalletEntityId();
                CBPSecureSessionDataType secureSessionData = mContentInterface
                        .getSecureSession(walletEntityId);
                CBPSecureSessionDataType result = (CBPSecureSessionDataType) resultWrapper
                        .updateData(secureSessionData);
                mContentInterface.updateData(result);
            }
        }
        return true;
    }

    /**
     * One wrapper is applied in turn to the entity's wallet data, a ClientStateType built for the
     * entity, and the global service state. On success it is also applied to a new secure session
     * for the wallet, the service is marked active and older unregistered wallets of the same
     * client are removed. True is always returned.
     */
    private boolean updateRegistrationResult(AbstractProcess aProcess) {
        ResultWrapper result = mResultGenerator.createResultWrapper(aProcess);
        if (result != null) {
            int entityId = mContentInterface.getEntityByOperationId(aProcess.getOperationId())
                    .getId();

            WalletDataType wallet = mContentInterface.getWalletData(entityId);
            wallet = (WalletDataType) result.updateData(wallet);
            mContentInterface.updateData(wallet);

            ClientStateType clientState = new ClientStateType(entityId, mService);
            clientState = (ClientStateType) result.updateData(clientState);
            mContentInterface.updateData(clientState);

            ServiceStateType serviceState = WalletService.getServiceState();
            serviceState = (ServiceStateType) result.updateData(serviceState);
            WalletService.updateServiceState(serviceState);

            int walletEntityId = aProcess.getWalletEntityId();
            if (aProcess.isSuccess()) {
                CBPSecureSessionDataType secureSessionData = new CBPSecureSessionDataType(
                        walletEntityId);
                secureSessionData = (CBPSecureSessionDataType) result.updateData(secureSessionData);
                mContentInterface.updateData(secureSessionData);
                mService.setActive();
                removeExistingUnregisteredWalletsForCurrentClient(walletEntityId);
            }
            Logger.e(CLASS_TAG, "login is done");
        } else {
            Logger.e(CLASS_TAG, "result wrapper not found");
        }
        return true;
    }

    /**
     * A wallet is removed when its password is null or empty, it belongs to the same client and it
     * is not the new wallet. Example: new wallet 10 of client 3; wallet 8 of client 3 without a
     * password is removed, wallet 9 of client 4 is kept, and wallet 10 is kept.
     */
    private void removeExistingUnregisteredWalletsForCurrentClient(int newWalletEntityId) {
        int newWalletClientId = mContentInterface.getClientIdByEntityId(newWalletEntityId);
        List<WalletDataType> wallets = mContentInterface.getAllWalletDatas();

        for (WalletDataType wallet : wallets) {
            int clientId = mContentInterface.getClientIdByEntityId(wallet.getEntityId());
            if (TextUtils.isEmpty(wallet.getWalletPasswd()) && clientId == newWalletClientId
                    && wallet.getEntityId() != newWalletEntityId) {
                mContentInterface.removeEntityById(wallet.getEntityId());
                Logger.e(CLASS_TAG, "existing not registered wallet found");
            }
        }
    }

    /**
     * State 0 returns false and does nothing. In other states a successful wrapper updates the
     * stored profile for the service reference, with the wallet's secure session attached. The
     * proof flow then runs whether or not the profile was updated.
     */
    private boolean onRequestProfile(AbstractProcess aProcess) {
        boolean needUpdate = false;
        if (aProcess.getState() != 0) {
            ResultWrapper resultWrapper = mResultGenerator.createResultWrapper(aProcess);
            if (resultWrapper != null && resultWrapper.isSuccess()) {
                String tsmProductId = (String) aProcess.getParams().get("serviceReference");
                CBPProfileData profileData = mContentInterface.getMCBPProfile(tsmProductId);
                profileData.setServiceReference(tsmProductId);

                int walletEntityId = aProcess.getWalletEntityId();
                CBPSecureSessionDataType secureSessionData = mContentInterface
                        .getSecureSession(walletEntityId);

                profileData.setSecureSessionDataType(secureSessionData);
                profileData = (CBPProfileData) resultWrapper.updateData(profileData);

                mContentInterface.updateData(profileData);
            }
            needUpdate = onActivationProof(aProcess);
        }

        return needUpdate;
    }

    /**
     * Only states 1 and 2 are processed. The profile's update state is reset to 0 before the new
     * tokens are applied to the keyset list for the service reference. The proof flow's result is
     * then returned. A missing or failed wrapper is reported and returns false.
     */
    private boolean onRequestTokens(AbstractProcess aProcess) {
        boolean needUpdate = false;
        if (aProcess.getState() == 2
                || aProcess.getState() == 1) {
            ResultWrapper resultWrapper = mResultGenerator.createResultWrapper(aProcess);
            if (resultWrapper != null && resultWrapper.isSuccess()) {
                String tsmProductId = (String) aProcess.getParams().get("serviceReference");
                CBPKeysetListDataType keysetList = mContentInterface
                        .getMCBPKeysetList(tsmProductId);
                CBPProfileData profileData = mContentInterface.getMCBPProfile(tsmProductId);
                profileData.setUpdateState(0);
                mContentInterface.updateData(profileData);

                int walletEntityId = aProcess.getWalletEntityId();
                CBPSecureSessionDataType secureSessionData = mContentInterface
                        .getSecureSession(walletEntityId);

                // The keyset list takes the wallet's secure session before the wrapper runs.
                keysetList.setSecureSession(secureSessionData);

                keysetList = (CBPKeysetListDataType) resultWrapper.updateData(keysetList);

                Logger.d("CloudBasedPayments", "Profile keysets updating finished");
                mContentInterface.updateListData(keysetList);


                ProductInfoType product = mContentInterface.getProductByServiceReference(tsmProductId);

                if (product != null) {
                    ClientEntityOperationDataType cbpPaymentOperation = mContentInterface
                            .getOperation("com.evritro.mobilewallet.ACTION_CHECK_PAYMENT_AVAILABILITY", product
                                    .getEntityId());
                    // A waiting payment-availability operation with a UID is told state 2 once new
                    // tokens are stored, and the cached card takes them.
                    if (cbpPaymentOperation != null
                            && !TextUtils.isEmpty(cbpPaymentOperation.getOperationUid())) {
                        ContentCache.getInstance().updateCbpPaymentData(tsmProductId, false,
                                TokenUsageExplanation.EMPTY_CACHED_SUK.getValue());
                        sendOperationStateChangeBroadcast(cbpPaymentOperation.getOperationUid(),
                                cbpPaymentOperation.getId(), 2,
                                new HashMap<String, String>());
                    }
                }

                needUpdate = onActivationProof(aProcess);
            } else {
                Logger.e(CLASS_TAG, "result wrapper not found" + " or tokens list event result error");
                mAnalytics.sendError(new IllegalStateException(
                        "can't create update tokens result wrapper to process: " + aProcess));
            }
        }

        return needUpdate;
    }

    /**
     * The operation UID is used both as the process row's session key and as the broadcast's
     * operation UID and session id. The row and its data are saved before the broadcast. Unlike
     * onProcessUpdated, no follow-up operations are queued.
     */
    private void sendOperationStateChangeBroadcast(String operationUid, int id, int success,
            Map<String, String> params) {
        Logger.d(CLASS_TAG, "sendOperationStateChageBroadcast:");
        int processId = mContentInterface.addProcess(operationUid, success, id);
        mContentInterface.addProcessData(id, operationUid, params);


        Logger.d(CLASS_TAG, "sendOperationStateChageBroadcast: processId=%d", processId);
        // The operation id must resolve to an entity and an operation, since both are dereferenced
        // without checks.
        ClientEntityDataType clientEntityDataType = mContentInterface.getEntityByOperationId(id);
        ClientEntityOperationDataType operationDataType = mContentInterface.getOperation(id);
        ClientDataType clientDataType = new ClientDataType(mService,
                clientEntityDataType.getClientId());
        OperationBroadcastSender.sendOperationStateChangedBroadcast(mService,
                clientEntityDataType.getId(), clientEntityDataType.getEntityId(),
                clientEntityDataType.getClientId(), operationDataType.getAction(),
                clientDataType.getPackageName(), operationUid, success, params, operationUid);

    }

    /**
     * No data change; true asks for the broadcast.
     */
    private boolean updateServiceUpdatesListResult(AbstractProcess aProcess) {
        return true;
    }

    /**
     * The whole descriptor string, unparsed, is used as the complex id, and only the first
     * matching product is updated. True is always returned.
     */
    private boolean updateOfferMeta(AbstractProcess aProcess) {
        ResultWrapper aResultWrapper = mResultGenerator.createResultWrapper(aProcess);

        if (aResultWrapper != null) {
            String sId = (String) aProcess.getParams().get("showcaseOfferDescriptor");

            if (sId != null) {
                List<ProductInfoType> products = mContentInterface.getProductsByComplexId(sId);
                ProductInfoType bankCard = products.isEmpty() ? null : products.get(0);
                if (bankCard != null) {
                    bankCard = (ProductInfoType) aResultWrapper.updateData(bankCard);
                    mContentInterface.updateData(bankCard);
                }
            }
        }

        return true;
    }

    /**
     * The same wrapper is applied first to the wallet's client state and then to the product of
     * the operation's entity. True is returned even when no wrapper was found.
     */
    private boolean updateSpIdentificationResult(AbstractProcess aProcess) {
        ResultWrapper aResultWrapper = mResultGenerator.createResultWrapper(aProcess);
        if (aResultWrapper != null) {
            ClientStateType clientState = mContentInterface.getClientState(aProcess
                    .getWalletEntityId());
            clientState = (ClientStateType) aResultWrapper.updateData(clientState);
            mContentInterface.updateData(clientState);

            int productEntity =  mContentInterface
            .getEntityIdByOperationId(aProcess.getOperationId());
            ProductInfoType bankCard = mContentInterface
            .getProductByEntityId(productEntity);

            bankCard = (ProductInfoType) aResultWrapper.updateData(bankCard);
            mContentInterface.updateData(bankCard);
        } else {
            Logger.e(CLASS_TAG, "result wrapper not found");
            mAnalytics.sendError(new IllegalStateException(
                    "can't create tinkoff identification result wrapper to process: " + aProcess));
        }
        return true;
    }

    private boolean updateOfferResult(AbstractProcess aProcess) {
        return true;
    }

    /**
     * The stored list is cleared before the updated one is written, so the result replaces all
     * wallet metas instead of merging into them. False is always returned, so no broadcast is
     * sent.
     */
    private boolean updateWalletMetaResult(AbstractProcess aProcess) {
        ResultWrapper aResultWrapper = mResultGenerator.createResultWrapper(aProcess);
        if (aResultWrapper != null) {
            WalletMetaListDataType walletMetaList = mContentInterface.getWalletMetas();
            walletMetaList = (WalletMetaListDataType) aResultWrapper.updateData(walletMetaList);
            mContentInterface.clearList(walletMetaList);
            mContentInterface.updateListData(walletMetaList);

        } else {
            Logger.e(CLASS_TAG, "result wrapper not found");
            mAnalytics.sendError(new IllegalStateException(
                    "can't create default card result wrapper to process: " + aProcess));

        }
        return false;
    }

    /**
     * State 2 rewrites the code to OFFLINE_META_INFO and broadcasts. In other states, SYNCHRONIZE
     * clears stored services and broadcasts. Delivery, reissue and offline-meta codes are handled
     * without a broadcast. Any other code just broadcasts.
     */
    private boolean updateSynchronizationResult(AbstractProcess aProcess) {
        boolean result = true;
        if (aProcess.getState() == 2) {
            aProcess.setCode(ApplicationInfoContentResponseCode.OFFLINE_META_INFO);
        } else if (aProcess.getCode() == ClientStatusCode.SYNCHRONIZE) {
            mContentInterface.cleanServices();
        } else if (aProcess.getCode() == ApplicationInfoContentResponseCode.DELIVERY_REQUEST_INFO) {
            handleDeliveryRequestInfo(aProcess);
            result = false;
        } else if (aProcess.getCode() == ApplicationInfoContentResponseCode.REISSUE_REQUEST_INFO) {
            handleReissueRequestInfo(aProcess);
            result = false;
        } else if (aProcess.getCode() == ApplicationInfoContentResponseCode.OFFLINE_META_INFO) {
            handleOfflineMetaInfo(aProcess);
            result = false;
        }
        return result;
    }

    /**
     * Starts an issue process for a delivered service. A descriptor without an update id starts a
     * card issue; with one, an update issue. Example: "12$basic" becomes CARD_ISSUE_RESULT, and
     * "12$basic$u7" becomes UPDATE_ISSUE_RESULT.
     */
    private void handleDeliveryRequestInfo(AbstractProcess aProcess) {
        ShowcaseOfferId showcase = parseShowCaseDescriptior((String) aProcess.getParams().get(
                "showcaseOfferDescriptor"));
        long serviceId = showcase.getServiceId();
        String offerId = showcase.getOfferId();
        String updateId = showcase.getUpdateId();
        String sessionId = (String) aProcess.getParams().get(KEY_INITIAL_SESSION_ID);
        String serviceReference = (String) aProcess.getParams().get(
                "serviceReference");
        String sortOrder = (String) aProcess.getParams().get(
                "sortOrder");
        int slotId = -1;
        if (!TextUtils.isEmpty(sortOrder)) {
            slotId = Integer.valueOf(sortOrder);
        }
        ServiceResultId resultId = ServiceResultId.NO_RESULT;
        if (updateId == null) {
            resultId = ServiceResultId.CARD_ISSUE_RESULT;
        } else {
            resultId = ServiceResultId.UPDATE_ISSUE_RESULT;
        }
        mService.createIssueProcess(resultId, serviceId, offerId, updateId, sessionId,
                showcase.getDescriptor(), serviceReference);


    }

    /**
     * Always starts a reissue process, passing along whatever update id the descriptor holds.
     */
    private void handleReissueRequestInfo(AbstractProcess aProcess) {
        ShowcaseOfferId showcase = parseShowCaseDescriptior((String) aProcess.getParams().get(
                "showcaseOfferDescriptor"));
        long serviceId = showcase.getServiceId();
        String offerId = showcase.getOfferId();
        String updateId = showcase.getUpdateId();
        String sessionId = (String) aProcess.getParams().get(KEY_INITIAL_SESSION_ID);
        String serviceReference = (String) aProcess.getParams().get(
                "serviceReference");
        String sortOrder = (String) aProcess.getParams().get(
                "sortOrder");
        int slotId = -1;
        if (!TextUtils.isEmpty(sortOrder)) {
            slotId = Integer.valueOf(sortOrder);
        }
        mService.createIssueProcess(ServiceResultId.REISSUE_SERVICE_RESULT, serviceId, offerId,
                updateId, sessionId, showcase.getDescriptor(), serviceReference);
    }

    /**
     * Only runs when the params carry a descriptor. The entity's product id, or -1, is put into
     * "product_id" for updateServiceInfo and read back afterwards. Example: product 5 gives "5",
     * which is updated and read back as 5. With no product, "-1" makes updateServiceInfo create a
     * new product, which overwrites the value with its own id, say 9, so 9 is read back.
     */
    private boolean handleOfflineMetaInfo(AbstractProcess aProcess) {
        boolean result = false;
        Map<String, String> params = aProcess.getParams();
        Logger.d(CLASS_TAG, "offline params: " + params);
        String sId = params.get("showcaseOfferDescriptor");
        if (sId != null) {
            int productId = -1;
            ProductInfoType info = mContentInterface
                    .getProductByEntityId(mContentInterface.getEntityByOperationId(
                            aProcess.getOperationId()).getId());
            if (info != null) {
                productId = info.getProductId();
            }
            aProcess.getParams().put("product_id",
                    String.valueOf(productId));
            result = updateServiceInfo(aProcess);
            // The key is removed so that later handlers do not see this product id. Parsing cannot
            // fail here because the key was set just above.
            productId = Integer.parseInt(aProcess.getParams().remove("product_id"));

            handleUpdates(aProcess);

            // The product is fetched again after the updates, and one that ended TERMINATED is
            // removed from storage.
            info = mContentInterface.getProductInfo(productId);
            if (info != null && info.getState() == ProductState.TERMINATED) {
                mContentInterface.removeProduct(info);
            }
        }
        
        return result;
    }

    /**
     * The wrapper fills a new MockDataType, which is then saved. False is always returned, so no
     * broadcast is sent.
     */
    private boolean updateMockData(AbstractProcess aProcess) {
        ResultWrapper aResultWrapper = mResultGenerator.createResultWrapper(aProcess);
        if (aResultWrapper != null) {
            MockDataType mockData = new MockDataType(mService);
            mockData = (MockDataType) aResultWrapper.updateData(mockData);
            mContentInterface.updateData(mockData);
        } else {
            Logger.e(CLASS_TAG, "result wrapper not found");
            mAnalytics.sendError(new IllegalStateException(
                    "can't create wallet state resutl wrapper to process: " + aProcess));
        }
        return false;
    }

    private boolean updateArchivedOffer(AbstractProcess aProcess) {
        return true;
    }

    /**
     * The wrapper is applied to the stored client state of the operation's entity. True is
     * returned even without a wrapper.
     */
    private boolean updateClientState(AbstractProcess aProcess) {
        ResultWrapper aResultWrapper = mResultGenerator.createResultWrapper(aProcess);
        if (aResultWrapper != null) {
            // Update wallet status
            int entityId = mContentInterface.getEntityByOperationId(aProcess.getOperationId())
                    .getId();
            ClientStateType clientState = mContentInterface.getClientState(entityId);
            clientState = (ClientStateType) aResultWrapper.updateData(clientState);
            mContentInterface.updateData(clientState);
        } else {
            Logger.e(CLASS_TAG, "result wrapper not found");
            mAnalytics.sendError(new IllegalStateException(
                    "can't create wallet state resutl wrapper to process: " + aProcess));
            
        }
        return true;
    }

    @Deprecated
    private boolean updateCities(AbstractProcess aProcess) {
    return true;
    }

    private boolean updateTerminationResult(AbstractProcess aProcess) {
        ResultWrapper resultWrapper = mResultGenerator.createResultWrapper(aProcess);
        // The state stays DEFAULT unless a product is found for a TERMINATE_PRODUCT code, and that
        // is what the return value below tests.
        ProductState state = ProductState.DEFAULT;
        if (resultWrapper != null) {
            String serviceReference = (String) aProcess.getParams().get(
                    "serviceReference");
            // Other codes leave the product untouched.
            if (aProcess.getCode() == ClientStatusCode.TERMINATE_PRODUCT) {
                ProductInfoType bankCard = mContentInterface
                        .getProductByServiceReference(serviceReference);
                if (bankCard == null) {
                    Logger.e(CLASS_TAG, "can't update - product null");
                } else {
                    state = bankCard.getState();
                    bankCard = (ProductInfoType) resultWrapper.updateData(bankCard);
                    mContentInterface.updateData(bankCard);
                }
            } 
        } else {
            Logger.e(CLASS_TAG, "result wrapper not found");
            mAnalytics.sendError(new IllegalStateException(
                    "can't create termination result wrapper to process: " + aProcess));
        }
        // This returns true when a product existed for a TERMINATE_PRODUCT result and its prior
        // state was not DEFAULT, or when the process has ended (state 0 or 2): by then the state 1
        // report has reset the product and its reference, so it is no longer found.
        return state != ProductState.DEFAULT
                || aProcess.getState() != 1;
    }

    @Deprecated
    private boolean updateOfferSectionResult(AbstractProcess aProcess) {
        return true;
    }

    @Deprecated
    private boolean updateOffersResult(AbstractProcess aProcess) {
        return true;
    }

    /**
     * process wallet restoration result
     */
    private boolean updateWalletRestorationResult(AbstractProcess aProcess) {
        // RESTORE_WALLET clears stored services before writing the wallet data. Offline meta info
        // updates the product. Delivery and reissue requests start new processes and return false
        // without the state-0 step. Any other code writes the wallet data. Every path that reaches
        // the end returns true.
        boolean result = false;
        if (aProcess.getCode() == ClientStatusCode.RESTORE_WALLET) {
            mContentInterface.cleanServices();
            updateWalletData(aProcess);
        } else if (aProcess.getCode() == ApplicationInfoContentResponseCode.OFFLINE_META_INFO) {
            result = handleOfflineMetaInfo(aProcess);
        } else if (aProcess.getCode() == ApplicationInfoContentResponseCode.DELIVERY_REQUEST_INFO) {
            handleDeliveryRequestInfo(aProcess);
            return result;
        } else if (aProcess.getCode() == ApplicationInfoContentResponseCode.REISSUE_REQUEST_INFO) {
            handleReissueRequestInfo(aProcess);
            return result;
        } else {
            result = updateWalletData(aProcess);
        }

        // In state 0 the wallet data is written again and stored services are cleared after it,
        // whatever the code was.
        if (aProcess.getState() == 0) {
            result = updateWalletData(aProcess);
            mContentInterface.cleanServices();
        }

        return true;
    }

    private void handleUpdates(AbstractProcess aProcess) {
        // The updates list is removed from the params, not just read, so a second pass over the
        // same process does not apply it again. The value is a JSON array of string maps. Each
        // map's entries are merged into the process params only while that product is updated,
        // then keys the process already had get their own values back and the others are removed
        // together with "product_id", so one entry's values never reach the next entry or the
        // final broadcast.
        String showcaseOfferDescriptors = (String) aProcess.getParams().remove(KEY_SERVICE_UPDATES);
        if (showcaseOfferDescriptors != null) {
            Map<String, String>[] showcaseOfferDescriptorsList = GsonInstance.getGson()
                    .fromJson(showcaseOfferDescriptors, new TypeToken<HashMap<String, String>[]>() {
                    }.getType());
            // Example: the process has {a:1} and an entry has {a:2,b:3}. The product is updated
            // with {a:2,b:3}, and afterwards a is back to 1 and b is removed.
            for (Map<String, String> params : showcaseOfferDescriptorsList) {
                ShowcaseOfferId showcase = parseShowCaseDescriptior(params
                        .get("showcaseOfferDescriptor"));
                String updateId = showcase.getUpdateId();
                Map<String, String> original = new HashMap<String, String>(aProcess.getParams());
                aProcess.getParams().putAll(params);
                // The entry's own "serviceReference", when it has one, picks the product;
                // otherwise the process's own reference is used.
                ProductInfoType product = mContentInterface
                        .getProductByServiceReference((String) aProcess.getParams().get(
                                "serviceReference"));
                if (product != null) {
                    // Without an update id in the descriptor, the entry's "updateId" is used for
                    // the identification step.
                    if (updateId == null) {
                        updateId = params.get("updateId");
                        addSpIdentification(aProcess, updateId, product);
                    }
                    // Each updated product is marked as refilled before the process's wrapper is
                    // applied to it with the merged params.
                    product.setRefill(true);
                    updateProduct(aProcess, product);
                }
                for (String key : params.keySet()) {
                    if (original.containsKey(key)) {
                        aProcess.getParams().put(key, original.get(key));
                    } else {
                        aProcess.getParams().remove(key);
                    }
                }
                aProcess.getParams().remove("product_id");
            }
        }
    }

    /**
     * Acts only for one specific update id. It is compared with equals, so the id must not be
     * null. The client state makes identification unavailable but ready for the product's service,
     * and the product gets the "extendedIdentification" flag.
     */
    private void addSpIdentification(AbstractProcess aProcess, String updateId,
            ProductInfoType product) {
        if (updateId.equals("tcsExtendedIdentification")) {
            ClientStateType clientState = mContentInterface.getClientState(aProcess
                    .getWalletEntityId());
            clientState.changeIdentificationAvailabilityForSp(product.getServiceId(), false);
            clientState.changeIdentificationReadyStateForSp(product.getServiceId(), true);
            mContentInterface.updateData(clientState);
            product.addParam("extendedIdentification", true);
            mContentInterface.updateData(product);
        }
    }

    /**
     * process slot info result
     */
    private boolean updateServiceInfo(AbstractProcess aProcess) {
        // Finds the product in this order: the id in "product_id"; a new product made from the
        // descriptor; the product with the params' service reference; the product of the
        // operation's entity. Since a descriptor always creates a product, a reference is
        // consulted only without one. A non-numeric "product_id" throws NumberFormatException. If
        // nothing is found, the error is reported and true is still returned.
        String prId = (String) aProcess.getParams().get(
                "product_id");

        int productId = -1;
        if (prId != null) {
            productId = Integer.valueOf(prId);
        }
        ProductInfoType product = null;
        if (productId != -1) {
            product = mContentInterface.getProductInfo(productId);
        }
        if (product == null) {
            product = createProductByShowcaseOfferDescriptor(aProcess);
            if (product == null) {
               product = createProductByServiceReference(aProcess);
            }
            if (product == null) {
                ClientEntityDataType entity = mContentInterface.getEntityByOperationId(aProcess
                        .getOperationId());
                product = mContentInterface.getProductByEntityId(entity.getId());
            }
        }
        if (product == null) {
            mAnalytics.sendError(new IllegalStateException(
                    "fail get slot info by productId. sessionId: " + aProcess.getSessionId()));
            return true;
        } else {
            return updateProduct(aProcess, product);
        }

    }

    /**
     * Only looks up; returns null when the params have no reference or no product matches it.
     */
    private ProductInfoType createProductByServiceReference(AbstractProcess aProcess) {
        ProductInfoType product = null;
        String serviceReference = (String) aProcess.getParams().get(
                "serviceReference");
        if (serviceReference != null) {
            product = mContentInterface.getProductByServiceReference(serviceReference);
        }
        return product;
    }

    /**
     * Always adds a new product when the params hold a descriptor, under the client entity found
     * from the descriptor's id and the wallet. It fills in the complex id, service id and offer
     * id. The new id is written into "product_id" so that callers such as handleOfflineMetaInfo
     * can read it back.
     */
    private ProductInfoType createProductByShowcaseOfferDescriptor(AbstractProcess aProcess) {
        ProductInfoType product = null;
        String showcaseOfferDescriptor = (String) aProcess.getParams().get(
                "showcaseOfferDescriptor");
        if (showcaseOfferDescriptor != null) {
            ShowcaseOfferId showcaseOffer = parseShowCaseDescriptior(showcaseOfferDescriptor);
            String entityId = showcaseOffer.getDescriptor();
            ClientEntityDataType entity = mContentInterface.getClientEntity(entityId,
                    aProcess.getWalletEntityId());
            int productId = mContentInterface.addProduct(entity.getId());
            product = mContentInterface.getProductInfo(productId);
            product.setComplexId(entityId);
            product.setServiceId(showcaseOffer.getServiceId());
            product.setServiceSpecifiedId(showcaseOffer.getOfferId());
            mContentInterface.updateData(product);
            aProcess.getParams().put("product_id",
                    String.valueOf(productId));
        }
        return product;
    }

    /**
     * process feedaback result
     */
    private boolean updateDefaultSyncResult(AbstractProcess aProcess) {
        // No data change; true asks for the broadcast.
        return true;
    }

    /**
     * process perso data result
     */
    private boolean updatePersoData(AbstractProcess aProcess) {
        // The wrapper is applied to the stored user data of the operation's entity. True is
        // returned even without a wrapper.
        ResultWrapper result = mResultGenerator.createResultWrapper(aProcess);
        if (result != null) {
            int entityId = mContentInterface.getEntityByOperationId(aProcess.getOperationId())
                    .getId();
            UserDataType userData = mContentInterface.getUserData(entityId);
            userData = (UserDataType) result.updateData(userData);
            mContentInterface.updateData(userData);
            Logger.d(CLASS_TAG, "user data: " + userData.toString());
        } else {
            Logger.e(CLASS_TAG, "result wrapper not found");
        }
        return true;
    }

    /**
     * The wrapper is applied to the operation entity's user data, with no check for a missing
     * wrapper.
     */
    private boolean updateSimInfo(AbstractProcess aProcess) {

        int entityId = mContentInterface.getEntityByOperationId(aProcess.getOperationId()).getId();
        UserDataType userData = mContentInterface.getUserData(entityId);
        ResultWrapper result = mResultGenerator.createResultWrapper(aProcess);
        userData = (UserDataType) result.updateData(userData);
        mContentInterface.updateData(userData);
        return true;
    }

    /**
     * process wallet creation result
     */
    private boolean updateWalletData(AbstractProcess aProcess) {
        // OFFLINE_META_INFO only updates the product and returns false. State 1 changes just the
        // client state. State 2 updates the client state, then the wallet state, then restores the
        // secure element state. State 0 tells the service to change state to false. Every state
        // except 1 then writes the wallet data, and all these paths return true.
        boolean result = false;
        if (aProcess.getCode() == ApplicationInfoContentResponseCode.OFFLINE_META_INFO) {
            handleOfflineMetaInfo(aProcess);
        } else {
            ResultWrapper resultWrapper = mResultGenerator.createResultWrapper(aProcess);
            int entityId = mContentInterface.getEntityByOperationId(aProcess.getOperationId())
                    .getId();

            ClientStateType clientState = mContentInterface.getClientState(entityId);
            // The wallet data is read before the client state changes, so its update below starts
            // from the stored values.
            WalletDataType walletData = mContentInterface.getWalletData(entityId);
            if (aProcess.getState() == 1) {
                clientState = (ClientStateType) resultWrapper.updateData(clientState);
                mContentInterface.updateData(clientState);
                result = true;
            } else {
                if (aProcess.getState() == 2) {

                    ClientStateType updatedClientState = (ClientStateType) resultWrapper
                            .updateData(clientState);
                    mContentInterface.updateData(updatedClientState);

                    WalletStateType walletState = mContentInterface.getWalletState();
                    WalletStateType updatedWalletState = (WalletStateType) resultWrapper.updateData(walletState);
                    mContentInterface.updateData(updatedWalletState);

                    mService.restoreSeState();

                } else if (aProcess.getState() == 0) {
                    mService.changeState(false);
                }

                walletData = (WalletDataType) resultWrapper.updateData(walletData);
                mContentInterface.updateData(walletData);

                result = true;
            }
        }

        return result;
    }

    private boolean updateProduct(AbstractProcess aProcess, ProductInfoType product) {
        // Applies the process's wrapper to the product and saves it. A product whose remote meta
        // version is higher, for example local 3 and remote 5, triggers a recovery of the
        // operation's entity. Any IllegalArgumentException is logged and swallowed, and true is
        // always returned.
        ResultWrapper resultWrapper = mResultGenerator.createResultWrapper(aProcess);
        try {
            if (resultWrapper != null) {
                ProductState previousState = product.getState();
                ProductInfoType result = (ProductInfoType) resultWrapper.updateData(product);
                long localVersion = result.getLocalMetaVersion();
                long remoteVersion = result.getRemoteMetaVersion();
                Logger.d(CLASS_TAG, "updateProduct: product info: " + result);
                Logger.d(CLASS_TAG, "updateProduct: localVersion=%d, remoteVersion=%d",
                        localVersion, remoteVersion);
                boolean isMetaOutdated = localVersion < remoteVersion;

                boolean stateChanged = !result.getState().equals(previousState);
                // The flag becomes true once and then stays true across calls on the same process.
                // Example: handleUpdates updates three products, first unchanged, then changed,
                // then unchanged, and the flag reads "false", then "true", then "true".
                if (!Boolean.parseBoolean((String) aProcess.getParams().get(
                        "extra_state_changed"))) {
                    aProcess.addData("extra_state_changed",
                            Boolean.toString(stateChanged));
                }

                mContentInterface.updateData(result);
                if (isMetaOutdated) {
                    ClientEntityDataType entity = mContentInterface.getEntityByOperationId(aProcess
                            .getOperationId());
                    if(entity != null){
                        mService.startInternalOperation(
                                "com.evritro.mobilewallet.ACTION_COMMAND_RECOVER_SERVICE_INSTANCE", entity, false);
                    }
                }

                // Default-payment handling runs after the save, on the updated product.
                handleDefaultPaymentProduct(result);

                // A product that just turned ACTIVE and asks for a card profile starts a mobile
                // check for the process's wallet entity.
                if (result.getState() == ProductState.ACTIVE && stateChanged
                        && result.askForCardProfile()) {
                    mService.startInternalOperation("com.ixnebex.mobilewallet.cbp.ACTION_MOBILE_CHECK",
                            mContentInterface.getClientEntityById(aProcess.getWalletEntityId()));
                }
            } else {
                Logger.e(CLASS_TAG, "result wrapper not found");
                mAnalytics.sendError(new IllegalStateException(
                        "can't create bank card result wrapper to process: " + aProcess));
            }
        } catch (IllegalArgumentException e) {
            Logger.e(CLASS_TAG, "create product failed: " + e.toString());
        }
        return true;
    }

    /**
     * Only the wallet's default service is affected, and only when it is not ACTIVE. The service
     * is asked to disable the default slot, and if that does not succeed the default service state
     * is set to 3 and the wallet state is saved.
     */
    private void handleDefaultPaymentProduct(ProductInfoType product) {
        WalletStateType walletState = mContentInterface.getWalletState();
        String defaultService = walletState.getDefaultService(product);
        if (!TextUtils.isEmpty(defaultService) && defaultService.equals(product.getServiceReference())) {
            if (product.getState() != ProductState.ACTIVE) {
                EnableEmulationResult result = mService.scriptLooperAction(ClientStatusCode.DISABLE_DEFAULT_SLOT, product);
                if(!EnableEmulationResult.isSuccess(result)){
                    walletState.setDefaultServiceState(product, 3);
                    mContentInterface.updateData(walletState);
                }
            }
        }
    }
}
