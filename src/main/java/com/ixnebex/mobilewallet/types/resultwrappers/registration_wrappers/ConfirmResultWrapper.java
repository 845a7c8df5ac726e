/*
 * Carries the result of a registration confirmation from a process into the app's data objects.
 * The constructor reads the process state. Only when the process succeeded does it also read the
 * wallet id and password from the process parameters; it reads the phone-number validation status
 * either way. updateData picks a branch by the runtime type of the object it receives and fills in
 * the matching fields. Every branch ends in the superclass, so the secure-session keys decoded
 * there still reach an object of that type.
 */
package com.ixnebex.mobilewallet.types.resultwrappers.registration_wrappers;

import com.ixnebex.mobilewallet.service.processes.AbstractProcess;
import com.ixnebex.mobilewallet.types.DataType;
import com.ixnebex.mobilewallet.types.data.ClientStateType;
import com.ixnebex.mobilewallet.types.data.ServiceStateType;
import com.ixnebex.mobilewallet.types.data.WalletDataType;

public class ConfirmResultWrapper extends SecureSessionWrapper {

    private static final String KEY_WALLET_PASSWORD = "walletPassword";
    private static final String KEY_WALLET_UID = "walletUid";
    public static final String KEY_MSISDN_VALIDATION_STATUS = "w3msisdnValidationStatus";

    private String mWalletPassword;
    private String mWalletUid;
    private String mMsisdnValidationStatus;
    /**
     * Taken from the process whatever the outcome, but written to wallet data only on success.
     */
    private int mState;

    public ConfirmResultWrapper(AbstractProcess process) {
        super(process);
        mState = process.getState();
        if (isSuccess()) {
            mWalletUid = (String) process.getParams().get(KEY_WALLET_UID);
            mWalletPassword = (String) process.getParams().get(KEY_WALLET_PASSWORD);
        }
        mMsisdnValidationStatus = (String) process.getParams().get(KEY_MSISDN_VALIDATION_STATUS);
    }

    @Override
    public DataType updateData(DataType data) {
        if (data instanceof WalletDataType) {
            WalletDataType walletData = (WalletDataType) data;
            if (isSuccess()) {
                walletData.setWalletId(mWalletUid);
                walletData.setWalletState(mState);
                walletData.setWalletPasswd(mWalletPassword);
            }
            return super.updateData(walletData);
        } else if (data instanceof ClientStateType) {
            ClientStateType clientData = (ClientStateType) data;
            if (isSuccess()) {
                clientData.setRegistrationState(ClientStateType.RegistrationState.ACTIVE);
            }
            // Written even after a failed confirmation, so the stored status always follows the
            // latest process result.
            clientData.setMsisdnValidationStatus(mMsisdnValidationStatus);
            return super.updateData(clientData);
        } else if (data instanceof ServiceStateType) {
            ServiceStateType serviceState = (ServiceStateType) data;

            if (isSuccess()) {
                serviceState.setWalletPasswd(mWalletPassword);
                // Each successful confirmation sets the token and alias to these fixed strings,
                // replacing earlier values.
                serviceState.setWalletToken("invalidToken");
                serviceState.setWalletsAlias("invalidAlias");
            }

            return super.updateData(serviceState);
        }
        return super.updateData(data);
    }
}
