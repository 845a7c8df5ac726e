/*
 * Turns command intents from client apps into calls on the wallet service interface, and records
 * operation state through the content interface along the way. handleIntent queues each intent
 * that has an action onto a private HandlerThread, so handleMessage and every handler below run
 * one at a time, in arrival order. Dispatch tries three tiers in turn: actions answered without an
 * operation record, background actions that only set the current operation id and client package,
 * and stored operations that initOperation must first bind to a process uid. Refusals and caught
 * exceptions reach the client through sendOperationStateChangeBroadcast, which stores the process
 * state before it broadcasts to the owning client's package.
 */
package com.ixnebex.mobilewallet.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.ixnebex.config.MWConfig;
import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.content.ContentCache;
import com.ixnebex.mobilewallet.content.ServiceContentInterface;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.data.ClientDataType;
import com.ixnebex.mobilewallet.types.data.ClientEntityDataType;
import com.ixnebex.mobilewallet.types.data.ClientEntityOperationDataType;
import com.ixnebex.mobilewallet.types.data.ClientStateType;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;
import com.ixnebex.mobilewallet.types.data.ServiceStateType;
import com.ixnebex.mobilewallet.types.data.WalletDataType;
import com.ixnebex.mobilewallet.types.data.WalletStateType;
import com.ixnebex.mobilewallet.types.data.products.ProductState;
import com.ixnebex.mobilewallet.types.data.servicerequests.ServiceRequestDataType;
import com.ixnebex.mobilewallet.utils.GsonInstance;
import com.ixnebex.mobilewallet.utils.Utils;
import com.evritro.wallet.sdk.SdkVersion;

import java.util.HashMap;
import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ServiceResponseCode;

/**
 * Serves as the Handler.Callback for its own handler. The same instance posts messages in
 * handleIntent and consumes them in handleMessage.
 */
public class IntentCommandsHandler implements Handler.Callback {
    private static final String CLASS_TAG = "WalSer";

    /**
     * Used as an incoming command that is answered without any operation record, and also as the
     * action of the reply broadcast that onPing sends.
     */
    public static final String ACTION_COMMAND_PING = "com.ixnebex.mobilewallet.ACTION_COMMAND_PING";
    /**
     * Every check of this extra defaults to true, so a recover command that lacks it takes the
     * foreground path.
     */
    public static final String EXTRA_FOREGROUND = "extra_foreground";

    /**
     * Maps Message.what codes to handler branches. NEW_ACTION is the only value, and its messages
     * carry an Intent in Message.obj.
     */
    private enum MessageId {
        NEW_ACTION(1);

        private int mId;

        MessageId(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }

        /**
         * Linear search over values(). An id with no matching constant throws
         * IllegalArgumentException instead of returning null, so callers never receive null.
         */
        public static MessageId find(int id) {
            for (MessageId messageId : values()) {
                if (messageId.getId() == id) {
                    return messageId;
                }
            }

            throw new IllegalArgumentException("invalid id: " + id);
        }
    }

    private WalletServiceInterface mWalletServiceInterface;
    private Context mContext;
    /**
     * Bound to the looper of the thread started in the constructor, so every message posted
     * through it is handled by handleMessage on that one thread.
     */
    private Handler mActionsHandler;
    private ServiceContentInterface mContentInterface;

    public IntentCommandsHandler(WalletServiceInterface walletServiceInterface,
                                 Context context,
                                 ServiceContentInterface contentInterface) {
        mWalletServiceInterface = walletServiceInterface;
        mContext = context;
        mContentInterface = contentInterface;

        // One looper drains the queue, so two intents are never handled at the same time. An
        // operation's checks and updates in initOperation and isUpdateInProgress therefore cannot
        // interleave with another intent's handling.
        HandlerThread handlerThread = new HandlerThread("WalSer handler thread");
        handlerThread.start();
        mActionsHandler = new Handler(handlerThread.getLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // find throws IllegalArgumentException for any what other than NEW_ACTION's id, and that
        // exception is not caught in this method.
        MessageId id = MessageId.find(msg.what);
        switch (id) {
            case NEW_ACTION:
                if (msg.obj instanceof Intent) {
                    Intent intent = (Intent) msg.obj;
                    // Exceptions from dispatch are caught so the looper thread keeps running. The
                    // client then gets a broadcast with state 0 and an unknown-error
                    // response_error, built from the extras of this same intent. By then those
                    // extras may already carry the operation id that was written back after
                    // initOperation.
                    try {
                        separateThreadIntentHandling(intent);
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                        sendOperationStateChangeBroadcast(intent.getExtras(), 0, createUnknownErrorParams());
                    }
                } else {
                    Logger.e(CLASS_TAG, "invalid new action message object: " + msg.obj);
                }
                break;
            default:
                Logger.e(CLASS_TAG, "unknown message: " + msg);
                break;
        }

        // Returning true tells Handler that the message was consumed, so Handler's own
        // handleMessage is not called.
        return true;
    }

    private void sendMessage(MessageId what, Object args) {
        // obtainMessage takes a pooled Message. sendToTarget enqueues it on the handler thread and
        // returns at once, so the caller of handleIntent never waits for the command to run.
        mActionsHandler.obtainMessage(what.getId(), args).sendToTarget();
    }

    public void handleIntent(Intent intent) {
        Logger.d(CLASS_TAG, "handleIntent: intent=%s", intent);

        // An intent without an action gets only the debug log line above; it is not queued and no
        // broadcast is sent.
        String action = intent.getAction();
        if (action != null) {
            sendMessage(MessageId.NEW_ACTION, intent);
        }
    }

    private void separateThreadIntentHandling(Intent intent) {
        String action = intent.getAction();

        // The order of these checks matters. A not-storable action is handled and stops here. A
        // background action is tried next. An operation is initialised only when both return
        // false. For example, a ping never reaches initOperation, while an issue-service command
        // does.
        if (!handleNotStorableIntent(intent) && !handleBackgroundProcess(intent)) {
            int operationId = initOperation(intent.getExtras());
            // initOperation returns -1 when the operation is bound already with a non-zero process
            // state, or when it has no entity. In both cases nothing is dispatched and no
            // broadcast is sent.
            if (operationId != -1) {
                // add operation_id into intent extras
                intent.putExtra("extra_operation_id", operationId);
                // When the config marks operations unavailable, every stored command, known or
                // not, gets the unsupported-operation answer. Its operation has already been bound
                // to the process uid by this point.
                if (MWConfig.getInstance().isOperationsUnavailable()) {
                    handleUnknownAction(intent);
                } else if (action.startsWith("com.evritro.mobilewallet.ACTION_SERVICE_INFO_OPERATION")) {
                    onServiceOperation(intent);
                } else if (action.startsWith("com.ixnebex.mobilewallet.ACTION_CHANGE_STATE")) {
                    onChangeProductState(intent);
                } else if (action.startsWith("com.evritro.mobilewallet.ACTION_OFFER_OPERATION")) {
                    onOfferOperation(intent);
                } else if (action.startsWith("com.evritro.mobilewallet.SE_SERVICE_OPERATION")) {
                    executeSeServiceOperation(intent);
                } else {
                    // Actions that reach this switch matched none of the four prefix families
                    // above, so they must equal a case string exactly.
                    switch (action) {
                        case "com.evritro.mobilewallet.ACTION_AUTHENTICATION_DATA":
                            handleAuthenticationInfo(intent);
                            break;
                        case "com.ixnebex.mobilewallet.ACTION_COMMAND_ISSUE_SERVICE":
                            issueService(intent.getExtras());
                            break;
                        case "com.evritro.mobilewallet.ACTION_ISSUE_PRODUCT_UPDATE":
                            issueServiceUpdate(intent.getExtras());
                            break;
                        case "com.evritro.mobilewallet.ACTION_CHECK_PAYMENT_AVAILABILITY":
                            onCheckPaymentAvailability(intent);
                            break;
                        case "com.evritro.mobilewallet.ACTION_PAY_ENABLE":
                            onPayEnable(intent);
                            break;
                        case "com.evritro.mobilewallet.ACTION_PAY_DISABLE":
                            onPayDisable(intent);
                            break;
                        case "com.evritro.mobilewallet.ACTION_ENABLE_DEFAULT":
                            onEnableDefaultPayment(intent);
                            break;
                        case "com.evritro.mobilewallet.ACTION_DISABLE_DEFAULT":
                            onDisableDefaultPayment(intent);
                            break;
                        case "com.evritro.mobilewallet.ACTION_FORCE_PAY_DISABLE":
                            onForcePayDisable(intent);
                            break;
                        case "com.evritro.mobilewallet.ACTION_COMMAND_REQUEST_P2P_COMMISION":
                            onRequestP2PComission(intent);
                            break;
                        case "com.evritro.mobilewallet.ACTION_COMMAND_REQUEST_P2P_COMISSION_BY_UID":
                            onRequestP2PByUIDComission(intent);
                            break;
                        case "com.evritro.mobilewallet.ACTION_COMMAND_REQUEST_P2P_LIMITS":
                            onRequestP2PLimits(intent);
                            break;
                        case "com.evritro.mobilewallet.ACTION_COMMAND_REQUEST_P2P_TRANSFER":
                            onRequestP2PTransfer(intent);
                            break;
                        case "com.evritro.mobilewallet.ACTION_COMMAND_REQUEST_P2P_TRANSFER_BY_UID":
                            onRequestP2PTransferByUID(intent);
                            break;
                        case "com.evritro.mobilewallet.ACTION_COMMAND_P2P_SAVE_DETAILS":
                            onSaveP2PDetails(intent);
                            break;
                        case "com.evritro.mobilewallet.ACTION_COMMAND_REQUEST_P2P_TRANSFER_BY_PHONE":
                            onP2PTransferByPhone(intent);
                            break;
                        case "com.evritro.mobilewallet.ACTION_COMMAND_REQUEST_P2P_COMMISION_BY_PHONE":
                            onP2PComissionByPhone(intent);
                            break;
                        case "com.evritro.mobilewallet.ACTION_COMMAND_REQUEST_P2P_LIMITS_BY_PHONE":
                            onP2PLimitsByPhone(intent);
                            break;
                        case "com.ixnebex.mobilewallet.ACTION_CHECK_STATE":
                            onCheckState(intent);
                            break;
                        case "com.evritro.mobilewallet.ACTION_REQUEST_PROFILE":
                            requestProfile(intent);
                            break;
                        case "com.evritro.mobilewallet.ACTION_REQUEST_TOKENS":
                            requestTokens(intent);
                            break;
                        case "com.evritro.mobilewallet.ACTION_CHANGE_MOBILE_PIN":
                            onChangeMobilePin(intent);
                            break;
                        case "com.evritro.mobilewallet.ACTION_RESET_MOBILE_PIN":
                            onResetMobilePin(intent);
                            break;
                        case "com.evritro.mobilewallet.ACTION_OFFER_OPERATIONREQUEST_BANK_ISSUE_URL":
                            onOfferOperation(intent);
                            break;
                        case "com.ixnebex.mobilewallet.ACTION_REMOVE_PRODUCT":
                            onRemoveProduct(intent);
                            break;
                        case "com.evritro.mobilewallet.ACTION_REQUEST_AVAILABLE_UPDATES":
                            onRequestAvailableUpdatesList(intent);
                            break;
                        case "com.evritro.mobilewallet.ACTION_COMMAND_REQUEST_PRODUCT_RECOVERY_LIST":
                            onRequestRecoveryList(intent);
                            break;
                        case "com.evritro.mobilewallet.ACTION_COMMAND_RECOVER_SERVICE_INSTANCE":
                            onRecoverProduct(intent);
                            break;
                        case "com.evritro.mobilewallet.ACTION_COMMAND_REISSUE_SERVICE_INSTANCE":
                            reissueServiceInstance(intent);
                            break;
                        case "com.ixnebex.mobilewallet.ACTION_TRANSPORT_TICKETS_SECTOR_KEY":
                            onRequestTransportTicketsSectorKey(intent);
                            break;
                        case "com.ixnebex.mobilewallet.ACTION_TRANSPORT_TICKETS_UPDATES":
                            onRequestTransportTicketsUpdates(intent);
                            break;
                        case "com.ixnebex.mobilewallet.ACTION_UPDATE_TRANSPORT_TICKET":
                            onUpdateTransportTicket(intent);
                            break;
                        case "com.ixnebex.mobilewallet.ACTION_REQUEST_COMMISSION":
                            onRequestCommission(intent);
                            break;
                        default:
                            // Any unmatched action is answered by handleUnknownAction with an
                            // unsupported-operation error and an SDK version.
                            Logger.e(action, "invalid action: " + action);
                            handleUnknownAction(intent);
                            break;
                    }
                }
            }
        }
    }

    /**
     * The service reference is resolved from the operation id that was written into the extras
     * after initOperation. Phone number, amount and currency are passed on as raw strings, and
     * each is null when its extra is absent.
     */
    private void onP2PTransferByPhone(Intent intent) {
        Logger.d(CLASS_TAG, "P2P: onP2PTransferByPhone");
        int operationId = intent.getExtras().getInt("extra_operation_id");
        String serviceReference = getServiceReferenceByOperationId(operationId);

        String amount = intent.getStringExtra("amount");
        String currency = intent.getStringExtra("currency");
        String msisdn = intent.getStringExtra("msisdn");
        Logger.d(CLASS_TAG, "P2P: serviceReference: " + serviceReference);

        mWalletServiceInterface.requestP2PTransferByPhone(serviceReference, msisdn, amount, currency);
    }

    /**
     * Same lookups and extras as onP2PTransferByPhone, forwarded to requestP2PComissionByPhone
     * instead.
     */
    private void onP2PComissionByPhone(Intent intent) {
        Logger.d(CLASS_TAG, "P2P: onP2PComissionByPhone");
        int operationId = intent.getExtras().getInt("extra_operation_id");
        String serviceReference = getServiceReferenceByOperationId(operationId);

        String amount = intent.getStringExtra("amount");
        String currency = intent.getStringExtra("currency");
        String msisdn = intent.getStringExtra("msisdn");
        Logger.d(CLASS_TAG, "P2P: serviceReference: " + serviceReference);

        mWalletServiceInterface.requestP2PComissionByPhone(serviceReference, msisdn, amount, currency);
    }

    /**
     * Needs only the service reference; no amount, currency or phone extras are read.
     */
    private void onP2PLimitsByPhone(Intent intent) {
        Logger.d(CLASS_TAG, "P2P: onP2PLimitsByPhone");
        int operationId = intent.getExtras().getInt("extra_operation_id");
        String serviceReference = getServiceReferenceByOperationId(operationId);
        Logger.d(CLASS_TAG, "P2P: serviceReference: " + serviceReference);

        mWalletServiceInterface.requestP2PLimitsByPhone(serviceReference);
    }

    /**
     * The operation id defaults to -1 here, and the product is built from the operation's entity.
     * If an update operation for the product's entity is in process state 1, the command is
     * refused with an unknown-error broadcast and the service is not called.
     */
    private void onForcePayDisable(Intent intent) {
        int operationId = intent.getIntExtra("extra_operation_id", -1);
        ProductInfoType productInfoData = getProductByOperationId(operationId);
        if (isUpdateInProgress(productInfoData.getEntityId())) {
            sendOperationStateChangeBroadcast(intent.getExtras(), 0, createUnknownErrorParams());
        } else {
            mWalletServiceInterface.forcePayDisable(productInfoData);
        }
    }

    /**
     * Same update-in-progress guard as onForcePayDisable, then removeDefaultProduct.
     */
    private void onDisableDefaultPayment(Intent intent) {
        int operationId = intent.getIntExtra("extra_operation_id", -1);
        ProductInfoType productInfoData = getProductByOperationId(operationId);
        if (isUpdateInProgress(productInfoData.getEntityId())) {
            sendOperationStateChangeBroadcast(intent.getExtras(), 0, createUnknownErrorParams());
        } else {
            mWalletServiceInterface.removeDefaultProduct(productInfoData);
        }
    }

    /**
     * Same update-in-progress guard as onForcePayDisable, then setDefaultProduct.
     */
    private void onEnableDefaultPayment(Intent intent) {
        int operationId = intent.getIntExtra("extra_operation_id", -1);
        ProductInfoType productInfoData = getProductByOperationId(operationId);
        if (isUpdateInProgress(productInfoData.getEntityId())) {
            sendOperationStateChangeBroadcast(intent.getExtras(), 0, createUnknownErrorParams());
        } else {
            mWalletServiceInterface.setDefaultProduct(productInfoData);
        }
    }

    private void handleAuthenticationInfo(Intent intent) {
        Bundle extras = intent.getExtras();
        String walletId = extras.getString("wallet_id");
        String walletPassword = extras.getString("wallet_password");

        // wallet_id and wallet_password must both be non-empty. Otherwise only an unknown-error
        // broadcast with state 0 is sent, and nothing is stored.
        if (!TextUtils.isEmpty(walletPassword) && !TextUtils.isEmpty(walletId)) {
            int operationId = extras.getInt("extra_operation_id");
            ClientEntityDataType entity = mContentInterface.getEntityByOperationId(operationId);

            // Writes happen in this order: wallet record (id, password, wallet state 2), then
            // client registration state ACTIVE, then the service state. All of them complete
            // before checkExistingWallet and the broadcast.
            WalletDataType walletData = mContentInterface.getWalletData(entity.getId());
            walletData.setWalletId(walletId);
            walletData.setWalletPasswd(walletPassword);
            walletData.setWalletState(2);

            mContentInterface.updateData(walletData);

            ClientStateType clientState = mContentInterface.getClientState(entity.getId());
            clientState.setRegistrationState(ClientStateType.RegistrationState.ACTIVE);

            mContentInterface.updateData(clientState);

            // The service state comes from a static BaseWalletService call that takes no entity
            // argument. Token and alias get fixed placeholder strings, the state is marked active,
            // and the GCM update state is set to 0.
            ServiceStateType serviceState = BaseWalletService.getServiceState();
            serviceState.setWalletToken("invalidToken");
            serviceState.setWalletsAlias("invalidAlias");
            serviceState.setActive(true);
            serviceState.setGcmUpdateState(0);
            BaseWalletService.updateServiceState(serviceState);

            mContentInterface.checkExistingWallet(entity);

            // The broadcast goes out before agent registration. The client hears of success even
            // when registerAgent is skipped because HCE is unavailable or no GCM token is stored.
            sendOperationStateChangeBroadcast(extras, 2, new HashMap<String, String>());
            if (BaseWalletService.isHceAvailable() && !TextUtils.isEmpty(serviceState.getGcmToken())) {
                mWalletServiceInterface.registerAgent(entity.getId());
            }
        } else {
            sendOperationStateChangeBroadcast(extras, 0, createUnknownErrorParams());
        }
    }


    /**
     * Reads the service name and save flag like onServiceOperation does, but no keyword or request
     * params. It is refused with an unknown-error broadcast while a product update for this entity
     * instance is in progress.
     */
    private void executeSeServiceOperation(Intent intent) {
        Bundle extras = intent.getExtras();
        String operationKey = extras.getString("extra_service_name");
        // Bundle.getBoolean returns false when the key is absent, so the product is not saved
        // unless the client asks for it.
        boolean isNeedSave = extras.getBoolean("extra_need_update_product");
        int operationId = extras.getInt("extra_operation_id");

        final ClientEntityDataType entityData = mContentInterface.getEntityByOperationId(operationId);
        if (isUpdateInProgress(entityData.getId())) {
            sendOperationStateChangeBroadcast(intent.getExtras(), 0, createUnknownErrorParams());
        } else {
            ProductInfoType product = mContentInterface.getProductByEntityId(entityData.getId());
            mWalletServiceInterface.internalServiceInfo(product, operationKey, isNeedSave);
        }
    }

    /**
     * Looks up the product-update operation recorded for the entity. A null or empty operation uid
     * gives false without reading any process state. Example: with a uid set, process state 1
     * gives true, and any other state such as 0 or 2 gives false.
     */
    private boolean isUpdateInProgress(int entityId) {
        ClientEntityOperationDataType updateOperation = mContentInterface.getOperation("com.evritro.mobilewallet.ACTION_ISSUE_PRODUCT_UPDATE", entityId);
        if (!TextUtils.isEmpty(updateOperation.getOperationUid())) {
            int state = mContentInterface.getProcessState(updateOperation.getId());
            if (state == 1) {
                Logger.e(CLASS_TAG, "update for entityId: " + entityId + " in progress uid = " + updateOperation.getOperationUid());
                return true;
            }
        }

        return false;
    }

    /**
     * Background actions skip initOperation. initBackgroundOperation only sets the service's
     * operation id and client package, so no process uid or callback lists are stored for them.
     * Returning true stops separateThreadIntentHandling from routing the intent any further.
     */
    private boolean handleBackgroundProcess(Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "com.ixnebex.mobilewallet.ACTION_TRANSPORT_TICKET_STORED": {
                initBackgroundOperation(intent.getExtras());
                onTransportTicketStored(intent);
            }
            break;
            case "com.evritro.mobilewallet.ACTION_COMMAND_P2P_DROP_DETAILS": {
                initBackgroundOperation(intent.getExtras());
                onDropP2PDetails(intent);
            }
            break;
            case "com.ixnebex.mobilewallet.cbp.ACTION_MOBILE_CHECK": {
                initBackgroundOperation(intent.getExtras());
                onMobileCheck(intent);
            }
            break;
            case "com.evritro.mobilewallet.ACTION_NOTIFY_TRANSACTION": {
                initBackgroundOperation(intent.getExtras());
                onTransactionNotification(intent);
            }
            break;
            case "com.evritro.mobilewallet.ACTION_COMMAND_RECOVER_SERVICE_INSTANCE": {
                // Example: a recover command with no extra_foreground, or with true, returns false
                // here and continues as a stored operation through initOperation and the main
                // switch. With false it is handled here in the background, and onRecoverProduct
                // passes false on to the service.
                boolean foreground = intent.getBooleanExtra(EXTRA_FOREGROUND, true);
                if (foreground) {
                    return false;
                }

                initBackgroundOperation(intent.getExtras());
                onRecoverProduct(intent);
            }
            break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Asks the service for a mobile check only when the wallet record of the operation's entity
     * does not have its mobile-check flag set. Otherwise the command does nothing and sends no
     * broadcast.
     */
    private void onMobileCheck(Intent intent) {
        int operationId = intent.getIntExtra("extra_operation_id", -1);
        int entityId = mContentInterface.getEntityIdByOperationId(operationId);

        WalletDataType walletData = mContentInterface.getWalletData(entityId);
        if (!walletData.isMobileCheck()) {
            mWalletServiceInterface.mobileCheck();
        }
    }

    private void onTransactionNotification(Intent intent) {
        Logger.d(CLASS_TAG, "onTransactionNotification");

        // A missing extra_service_id is passed on as -1, and a missing offer id as null.
        long serviceId = intent.getLongExtra("extra_service_id", -1L);
        String offerId = intent.getStringExtra("extra_offer_id");

        mWalletServiceInterface.sendTransactionNotification(serviceId, offerId);
    }

    /**
     * Sets the service's current operation id and the package of the client that owns the
     * operation. Unlike initOperation, it reads no process state, does no reset and writes nothing
     * to content.
     */
    private int initBackgroundOperation(Bundle extras) {
        // only the keys are logged, values may hold card data and passwords
        Logger.d(CLASS_TAG, "initOperation: extras=%s", extras.keySet());

        // Bundle.getInt returns 0 when extra_operation_id is missing, so a background command
        // without it runs under operation id 0.
        int operationId = extras.getInt("extra_operation_id");

        mWalletServiceInterface.setOperationId(operationId);
        String packageName = mContentInterface.getPackageByClientId(mContentInterface.getClientIdByOperationId(operationId));
        mWalletServiceInterface.setPackageName(packageName);

        return operationId;
    }

    /**
     * These actions are handled without binding an operation to a process uid, although several
     * still set the service's operation id themselves. Every other action returns false, so
     * dispatch continues to the next tier.
     */
    private boolean handleNotStorableIntent(Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case ACTION_COMMAND_PING:
                onPing(intent);
                break;
            case "com.ixnebex.mobilewallet.ACTION_OPERATION_RESET":
                onOperationReset(intent);
                break;
            case "com.ixnebex.mobilewallet.ACTION_OPERATION_REMOVE":
                onOperationRemove(intent);
                break;
            case "com.ixnebex.mobilewallet.ACTION_OPERATION_RESULT_PROCESSED":
                onOperationResultProcessed(intent);
                break;
            case "com.ixnebex.mobilewallet.ACTION_UPDATE_TIMEOUT_INTERVALS":
                onUpdateTimeoutIntervals(intent);
                break;
            case "com.evritro.mobilewallet.DUMP_REQUEST":
                onDumpRequest(intent);
                break;
            case "com.ixnebex.mobilewallet.cbp.ACTION_REGISTER_HCE":
                onRegisterHce(intent);
                break;
            case "com.ixnebex.mobilewallet.cbp.ACTION_REGISTER_AGENT":
                onRegisterAgent(intent);
                break;
            case "com.ixnebex.mobilewallet.cbp.ACTION_AUTHORIZE_SECURE_SESSION":
                onAuthorizeSecureSession(intent);
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Sets the service's operation id before the call, the step that initOperation performs for
     * stored commands, because this action bypasses it. A missing operation id is looked up as -1.
     */
    private void onRegisterAgent(Intent intent) {
        int operationId = intent.getIntExtra("extra_operation_id", -1);
        int entityId = mContentInterface.getEntityIdByOperationId(operationId);
        mWalletServiceInterface.setOperationId(operationId);
        mWalletServiceInterface.registerAgent(entityId);
    }

    /**
     * Same pattern as onRegisterAgent, plus the sessionId extra passed to authorizeSecureSession
     * with the resolved entity id.
     */
    private void onAuthorizeSecureSession(Intent intent) {
        int operationId = intent.getIntExtra("extra_operation_id", -1);
        String sessionId = intent.getStringExtra("sessionId");

        int entityId = mContentInterface.getEntityIdByOperationId(operationId);
        mWalletServiceInterface.setOperationId(operationId);
        mWalletServiceInterface.authorizeSecureSession(entityId, sessionId);
    }

    /**
     * Same pattern as onRegisterAgent, ending in registerHce.
     */
    private void onRegisterHce(Intent intent) {
        int operationId = intent.getIntExtra("extra_operation_id", -1);
        int entityId = mContentInterface.getEntityIdByOperationId(operationId);
        mWalletServiceInterface.setOperationId(operationId);
        mWalletServiceInterface.registerHce(entityId);
    }

    /**
     * Session, data and operation id are passed through unchanged; the id is 0 when the extra is
     * missing.
     */
    private void onDumpRequest(Intent intent) {
        String session = intent.getStringExtra("session");

        String data = intent.getStringExtra("data");

        int operationId = intent.getExtras().getInt("extra_operation_id");
        mWalletServiceInterface.dump(session, data, operationId);
    }

    /**
     * Reads the keyword from extra_keyword, unlike onRemoveProduct, which reads keyword. Passes
     * the product's service reference and product id to reissueService.
     */
    private void reissueServiceInstance(Intent intent) {
        Logger.d(CLASS_TAG, "onRecoverProduct");

        String keyWord = intent.getStringExtra("extra_keyword");
        int operationId = intent.getIntExtra("extra_operation_id", -1);

        ProductInfoType productInfoData = getProductByOperationId(operationId);

        String serviceRef = productInfoData.getServiceReference();
        mWalletServiceInterface.reissueService(serviceRef, keyWord, productInfoData.getProductId());
    }

    /**
     * The keyword comes from the keyword extra and is forwarded with the product's service
     * reference.
     */
    private void onRemoveProduct(Intent intent) {
        Logger.d(CLASS_TAG, "onRemoveProduct");

        String keyWord = intent.getStringExtra("keyword");
        int operationId = intent.getIntExtra("extra_operation_id", -1);

        ProductInfoType productInfoData = getProductByOperationId(operationId);

        String serviceRef = productInfoData.getServiceReference();
        mWalletServiceInterface.removeProduct(serviceRef, keyWord);
    }

    /**
     * createPaymentInfo returns null when extra_main_payment_info is absent. The failure broadcast
     * then carries only extra_pay_entity_id, for example "-1" when no pay entity was given, and no
     * response_error.
     */
    private void onRequestCommission(Intent intent) {
        Logger.d(CLASS_TAG, "TopUp: onRequestCommission");

        Bundle extras = intent.getExtras();
        String productEntityId = extras.getString("product_entity_id");
        PaymentInfo mainPaymentInfo = createPaymentInfo(extras, "extra_main_payment_info");

        int payProductEntityId = extras.getInt("extra_pay_entity_id", -1);

        if (mainPaymentInfo == null) {
            Logger.e(CLASS_TAG, "fail to create payment info for: " + productEntityId);
            HashMap<String, String> additionalParams = new HashMap<>();
            additionalParams.put("extra_pay_entity_id", Integer.toString(payProductEntityId));
            sendOperationStateChangeBroadcast(extras, 0, additionalParams);
        } else {
            mWalletServiceInterface.requestComission(productEntityId, mainPaymentInfo, payProductEntityId);
        }
    }

    /**
     * Returns the service reference of the product chosen as the pay source only when an entity id
     * was supplied and that product is active. Example: -1 gives null with no lookup. An inactive
     * product also gives null, which makes callers fall back to the card fields in the extras.
     */
    private String getPayProductReference(Bundle extras, int payProductEntityId) {
        if (payProductEntityId == -1) {
            return null;
        }
        ProductInfoType payProduct = mContentInterface.getProductByEntityId(payProductEntityId);
        return payProduct.isActive() ? payProduct.getServiceReference() : null;
    }

    /**
     * Finds the update-ticket operation recorded for the same entity as the stored-ticket
     * operation, then reports the result under that operation's session id. With no such
     * operation, or an empty session id, nothing is sent.
     */
    private void onTransportTicketStored(Intent intent) {
        Logger.d(CLASS_TAG, "TopUp: onTransportTicketStored");

        int operationId = intent.getIntExtra("extra_operation_id", -1);
        ClientEntityOperationDataType operation = mContentInterface.getOperation(operationId);
        int entityId = operation.getEntityId();

        ClientEntityOperationDataType updateTicketOperation =
                mContentInterface.getOperation("com.ixnebex.mobilewallet.ACTION_UPDATE_TRANSPORT_TICKET", entityId);

        if (updateTicketOperation != null) {
            int sessionOperationId = updateTicketOperation.getId();
            String sessionId = mContentInterface.getSessionId(sessionOperationId);

            if (!TextUtils.isEmpty(sessionId)) {
                String failReason = intent.getStringExtra("fail_reason");
                // success defaults to true, so a result without this extra is reported as a
                // success, with whatever fail_reason is present.
                boolean success = intent.getBooleanExtra("success", true);

                mWalletServiceInterface.sendTransportTicketStored(sessionId, success, failReason);
            }
        }
    }

    /**
     * Uses neither the operation id nor the content interface; the card entity id and UID go
     * straight to the service.
     */
    private void onRequestTransportTicketsSectorKey(Intent intent) {
        Logger.d(CLASS_TAG, "TopUp: onRequestTransportTicketsSectorKey");

        String transportEntityId = intent.getExtras().getString("transport_card_entity_id");
        String mifareUid = intent.getExtras().getString("mifare_uid");

        mWalletServiceInterface.requestTransportTicketsSectorKey(mifareUid, transportEntityId);
    }

    private void onRequestTransportTicketsUpdates(Intent intent) {
        Logger.d(CLASS_TAG, "TopUp: onRequestTransportTicketsUpdates");

        String transportEntityId = intent.getExtras().getString("transport_card_entity_id");
        String mifareUid = intent.getExtras().getString("mifare_uid");
        String ticketImage = intent.getExtras().getString("ticket_image");
        // idtt defaults to null when absent; the other three values are also null when missing.
        String idtt = intent.getExtras().getString("idtt", null);

        mWalletServiceInterface.requestTransportTicketsUpdates(mifareUid, ticketImage, transportEntityId, idtt);
    }

    /**
     * Example: an empty service reference, or DEFAULT state, asks for offer updates by the
     * entity's string id. EXTERNAL state is refused with the SERVICE_ALREADY_ISSUED error text.
     * Any other state requests service updates for the product, with the optional request params.
     */
    private void onRequestAvailableUpdatesList(Intent intent) {
        Bundle extras = intent.getExtras();
        int operationId = extras.getInt("extra_operation_id");
        final ClientEntityDataType clientEntityDataType = mContentInterface.getEntityByOperationId(operationId);

        ProductInfoType productInfoData = mContentInterface.getProductByEntityId(clientEntityDataType.getId());
        if (TextUtils.isEmpty(productInfoData.getServiceReference()) || productInfoData.getState() == ProductState.DEFAULT) {
            mWalletServiceInterface.requestOfferUpdates(clientEntityDataType.getEntityId());
        } else {
            if (productInfoData.getState() == ProductState.EXTERNAL) {
                Logger.e(CLASS_TAG, "can't issue external card");

                Map<String, String> additionalParams = new HashMap<>();
                int type = ServiceResponseCode.SERVICE_ALREADY_ISSUED.getType().getCode();
                int code = ServiceResponseCode.SERVICE_ALREADY_ISSUED.getCode();
                additionalParams.put("response_error", BaseWalletService.getErrorMessage(type, code, null));
                sendOperationStateChangeBroadcast(extras, 0, additionalParams);
            } else {
                // The request params are wrapped only when the bundle is present; otherwise null
                // is passed to requestServiceUpdates.
                Bundle requestParamsBundle = extras.getBundle("extra_request_params");
                ServiceRequestDataType extraParams = null;
                if (requestParamsBundle != null) {
                    extraParams = new ServiceRequestDataType(requestParamsBundle);
                }
                mWalletServiceInterface.requestServiceUpdates(productInfoData, extraParams, true);
            }
        }
    }

    /**
     * A missing extra_main_payment_info makes createPaymentInfo return null. That failure is
     * reported with state 0 and an empty map, so no response_error is included.
     */
    private void onUpdateTransportTicket(Intent intent) {
        Logger.d(CLASS_TAG, "TopUp: onUpdateTransportTicket");

        Bundle extras = intent.getExtras();
        String productEntityId = extras.getString("product_entity_id");
        String mifareUid = extras.getString("mifare_uid");
        String ticketImage = extras.getString("ticket_image");
        String ticketSeria = extras.getString("ticket_seria");
        PaymentInfo mainPaymentInfo = createPaymentInfo(extras, "extra_main_payment_info");

        String idtt = extras.getString("idtt", null);

        if (mainPaymentInfo == null) {
            Logger.e(CLASS_TAG, "fail to create payment info for: " + productEntityId);
            sendOperationStateChangeBroadcast(extras, 0, new HashMap<String, String>());
        } else {
            mWalletServiceInterface.updateTransportTicket(mifareUid, ticketImage, ticketSeria, productEntityId, mainPaymentInfo, idtt);
        }
    }

    /**
     * Builds the unsupported-operation error text and attaches an SDK version. The configured
     * version is used when operations are disabled and that version is not -1; otherwise the
     * built-in SdkVersion value is used. Example: operations unavailable with configured version 5
     * sends "5", while operations available always sends SdkVersion.getVersion().
     */
    private void handleUnknownAction(Intent intent) {
        Logger.e(CLASS_TAG, "handle unknown action: " + intent.getAction());

        Map<String, String> additionalParams = new HashMap<>();

        int type = ClientStatusCode.UNSUPPORTED_OPERATION.getType().getCode();
        int code = ClientStatusCode.UNSUPPORTED_OPERATION.getCode();
        additionalParams.put("response_error", BaseWalletService.getErrorMessage(type, code, null));
        if (MWConfig.getInstance().isOperationsUnavailable() && MWConfig.getInstance().getSdkVersion() != -1L) {
            additionalParams.put("extra_sdk_version", Long.toString(MWConfig.getInstance().getSdkVersion()));
        } else {
            additionalParams.put("extra_sdk_version", Long.toString(SdkVersion.getVersion()));
        }

        sendOperationStateChangeBroadcast(intent.getExtras(), 0, additionalParams);
    }

    /**
     * Reached both from the background tier and from the main switch. The foreground flag, which
     * defaults to true, tells the service which path was taken.
     */
    private void onRecoverProduct(Intent intent) {
        Logger.d(CLASS_TAG, "onRecoverProduct");

        int operationId = intent.getIntExtra("extra_operation_id", -1);
        ProductInfoType productInfoData = getProductByOperationId(operationId);

        String serviceRef = productInfoData.getServiceReference();

        boolean foreground = intent.getBooleanExtra(EXTRA_FOREGROUND, true);

        mWalletServiceInterface.recoverServiceInstance(serviceRef, foreground);
    }

    /**
     * The intent's extras are not read; the list request carries no arguments.
     */
    private void onRequestRecoveryList(Intent intent) {
        Logger.d(CLASS_TAG, "onRequestRecoveryList");

        mWalletServiceInterface.requestRecoveryList();
    }

    /**
     * The product is built from the operation's entity, and the optional request params are
     * wrapped only when their bundle exists.
     */
    private void onChangeProductState(Intent intent) {
        Logger.d(CLASS_TAG, "onChangeProductState");

        Bundle extras = intent.getExtras();
        int operationId = extras.getInt("extra_operation_id");
        ProductInfoType productInfoData = getProductByOperationId(operationId);

        Bundle extraParamsBundle = extras.getBundle("extra_request_params");
        ServiceRequestDataType extraParams = null;
        if (extraParamsBundle != null) {
            extraParams = new ServiceRequestDataType(extraParamsBundle);
        }

        String newState = extras.getString("extra_new_state", "");
        // extra_new_state and reason must both be non-empty digit strings before
        // changeServiceState runs. Example: state "5" with reason "3" calls
        // changeServiceState(params, product, 5, 3). With the reason missing, no call is made and
        // no broadcast is sent.
        if (!TextUtils.isEmpty(newState) && TextUtils.isDigitsOnly(newState)) {
            String reason = extras.getString("reason", "");
            if (!TextUtils.isEmpty(reason) && TextUtils.isDigitsOnly(reason)) {
                // A digit string beyond the int range makes Integer.valueOf throw. handleMessage
                // turns that into an unknown-error broadcast.
                mWalletServiceInterface.changeServiceState(extraParams, productInfoData, Integer.valueOf(newState), Integer.valueOf(reason));
            }
        } else if (newState.equalsIgnoreCase("21")) {
            mWalletServiceInterface.activateCard(extraParams, productInfoData);
        } else if (newState.equalsIgnoreCase("22")) {
            String keyWord = extras.getString("extra_keyword", null);
            mWalletServiceInterface.blockCard(productInfoData, keyWord);
        }
    }


    /**
     * Needs only the service reference resolved from the operation id.
     */
    private void onRequestP2PLimits(Intent intent) {
        Logger.d(CLASS_TAG, "P2P: onRequestP2PLimits");
        int operationId = intent.getExtras().getInt("extra_operation_id");
        String serviceReference = getServiceReferenceByOperationId(operationId);

        Logger.d(CLASS_TAG, "P2P: serviceReference: " + serviceReference);
        mWalletServiceInterface.requestP2PLimits(serviceReference);
    }

    /**
     * Card number, CVV and expiry are read from plain string extras and passed straight to the
     * service. Missing values arrive as null.
     */
    private void onRequestP2PTransfer(Intent intent) {
        Logger.d(CLASS_TAG, "P2P: onRequestP2PTransfer");

        int operationId = intent.getExtras().getInt("extra_operation_id");
        String serviceReference = getServiceReferenceByOperationId(operationId);

        String amount = intent.getStringExtra("amount");
        String currency = intent.getStringExtra("currency");
        String cvv = intent.getStringExtra("cvv");
        String pan = intent.getStringExtra("pan");
        String expiryMonth = intent.getStringExtra("expiryMonth");
        String expiryYear = intent.getStringExtra("expiryYear");

        Logger.d(CLASS_TAG, "P2P: serviceReference: " + serviceReference);

        mWalletServiceInterface.requestP2PTransfer(pan, cvv, serviceReference,
                expiryMonth, expiryYear, amount, currency);
    }

    /**
     * The lastPANDigits extra is passed in the pan position and cardUID as the uid. Unlike
     * onRequestP2PTransfer, no expiry extras are read.
     */
    private void onRequestP2PTransferByUID(Intent intent) {
        Logger.d(CLASS_TAG, "P2P: onRequestP2PTransferByUID");
        int operationId = intent.getExtras().getInt("extra_operation_id");
        String serviceReference = getServiceReferenceByOperationId(operationId);

        String amount = intent.getStringExtra("amount");
        String currency = intent.getStringExtra("currency");
        String cvv = intent.getStringExtra("cvv");
        String pan = intent.getStringExtra("lastPANDigits");
        String uid = intent.getStringExtra("cardUID");

        Logger.d(CLASS_TAG, "P2P: serviceReference: " + serviceReference);
        mWalletServiceInterface.requestP2PTransferByUID(uid, pan, cvv, serviceReference,
                amount, currency);
    }

    /**
     * Uses no operation id or service reference; only card number and expiry are forwarded.
     */
    private void onSaveP2PDetails(Intent intent) {
        Logger.d(CLASS_TAG, "P2P: onSaveP2PDetails");
        String pan = intent.getStringExtra("pan");
        String expiryMonth = intent.getStringExtra("expiryMonth");
        String expiryYear = intent.getStringExtra("expiryYear");

        mWalletServiceInterface.saveP2PDetails(pan, expiryMonth, expiryYear);
    }

    /**
     * Runs in the background tier and reads the cardUid key, spelled differently from the cardUID
     * key used by the transfer handlers.
     */
    private void onDropP2PDetails(Intent intent) {
        Logger.d(CLASS_TAG, "P2P: onDropP2PDetails");
        String cardUid = intent.getStringExtra("cardUid");

        mWalletServiceInterface.dropP2PDetails(cardUid);
    }

    /**
     * Same extras as onRequestP2PTransfer, forwarded to requestP2PComission in the same argument
     * order.
     */
    private void onRequestP2PComission(Intent intent) {
        Logger.d(CLASS_TAG, "P2P: onRequestP2PComission");
        int operationId = intent.getExtras().getInt("extra_operation_id");
        String serviceReference = getServiceReferenceByOperationId(operationId);

        String amount = intent.getStringExtra("amount");
        String currency = intent.getStringExtra("currency");
        String cvv = intent.getStringExtra("cvv");
        String pan = intent.getStringExtra("pan");
        String expiryMonth = intent.getStringExtra("expiryMonth");
        String expiryYear = intent.getStringExtra("expiryYear");

        Logger.d(CLASS_TAG, "P2P: serviceReference: " + serviceReference);
        mWalletServiceInterface.requestP2PComission(pan, cvv, serviceReference,
                expiryMonth, expiryYear, amount, currency);
    }

    /**
     * Same extras as onRequestP2PTransferByUID, forwarded to requestP2PComissionByUID.
     */
    private void onRequestP2PByUIDComission(Intent intent) {
        Logger.d(CLASS_TAG, "P2P: onRequestP2PComission");
        int operationId = intent.getExtras().getInt("extra_operation_id");
        String serviceReference = getServiceReferenceByOperationId(operationId);

        String amount = intent.getStringExtra("amount");
        String currency = intent.getStringExtra("currency");
        String cvv = intent.getStringExtra("cvv");
        String pan = intent.getStringExtra("lastPANDigits");
        String uid = intent.getStringExtra("cardUID");

        Logger.d(CLASS_TAG, "P2P: serviceReference: " + serviceReference);
        mWalletServiceInterface.requestP2PComissionByUID(uid, pan, cvv, serviceReference,
                amount, currency);
    }

    /**
     * Resolves the product through the content interface by entity instance id and asks the
     * service to check its status.
     */
    private void onCheckState(Intent intent) {
        Logger.d(CLASS_TAG, "Check state");
        int operationId = intent.getIntExtra("extra_operation_id", -1);
        ClientEntityDataType clientEntityDataType = mContentInterface.getEntityByOperationId(operationId);
        ProductInfoType productInfoData = mContentInterface.getProductByEntityId(clientEntityDataType.getId());
        mWalletServiceInterface.checkServiceStatus(productInfoData);
    }

    /**
     * Loads the operation, entity and client straight from the context by process uid, not through
     * the content interface. It then broadcasts a callback to the client's package. An empty or
     * missing uid does nothing at all.
     */
    private void onOperationResultProcessed(Intent intent) {
        String operationUid = intent.getExtras().getString("extra_process_uid");

        Logger.d(CLASS_TAG, "onOperationResultProcessed: operationUid=%s", operationUid);

        if (!TextUtils.isEmpty(operationUid)) {
            boolean resetOperation = intent.getBooleanExtra("extra_reset_operation", false);
            ClientEntityOperationDataType operationDataType = new ClientEntityOperationDataType(operationUid, mContext);
            ClientEntityDataType entityDataType = new ClientEntityDataType(mContext, operationDataType.getEntityId());
            ClientDataType clientDataType = new ClientDataType(mContext, entityDataType.getClientId());

            Logger.d(CLASS_TAG, "onOperationResultProcessed: entityId=%s, id=%d, action=%s",
                    entityDataType.getEntityId(),
                    entityDataType.getId(),
                    operationDataType.getAction());

            // The callback carries the operation uid and action, and both the string entity id and
            // the numeric entity instance id.
            Intent callbackIntent = new Intent("com.ixnebex.mobilewallet.ACTION_OPERATION_RESULT_PROCESSED_CALLBACK");
            callbackIntent.setPackage(clientDataType.getPackageName());
            callbackIntent.putExtra("operation_uid", operationDataType.getOperationUid());
            callbackIntent.putExtra("operation_action", operationDataType.getAction());
            callbackIntent.putExtra("extra_entity_id", entityDataType.getEntityId());
            callbackIntent.putExtra("extra_entity_instance_id", entityDataType.getId());

            // The service is told only when the loaded operation's id is not -1, but the callback
            // broadcast below is sent either way.
            if (operationDataType.getId() != -1) {
                mWalletServiceInterface.operationResultProcessed(operationDataType, resetOperation);
            }

            mContext.sendBroadcast(callbackIntent);
        }
    }

    /**
     * Gathers service name, save flag, keyword and optional request params, then forwards them
     * with the product of the operation's entity.
     */
    private void onServiceOperation(Intent intent) {
        Bundle extras = intent.getExtras();
        String operationKey = extras.getString("extra_service_name");
        boolean isNeedSave = extras.getBoolean("extra_need_update_product");
        String keyword = extras.getString("extra_keyword");
        Bundle extraParamsBundle = extras.getBundle("extra_request_params");
        ServiceRequestDataType extraParams = null;
        if (extraParamsBundle != null) {
            extraParams = new ServiceRequestDataType(extraParamsBundle);
        }

        // SERVICE_INFO_RESULT is kept when extra_result is missing or names no constant.
        // Enum.valueOf throws on null and on unknown names, and that exception is swallowed.
        ServiceResultId serviceResultId = ServiceResultId.SERVICE_INFO_RESULT;
        try {
            serviceResultId = ServiceResultId.valueOf(intent.getStringExtra("extra_result"));
        } catch (Exception ignored) {
        }

        int operationId = extras.getInt("extra_operation_id");
        ClientEntityDataType entityData = mContentInterface.getEntityByOperationId(operationId);
        // The product is built from the context by entity instance id, as getProductByOperationId
        // does, not through the content interface.
        ProductInfoType product = new ProductInfoType(mContext, entityData.getId());

        mWalletServiceInterface.requestServiceInfo(product, extraParams, keyword, operationKey, serviceResultId, isNeedSave);
    }

    /**
     * The operation name and optional request params are forwarded with the entity's string id,
     * not its numeric instance id.
     */
    private void onOfferOperation(Intent intent) {
        Bundle extras = intent.getExtras();
        String operationName = extras.getString("extra_operation_name");
        Bundle extraParamsBundle = extras.getBundle("extra_request_params");
        ServiceRequestDataType extraParams = null;
        if (extraParamsBundle != null) {
            extraParams = new ServiceRequestDataType(extraParamsBundle);
        }

        int operationId = extras.getInt("extra_operation_id");
        String entityId = mContentInterface.getEntityByOperationId(operationId).getEntityId();

        mWalletServiceInterface.performOfferOperation(entityId, extraParams, operationName);
    }

    /**
     * Works by process uid only; no operation id is read and no state is checked here.
     */
    private void onOperationReset(Intent intent) {
        String operationUid = intent.getExtras().getString("extra_process_uid");
        mWalletServiceInterface.resetOperation(operationUid);
    }

    /**
     * Same as onOperationReset, but calls removeOperation.
     */
    private void onOperationRemove(Intent intent) {
        String operationUid = intent.getExtras().getString("extra_process_uid");
        mWalletServiceInterface.removeOperation(operationUid);
    }

    /**
     * Chains the entity lookup and product construction of getProductByOperationId. The P2P,
     * profile, PIN and payment handlers all get their service reference here.
     */
    private String getServiceReferenceByOperationId(int operationId) {
        ProductInfoType productInfoType = getProductByOperationId(operationId);
        return productInfoType.getServiceReference();
    }

    /**
     * Resolves the entity for the operation, then constructs the product from the context by the
     * entity's instance id.
     */
    private ProductInfoType getProductByOperationId(int operationId) {
        final ClientEntityDataType clientEntityDataType = mContentInterface.getEntityByOperationId(operationId);
        return new ProductInfoType(mContext, clientEntityDataType.getId());
    }

    private void issueService(Bundle extras) {
        Logger.d(CLASS_TAG, "issueService");
        Bundle extraParamsBundle = extras.getBundle("extra_request_params");
        ServiceRequestDataType extraParams = new ServiceRequestDataType(extraParamsBundle);

        int operationId = extras.getInt("extra_operation_id");
        final ClientEntityDataType entity = mContentInterface.getEntityByOperationId(operationId);
        ProductInfoType productInfoData = mContentInterface.getProductByEntityId(entity.getId());

        // An active, issued or blocked product gets an immediate answer: state 2 with empty
        // params, and the service is not called.
        if (productInfoData.isActive()
                || productInfoData.getState() == ProductState.ISSUED
                || productInfoData.isBlocked()) {
            sendOperationStateChangeBroadcast(extras, 2, new HashMap<String, String>());
        } else {
            // Each payment item is parsed from its JSON extra with Gson only when present.
            // Otherwise it stays null and is passed as null to the service.
            PaymentInfo mainPaymentInfo = null;
            PaymentInfo updatePaymentInfo = null;
            String mainPaymentItem = extras.getString("extra_main_payment_info");
            if (mainPaymentItem != null) {
                mainPaymentInfo = GsonInstance.getGson().fromJson(mainPaymentItem, PaymentInfo.class);
            }

            String updatePaymentItem = extras.getString("extra_update_payment_info");
            if (updatePaymentItem != null) {
                updatePaymentInfo = GsonInstance.getGson().fromJson(updatePaymentItem, PaymentInfo.class);
            }

            int payProductEntityId = extras.getInt("extra_pay_entity_id", -1);

            // When an active pay product is named, only the pay source is set, and the card extras
            // are ignored.
            String paySourceRef = getPayProductReference(extras, payProductEntityId);
            if (paySourceRef != null) {
                if (mainPaymentItem != null) {
                    mainPaymentInfo.setPaySource(paySourceRef);
                }
                if (updatePaymentItem != null) {
                    updatePaymentInfo.setPaySource(paySourceRef);
                }
            } else {
                // Unlike createPaymentInfo, the card fields are copied even when extra_pan is
                // missing, so they can be set to null on each parsed item.
                String pan = extras.getString("extra_pan");
                String expireDate = extras.getString("extra_expire_date");
                String holderName = extras.getString("extra_holder_name");
                String cvv2 = extras.getString("extra_cvv2");

                if (mainPaymentItem != null) {
                    mainPaymentInfo.setCvv2(cvv2);
                    mainPaymentInfo.setExpireDate(expireDate);
                    mainPaymentInfo.setHolderName(holderName);
                    mainPaymentInfo.setPan(pan);
                }

                if (updatePaymentItem != null) {
                    updatePaymentInfo.setCvv2(cvv2);
                    updatePaymentInfo.setExpireDate(expireDate);
                    updatePaymentInfo.setHolderName(holderName);
                    updatePaymentInfo.setPan(pan);
                }
            }

            // extra_update_id is optional here and passed as null when absent, unlike
            // issueServiceUpdate, which requires it.
            String updateId = extras.getString("extra_update_id");

            String additionalAction = extras.getString("extra_additional_action");
            if (TextUtils.isEmpty(additionalAction)) {
                mWalletServiceInterface.issueService(productInfoData.getProductId(), productInfoData.getComplexId(),
                        updateId, extraParams, mainPaymentInfo, updatePaymentInfo, true);
            } else {
                // The new intent receives all current extras first and the optional additional
                // extras second, so keys they share take the additional values. It is dispatched
                // synchronously on this thread through the full routing again, including
                // initOperation, unless its action belongs to one of the first two tiers.
                Intent additionalIntent = new Intent(additionalAction);
                Bundle additionalExtras = extras.getBundle("extra_additional_action_extras");
                additionalIntent.putExtras(extras);
                if (additionalExtras != null) {
                    additionalIntent.putExtras(additionalExtras);
                }

                separateThreadIntentHandling(additionalIntent);
            }
        }
    }

    /**
     * Request params are wrapped unconditionally, and the update payment info may be null when
     * extra_update_payment_info is missing.
     */
    private void issueServiceUpdate(Bundle extras) {
        Logger.d(CLASS_TAG, "issueService");
        Bundle extraParamsBundle = extras.getBundle("extra_request_params");
        ServiceRequestDataType extraParams = new ServiceRequestDataType(extraParamsBundle);

        int operationId = extras.getInt("extra_operation_id");
        final ClientEntityDataType entity = mContentInterface.getEntityByOperationId(operationId);
        ProductInfoType productInfo = mContentInterface.getProductByEntityId(entity.getId());

        PaymentInfo updatePaymentInfo = createPaymentInfo(extras, "extra_update_payment_info");

        String updateId = extras.getString("extra_update_id");

        // A non-empty update id is required. Both refusals here send state 0 with unknown-error
        // params and make no service call.
        if (TextUtils.isEmpty(updateId)) {
            Logger.e(CLASS_TAG, "can't update product without updateId");
            sendOperationStateChangeBroadcast(extras, 0, createUnknownErrorParams());
        } else {
            WalletStateType walletState = mContentInterface.getWalletState();
            // The product is refused while its service reference equals the active reference held
            // in the wallet state.
            if (productInfo.getServiceReference().equals(walletState.getActiveMifare())) {
                Logger.e(CLASS_TAG, "product must be deactivated before updating");
                sendOperationStateChangeBroadcast(extras, 0, createUnknownErrorParams());
            } else {
                mWalletServiceInterface.issueServiceUpdate(extraParams, updateId, productInfo, updatePaymentInfo);
            }
        }
    }

    /**
     * Returns null when the item is absent. Otherwise the parsed object is completed from either
     * an active pay product or the card extras. Example: item present, pay entity -1 and no
     * extra_pan returns the parsed JSON unchanged.
     */
    private PaymentInfo createPaymentInfo(Bundle extras, String itemKey) {
        PaymentInfo paymentInfo = null;
        String payItem = extras.getString(itemKey);
        if (payItem != null) {
            paymentInfo = GsonInstance.getGson().fromJson(payItem, PaymentInfo.class);
            // The pay entity id is read here again, so the same extra_pay_entity_id applies to
            // every item built from one bundle.
            int payProductEntityId = extras.getInt("extra_pay_entity_id", -1);

            String paySourceRef = getPayProductReference(extras, payProductEntityId);
            if (paySourceRef != null) {
                paymentInfo.setPaySource(paySourceRef);
            } else {
                String pan = extras.getString("extra_pan", null);
                String expireDate = extras.getString("extra_expire_date", null);
                String holderName = extras.getString("extra_holder_name", null);
                String cvv2 = extras.getString("extra_cvv2", null);

                // Card fields are copied only when extra_pan is present, so fields already in the
                // parsed JSON survive when the client sends no card.
                if (pan != null) {
                    paymentInfo.setPan(pan);
                    paymentInfo.setHolderName(holderName);
                    paymentInfo.setExpireDate(expireDate);
                    paymentInfo.setCvv2(cvv2);
                }
            }
        }

        return paymentInfo;
    }

    /**
     * Reads the process uid and operation id from the extras, records the process and then
     * broadcasts. The process uid is passed in two argument positions.
     */
    private void sendOperationStateChangeBroadcast(Bundle extras, int state, Map<String, String> additionalParams) {
        Logger.d(CLASS_TAG, "sendOperationStateChageBroadcast:");

        String processUid = extras.getString("extra_process_uid");
        int operationId = extras.getInt("extra_operation_id");

        // The process state and the additional params are both stored before the broadcast is
        // sent.
        int processId = mContentInterface.addProcess(processUid, state, operationId);
        mContentInterface.addProcessData(operationId, processUid, additionalParams);

        Logger.d(CLASS_TAG, "sendOperationStateChageBroadcast: processId=%d", processId);

        // The entity, operation and client are resolved so that the broadcast reaches the client's
        // package and carries both entity ids and the operation's action.
        final ClientEntityDataType clientEntityDataType = mContentInterface.getEntityByOperationId(operationId);
        final ClientEntityOperationDataType operationDataType = mContentInterface.getOperation(operationId);
        final ClientDataType clientDataType = new ClientDataType(mContext, clientEntityDataType.getClientId());

        OperationBroadcastSender.sendOperationStateChangedBroadcast(
                mContext,
                clientEntityDataType.getId(),
                clientEntityDataType.getEntityId(),
                clientEntityDataType.getClientId(),
                operationDataType.getAction(),
                clientDataType.getPackageName(),
                processUid,
                state, additionalParams, processUid);
    }

    private int initOperation(Bundle extras) {
        // only the keys are logged, values may hold card data and passwords
        Logger.d(CLASS_TAG, "initOperation: extras=%s", extras.keySet());

        // The process uid supplied by the client becomes the operation's uid further down, after
        // the checks.
        String processUid = extras.getString("extra_process_uid");
        int operationId = extras.getInt("extra_operation_id");

        ClientEntityOperationDataType operation = mContentInterface.getOperation(operationId);

        // An existing uid means the operation was bound before. A non-zero process state rejects
        // this run with -1, while state 0 replaces the operation through resetOperation and
        // continues with the new record's id.
        if (operation.getOperationUid() != null) {
            Logger.d(CLASS_TAG, "initOperation: operation already started!!!");
            int state = mContentInterface.getProcessState(operationId);
            if (state != 0) {
                Logger.e(CLASS_TAG, "initOperation: operation already started, state: " + state);
                return -1;
            } else {
                //reset operation and continue execution with a new instance of ClientEntityOperationDataType
                operation = mWalletServiceInterface.resetOperation(operation);
                operationId = operation.getId();
            }
        } else if (operation.getEntityId() == -1) {
            // An operation with no uid and an entity id of -1 has no entity to act on, so nothing
            // is dispatched.
            Logger.e(CLASS_TAG, "initOperation: no entity found for this operation");
            return -1;
        }

        //add callback params to operation
        operation.setSuccessNewOperations(extras.getStringArrayList("extra_new_success_operations"));
        operation.setFailNewOperations(extras.getStringArrayList("extra_new_fail_opeartions"));
        operation.setSuccessRemoveOperations(extras.getStringArrayList("extra_remove_success_operations"));
        operation.setFailRemoveOperations(extras.getStringArrayList("extra_remove_fail_operations"));

        // The four callback lists above are replaced on every run and receive null when their
        // extra is missing. They are persisted together with the process uid in this single
        // updateData call.
        operation.setOperationUid(processUid);
        mContentInterface.updateData(operation);

        // The service's current operation id and client package use the id as it stands after any
        // reset.
        mWalletServiceInterface.setOperationId(operationId);
        String packageName = mContentInterface.getPackageByClientId(mContentInterface.getClientIdByOperationId(operationId));
        mWalletServiceInterface.setPackageName(packageName);

        // Additional params are set only when the key is present; without it, this method leaves
        // them untouched.
        if (extras.containsKey("extra_additional_params")) {
            //noinspection unchecked
            Map<String, String> additionalParams = Utils.convertBundleToMap(extras.getBundle("extra_additional_params"));
            mWalletServiceInterface.setAdditionalParams(additionalParams);
        }

        return operationId;
    }

    /**
     * The profile request is keyed by the service reference of the operation's product.
     */
    private void requestProfile(Intent intent) {
        Logger.d(CLASS_TAG, "requestProfile");
        int operationId = intent.getExtras().getInt("extra_operation_id");
        String serviceReference = getServiceReferenceByOperationId(operationId);
        mWalletServiceInterface.requestProfile(serviceReference);
    }

    /**
     * The product is built from the context by entity instance id and passed to requestTokens with
     * fixed arguments.
     */
    private void requestTokens(Intent intent) {
        Logger.d(CLASS_TAG, "requestTokens");
        int operationId = intent.getExtras().getInt("extra_operation_id");
        final ClientEntityDataType clientEntityDataType = mContentInterface.getEntityByOperationId(operationId);
        ProductInfoType productInfo = new ProductInfoType(mContext, clientEntityDataType.getId());
        mWalletServiceInterface.requestTokens(productInfo, 3, false);
    }

    /**
     * The entry that blocks this check is a cached mobile PIN entry for the service reference,
     * like the ones added by onChangeMobilePin and onResetMobilePin. When one exists, the check is
     * refused with an unknown-error broadcast.
     */
    private void onCheckPaymentAvailability(Intent intent) {
        Logger.d(CLASS_TAG, "Usage: onCheckPaymentAvailability");
        int operationId = intent.getExtras().getInt("extra_operation_id");
        String serviceReference = getServiceReferenceByOperationId(operationId);
        if (ContentCache.getInstance().getMobilePin(serviceReference) != null) {
            Logger.e(CLASS_TAG, "mobile pin operation in progress, payment not available");
            sendOperationStateChangeBroadcast(intent.getExtras(), 0, createUnknownErrorParams());
        } else {
            mWalletServiceInterface.checkPaymentAvailability(serviceReference);
        }
    }

    /**
     * Two guards run in order: a cached mobile PIN entry for the service reference, then an update
     * in progress for the product's entity. Either one sends an unknown-error broadcast, and the
     * PIN from the extras is not read.
     */
    private void onPayEnable(Intent intent) {
        Logger.d(CLASS_TAG, "Usage: onPayEnable");
        int operationId = intent.getExtras().getInt("extra_operation_id");
        String serviceReference = getServiceReferenceByOperationId(operationId);
        if (ContentCache.getInstance().getMobilePin(serviceReference) != null) {
            Logger.e(CLASS_TAG, "mobile pin operation in progress, payment not available");
            sendOperationStateChangeBroadcast(intent.getExtras(), 0, createUnknownErrorParams());
        } else {
            // The product is looked up again by service reference so that its entity id can be
            // passed to isUpdateInProgress.
            ProductInfoType productInfoData = mContentInterface.getProductByServiceReference(serviceReference);
            if (isUpdateInProgress(productInfoData.getEntityId())) {
                sendOperationStateChangeBroadcast(intent.getExtras(), 0, createUnknownErrorParams());
            } else {
                String mobilePin = intent.getStringExtra("mobile_pin");
                mWalletServiceInterface.payEnable(serviceReference, mobilePin);
            }
        }
    }

    /**
     * Returns a new mutable map on each call, holding only the response_error text for the common
     * unknown-error code.
     */
    private Map<String, String> createUnknownErrorParams() {
        Map<String, String> additionalParams = new HashMap<>();
        int type = CommonContentResponseCode.UNKNOWN_ERROR.getType().getCode();
        int code = CommonContentResponseCode.UNKNOWN_ERROR.getCode();
        additionalParams.put("response_error", BaseWalletService.getErrorMessage(type, code, null));
        return additionalParams;
    }

    /**
     * Only the update-in-progress guard applies; a cached mobile PIN entry does not block
     * disabling.
     */
    private void onPayDisable(Intent intent) {
        Logger.d(CLASS_TAG, "Usage: onPayDisable");

        int operationId = intent.getExtras().getInt("extra_operation_id");
        String serviceReference = getServiceReferenceByOperationId(operationId);
        ProductInfoType productInfoData = mContentInterface.getProductByServiceReference(serviceReference);
        if (isUpdateInProgress(productInfoData.getEntityId())) {
            sendOperationStateChangeBroadcast(intent.getExtras(), 0, createUnknownErrorParams());
        } else {
            mWalletServiceInterface.payDisable(serviceReference);
        }
    }

    /**
     * A cached PIN entry for the service reference decides the outcome. If it belongs to this same
     * operation id, the command is only logged. If it belongs to another operation, the command is
     * refused with a broadcast.
     */
    private void onChangeMobilePin(Intent intent) {
        Logger.d(CLASS_TAG, "Usage: onChangeMobilePin");
        int operationId = intent.getExtras().getInt("extra_operation_id");
        String serviceReference = getServiceReferenceByOperationId(operationId);

        MobilePinWrapper mobilePin = ContentCache.getInstance().getMobilePin(serviceReference);
        if (mobilePin != null) {
            // No broadcast is sent for the repeat, so the client hears only from the run that
            // added the entry.
            if (mobilePin.getOperationId() == operationId) {
                Logger.e(CLASS_TAG, "operation already started");
            } else {
                Logger.e(CLASS_TAG, "mobile pin operation in progress, change mobile pin unavailable");
                sendOperationStateChangeBroadcast(intent.getExtras(), 0, createUnknownErrorParams());
            }
        } else {
            String oldMobilePin = intent.getStringExtra("old_mobile_pin");
            String newMobilePin = intent.getStringExtra("new_mobile_pin");
            MobilePinWrapper mobilePinWrapper = new MobilePinWrapper();
            mobilePinWrapper.setNewPin(newMobilePin);
            mobilePinWrapper.setOldPin(oldMobilePin);
            mobilePinWrapper.setOperationId(operationId);
            mobilePinWrapper.setServiceReference(serviceReference);
            // The entry is cached before changeMobilePIN, which receives only the service
            // reference. The old and new PINs are not passed in that call.
            ContentCache.getInstance().addMobilePin(mobilePinWrapper);

            mWalletServiceInterface.changeMobilePIN(serviceReference);
        }
    }

    /**
     * Same guard as onChangeMobilePin. Only the new PIN is cached, and the keyword extra is passed
     * with the service reference.
     */
    private void onResetMobilePin(Intent intent) {
        Logger.d(CLASS_TAG, "Usage: onChangeMobilePin");
        int operationId = intent.getExtras().getInt("extra_operation_id");
        String serviceReference = getServiceReferenceByOperationId(operationId);

        MobilePinWrapper mobilePin = ContentCache.getInstance().getMobilePin(serviceReference);
        if (mobilePin != null) {
            if (mobilePin.getOperationId() == operationId) {
                Logger.e(CLASS_TAG, "operation already started");
            } else {
                Logger.e(CLASS_TAG, "mobile pin operation in progress, reset mobile pin unavailable");
                sendOperationStateChangeBroadcast(intent.getExtras(), 0, createUnknownErrorParams());
            }
        } else {
            String newMobilePin = intent.getStringExtra("new_mobile_pin");
            MobilePinWrapper mobilePinWrapper = new MobilePinWrapper();
            mobilePinWrapper.setNewPin(newMobilePin);
            mobilePinWrapper.setOperationId(operationId);
            mobilePinWrapper.setServiceReference(serviceReference);
            ContentCache.getInstance().addMobilePin(mobilePinWrapper);

            String keyWord = intent.getStringExtra("keyword");
            mWalletServiceInterface.resetMobilePIN(serviceReference, keyWord);
        }
    }

    /**
     * The intent is not read; the intervals are rebuilt by BaseWalletService and handed to the
     * service.
     */
    private void onUpdateTimeoutIntervals(Intent intent) {
        Logger.d(CLASS_TAG, "Usage: onUpdateTimeoutIntervals");
        mWalletServiceInterface.setTimeoutIntervals(BaseWalletService.createTimeoutIntervals());
    }

    /**
     * Answers with an intent of the same ping action, limited to the package named in
     * extra_package_name. No operation record is touched.
     */
    private void onPing(Intent intent) {
        Intent pingAnswer = new Intent(ACTION_COMMAND_PING);
        pingAnswer.setPackage(intent.getExtras().getString("extra_package_name"));
        mContext.sendBroadcast(pingAnswer);
    }
}
