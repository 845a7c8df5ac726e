/*
 * Acts as the client side of a wallet service that lives in another package. It reads tokens,
 * wallets, products, entities and operations from content providers on the caller's thread, and
 * asks that service to do work by starting it with intents. Setup, operation starts and queued
 * intents run as messages on one private background thread through handleMessage, which fills in
 * the service package and class names that later intents are addressed to. Every read fetches a
 * fresh token and builds its WHERE clause from chained selection builders whose placeholders must
 * line up with the arrays filled by the matching fullfill helpers.
 */
package com.evritro.wallet.sdk.common;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evritro.wallet.sdk.BaseActions;
import com.evritro.wallet.sdk.common.exceptions.BaseWalletException;
import com.evritro.wallet.sdk.common.exceptions.IllegalOperationStateException;
import com.evritro.wallet.sdk.common.exceptions.OperationUnavailableException;
import com.evritro.wallet.sdk.common.exceptions.TokenUnavailableException;
import com.evritro.wallet.sdk.operations.AbstractMWAPIOperation;
import com.evritro.wallet.sdk.operations.DumpOperation;
import com.evritro.wallet.sdk.operations.ForcedOperationContract;
import com.evritro.wallet.sdk.operations.usage.MWAPIPayDisableOperation;
import com.evritro.wallet.sdk.operations.usage.MWAPIPayEnableOperation;
import com.evritro.wallet.sdk.operations.usage.MWAPIPaymentOperation;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.requestcontracts.MWAPISecureContract;
import com.evritro.wallet.sdk.requestcontracts.usage.MWAPIDisableDefaultPaymentContract;
import com.evritro.wallet.sdk.requestcontracts.usage.MWAPIEnableDefaultPaymentContract;
import com.evritro.wallet.sdk.requestcontracts.usage.MWAPIForcePayDisableContract;
import com.evritro.wallet.sdk.service.connection.APIConnectionListener;
import com.evritro.wallet.sdk.service.content.ParcelableUtil;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;
import com.evritro.wallet.sdk.utils.Logger;
import com.evritro.wallet.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Serves both as the Handler.Callback for its own background thread and as the connection
 * listener. Subclasses reach the resolved service names and the key through the protected getters.
 */
@SuppressWarnings({"UnusedDeclaration"})
public abstract class BaseWalletAgentClientInterface
        implements Handler.Callback, APIConnectionListener, BaseActions {

    public static final String SDK_VERSION = "v1";

    // Value for Message.arg1 that asks setup to report its outcome to the state listener. In
    // handleMessage, any arg1 other than ARG_INIT_SILENT behaves the same way.
    private static final int ARG_INIT_WITH_CALLBACK = 2;
    private Context mContext;
    private final String mApiKey;
    private final String mClientId;
    // Bound to the looper of the thread started in the constructor, so every message is handled
    // there one at a time, in the order it was sent.
    private Handler mHandler;
    // Set from the initter's package check during setup and cleared by reset. isServiceInstalled
    // only reports this cached value and does no check of its own.
    private boolean mServiceInstalled;
    // Created by initService the first time it runs and kept after that. It stays null until then,
    // which is why isServiceInited returns false before setup.
    private APIServiceInitter mServiceInitter;
    // Package and class of the remote service. They are filled by setup messages or by
    // onConnected, and read by every method that addresses an intent or names an NFC component.
    private String mPackageName;
    private String mServiceName;
    private APIServiceStateListener mServiceStateListener;
    // Goes into the fourth selection argument of every wallet-scoped query. It is also the entity
    // id used by getWallet, getAuthenticationInfo, dump and the one-argument getOperationAction.
    private String mWalletEntityId;
    private static final String CLASS_TAG = "MobileWalletSDK";
    // Class names inside the service package that name the NFC payment component. The boolean
    // passed to the tap-and-pay methods picks between the host and off-host class.
    private static final String HOST_APDU_SERVICE =
            "com.ixnebex.mobilewallet.hce.WalletHostApduService";
    private static final String OFF_HOST_APDU_SERVICE =
            "com.ixnebex.mobilewallet.hce.WalletOffHostApduService";
    // arg1 value that makes setup skip the state listener. operationResultProcessed uses it when
    // it has to start setup itself.
    private static final int ARG_INIT_SILENT = 1;
    // Changed only through setRootAgreed. While it is false, secure operations are refused on a
    // rooted device.
    private boolean mIsRootAgreed;
    private boolean mDebug;

    // Handed to the initter only when initService first creates it, so changing this value later
    // does not reach an existing initter.
    private boolean mIsForceHCEEnabled;

    // Each instance starts its own handler thread here. Setup, operation starts and queued intents
    // all run on that thread, while the query methods run on the caller's thread.
    public BaseWalletAgentClientInterface(
            Context context, String apiKey, String clientId) {
        mContext = context;
        mApiKey = apiKey;
        mClientId = clientId;
        HandlerThread ht = new HandlerThread("client_interface_thread");
        ht.start();
        mHandler = new Handler(ht.getLooper(), this);
    }

    public void setWalletEntityId(String walletEntityId) {
        mWalletEntityId = walletEntityId;
    }

    protected String getWalletEntityId() {
        return mWalletEntityId;
    }

    // The debug value is also copied into a new initter by initService, so it must be set before
    // the first initService call to reach the initter.
    public void setDebug(boolean debug) {
        mDebug = debug;
        Logger.setLogsEnabled(mDebug);
        Logger.setContext(mContext);
    }

    // Read only when initService first creates the initter, so it must be called before that.
    public void setForceHCEPackage(boolean isForceHCEEnabled) {
        mIsForceHCEEnabled = isForceHCEEnabled;
    }

    // Dispatches on msg.what and always returns true, marking every message as handled. An id that
    // matches no MessageAction makes find throw on the handler thread.
    @Override
    public boolean handleMessage(Message msg) {
        MessageAction action = MessageAction.find(msg.what);
        Logger.d(CLASS_TAG, "handleMessage: action=%s, arg1=%d", action, msg.arg1);
        boolean isInited;
        // Only an arg1 of 1 is quiet. initService sends 2, so its setup always reaches the
        // listener.
        boolean quietly = msg.arg1 == ARG_INIT_SILENT;
        String token = null;
        switch (action) {
            case INIT_SERVICE:
                isInited = isServiceInited();
                if (!isInited) {
                    // When the initter reports success, the names it resolved are copied at once
                    // so that later steps can address the service.
                    boolean result = mServiceInitter.initService();
                    if (result) {
                        mServiceName = mServiceInitter.getOperationServiceName();
                        mPackageName = mServiceInitter.getServicePackage();
                    }
                }
                // Checked again because the attempt above may have failed. The names are re-read
                // as well, so they are current even when setup had already finished before this
                // message.
                isInited = isServiceInited();
                if (isInited) {
                    mServiceName = mServiceInitter.getOperationServiceName();
                    mPackageName = mServiceInitter.getServicePackage();
                    // The installed flag is recomputed on every setup, because reset may have
                    // cleared it.
                    mServiceInstalled = mServiceInitter.hasPackage(mPackageName);
                    token = getTokenFromProvider(mApiKey);
                    // A token with a non-quiet request finishes at once; otherwise INIT_TOKEN is
                    // queued with the same args. Example: a quiet setup (arg1 1) that has a token
                    // still goes to INIT_TOKEN, which reads the token and, being quiet, calls no
                    // listener. A non-quiet setup without a token also goes there, and INIT_TOKEN
                    // reports failure if the token is still empty.
                    if (!TextUtils.isEmpty(token) && !quietly) {
                        mServiceStateListener.onServiceInitFinished();
                    } else {
                        sendMessage(MessageAction.INIT_TOKEN, null, msg.arg1, msg.arg2);
                    }
                }
                Logger.d(CLASS_TAG, "handleMessage: init: isInited=%b, hasToken=%b",
                        isInited, !TextUtils.isEmpty(token));
                Logger.d(CLASS_TAG,
                        "handleMessage: init: mServiceName=%s, mPackageName=%s, " +
                                "mServiceInstalled=%b", mServiceName, mPackageName, mServiceInstalled);
                // The service is started whether or not setup succeeded. Any exception is only
                // logged, so the handler thread keeps processing later messages.
                try {
                    Intent serviceIntent = new Intent();
                    serviceIntent.setClassName(mPackageName, mServiceName);
                    mContext.startService(serviceIntent);
                } catch (Exception ex) {
                    Logger.e(CLASS_TAG, "Can't start service: " + Log.getStackTraceString(ex));
                }
                break;
            // Reports to the listener only for non-quiet requests. If setup has not finished,
            // nothing is reported at all and only the log shows the outcome.
            case INIT_TOKEN:
                isInited = isServiceInited();
                if (isInited) {
                    mServiceInstalled = mServiceInitter.hasPackage(mPackageName);
                    token = getTokenFromProvider(mApiKey);
                    if (!quietly) {
                        if (!TextUtils.isEmpty(token)) {
                            mServiceStateListener.onServiceInitFinished();
                        } else {
                            mServiceStateListener.onServiceInitFailed();
                        }
                    }
                }
                Logger.d(CLASS_TAG,
                        "handleMessage: init: isInited=%b, hasToken=%b, mServiceInstalled=%b",
                        isInited, !TextUtils.isEmpty(token), mServiceInstalled);
                break;
            // INSTALL and both setup cases dereference the initter, so initService must have
            // created it before these messages are queued.
            case INSTALL:
                mServiceInitter.install();
                break;
            case CONNECT:
                handleConnect();
                break;
            case START_OPERATION:
                // msg.obj carries the operation that startOperation queued.
                onStartOperation((AbstractMWAPIOperation) msg.obj);
                break;
            case SEND_INTENT:
                onSendIntent((Intent) msg.obj);
                break;
        }
        return true;
    }

    // Addresses the intent here rather than when it was built. A setup message queued ahead of it
    // has therefore already set the package and class names. The intent passed in is changed in
    // place.
    private void onSendIntent(Intent msg) {
        Intent intent = msg;
        intent.setClassName(mPackageName, mServiceName);
        mContext.startService(intent);
    }

    // Gathers the client identity, the service names and a token read on the handler thread into a
    // helper, then lets the operation send itself. The start flag is only logged, so a failed
    // start reaches the caller only through the operation's later state.
    private void onStartOperation(AbstractMWAPIOperation operation) {
        OperationDataHelper helper = new OperationDataHelper();
        helper.setContext(mContext);
        helper.setClientId(mClientId);
        helper.setApiKey(mApiKey);
        helper.setPackageName(mPackageName);
        helper.setServiceName(mServiceName);
        // The token is read again here, so a token that changed between queuing and handling is
        // still the one sent.
        helper.setToken(getTokenFromProvider(mApiKey));
        helper.setWalletEntityId(mWalletEntityId);

        boolean started = operation.startOperation(helper);
        Logger.d(CLASS_TAG, "onStartOperation: operation=%s, started=%b",
                operation.getAction(), started);
    }

    // Queues a silent setup first when needed, then queues the intent. Both pass through the
    // single handler thread in order, so setup runs before onSendIntent addresses the intent. The
    // token in the extras is read now, on the calling thread.
    public void operationResultProcessed(String processUid) {
        if (!isServiceInited()) {
            sendMessage(MessageAction.INIT_SERVICE, null, 1, 0);
        }
        // The intent carries no component yet; onSendIntent adds it once setup has run.
        Intent intent = new Intent("com.ixnebex.mobilewallet.ACTION_OPERATION_RESULT_PROCESSED");
        Bundle bundle = new Bundle();
        bundle.putString("extra_process_uid", processUid);
        bundle.putString("extra_api_key", mApiKey);
        bundle.putString("extra_token", getTokenFromProvider(mApiKey));
        intent.putExtras(bundle);
        Logger.d(CLASS_TAG, "operationResultProcessed: operationUid: " + processUid);
        sendMessage(MessageAction.SEND_INTENT, intent);
    }

    // Looks up the operation row for the contract and instance, then acknowledges it through
    // restoreOperation. Exceptions from the lookup propagate unchanged.
    public boolean restoreOperation(MWAPIOperationContract contract, int instanceId)
            throws OperationUnavailableException, TokenUnavailableException {
        Bundle operationInfo = getOperationByContract(instanceId, contract);
        return restoreOperation(operationInfo);
    }

    public boolean restoreOperation(MWAPIOperationContract contract, String entityId)
            throws OperationUnavailableException, TokenUnavailableException {
        Bundle operationInfo = getOperationByContract(entityId, contract);

        return restoreOperation(operationInfo);
    }

    // Queues a result acknowledgement only for a stored operation that has a uid and is not in
    // progress, and returns whether it did. Example: uid "u1" with state 2 is acknowledged and
    // returns true; an empty uid or state 1 returns false and sends nothing.
    private boolean restoreOperation(Bundle operationInfo) {
        boolean isRestored = false;
        String operationUid = operationInfo.getString("operation_uid");
        if (!TextUtils.isEmpty(operationUid)) {
            int state = operationInfo.getInt("state");
            Logger.d(CLASS_TAG, "operation to restore: uid = %s, state = %d", operationUid, state);
            // state 1 means the operation is still in progress
            if (state != 1) {
                operationResultProcessed(operationUid);
                isRestored = true;
            }
        }
        return isRestored;
    }

    // Unlike the one-argument form, builds and starts the intent on the caller's thread and adds
    // the reset flag. It does not queue setup, so it relies on the service names already being
    // set.
    public void operationResultProcessed(String processUid, boolean doReset) {
        Intent intent = new Intent("com.ixnebex.mobilewallet.ACTION_OPERATION_RESULT_PROCESSED");
        intent.setClassName(mPackageName, mServiceName);
        Bundle bundle = new Bundle();
        bundle.putString("extra_process_uid", processUid);
        bundle.putString("extra_api_key", mApiKey);
        bundle.putBoolean("extra_reset_operation", doReset);
        bundle.putString("extra_token", getTokenFromProvider(mApiKey));
        intent.putExtras(bundle);
        Logger.d(CLASS_TAG, "operationResultProcessed: operationUid: " + processUid);
        mContext.startService(intent);
    }

    // Starts the service with the reset action for this uid, carrying the key and a fresh token.
    // It needs the service names from a finished setup.
    public void resetOperation(String processUid) {
        Intent intent = new Intent("com.ixnebex.mobilewallet.ACTION_OPERATION_RESET");
        intent.setClassName(mPackageName, mServiceName);
        Bundle bundle = new Bundle();
        bundle.putString("extra_process_uid", processUid);
        bundle.putString("extra_api_key", mApiKey);
        bundle.putString("extra_token", getTokenFromProvider(mApiKey));
        intent.putExtras(bundle);
        Logger.d(CLASS_TAG, "resetOperation: operationUid: " + processUid);
        mContext.startService(intent);
    }

    // Same request shape as resetOperation, differing only in the remove action.
    public void removeOperation(String processUid) {
        Intent intent = new Intent("com.ixnebex.mobilewallet.ACTION_OPERATION_REMOVE");
        intent.setClassName(mPackageName, mServiceName);
        Bundle bundle = new Bundle();
        bundle.putString("extra_process_uid", processUid);
        bundle.putString("extra_api_key", mApiKey);
        bundle.putString("extra_token", getTokenFromProvider(mApiKey));
        intent.putExtras(bundle);
        Logger.d(CLASS_TAG, "removeOperation: operationUid: " + processUid);
        mContext.startService(intent);
    }

    private void handleConnect() {
        Logger.d(CLASS_TAG, "handleConnect:");

    }

    // Refreshes the service names from the initter and reports success. It needs both the initter
    // and the listener that initService provides.
    @Override
    public void onConnected() {
        Logger.d(CLASS_TAG, "onConnected");
        mServiceName = mServiceInitter.getOperationServiceName();
        mPackageName = mServiceInitter.getServicePackage();

        mServiceStateListener.onServiceInitFinished();
    }

    @Override
    public void onServiceRequired() {
        Logger.d(CLASS_TAG, "onServiceRequired");
    }

    @Override
    public void onDisconnected() {
        Logger.d(CLASS_TAG, "onDisconnected");
    }

    // Replaces the listener on every call but creates the initter only once, so the force-HCE and
    // debug settings are taken on the first call only. Setup runs later on the handler thread, and
    // the listener hears the outcome from there.
    public void initService(APIServiceStateListener listener) {
        mServiceStateListener = listener;
        if (mServiceInitter == null) {
            mServiceInitter = new APIServiceInitter(mContext);
            mServiceInitter.setForceHCEPackage(mIsForceHCEEnabled);
            mServiceInitter.setDebug(mDebug);
        }
        mServiceInitter.setListener(listener);
        // With arg1 set to 2, this setup is not quiet and always ends in a listener call when
        // setup succeeds.
        sendMessage(MessageAction.INIT_SERVICE, null, ARG_INIT_WITH_CALLBACK, 0);
    }

    public void installService() {
        sendMessage(MessageAction.INSTALL, null);
    }

    // Builds a new Message with both args zero, so it is never treated as quiet. The handler
    // thread processes messages in the order they were sent.
    private void sendMessage(MessageAction action, Object obj) {
        Message message = new Message();
        message.what = action.getId();
        message.obj = obj;
        mHandler.sendMessage(message);
    }

    private void sendMessage(MessageAction action, Object obj, int arg1, int arg2) {
        Message message = new Message();
        message.what = action.getId();
        message.obj = obj;
        message.arg1 = arg1;
        message.arg2 = arg2;
        mHandler.sendMessage(message);
    }

    // Returns false until initService has created the initter; after that the initter decides.
    public boolean isServiceInited() {
        return mServiceInitter == null ? false : mServiceInitter.isInited();
    }

    // Applies the rooted-device rule, reads the existing operation row, and refuses if an earlier
    // run is still pending. Otherwise it assigns a new random uid and the row id and queues the
    // start. The uid is returned at once, while the operation itself starts later on the handler
    // thread.
    protected String wrapAndExecuteOperation(AbstractMWAPIOperation operation)
            throws OperationUnavailableException, TokenUnavailableException, SecurityException, IllegalOperationStateException {
        // Because && short-circuits, isDeviceRooted runs only for secure contracts whose user has
        // not agreed.
        if (operation.getContract() instanceof MWAPISecureContract
                && !mIsRootAgreed && isDeviceRooted()) {
            throw new SecurityException("Cannot execute secure operation on rooted device"
                    + " without user agreement.");
        }
        Bundle meta = getOperationMeta(operation);
        // A missing state reads as -1 and a missing uid as null, so a row that has never stored a
        // uid always passes the busy check.
        int state = meta.getInt("state", -1);
        String previousUid = meta.getString("operation_uid", null);
        // a previous operation blocks a new one unless it has finished with state 0
        if (previousUid != null && state != 0) {
            Logger.d(CLASS_TAG, "wrapAndExecuteOperation: failed: action=%s, processUid=%s, " +
                            "state=%d",
                    operation.getAction(), previousUid, state);
            throw new IllegalOperationStateException("operation is busy or isnt processed");
        }
        String processUid = UUID.randomUUID().toString();
        operation.setUid(processUid);
        // The _id used here is the operation row id that getOperationMeta copies from the cursor
        // into the meta.
        operation.setOperationId(meta.getInt("_id"));
        startOperation(operation);
        Logger.d(CLASS_TAG, "wrapAndExecuteOperation: action=%s, processUid=%s",
                operation.getAction(), processUid);
        return processUid;
    }

    // Differs from wrapAndExecuteOperation by reusing a pending run instead of throwing. Example:
    // uid "a" with state 2 starts nothing and returns the meta with "a". State 0, or no uid,
    // writes a fresh uid into the returned meta and queues the start.
    protected Bundle wrapAndExecuteOperationWithBundle(AbstractMWAPIOperation operation)
            throws OperationUnavailableException, TokenUnavailableException {

        if (operation.getContract() instanceof MWAPISecureContract
                && !mIsRootAgreed && isDeviceRooted()) {
            throw new SecurityException("Cannot execute secure operation on rooted device"
                    + " without user agreement.");
        }
        Bundle meta = getOperationMeta(operation);
        int state = meta.getInt("state", -1);
        String processUid = meta.getString("operation_uid", null);
        if (processUid == null || state == 0) {
            processUid = UUID.randomUUID().toString();
            meta.putString("operation_uid", processUid);
            operation.setUid(processUid);
            operation.setOperationId(meta.getInt("_id"));
            startOperation(operation);
        }
        Logger.d(CLASS_TAG, "wrapAndExecuteOperation: action=%s, processUid=%s",
                operation.getAction(), processUid);
        return meta;
    }

    // Passes getProduct's result straight on; getProduct returns null when there is no token or no
    // matching row.
    public boolean isProductIssued(String entityId) {
        Bundle bundle = getProduct(entityId);
        return isProductIssued(bundle);
    }

    // Missing keys read as 0. The product counts as issued if any one holds: expanded state not
    // zero, issued equal to 1, or state equal to 1. Example: expanded 0, issued 0 and state 2
    // gives false; expanded 3 alone gives true.
    public boolean isProductIssued(Bundle bundle) {
        int stateRawExt = bundle.getInt("stateExpanded");
        int stateRaw = bundle.getInt("state");
        int issuedRaw = bundle.getInt("issued");
        boolean issued = issuedRaw == 1;
        if (stateRawExt != 0 || issued || stateRaw == 1) {
            return true;
        }
        return false;
    }

    // Narrower than isProductIssued, since only expanded state 2 or state 1 count. Example:
    // expanded 1 with state 0 is issued but not active.
    private boolean isProductActive(Bundle bundle) {
        int stateRawExt = bundle.getInt("stateExpanded");
        int stateRaw = bundle.getInt("state");
        if (stateRawExt == 2 || stateRaw == 1) {
            return true;
        }
        return false;
    }

    public Bundle getProduct(int instanceId) {
        return getProduct(instanceId, "?");
    }

    public Bundle getProduct(String entityId) {
        return getProduct(-1, entityId);
    }

    // Selects one product row of the current wallet by entity id and row id. It returns null
    // without a token, for a null cursor, or when no row matches, and uses only the first row. The
    // row's _id and entity_id and this client id are written over the unmarshalled meta.
    private Bundle getProduct(int id, String entityId) {
        Bundle bundle = null;
        String token = getTokenFromProvider(mApiKey);
        if (token != null) {
            Logger.d(CLASS_TAG, "getProduct: instanceId=%s, entityId=%s", id,
                    entityId);
            StringBuilder selection = getSpecificEntitySelection();
            String productType = "entity_type=?";
            selection.append(" AND ").append(productType);
            Logger.d(CLASS_TAG, selection.toString());
            // Seven arguments: the six from fullfillSpecificEntitySelectionArgs, then the product
            // entity type for the entity_type clause appended last.
            String[] selectionArgs = new String[7];
            fullfillSpecificEntitySelectionArgs(id, entityId, token, selectionArgs);
            selectionArgs[6] = Integer.toString(EntityType.PRODUCT.getValue());
            Cursor cursor = mContext.getContentResolver().query(Utils.getMAPIURI("entity"),
                    null, selection.toString(), selectionArgs, null);
            if (cursor == null) {
                Logger.d(CLASS_TAG, "getProduct: cursor is null");
            } else {
                if (cursor.moveToFirst()) {
                    byte[] blob = cursor.getBlob(cursor.getColumnIndex("meta_info"));
                    bundle = ParcelableUtil.unmarshall(blob, Bundle.CREATOR);
                    int instanceId = cursor.getInt(cursor
                            .getColumnIndex("_id"));
                    bundle.putInt("_id", instanceId);
                    String extractedEntityId = cursor.getString(
                            cursor.getColumnIndex("entity_id"));
                    bundle.putString("entity_id", extractedEntityId);
                    bundle.putString("client_id", mClientId);
                } else {
                    Logger.d(CLASS_TAG, "getProduct: cursor is empty");
                }
                // The cursor is closed on both the found and the empty path; only a null cursor
                // skips closing.
                cursor.close();
            }

        }
        return bundle;
    }

    // Fills slots 0 to 5 in the order of getSpecificEntitySelection's placeholders: key, token,
    // client id, wallet entity id, entity id, and id as decimal text. The array needs at least six
    // slots. Example: id -1 with entity "e1" puts "e1" in slot 4 and "-1" in slot 5.
    private void fullfillSpecificEntitySelectionArgs(int id, String entityId,
                                                     String token, String[] selectionArgs) {
        fullfillCurrentWalletSelectionArgs(token, selectionArgs);
        selectionArgs[4] = entityId;
        selectionArgs[5] = Integer.toString(id);
    }

    // Like getProduct but without the type filter, so an entity of any type matches, and the row's
    // type is added to the bundle. The row id argument is always -1 here.
    public Bundle getEntity(String entityId) {
        Bundle bundle = null;
        String token = getTokenFromProvider(mApiKey);
        if (token != null) {
            StringBuilder selection = getSpecificEntitySelection();
            Logger.d(CLASS_TAG, "getEntity: entityId: " + entityId);
            Logger.d(CLASS_TAG, selection.toString());
            String[] selectionArgs = new String[6];
            fullfillSpecificEntitySelectionArgs(-1, entityId,
                    token, selectionArgs);
            Cursor cursor = mContext.getContentResolver().query(Utils.getMAPIURI("entity"),
                    null, selection.toString(), selectionArgs, null);
            if (cursor == null) {
                Logger.d(CLASS_TAG, "getEntity: cursor is null");
            } else {
                if (cursor.moveToFirst()) {
                    int entityType =
                            cursor.getInt(cursor.getColumnIndex("entity_type"));
                    byte[] metaInfo = cursor.getBlob(cursor.getColumnIndex("meta_info"));
                    bundle = ParcelableUtil.unmarshall(metaInfo, Bundle.CREATOR);
                    int instanceId = cursor.getInt(cursor.getColumnIndex("_id"));
                    bundle.putInt("_id", instanceId);
                    String extractedEntityId = cursor.getString(
                            cursor.getColumnIndex("entity_id"));
                    bundle.putString("entity_id", extractedEntityId);
                    bundle.putString("client_id", mClientId);
                    bundle.putInt("entity_type", entityType);
                } else {
                    Logger.d(CLASS_TAG, "getEntity: cursor is empty");
                }
                cursor.close();
            }
        }
        return bundle;
    }

    // Returns null without a token or when the query returns no cursor, an empty list when no rows
    // match, and otherwise one bundle per row.
    public List<Bundle> getAllProducts() {
        List<Bundle> bundleList = null;
        String token = getTokenFromProvider(mApiKey);
        if (token != null) {
            StringBuilder selection = getCurrentWalletSelection();
            String productType = "entity_type=?";
            selection.append(" AND ").append(productType);
            Logger.d(CLASS_TAG, selection.toString());
            String[] selectionArgs = new String[5];
            fullfillCurrentWalletSelectionArgs(token, selectionArgs);
            selectionArgs[4] = Integer.toString(EntityType.PRODUCT.getValue());
            bundleList = new LinkedList<Bundle>();
            Cursor cursor = mContext.getContentResolver().query(Utils.getMAPIURI("entity"),
                    null, selection.toString(), selectionArgs, null);
            if (cursor == null) {
                Logger.d(CLASS_TAG, "getAllProducts: cursor is null");
                bundleList = null;
            } else {
                int count = cursor.getCount();
                Logger.d(CLASS_TAG, "getAllProducts: products count: " + count);
                while (cursor.moveToNext()) {
                    int instanceId = cursor.getInt(cursor.getColumnIndex("_id"));
                    String entityId = cursor.getString(cursor
                            .getColumnIndex("entity_id"));
                    byte[] blob = cursor.getBlob(cursor.getColumnIndex("meta_info"));
                    final Bundle bundle = ParcelableUtil.unmarshall(blob, Bundle.CREATOR);

                    // Each unmarshalled meta is copied into a new Bundle before the row fields are
                    // added, so the list holds fresh bundles.
                    Bundle newBundle = new Bundle();
                    newBundle.putAll(bundle);
                    newBundle.putInt("_id", instanceId);
                    newBundle.putString("entity_id", entityId);
                    newBundle.putString("client_id", mClientId);
                    bundleList.add(newBundle);
                }
                cursor.close();
            }
        }
        return bundleList;
    }

    // Queries the token provider with the API key as the last path segment and returns the token
    // column of the first row. It returns null when there is no cursor or no row. Every read calls
    // it anew, so the token is never cached.
    private String getTokenFromProvider(String apiKey) {
        String token = null;
        Cursor cursor = mContext.getContentResolver().query(
                Uri.parse(
                        "content://com.evritro.walletagent.authorization.tokenprovider/tokens/" + apiKey),
                null, null, null, null);
        if (cursor == null) {
            Logger.d(CLASS_TAG, "getTokenFromProvider cursor == null");
        } else {
            if (cursor.moveToFirst()) {
                token = cursor.getString(
                        cursor.getColumnIndex("token"));
                Logger.d(CLASS_TAG, "getTokenFromProvider token received");
            }
            cursor.close();
        }
        return token;
    }

    // Reads the row whose entity id is the wallet entity id, and returns null without a token, a
    // cursor or a row. Unlike getProduct, it adds no client id to the result.
    public Bundle getWallet() {
        Bundle bundle = null;
        String token = getTokenFromProvider(mApiKey);
        Logger.d(CLASS_TAG, "getWallet: hasToken=%b", token != null);
        if (token != null) {
            String entityId = getWalletEntityId();
            Logger.d(CLASS_TAG, "getWallet: wallet entity id=%s", entityId);
            StringBuilder selection = getSpecificEntitySelection();
            String[] selectionArgs = new String[6];
            fullfillSpecificEntitySelectionArgs(-1, entityId,
                    token, selectionArgs);
            // the token is masked before the arguments are logged
            String[] loggedArgs = selectionArgs.clone();
            loggedArgs[1] = "***";
            Logger.d(CLASS_TAG, "getWallet: args=%s, values=%s", selection.toString(),
                    Arrays.toString(loggedArgs));
            Cursor cursor = mContext.getContentResolver().query(
                    Utils.getMAPIURI("entity"),
                    null, selection.toString(), selectionArgs, null);
            if (cursor == null) {
                Logger.d(CLASS_TAG, "getWallet: wallet entity cursor null");
            } else {
                if (cursor.moveToFirst()) {
                    byte[] metaBlob = cursor.getBlob(
                            cursor.getColumnIndex("meta_info"));
                    bundle = ParcelableUtil.unmarshall(metaBlob, Bundle.CREATOR);
                    String extractedEntityID = cursor.getString(
                            cursor.getColumnIndex("entity_id"));
                    bundle.putString("entity_id", extractedEntityID);
                    int intanceId = cursor.getInt(cursor.getColumnIndex("_id"));
                    bundle.putInt("_id", intanceId);
                } else {
                    Logger.d(CLASS_TAG, "getWallet: wallet entity cursor empty");
                }
                cursor.close();
            }
        }
        return bundle;
    }

    // Appends entity_id and _id after the four wallet placeholders, six in all, in the order
    // fullfillSpecificEntitySelectionArgs fills them.
    private StringBuilder getSpecificEntitySelection() {
        StringBuilder selection = getCurrentWalletSelection();
        String entityIdClause = "entity_id=?";
        String instanceIdClause = "_id=?";
        selection.append(" AND ").append(entityIdClause);
        selection.append(" AND ").append(instanceIdClause);
        return selection;
    }

    public boolean hasOperation(int instanceId, MWAPIOperationContract contract)
            throws TokenUnavailableException, OperationUnavailableException {
        return hasOperation(instanceId, "?", contract);
    }

    public boolean hasOperation(String entityId, MWAPIOperationContract contract)
            throws TokenUnavailableException, OperationUnavailableException {
        return hasOperation(-1, entityId, contract);
    }

    // Throws TokenUnavailableException when there is no token or no cursor, and
    // OperationUnavailableException when no row matches. For a matching row it returns true only
    // when that row's operation_uid is null, and false when a uid is stored.
    public boolean hasOperation(int id, String entityId, MWAPIOperationContract contract)
            throws TokenUnavailableException, OperationUnavailableException {
        String token = getTokenFromProvider(mApiKey);
        boolean has = false;
        String action = contract.getAction();
        if (token == null) {
            Logger.e(CLASS_TAG, "hasOperation: UnavailableTokenException for action = "
                    + action + ", entityId = " + entityId);
            throw new TokenUnavailableException("for action = " + action + ", entityId = " + entityId);
        }
        Logger.d(CLASS_TAG, "hasOperation: action = " + action + ", entityId = " + entityId
                + ", instanceId = " + id);
        StringBuilder selection = getOperationByActionSelection();
        Logger.d(CLASS_TAG, selection.toString());
        String[] selectionArgs = new String[9];
        fullfillOperationByActionSelectionArgs(id, entityId, contract, token, selectionArgs);
        // Nine arguments: slots 0 to 7 from the helper and slot 8 for the entity_type clause,
        // which is appended after the eight action placeholders so the positions agree.
        selectionArgs[8] = Integer.toString(contract.getEntityType());
        String productType = "entity_type=?";
        selection.append(" AND ").append(productType);
        Cursor cursor = mContext.getContentResolver().query(
                Utils.getMAPIURI("operation"),
                null, selection.toString(), selectionArgs, null);
        if (cursor == null) {
            Logger.e(CLASS_TAG, "hasOperation: UnavailableTokenException \"cursor = null\"" +
                    " for action = " + action + ", entityId = " + entityId);
            throw new TokenUnavailableException("\"cursor = null\" for action = "
                    + action + ", entityId = " + entityId);
        } else {
            if (!cursor.moveToFirst()) {
                cursor.close();
                Logger.e(CLASS_TAG, "hasOperation: UnavailableOperationException \"cursor is empty\"" +
                        " for action = " + action + ", entityId = " + entityId);
                throw new OperationUnavailableException("\"cursor is empty\" for action = "
                        + action + ", entityId = " + entityId);
            }
            String uid = cursor.getString(cursor
                    .getColumnIndex("operation_uid"));
            Logger.d(CLASS_TAG, "hasOperation: " + uid);
            has = uid == null;
            cursor.close();
        }
        return has;
    }

    // Uses the same result rule as the three-argument form but with no entity type filter: eight
    // placeholders and eight arguments, with the id and entity id taken from the operation.
    public boolean hasOperation(AbstractMWAPIOperation operation)
            throws TokenUnavailableException, OperationUnavailableException {
        String token = getTokenFromProvider(mApiKey);
        boolean has = false;
        String action = operation.getAction();
        String entityId = operation.getEntityId();
        int id = operation.getEntityInstanceId();
        Logger.d(CLASS_TAG, "hasOperation: action=%s, entityId=%s, entityInstanceId=%d",
                action, entityId, id);
        if (token == null) {
            Logger.e(CLASS_TAG, "hasOperation: UnavailableTokenException for action = "
                    + action + ", entityId = " + entityId);
            throw new TokenUnavailableException("for action = "
                    + action + ", entityId = " + entityId);
        }
        StringBuilder selection = getOperationByActionSelection();
        Logger.d(CLASS_TAG, selection.toString());
        String[] selectionArgs = new String[8];
        fullfillOperationByActionSelectionArgs(id, entityId, operation.getContract(), token, selectionArgs);
        Cursor cursor = mContext.getContentResolver().query(
                Utils.getMAPIURI("operation"),
                null, selection.toString(), selectionArgs, null);
        if (cursor == null) {
            Logger.e(CLASS_TAG, "hasOperation: UnavailableTokenException \"cursor = null\"" +
                    " for action = " + action + ", entityId = " + entityId);
            throw new TokenUnavailableException("\"cursor = null\" for action = "
                    + action + ", entityId = " + entityId);
        } else {
            if (!cursor.moveToFirst()) {
                cursor.close();
                Logger.e(CLASS_TAG, "hasOperation: UnavailableOperationException \"cursor is empty\"" +
                        " for action = " + action + ", entityId = " + entityId);
                throw new OperationUnavailableException("\"cursor is empty\" for action = "
                        + action + ", entityId = " + entityId);
            }
            String uid = cursor.getString(cursor
                    .getColumnIndex("operation_uid"));
            Logger.d(CLASS_TAG, "hasOperation: " + uid);
            has = uid == null;
            cursor.close();
        }
        return has;
    }

    // Puts force_creation in the ninth placeholder, before the entity_type clause that
    // getOperationMeta appends. That is why slot 8 holds the forced flag there.
    private StringBuilder getForcedOperationSelection() {
        StringBuilder selection = getOperationByActionSelection();
        String forceCreationClause = "force_creation=?";
        selection.append(" AND ").append(forceCreationClause);
        return selection;
    }

    // Eight placeholders: the six entity ones, then expected_state and operation_action, which
    // fullfillOperationByActionSelectionArgs fills in that order.
    private StringBuilder getOperationByActionSelection() {
        StringBuilder selection = getSpecificEntitySelection();
        String statusClause = "expected_state=?";
        String actionClause = "operation_action=?";
        selection.append(" AND ").append(statusClause);
        selection.append(" AND ").append(actionClause);
        return selection;
    }

    // Fills slots 0 to 3 in the order of getCurrentWalletSelection: key, token, client id, and
    // wallet entity id.
    private void fullfillCurrentWalletSelectionArgs(String token, String[] selectionArgs) {
        selectionArgs[0] = mApiKey;
        selectionArgs[1] = token;
        selectionArgs[2] = mClientId;
        selectionArgs[3] = getWalletEntityId();
    }

    // Returns operation bundles of the current wallet for one action, adding the uid, action,
    // entity id and instance id from the row. Rows whose meta does not unmarshall to a bundle are
    // skipped, and null is returned without a token or a cursor.
    public ArrayList<Bundle> getAllOperationsByAction(String action) {
        String token = getTokenFromProvider(mApiKey);
        ArrayList<Bundle> bundleList = null;
        if (token != null) {
            Logger.d(CLASS_TAG, "getAllOperationsByAction: action=" + action);
            StringBuilder selection = getCurrentWalletSelection();
            String actionClause = "operation_action=?";
            selection.append(" AND ").append(actionClause);
            Logger.d(CLASS_TAG, selection.toString());
            String[] selectionArgs = new String[6];
            fullfillSpecificEntitySelectionArgs(-1, action, token,
                    selectionArgs);
            Cursor cursor = mContext.getContentResolver().query(
                    Utils.getMAPIURI("operation"),
                    null, selection.toString(), selectionArgs, null);
            bundleList = new ArrayList<Bundle>();
            if (cursor == null) {
                Logger.d(CLASS_TAG, "getAllOperationsByAction: cursor null");
                bundleList = null;
            } else {
                Logger.d(CLASS_TAG, "getAllOperationsByAction: operations count="
                        + cursor.getCount());
                while (cursor.moveToNext()) {
                    byte[] blob = cursor.getBlob(
                            cursor.getColumnIndex("meta_info"));
                    Bundle bundle = ParcelableUtil.unmarshall(blob, Bundle.CREATOR);
                    if (bundle != null) {
                        int instanceId = cursor.getInt(
                                cursor.getColumnIndex("entity_instance_id"));
                        String processUid = cursor.getString(
                                cursor.getColumnIndex("operation_uid"));
                        String entityId = cursor.getString(
                                cursor.getColumnIndex("entity_id"));
                        bundle.putString("operation_uid", processUid);
                        bundle.putString("operation_action", action);
                        bundle.putString("entity_id", entityId);
                        bundle.putInt("entity_instance_id", instanceId);
                        bundleList.add(bundle);
                    }
                }
                cursor.close();
            }
        }
        return bundleList;
    }

    // Base of every selection: api_key, token and client_id placeholders in that order. Every
    // other builder extends it by appending.
    private StringBuilder getClientIdSelection() {
        StringBuilder selection = new StringBuilder();
        String tokenClause = "api_key=?";
        String clientIdClause = "client_id=?";
        selection.append(tokenClause);
        selection.append(" AND ").append("token=?");
        selection.append(" AND ").append(clientIdClause);
        return selection;
    }

    // Keeps the null from getAllProducts, so callers can tell a failed query from an empty result.
    public ArrayList<Bundle> getIssuedProducts() {
        List<Bundle> bundleList = getAllProducts();
        ArrayList<Bundle> issuedBundleList = null;
        if (bundleList == null) {
            issuedBundleList = null;
        } else {
            issuedBundleList = new ArrayList<Bundle>();
            for (Bundle bundle : bundleList) {
                if (isProductIssued(bundle)) {
                    issuedBundleList.add(bundle);
                }
            }
        }
        return issuedBundleList;
    }

    // Filters like getIssuedProducts but with the narrower active test, and also keeps a null
    // result as null.
    public ArrayList<Bundle> getActiveProducts() {
        List<Bundle> bundleList = getAllProducts();
        ArrayList<Bundle> activeBundleList = null;
        if (bundleList == null) {
            activeBundleList = null;
        } else {
            activeBundleList = new ArrayList<Bundle>();
            for (Bundle bundle : bundleList) {
                if (isProductActive(bundle)) {
                    activeBundleList.add(bundle);
                }
            }
        }
        return activeBundleList;
    }

    // Null or empty input is never in any state. A missing state key reads as 0, so a bundle
    // without one matches state 0.
    private boolean isOperationsInState(Bundle operationInfo,
                                        int state) {
        boolean isOperationsInState = false;
        if (operationInfo != null && !operationInfo.isEmpty()) {
            Logger.d(CLASS_TAG, "getOperationsInState operation = " + operationInfo);
            int state_raw = operationInfo.getInt("state");
            if (state_raw == state) {
                isOperationsInState = true;
            }
        }
        return isOperationsInState;
    }

    // Looks up each contract for the instance and keeps the bundles whose state equals the given
    // one. The first lookup exception ends the loop and the matches found so far are returned.
    // Example: contracts A, B, C where B has no row returns at most A.
    public List<Bundle> getOperationsInState(int instanceId, List<MWAPIOperationContract>
            contracts, int state) {
        List<Bundle> bundleList = new ArrayList<Bundle>();
        Bundle operationInfo;
        try {
            for (MWAPIOperationContract contract : contracts) {
                operationInfo = getOperationByContract(instanceId, contract);
                if (isOperationsInState(operationInfo, state)) {
                    bundleList.add(operationInfo);
                }
            }
        } catch (TokenUnavailableException | OperationUnavailableException ex) {
            Logger.printStackTrace(ex);
        }
        return bundleList;
    }

    // Lists every entity row of the current wallet using the four wallet arguments, and returns
    // null without a token or a cursor.
    public ArrayList<Bundle> getAllEntities() {
        ArrayList<Bundle> bundleList = null;
        String token = getTokenFromProvider(mApiKey);
        if (token != null) {
            Logger.d(CLASS_TAG, "getOperationsInState all entities");
            StringBuilder selection = getCurrentWalletSelection();
            String[] selectionArgs = new String[4];
            fullfillCurrentWalletSelectionArgs(token, selectionArgs);
            Cursor cursor = mContext.getContentResolver().query(Utils.getMAPIURI("entity"),
                    null, selection.toString(), selectionArgs, null);
            bundleList = new ArrayList<Bundle>();
            if (cursor == null) {
                Logger.d(CLASS_TAG, "getOperationsInState all entities cursor null");
                bundleList = null;
            } else {
                Logger.d(CLASS_TAG, "getOperationsInState all entities count=" + cursor.getCount());
                while (cursor.moveToNext()) {
                    byte[] blob = cursor.getBlob(cursor.getColumnIndex("meta_info"));
                    Bundle bundle = ParcelableUtil.unmarshall(blob, Bundle.CREATOR);
                    int instanceId = cursor.getInt(cursor.getColumnIndex("_id"));
                    bundle.putInt("_id", instanceId);
                    String entityId = cursor.getString(cursor
                            .getColumnIndex("entity_id"));
                    bundle.putString("entity_id", entityId);
                    bundle.putString("client_id", mClientId);
                    bundleList.add(bundle);
                }
                cursor.close();
            }
        }
        return bundleList;
    }

    // Four placeholders: the three client ones plus wallet_entity_id.
    private StringBuilder getCurrentWalletSelection() {
        StringBuilder selection = getClientIdSelection();
        String walletEntityIdClause = "wallet_entity_id=?";
        selection.append(" AND ").append(walletEntityIdClause);
        return selection;
    }

    public List<Bundle> getPendingOperationsByEntityInstanceId(int instanceId)
            throws TokenUnavailableException {
        return getPendingOperations(instanceId, "?");
    }

    public List<Bundle> getPendingOperationsByEntityId(String entityId)
            throws TokenUnavailableException {
        return getPendingOperations(-1, entityId);
    }

    // Throws TokenUnavailableException when there is no token or no cursor. Otherwise it returns
    // one bundle per row whose operation uid is not empty.
    public List<Bundle> getPendingOperations(int id, String entityId) throws TokenUnavailableException {
        String token = getTokenFromProvider(mApiKey);
        if (token == null) {
            Logger.e(CLASS_TAG, "getPendingOperations: UnavailableTokenException for entityId = " + entityId);
            throw new TokenUnavailableException("for action entityId = " + entityId);
        }
        StringBuilder selection = getSpecificEntitySelection();
        Logger.d(CLASS_TAG, "getPendingOperations: entityId=%s, instanceId=%d",
                entityId, id);
        Logger.d(CLASS_TAG, "getPendingOperations: selection=" + selection.toString());
        String[] selectionArgs = new String[6];
        fullfillSpecificEntitySelectionArgs(id, entityId, token, selectionArgs);
        Cursor cursor = mContext.getContentResolver().query(
                Utils.getMAPIURI("operation"), null, selection.toString(),
                selectionArgs, null);
        if (cursor == null) {
            Logger.e(CLASS_TAG, "getPendingOperations: UnavailableTokenException for entityId = " + entityId);
            throw new TokenUnavailableException("for action entityId = " + entityId);
        } else {
            List<Bundle> operations = new ArrayList<Bundle>();
            Logger.d(CLASS_TAG, "getPendingOperations: operations count=" + cursor.getCount());
            while (cursor.moveToNext()) {
                byte[] blob = cursor.getBlob(
                        cursor.getColumnIndex("meta_info"));
                Bundle meta = ParcelableUtil.unmarshall(blob, Bundle.CREATOR);
                String operationUid =
                        cursor.getString(cursor.getColumnIndex("operation_uid"));
                int entityInstanceId =
                        cursor.getInt(cursor.getColumnIndex("entity_instance_id"));

                if (!TextUtils.isEmpty(operationUid)) {
                    String action =
                            cursor.getString(
                                    cursor.getColumnIndex("operation_action"));
                    Bundle operationBundle = new Bundle();
                    operationBundle.putInt("entity_instance_id", entityInstanceId);
                    operationBundle.putString("operation_uid", operationUid);
                    operationBundle.putString("operation_action", action);
                    // Row fields are put first and the meta last, so a meta key with the same name
                    // replaces the value taken from the row.
                    operationBundle.putAll(meta);
                    operations.add(operationBundle);
                }
            }
            cursor.close();
            return operations;
        }
    }

    public Bundle getOperationByEntityId(String entityId, String processUid) {
        return getOperation(-1, entityId, processUid);
    }

    public Bundle getOperationByEntityInstanceId(int instanceId, String processUid) {
        return getOperation(instanceId, "?", processUid);
    }

    // Finds one operation row by entity, row id and uid, using seven arguments. It returns null
    // without a token, a cursor or a row instead of throwing. The row's uid, action and instance
    // id overwrite meta keys of the same names.
    private Bundle getOperation(int id, String entityId, String processUid) {
        Bundle meta = null;
        String token = getTokenFromProvider(mApiKey);
        if (token != null) {
            Logger.d(CLASS_TAG, "getPendingOperations: entityId=%s, instanceId=%d, "
                    + "operationUid=%s", entityId, id, processUid);
            StringBuilder selection = getSpecificEntitySelection();
            String processUidClause = "operation_uid=?";
            selection.append(" AND ").append(processUidClause);
            Logger.d(CLASS_TAG, selection.toString());
            String[] selectionArgs = new String[7];
            fullfillSpecificEntitySelectionArgs(id, entityId, token, selectionArgs);
            selectionArgs[6] = processUid;
            Cursor cursor = mContext.getContentResolver().query(
                    Utils.getMAPIURI("operation"),
                    null, selection.toString(), selectionArgs, null);
            if (cursor == null) {
                Logger.e(CLASS_TAG, "getOperation: cursor null");
            } else {
                if (cursor.moveToFirst()) {
                    byte[] blob = cursor.getBlob(
                            cursor.getColumnIndex("meta_info"));
                    meta = ParcelableUtil.unmarshall(blob, Bundle.CREATOR);
                    String operationUid = cursor.getString(
                            cursor.getColumnIndex("operation_uid"));
                    String action = cursor.getString(
                            cursor.getColumnIndex("operation_action"));
                    int state = meta.getInt("state", -1);
                    meta.putString("operation_uid", operationUid);
                    meta.putString("operation_action", action);
                    meta.putInt("entity_instance_id", cursor.getInt(cursor.getColumnIndex("entity_instance_id")));
                    Logger.d(CLASS_TAG, "getOperation: entity exist, state: " + state);
                } else {
                    Logger.e(CLASS_TAG, "getOperation: cursor is empty");
                }
                cursor.close();
            }
        }
        return meta;
    }

    public Bundle getOperationByContract(int id, MWAPIOperationContract contract)
            throws TokenUnavailableException, OperationUnavailableException {
        return getOperationByContract(id, "?", contract);
    }

    public Bundle getOperationByContract(String entityId, MWAPIOperationContract contract)
            throws TokenUnavailableException, OperationUnavailableException {
        return getOperationByContract(-1, entityId, contract);
    }

    // Runs the same nine-argument query as hasOperation but returns the meta with the uid and the
    // contract's action added. It reports a missing token or a null cursor as
    // TokenUnavailableException and a missing row as OperationUnavailableException, rather than
    // returning null.
    private Bundle getOperationByContract(int id, String entityId, MWAPIOperationContract contract)
            throws TokenUnavailableException, OperationUnavailableException {
        Bundle meta = null;
        String token = getTokenFromProvider(mApiKey);
        if (token == null) {
            throw new TokenUnavailableException("for contract = "
                    + contract + ", entityId = " + entityId);
        }
        Logger.d(CLASS_TAG, "getOperationByContract: entityId=%s, instanceId=%d, action=%s",
                entityId, id, contract.getAction());
        StringBuilder selection = getOperationByActionSelection();
        String[] selectionArgs = new String[9];
        fullfillOperationByActionSelectionArgs(
                id, entityId, contract, token, selectionArgs);
        selectionArgs[8] = Integer.toString(contract.getEntityType());
        String productType = "entity_type=?";
        selection.append(" AND ").append(productType);
        Cursor cursor = mContext.getContentResolver().query(Utils.getMAPIURI("operation"),
                null, selection.toString(), selectionArgs, null);
        if (cursor == null) {
            Logger.e(CLASS_TAG, "getOperationByContract: cursor null");
            throw new TokenUnavailableException("\"cursor = null\" for contract = "
                    + contract + ", entityId = " + entityId);
        } else {
            if (cursor.moveToFirst()) {
                byte[] blob = cursor.getBlob(
                        cursor.getColumnIndex("meta_info"));
                meta = ParcelableUtil.unmarshall(blob, Bundle.CREATOR);
                String operationUid = cursor.getString(
                        cursor.getColumnIndex("operation_uid"));
                int state = meta.getInt("state", -1);
                meta.putString("operation_uid", operationUid);
                meta.putString("operation_action", contract.getAction());
                Logger.d(CLASS_TAG, "getOperationByContract: entity exist, state: " + state);
            } else {
                // The cursor is closed before the exception is thrown, since the close call after
                // this branch is not reached.
                cursor.close();
                Logger.e(CLASS_TAG, "getOperationByContract: UnavailableOperationException " +
                        "\"cursor is empty\" for contract = " + contract + ", entityId = " + entityId);
                throw new OperationUnavailableException("\"cursor is empty\" for contract = "
                        + contract + ", entityId = " + entityId);
            }
            cursor.close();
        }
        return meta;
    }

    // Picks the forced selection when the contract is a ForcedOperationContract that reports
    // forced, and the plain action selection otherwise; both end with entity_type. It throws the
    // same exceptions as getOperationByContract.
    public Bundle getOperationMeta(AbstractMWAPIOperation operation)
            throws TokenUnavailableException, OperationUnavailableException {
        String token = getTokenFromProvider(mApiKey);
        if (token == null) {
            Logger.e(CLASS_TAG, "getOperationMeta: UnavailableTokenException for operation="+operation);
            throw new TokenUnavailableException("for operation = " + operation);
        }
        StringBuilder selection = null;
        boolean forced = false;
        if (operation.getContract() instanceof ForcedOperationContract) {
            forced = ((ForcedOperationContract) operation.getContract()).isForced();
        }
        String[] selectionArgs;

        if (forced) {
            selection = getForcedOperationSelection();
            selectionArgs = new String[10];
            // Forced queries use ten placeholders, with "true" in slot 8 and the entity type in
            // slot 9; plain queries use nine, with the type in slot 8. Slots 0 to 7 are filled
            // afterwards by the helper.
            selectionArgs[8] = Boolean.toString(forced);
            selectionArgs[9] = Integer.toString(operation.getContract().getEntityType());
        } else {
            selection = getOperationByActionSelection();
            selectionArgs = new String[9];
            selectionArgs[8] = Integer.toString(operation.getContract().getEntityType());
        }
        String productType = "entity_type=?";
        selection.append(" AND ").append(productType);
        Logger.d(CLASS_TAG, selection.toString());
        Logger.d(CLASS_TAG, "getOperationMeta: entityId=%s, instanceId=%d, action=%s",
                operation.getEntityId(), operation.getEntityInstanceId(), operation.getAction());
        Logger.d(CLASS_TAG, selection.toString());
        fullfillOperationByActionSelectionArgs(operation.getEntityInstanceId(),
                operation.getEntityId(), operation.getContract(), token, selectionArgs);
        Cursor cursor = mContext.getContentResolver().query(
                Utils.getMAPIURI("operation"),
                null, selection.toString(), selectionArgs, null);
        if (cursor == null) {
            Logger.e(CLASS_TAG, "getOperationMeta: UnavailableTokenException for operation="+operation);
            throw new TokenUnavailableException("for operation = " + operation);
        } else {
            if (!cursor.moveToFirst()) {
                cursor.close();
                Logger.e(CLASS_TAG, "getOperationMeta: OperationUnavailableException \"cursor is empty\" operation="+operation);
                throw new OperationUnavailableException("\"cursor is empty\" for operation="
                        + operation);
            }
            byte[] blob = cursor.getBlob(
                    cursor.getColumnIndex("meta_info"));
            Bundle meta = ParcelableUtil.unmarshall(blob, Bundle.CREATOR);
            String operationUid = cursor.getString(
                    cursor.getColumnIndex("operation_uid"));
            String operationAction = cursor.getString(
                    cursor.getColumnIndex("operation_action"));
            int entityInstanceId =
                    cursor.getInt(cursor.getColumnIndex("entity_instance_id"));
            String entityId =
                    cursor.getString(cursor.getColumnIndex("entity_id"));
            int state = meta.getInt("state", -1);
            int operationId =
                    cursor.getInt(cursor.getColumnIndex("_id"));
            Logger.d(CLASS_TAG, "getOperationMeta: entity exist, state: " + state);
            // These row values go into the meta after unmarshalling, so they replace any
            // same-named meta keys. wrapAndExecuteOperation relies on the uid and _id set here.
            meta.putString("operation_uid", operationUid);
            meta.putString("operation_action", operationAction);
            meta.putInt("_id", operationId);
            meta.putInt("entity_instance_id", entityInstanceId);
            meta.putString("entity_id", entityId);
            cursor.close();
            return meta;
        }
    }

    // Fills slots 0 to 7, writing the expected state as decimal text. The caller's array needs at
    // least eight slots.
    private void fullfillOperationByActionSelectionArgs(int id, String entityId,
                                                        MWAPIOperationContract contract,
                                                        String token,
                                                        String[] selectionArgs) {
        fullfillSpecificEntitySelectionArgs(id, entityId, token, selectionArgs);
        selectionArgs[6] = Integer.toString(contract.getExpectedState());
        selectionArgs[7] = contract.getAction();
    }

    // Returns the state stored in the matching operation's meta, or -1 when there is no token, no
    // cursor, no row or no state key.
    public int getOperationState(String entityId, String operationUid) {
        int state = -1;
        String token = getTokenFromProvider(mApiKey);
        if (token == null) {
            state = -1;
        } else {
            Logger.d(CLASS_TAG, "getOperationState: entityId=%s, operationUid=%s",
                    entityId, operationUid);
            StringBuilder selection = getSpecificEntitySelection();
            String processUidClause = "operation_uid=?";
            selection.append(" AND ").append(processUidClause);
            Logger.d(CLASS_TAG, selection.toString());
            String[] selectionArgs = new String[7];
            fullfillSpecificEntitySelectionArgs(-1, entityId, token,
                    selectionArgs);
            selectionArgs[6] = operationUid;
            Cursor cursor = mContext.getContentResolver().query(
                    Utils.getMAPIURI("operation"), null, selection.toString(),
                    selectionArgs, null);
            if (cursor == null) {
                Logger.d(CLASS_TAG, "getOperationState: cursor null");
            } else {
                if (cursor.moveToFirst()) {
                    byte[] blob = cursor.getBlob(
                            cursor.getColumnIndex("meta_info"));
                    final Bundle meta = ParcelableUtil.unmarshall(blob, Bundle.CREATOR);
                    state = meta.getInt("state", -1);
                    Logger.d(CLASS_TAG, "getOperationState: entity exist, state: " + state);
                } else {
                    Logger.d(CLASS_TAG, "getOperationState: cursor is empty");
                }
                cursor.close();
            }
        }
        return state;
    }

    // Uses the wallet entity id as the entity id.
    public String getOperationAction(String operationUid) {
        String entityId = getWalletEntityId();
        return getOperationAction(entityId, operationUid);
    }

    // Returns the action column of the first matching row, or null without a token, a cursor or a
    // row.
    public String getOperationAction(String entityId, String operationUid) {
        String action = null;
        String token = getTokenFromProvider(mApiKey);
        if (token != null) {
            Logger.d(CLASS_TAG, "getOperationAction: entityId=%s, operationUid=%s",
                    entityId, operationUid);
            StringBuilder selection = getSpecificEntitySelection();
            String processUidClause = "operation_uid=?";
            selection.append(" AND ").append(processUidClause);
            Logger.d(CLASS_TAG, selection.toString());
            String[] selectionArgs = new String[7];
            fullfillSpecificEntitySelectionArgs(-1, entityId, token,
                    selectionArgs);
            selectionArgs[6] = operationUid;
            Cursor cursor = mContext.getContentResolver().query(
                    Utils.getMAPIURI("operation"), null, selection.toString(),
                    selectionArgs, null);
            if (cursor == null) {
                Logger.d(CLASS_TAG, "getOperationAction: cursor null");
            } else {
                if (cursor.moveToFirst()) {
                    action = cursor.getString(
                            cursor.getColumnIndex("operation_action"));
                } else {
                    Logger.d(CLASS_TAG, "getOperationAction: cursor is empty");
                }
                cursor.close();
            }
        }
        return action;
    }

    // Only queues the start; the work and its token read happen later in onStartOperation on the
    // handler thread.
    private void startOperation(AbstractMWAPIOperation operation) {
        sendMessage(MessageAction.START_OPERATION, operation);
    }

    // Returns true at once when the device lacks host card emulation. Otherwise it asks
    // CardEmulation whether the chosen service class in the remote package is the default payment
    // service. It needs mPackageName from setup.
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean isTapAndPayDefault(boolean isHostApduService) {
        PackageManager packageManager = mContext.getPackageManager();
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)) {
            return true;
        }
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(mContext);
        CardEmulation instance = CardEmulation.getInstance(adapter);
        ComponentName componentName = new ComponentName(mPackageName, isHostApduService ?
                HOST_APDU_SERVICE :
                OFF_HOST_APDU_SERVICE);
        boolean result = instance.isDefaultServiceForCategory(componentName,
                CardEmulation.CATEGORY_PAYMENT);
        return result;
    }

    // Builds, but does not start, the system intent asking the user to make that component the
    // default payment service. It picks the component the same way as isTapAndPayDefault.
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public Intent buildSetTapAndPayAsDefaultIntent(boolean isHostApduService) {
        ComponentName component = new ComponentName(mPackageName, isHostApduService ?
                HOST_APDU_SERVICE :
                OFF_HOST_APDU_SERVICE);
        Intent intent = new Intent(CardEmulation.ACTION_CHANGE_DEFAULT);
        intent.putExtra(CardEmulation.EXTRA_SERVICE_COMPONENT, component);
        intent.putExtra(CardEmulation.EXTRA_CATEGORY, CardEmulation.CATEGORY_PAYMENT);
        return intent;
    }

    // Starts the service with the timeout-update action, the key and a fresh token. It needs the
    // names set by setup.
    protected void updateTimeoutIntervals() {
        Intent intent = new Intent("com.ixnebex.mobilewallet.ACTION_UPDATE_TIMEOUT_INTERVALS");
        intent.setClassName(mPackageName, mServiceName);
        Bundle bundle = new Bundle();
        bundle.putString("extra_api_key", getApiKey());
        String token = getTokenFromProvider(mApiKey);
        bundle.putString("extra_token", token);
        intent.putExtras(bundle);
        mContext.startService(intent);
    }

    public String getPackageName() {
        return mPackageName;
    }

    protected String getServiceName() {
        return mServiceName;
    }

    protected String getApiKey() {
        return mApiKey;
    }

    public void setRootAgreed(boolean isRootAgreed){
        mIsRootAgreed = isRootAgreed;
    }

    public boolean isDeviceRooted() {
        return RootChecker.isDeviceRooted();
    }

    // Reads the version column of the first row from the agent URI, needing no token. It returns 0
    // when there is no cursor or no row.
    public int getVersion() {
        int version = 0;
        Uri uri = Utils.getMAPIURI("agent");
        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                version = cursor.getInt(cursor.getColumnIndex("version"));
            }
            cursor.close();
        }
        return version;
    }

    public boolean isRootAgreed() {
        return mIsRootAgreed;
    }

    // Each pay call wraps a new operation for the instance id and goes through
    // wrapAndExecuteOperation. The root, busy and token checks therefore apply, and a new uid is
    // returned.
    public String payDisable(int id) throws OperationUnavailableException, TokenUnavailableException,
            IllegalOperationStateException {
        AbstractMWAPIOperation operation = new MWAPIPayDisableOperation(id);
        return wrapAndExecuteOperation(operation);
    }

    @Deprecated
    private String payEnable(String id, Bundle extras) throws OperationUnavailableException,
            TokenUnavailableException, IllegalOperationStateException {
        AbstractMWAPIOperation operation = new MWAPIPayEnableOperation(id);
        operation.setExtras(extras);
        return wrapAndExecuteOperation(operation);
    }

    public String payEnable(int id, Bundle extras) throws OperationUnavailableException,
            TokenUnavailableException, IllegalOperationStateException {
        AbstractMWAPIOperation operation = new MWAPIPayEnableOperation(id);
        operation.setExtras(extras);
        return wrapAndExecuteOperation(operation);
    }

    // The default enable, default disable and force disable calls share the payment operation and
    // differ only in the contract. The contract supplies the action and expected state used to
    // look up the operation row.
    public String payEnableDefault(int id) throws OperationUnavailableException,
            TokenUnavailableException, IllegalOperationStateException {
        AbstractMWAPIOperation operation = new MWAPIPaymentOperation(id,
                new MWAPIEnableDefaultPaymentContract());
        return wrapAndExecuteOperation(operation);
    }

    public String payDisableDefault(int id) throws OperationUnavailableException,
            TokenUnavailableException, IllegalOperationStateException {
        AbstractMWAPIOperation operation = new MWAPIPaymentOperation(id,
                new MWAPIDisableDefaultPaymentContract());
        return wrapAndExecuteOperation(operation);
    }

    public String payDisableForce(int id) throws OperationUnavailableException,
            TokenUnavailableException, IllegalOperationStateException {
        AbstractMWAPIOperation operation = new MWAPIPaymentOperation(id,
                new MWAPIForcePayDisableContract());
        return wrapAndExecuteOperation(operation);
    }

    // Runs the same six-argument wallet-entity query as getWallet but against the authentication
    // URI. It returns null without a token, a cursor or a row.
    public Bundle getAuthenticationInfo() {
        Bundle bundle = null;
        String token = getTokenFromProvider(mApiKey);
        if (token != null) {
            String entityId = getWalletEntityId();
            StringBuilder selection = getSpecificEntitySelection();
            Logger.d(CLASS_TAG, selection.toString());
            String[] selectionArgs = new String[6];
            fullfillSpecificEntitySelectionArgs(-1, entityId,
                    token, selectionArgs);
            Cursor cursor = mContext.getContentResolver().query(
                    Utils.getMAPIURI("authentication"),
                    null, selection.toString(), selectionArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    byte[] metaBlob = cursor.getBlob(
                            cursor.getColumnIndex("meta_info"));
                    bundle = ParcelableUtil.unmarshall(metaBlob, Bundle.CREATOR);
                    String extractedEntityId = cursor.getString(
                            cursor.getColumnIndex("entity_id"));
                    bundle.putString("entity_id", extractedEntityId);
                    int instanceId = cursor.getInt(cursor.getColumnIndex("_id"));
                    bundle.putInt("_id", instanceId);
                }
                cursor.close();
            }
        }
        return bundle;
    }

    public boolean isServiceInstalled() {
        return mServiceInstalled;
    }

    // Clears the initter's state and the installed flag but keeps the initter, the listener and
    // the service names, so a later initService reuses the same initter.
    public void reset() {
        Logger.d(CLASS_TAG, "reset");
        if (mServiceInitter != null) {
            mServiceInitter.reset();
        }
        mServiceInstalled = false;
    }

    // Runs the dump operation for the wallet entity through the same checks as the pay calls.
    public String dump(Bundle extras) throws BaseWalletException {
        DumpOperation operation = new DumpOperation(getWalletEntityId());
        operation.setExtras(extras);
        return wrapAndExecuteOperation(operation);
    }

    // Maps stable numeric ids, carried in Message.what, to handler actions. find scans all values
    // and throws IllegalArgumentException for an id that has no action.
    private static enum MessageAction {
        INIT_SERVICE(0),
        CONNECT(1),
        INSTALL(2),
        START_OPERATION(3),
        INIT_TOKEN(5),
        SEND_INTENT(6);

        private int mId;

        private MessageAction(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }

        public static MessageAction find(int id) {
            for (MessageAction action : MessageAction.values()) {
                if (action.getId() == id) {
                    return action;
                }
            }
            throw new IllegalArgumentException("unknown action id: " + id);
        }
    }

}
