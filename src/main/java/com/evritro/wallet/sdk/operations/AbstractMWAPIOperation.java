/*
 * Builds an operation request for a wallet service as an Intent, and either starts that service or
 * returns the Intent. A subclass supplies the action string and usually a contract. startOperation
 * first resolves an operation id, either preset through setOperationId or looked up in the
 * "operation" content-provider table. It then fills the shared mExtras bundle with identifiers and
 * credentials, adds four list extras when the contract is updatable, and starts the service only
 * if every extra the contract expects is present. Because mExtras lives as long as the object,
 * keys written by setExtras, addExtras or earlier calls are carried into later intents unless they
 * are overwritten.
 */
package com.evritro.wallet.sdk.operations;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evritro.wallet.sdk.common.OperationDataHelper;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.service.content.ParcelableUtil;
import com.evritro.wallet.sdk.utils.Logger;
import com.evritro.wallet.sdk.utils.Utils;

public abstract class AbstractMWAPIOperation {

    private static final String CLASS_TAG = "AbstractMWAPIOperation";

    /**
     * Serves both as the "not set" marker for mOperationId and as the "not found" result of
     * getOperationId, which startOperation tests against the literal -1.
     */
    private static final int DEFAULT_OPERATION_ID = -1;

    /**
     * Shared by every request this object builds. startOperation and getInternalOperation write
     * into it rather than into a fresh bundle, so keys persist between calls.
     */
    private Bundle mExtras;
    private MWAPIOperationContract mContract;
    private String mEntityId;
    private int mEntityInstanceId;
    private int mOperationId;
    private String mUid;

    public AbstractMWAPIOperation(String entityId) {
        mEntityId = entityId;
        mEntityInstanceId = -1;
        mOperationId = DEFAULT_OPERATION_ID;
        mExtras = new Bundle();
    }

    /**
     * The entity id becomes the placeholder "?", and that placeholder is what startOperation sends
     * as extra_entity_id.
     */
    public AbstractMWAPIOperation(int entityInstanceId) {
        mEntityId = "?";
        mEntityInstanceId = entityInstanceId;
        mOperationId = DEFAULT_OPERATION_ID;
        mExtras = new Bundle();
    }

    /**
     * Any value other than -1 makes startOperation use this id directly and skip the
     * content-provider lookup. Setting -1 brings the lookup back.
     */
    public void setOperationId(int operationId) {
        mOperationId = operationId;
    }

    /**
     * Returns true once startService has been called. It does not report what the service does
     * with the request. It returns false when no operation id is found or when contract
     * verification fails.
     */
    public boolean startOperation(OperationDataHelper operationDataHelper) {
        Logger.d(CLASS_TAG, "startOperation: action=%s", getAction());
        boolean isOperationStarted = false;
        // This is an explicit intent: the component comes from the helper's package and service
        // names, and the action is set only after verification.
        Intent intent = new Intent();
        intent.setClassName(operationDataHelper.getPackageName(),
                operationDataHelper.getServiceName());

        int operationId = getOperationId(operationDataHelper);
        if (operationId == -1) {
            Logger.e(CLASS_TAG, "startOperation: operation NOT available");
        } else {

            // mUid is null here unless setUid was called first. The credentials come from the
            // helper on each call.
            mExtras.putString("extra_entity_id",
                    mEntityId);
            mExtras.putString("extra_client_id",
                    operationDataHelper.getClientId());
            mExtras.putInt("extra_operation_id",
                    operationId);
            mExtras.putString("extra_process_uid",
                    mUid);
            mExtras.putString("extra_api_key",
                    operationDataHelper.getApiKey());
            mExtras.putString("extra_token",
                    operationDataHelper.getToken());

            // Only contracts that also implement the updatable interface add the four success and
            // failure lists; other contracts send none of these keys.
            if (mContract instanceof MWAPIUpdatableOperationContract) {
                MWAPIUpdatableOperationContract contract =
                        (MWAPIUpdatableOperationContract) mContract;
                mExtras.putStringArrayList(
                        "extra_new_fail_opeartions",
                        contract.getFailNewOperationsList());
                mExtras.putStringArrayList(
                        "extra_remove_fail_operations",
                        contract.getFailRemovableOperationsList());
                mExtras.putStringArrayList(
                        "extra_new_success_operations",
                        contract.getSuccessNewOperationsList());
                mExtras.putStringArrayList(
                        "extra_remove_success_operations",
                        contract.getSuccessRemovableOperationsList());
            }

            // putExtras copies the bundle's current entries into the intent. verifyContract then
            // checks the intent, so any extra the contract requires must already be in mExtras at
            // this point.
            intent.putExtras(mExtras);
            if (verifyContract(intent)) {
                intent.setAction(getAction());
                operationDataHelper.getContext().startService(intent);
                isOperationStarted = true;
            } else {
                Logger.e(CLASS_TAG, "startOperation: contract validation failed!!!");
            }
        }
        return isOperationStarted;
    }

    /**
     * Builds an intent carrying the given id, the entity id and the uid, but with no component or
     * credentials, and does not start it. It returns null when contract verification fails. Unlike
     * startOperation, it does not reject an id of -1.
     */
    public Intent getInternalOperation(int operationId) {
        Intent intent = new Intent(getAction());
        Intent returnIntent = null;

        mExtras.putInt("extra_operation_id", operationId);
        mExtras.putString("extra_entity_id", mEntityId);
        mExtras.putString("extra_process_uid", mUid);

        intent.putExtras(mExtras);

        if (verifyContract(intent)) {
            intent.setAction(getAction());
            returnIntent = intent;
        }
        return returnIntent;
    }

    public String getUid() {
        return mUid;
    }

    /**
     * Matches the subclass's action plus one fixed second action.
     */
    protected IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter(getAction());
        filter.addAction("com.ixnebex.mobilewallet.ACTION");
        return filter;
    }

    /**
     * Checks every expected key and logs each one that is missing, rather than stopping at the
     * first. hasExtra tests only whether the key is present, so a key stored with a null value
     * still passes. With no contract set, the check always passes.
     */
    private boolean verifyContract(Intent intent) {
        boolean isContractVerified = true;
        if (mContract != null) {
            for (String string : mContract.getExpectedExtras()) {
                if (!intent.hasExtra(string)) {
                    isContractVerified = false;
                    Log.e("AbstractMWAPIOperation", "not found expected extra: " + string);
                }
            }
        }
        return isContractVerified;
    }

    /**
     * A null argument is ignored, so once a contract is set it can be replaced but never cleared.
     */
    public void setContract(MWAPIOperationContract contract) {
        if (contract != null) {
            mContract = contract;
        }
    }

    /**
     * Replaces the whole bundle and discards anything put before. addExtras merges instead, and
     * overwrites keys with the same name.
     */
    public void setExtras(Bundle extras) {
        mExtras = extras;
    }

    public void addExtras(Bundle extras) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }
        mExtras.putAll(extras);
    }

    public abstract String getAction();

    /**
     * A preset id wins. Otherwise the first row matching all seven equality conditions supplies
     * _id, and -1 is returned when nothing matches or the cursor is null.
     */
    private int getOperationId(OperationDataHelper callParameters) {
        int foundOperationId = DEFAULT_OPERATION_ID;

        if (mOperationId != DEFAULT_OPERATION_ID) {
            foundOperationId = mOperationId;
        } else {

            StringBuilder whereClass = new StringBuilder();
            whereClass.append("api_key=?").append(" AND ");
            whereClass.append("token=?").append(" AND ");
            whereClass.append("client_id=?").append(" AND ");
            whereClass.append("entity_id=?").append(" AND ");
            whereClass.append("operation_action=?").append(" AND ");
            whereClass.append("wallet_entity_id=?").append(" AND ");
            whereClass.append("expected_state=?");
            Log.e("ClientInterface", whereClass.toString());

            // The order of these values must match the seven placeholders above, from api_key
            // through expected_state.
            String[] args = new String[7];
            args[0] = callParameters.getApiKey();
            args[1] = callParameters.getToken();
            args[2] = callParameters.getClientId();
            // The instance id is used only when the entity id is null or empty. For example, an
            // operation built with "" and instance id -1 queries with entity_id = "-1".
            args[3] = TextUtils.isEmpty(mEntityId) ? Integer.toString(mEntityInstanceId)
                    : mEntityId;
            args[4] = getAction();
            args[5] = callParameters.getWalletEntityId();
            // This lookup reads the contract's expected state, so a contract must be set whenever
            // no operation id was preset.
            args[6] = Integer.toString(mContract.getExpectedState());
            Cursor operationsCursor = callParameters.getContext().getContentResolver()
                    .query(Utils.getMAPIURI("operation"), null, whereClass.toString(), args, null);
            if (operationsCursor != null) {

                // If several rows match, only the first one is used.
                if (operationsCursor.moveToFirst()) {
                    foundOperationId = operationsCursor.getInt(operationsCursor.getColumnIndex("_id"));
                    String operationUid = operationsCursor.getString(operationsCursor
                            .getColumnIndex("operation_uid"));
                    Bundle extras = ParcelableUtil.unmarshall(
                            operationsCursor.getBlob(operationsCursor
                                    .getColumnIndex("meta_info")),
                            Bundle.CREATOR);
                    int state = extras
                            .getInt("state",
                                    -1);
                }
                operationsCursor.close();
            }
        }
        return foundOperationId;
    }

    public MWAPIOperationContract getContract() {
        return mContract;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public String getEntityId() {
        return mEntityId;
    }

    /**
     * The "_id" field printed here is the entity instance id, not the operation id.
     */
    @Override
    public String toString() {
        return String.format("%s: entityId=%s, _id=%d, action=%s", super.toString(), mEntityId,
                mEntityInstanceId, getAction());
    }

    public int getEntityInstanceId() {
        return mEntityInstanceId;
    }
}
