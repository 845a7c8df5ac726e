/*
 * Turns the result of a wallet-meta sync process into updates for the pending meta list and the
 * wallet state. The constructor records success (state 2) and the meta key for every outcome. The
 * default-card, default-selection and PIN-change values are read only on success. updateData
 * either drops the synced key from the list or resets its sync state. For a WalletStateType it
 * stores any default choice with state 1. Subclasses run this constructor and updateData for the
 * shared handling.
 */
package com.ixnebex.mobilewallet.types.resultwrappers;

import com.ixnebex.mobilewallet.service.processes.AbstractProcess;
import com.ixnebex.mobilewallet.types.DataType;
import com.ixnebex.mobilewallet.types.ResultWrapper;
import com.ixnebex.mobilewallet.types.data.WalletMetaListDataType;
import com.ixnebex.mobilewallet.types.data.WalletStateType;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;

public class WalletMetaResultWrapper implements ResultWrapper {
    public static final String KEY_SORT_ORDER = "sortOrder";

    public static final String KEY_DEFAULT_CARD = "defaultCard";
    public static final String KEY_DEFAULT_MIFARE = "defaultMifare";

    public static final String KEY_MOBILE_PIN_CHANGED_PRODUCTS = "mobilePinChangedProducts";

    public static final String KEY_WALLET_META_KEY = "WALLET_META_KEY";
    public static final String KEY_SHOWN_TUTORIAL_ANIMATIONS = "shownTutorialAnimations";
    private boolean mSuccess;
    private String mWalletMetaKey;
    private String mDefaultCard;
    private String mDefaultMifare;
    private ContentResponseCode mCode;
    private String mMobilePinChangedProducts;

    public WalletMetaResultWrapper(AbstractProcess process) {
        mSuccess = process.getState() == 2;
        // Read for failed processes too, because both branches of updateData need the key.
        mWalletMetaKey = process.getParams().get(KEY_WALLET_META_KEY);

        if(mSuccess) {
            mDefaultCard = process.getParams().get(KEY_DEFAULT_CARD);
            mDefaultMifare = process.getParams().get(KEY_DEFAULT_MIFARE);
            mMobilePinChangedProducts = process.getParams().get(KEY_MOBILE_PIN_CHANGED_PRODUCTS);
        }
    }

    @Override
    public boolean isSuccess() {
        return mSuccess;
    }

    @Override
    public DataType updateData(DataType data) {
        if (data instanceof WalletMetaListDataType) {
            WalletMetaListDataType list = (WalletMetaListDataType) data;
            // On success the key leaves the pending list; on failure it stays, with its sync state
            // set to 0.
            if (isSuccess()) {
                list.removeKey(mWalletMetaKey);
            } else {
                list.updateSyncStateForKey(mWalletMetaKey, 0);
            }
        } else if (data instanceof WalletStateType) {
            WalletStateType state = (WalletStateType) data;
            // Both values are null unless the process succeeded and sent them, so a failed process
            // never changes the defaults.
            if (mDefaultCard != null) {
                state.setDefaultCardState(1);
                state.setDefaultCard(mDefaultCard);
            }
            if (mDefaultMifare != null) {
                state.setDefaultMifareState(1);
                state.setDefaultMifare(mDefaultMifare);
            }
        }
        // Returns the object it was given, changed in place.
        return data;
    }
}
