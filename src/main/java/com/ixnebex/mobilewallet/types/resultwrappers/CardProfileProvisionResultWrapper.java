/*
 * On a successful result for a CBPProfileData, unwraps the encrypted card data from the profile's
 * secure session. It then re-encrypts that data with WhiteBox, keyed by the instance-identifier
 * digest, and stores the result and its length on the profile. If unwrapping or encryption throws
 * CryptoException or UnsupportedHsmModeException, it calls registerOnCms with the session's entity
 * id and logs the message. It then passes the data to the parent's updateData.
 */
package com.ixnebex.mobilewallet.types.resultwrappers;

import com.ixnebex.cbpwallet.content.data.CBPProfileData;
import com.ixnebex.cbpwallet.content.data.CBPSecureSessionDataType;
import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.hce.cbp.exceptions.UnsupportedHsmModeException;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.service.processes.AbstractProcess;
import com.ixnebex.mobilewallet.types.DataType;
import com.ixnebex.mobilewallet.utils.AndroidUtil;

import ru.evritro.cbp.crypto.CryptoException;
import ru.evritro.whitebox.WhiteBox;

public class CardProfileProvisionResultWrapper extends SecureSessionResultWrapper {
    public CardProfileProvisionResultWrapper(AbstractProcess process) {
        super(process);
    }

    @Override
    public DataType updateData(DataType data) {
        // Other data types, and results that did not succeed, go straight to the parent's
        // handling.
        if (data instanceof CBPProfileData && isSuccess()) {
            CBPProfileData profile = (CBPProfileData) data;
            final CBPSecureSessionDataType secureSession = profile.getSecureSessionDataType();
            try {
                final byte[] encData = unwrapEncData(secureSession);
                final byte[] encryptedByWhiteBox = WhiteBox.encrypt(WalletService.getInstance(),
                        encData, AndroidUtil.getInstanceIdentifierMessageDigest(WalletService.getInstance()));
                profile.setEncryptedCardProfile(encryptedByWhiteBox);
                // The recorded size is the length of the unwrapped data, not of the WhiteBox
                // output.
                profile.setProfileSize(encData.length);

                // Returning here skips the parent's updateData on the success path.
                return data;
            } catch (CryptoException e) {
                WalletService.getInstance().registerOnCms(secureSession.getEntityId());
                Logger.e("CloudBasedPayments", e.getMessage());

            } catch (UnsupportedHsmModeException e) {
                WalletService.getInstance().registerOnCms(secureSession.getEntityId());
                Logger.e("CloudBasedPayments", e.getMessage());
            }
        }
        return super.updateData(data);
    }
}
