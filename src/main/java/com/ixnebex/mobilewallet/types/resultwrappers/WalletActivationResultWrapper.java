/*
 * Turns a finished wallet-activation process into updates for the client state and the wallet
 * data. The constructor reads the process state. State 2 marks success and copies the wallet
 * parameters. State 0 resets registration to DEFAULT. Any other state lets the response code
 * choose an intermediate registration stage. updateData then writes the chosen registration stage
 * and the identification set onto a ClientStateType. Every data object is still passed to the
 * parent's updateData, so the default-card and meta-key handling keeps working.
 */
package com.ixnebex.mobilewallet.types.resultwrappers;

import com.ixnebex.mobilewallet.service.processes.AbstractProcess;
import com.ixnebex.mobilewallet.types.DataType;
import com.ixnebex.mobilewallet.types.data.ClientStateType;
import com.ixnebex.mobilewallet.types.data.WalletDataType;
import com.ixnebex.mobilewallet.utils.GsonInstance;
import com.google.gson.reflect.TypeToken;

import java.util.Map;
import java.util.Set;

import ru.telvilor.innovation.tsm.backend.api.content.codes.SmsContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.WalletRegistrationContentResponseCode;

public class WalletActivationResultWrapper extends WalletMetaResultWrapper {
    public static final String KEY_EVENT_CONNECTION = "eventConnection";
    private static final String KEY_WALLET_ID = "walletUid";
    private static final String KEY_WALLET_PASSWORD = "walletPassword";
    private static final String KEY_TINKOFF_IDENTIFIED = "tcsExtendedIdentification";
    private boolean mActive;
    private int mState = 0;
    /** Additional attributes */
    private String mWalletId;
    private String mWalletPassword;
    private String mAppletId;
    private String mTinkoffIdentifiedList;
    private String mEventUrl;
    /**
     * Stays null when the state is neither 0 nor 2 and the code matches none of the three checked
     * codes; updateData then leaves the client's registration state as it was.
     */
    private ClientStateType.RegistrationState mRegistrationState;

    public WalletActivationResultWrapper(AbstractProcess process) {
        super(process);
        mState = process.getState();
        // Only state 2 sets mActive and reads the wallet parameters; a key missing from the params
        // leaves its field null.
        if (process.getState() == 2) {
            mActive = true;
            Map<String, String> params = process.getParams();
            mWalletId = params.get(KEY_WALLET_ID);
            mWalletPassword = params.get(KEY_WALLET_PASSWORD);
            mAppletId = params.get("walletstorageAid");
            mTinkoffIdentifiedList = params.get(KEY_TINKOFF_IDENTIFIED);
            mEventUrl = process.getParams().get(KEY_EVENT_CONNECTION);
            mRegistrationState = ClientStateType.RegistrationState.ACTIVE;
        } else if (process.getState() == 0) {
            mRegistrationState = ClientStateType.RegistrationState.DEFAULT;
        } else if (process.getCode() == WalletRegistrationContentResponseCode.CLIENT_INFO_CHECKED) {
            mRegistrationState = ClientStateType.RegistrationState.CLIENT_INFO_CHECKED;
        } else if (process.getCode() == SmsContentResponseCode.MSISDN_VALIDATED) {
            mRegistrationState = ClientStateType.RegistrationState.SIM_VALIDATED;
        } else if (process.getCode() == WalletRegistrationContentResponseCode.WALLET_READY_TO_REGISTER) {
            mRegistrationState = ClientStateType.RegistrationState.ACTIVE;
        }
        // Read again here for every state, so the event connection value is kept even when
        // activation did not complete.
        mEventUrl = process.getParams().get(KEY_EVENT_CONNECTION);
    }

    @Override
    public DataType updateData(DataType data) {
        if (data instanceof WalletDataType) {
            WalletDataType walletData = (WalletDataType) data;
            return super.updateData(walletData);
        } else if (data instanceof ClientStateType) {
            ClientStateType state = (ClientStateType) data;
            if (mRegistrationState != null) {
                state.setRegistrationState(mRegistrationState);
            }
            // The parameter holds a JSON array of service ids, and the TypeToken gives Gson the
            // generic Set<Long> type; for "[5,7]" services 5 and 7 are each marked not available
            // for identification and ready.
            if (mTinkoffIdentifiedList != null) {
                Set<Long> readyList = GsonInstance.getGson().fromJson(mTinkoffIdentifiedList,
                        new TypeToken<Set<Long>>(){}.getType());
                for (Long sId : readyList) {
                    final long serviceId = sId;
                    state.changeIdentificationAvailabilityForSp(serviceId, false);
                    state.changeIdentificationReadyStateForSp(serviceId, true);
                }
            }
            // The changed state still goes to the parent so its own type checks run on it.
            return super.updateData(state);
        } else {
            return super.updateData(data);
        }
    }

    @Override
    public boolean isSuccess() {
        // True only for state 2; intermediate registration stages count as not successful.
        return mActive;
    }
}
