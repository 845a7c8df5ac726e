/*
 * Builds the content helper for one entity, choosing WalletContentHelper or ProductContentHelper
 * by EntityType, and the generic EntityContentHelper when no type is given. The setters for entity
 * id, instance id and force-creation must be called before getEntityContentHelper. Their values
 * are passed to the helper only when it is built, and the built helper is cached and returned on
 * every later call.
 */
package com.evritro.wallet.sdk.service.content.utils;

import android.content.ContentResolver;

import com.evritro.wallet.sdk.service.content.contracts.EntityType;
import com.evritro.wallet.sdk.service.content.utils.helpers.EntityContentHelper;
import com.evritro.wallet.sdk.service.content.utils.helpers.ProductContentHelper;
import com.evritro.wallet.sdk.service.content.utils.helpers.WalletContentHelper;

public class EntityContentFactory {

    protected static final int DEFAULT_ID = -1;

    protected ContentResolver mResolver;

    protected int mClientId;

    protected int mWalletEntityId;

    protected EntityType mType;

    /**
     * Stays at DEFAULT_ID (-1) until setInstanceId is called.
     */
    private int mInstanceId = DEFAULT_ID;

    protected String mEntityId;

    private boolean mForceCreation;

    private EntityContentHelper mContentHelper;

    public EntityContentFactory(ContentResolver resolver, int clientId, int walletEntityId) {
        mResolver = resolver;
        mClientId = clientId;
        mWalletEntityId = walletEntityId;
    }

    public void setEntityId(String entityId) {
        mEntityId = entityId;
    }

    public void setInstanceId(int instanceId) {
        mInstanceId = instanceId;
    }

    public void setForceCreation(boolean forceCreation) {
        mForceCreation = forceCreation;
    }

    /**
     * The type argument matters only on the first call; later calls return the cached helper
     * whatever type they pass.
     */
    public EntityContentHelper getEntityContentHelper(EntityType type) {
        if (mContentHelper != null) {
            return mContentHelper;
        }

        mType = type;

        initEntityData();

        // Unknown type: let the generic helper resolve it, then rebuild with the specific helper
        if (mType == null) {
            // If getType also returns null, the generic helper stays cached as the result.
            mType = mContentHelper.getType();
            if (mType != null) {
                initEntityData();
            }
        }

        return mContentHelper;
    }

    /**
     * Replaces mContentHelper with a freshly built helper, so a second call discards the first one
     * along with its state.
     */
    private void initEntityData() {
        mContentHelper = createContentHelper(mResolver, mClientId, mWalletEntityId);

        mContentHelper.setEntityId(mEntityId);
        mContentHelper.setForceCreation(mForceCreation);
        mContentHelper.setInstanceId(mInstanceId);
    }

    private EntityContentHelper createContentHelper(
            ContentResolver resolver, int clientId, int walletEntityId) {
        EntityContentHelper helper;
        if (mType == null) {
            helper = new EntityContentHelper(resolver, clientId, walletEntityId);
        } else {
            switch (mType) {
                case WALLET:
                    helper = new WalletContentHelper(resolver, clientId, walletEntityId);
                    break;
                case PRODUCT:
                    helper = new ProductContentHelper(resolver, clientId, walletEntityId);
                    break;
                // Any constant other than WALLET and PRODUCT falls back to the generic helper.
                default:
                    helper = new EntityContentHelper(resolver, clientId, walletEntityId);
                    break;
            }
        }

        return helper;
    }
}
