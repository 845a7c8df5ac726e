/*
 * Specializes the generic entity helper for product entities: it sets the product entity type,
 * adds product rows after the base class creates an entity, and turns stored product state codes
 * into bit masks for state checks. createEntity lets the superclass create the entity first, and
 * only for a real id writes a dependence row that links the product to the wallet entity, then a
 * product info row. Column names, the extras URIs and the isEmpty answer are fixed values in this
 * class.
 */
package com.evritro.wallet.sdk.service.content.utils.helpers;

import android.content.ContentResolver;
import android.net.Uri;

import com.ixnebex.mobilewallet.content.api.ClientEntityDependenceColumns;
import com.ixnebex.mobilewallet.content.columns.entity.product.ProductColumns;
import com.ixnebex.mobilewallet.types.data.ClientEntityDependenceDataType;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;
import com.ixnebex.mobilewallet.types.data.products.ProductState;
import com.evritro.wallet.sdk.operations.ExpectedProductState;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;
import com.evritro.wallet.sdk.service.content.utils.PermissionManager;

public class ProductContentHelper extends EntityContentHelper {

    public ProductContentHelper(ContentResolver resolver, int clientId, int walletEntityId) {
        super(resolver, clientId, walletEntityId);
        mType = EntityType.PRODUCT;
    }

    @Override
    protected int createEntity() {
        // The superclass returns -1 when it made no entity, and then both inserts below are
        // skipped. Otherwise the new id is returned whatever the two inserts produce.
        int id = super.createEntity();
        if (id != -1) {
            // insert client entity dependence
            ClientEntityDependenceDataType clientEntityDependenceData = new ClientEntityDependenceDataType();
            clientEntityDependenceData.setChildEntityId(id);
            clientEntityDependenceData.setMainEntityId(mWalletEntityId);
            clientEntityDependenceData.setClientId(mClientId);
            clientEntityDependenceData.setChildEntityStringId(mEntityId);

            // Links the new product as a child of the wallet entity given to the constructor, for
            // this client, storing both its numeric id and its string id mEntityId.
            mResolver.insert(ClientEntityDependenceColumns.CONTENT_URI,
                    clientEntityDependenceData.getContentValues());

            ProductInfoType productData = new ProductInfoType();
            productData.setEntityId(id);
            productData.setComplexId(mEntityId);

            // Creates the product info row for the same numeric id, with mEntityId as its complex
            // id.
            mResolver.insert(productData.getContentUri(), productData.getContentValues());
        }
        return id;
    }

    @Override
    protected boolean checkEntityState(int expectedMask, int productState) {
        // Maps a stored product state code to its ExpectedProductState bit and reports whether
        // expectedMask contains that bit. The equality tests run first, so a listed code wins over
        // the range test below. A code that no branch matches keeps mask 0 and always yields
        // false. Example: for the ISSUED code the mask is ExpectedProductState.ISSUED's bit, so an
        // expectedMask built only from other bits returns false.
        int productStateMask = 0;
        if (productState == ProductState.DEFAULT.getCode()) {
            productStateMask = ExpectedProductState.DEFAULT.getState();
        } else if (productState == ProductState.ISSUED.getCode()) {
            productStateMask = ExpectedProductState.ISSUED.getState();
        } else if (productState == ProductState.ACTIVE.getCode()) {
            productStateMask = ExpectedProductState.ACTIVE.getState();
        } else if (productState == ProductState.BLOCKED_CLOSED.getCode()) {
            productStateMask = ExpectedProductState.CLOSED.getState();
        } else if (productState == ProductState.BLOCKED_REISSUED.getCode()) {
            productStateMask = ExpectedProductState.REISSUED.getState();
            // remaining codes in this range count as blocked
        } else if (productState > 6
                && productState < 13) {
            // Reached for codes 7 through 12 that none of the equality tests above matched.
            productStateMask = ExpectedProductState.BLOCKED.getState();
        } else if (productState == ProductState.EXTERNAL.getCode()) {
            productStateMask = ExpectedProductState.EXTERNAL.getState();
        }
        // Any bit shared by the expected mask and the mapped state makes the check pass.
        return (expectedMask & productStateMask) == 0 ? false : true;
    }

    @Override
    protected String getEntityIdColumnName() {
        return "entity_id";
    }

    @Override
    protected String getStateColumnName() {
        return "state";
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public Uri[] getExtrasRequiredUris() {
        return PermissionManager.PRODUCT_ENTITY_EXTRA_URIS;
    }

    @Override
    protected Uri getExtrasContentUri() {
        return ProductColumns.CONTENT_URI;
    }

}
