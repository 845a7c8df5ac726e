/*
 * Decrypts locally stored card data with WhiteBox, keyed by
 * AndroidUtil.getInstanceIdentifierMessageDigest(context), and trims each result to the size
 * stored with it. decryptProfile yields profile text. decryptSUK yields SUK bytes in the form the
 * session's HSM mode expects. Both catch and log decryption failures and return null rather than
 * throwing them.
 */
package com.ixnebex.mobilewallet.hce.cbp.utils;

import android.content.Context;

import com.ixnebex.cbpwallet.content.data.CBPKeysetData;
import com.ixnebex.cbpwallet.content.data.CBPKeysetListDataType;
import com.ixnebex.cbpwallet.content.data.CBPProfileData;
import com.ixnebex.cbpwallet.content.data.CBPSecureSessionDataType;
import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.content.ServiceContentInterface;
import com.ixnebex.mobilewallet.utils.AndroidUtil;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.util.Arrays;

import ru.evritro.whitebox.WhiteBox;

public class DecryptionUtils {

    /**
     * Returns null when cbpProfileData or its encrypted bytes are null, or when decryption fails.
     * On failure it also asks serviceContent to remove the profile stored under that service
     * reference.
     */
    public static String decryptProfile(Context context, ServiceContentInterface serviceContent, CBPProfileData cbpProfileData) {
        String decryptedCardProfile = null;

        if (cbpProfileData != null) {
            try {
                byte[] encryptedProfileFile = cbpProfileData.getEncryptedCardProfile();

                if (encryptedProfileFile != null) {
                    byte[] decrypted = WhiteBox.decrypt(context, encryptedProfileFile, AndroidUtil.getInstanceIdentifierMessageDigest(context));
                    // Keeps the first getProfileSize() bytes. If that size exceeds the decrypted
                    // length, copyOfRange pads with zero bytes; a negative size throws, which
                    // lands in the catch.
                    decrypted = Arrays.copyOfRange(decrypted, 0, cbpProfileData.getProfileSize());
                    // Decoded with the platform default charset.
                    decryptedCardProfile = new String(decrypted);
                }


            } catch (Exception ex) {
                Logger.e("CloudBasedPayments", "profile decryption failed: " + ex.toString());
                serviceContent.removeCardProfile(cbpProfileData.getServiceReference());
            }
        }
        return decryptedCardProfile;
    }

    public static byte[] decryptSUK(CBPSecureSessionDataType cbpSecureSession, Context context, CBPKeysetListDataType keysets) {
        byte[] decryptedSUK = null;

        if (keysets != null) {
            CBPKeysetData keysetData;

            // Calls getOldest() until it returns null, stopping at the first keyset that decrypts
            // without an exception. A failure is logged, and a keyset with null encrypted bytes is
            // skipped; both lead to getOldest() being called again.
            while ((keysetData = keysets.getOldest()) != null) {
                try {
                    int tokenDataSize = keysetData.getKeysetSize();
                    byte[] encryptedMasterKey = keysetData.getEncryptedKeyset();

                    if (encryptedMasterKey == null) {
                        continue;
                    }

                    byte[] decrypted = WhiteBox.decrypt(context, encryptedMasterKey, AndroidUtil.getInstanceIdentifierMessageDigest(context));
                    // Same size trimming as decryptProfile, using getKeysetSize().
                    decrypted = Arrays.copyOfRange(decrypted, 0, tokenDataSize);

                    if (cbpSecureSession.getHsmMode() == SoftwareCbpUtils.HSM_MODE) {
                        byte[] mkBytes = decrypted;
                        // In mode 0 the decrypted bytes are JSON text of a byte array, which Gson
                        // turns into the raw SUK. Modes 1 and 2 keep the bytes as they are for the
                        // Luna and Demo credential parsers to read.
                        decrypted = GsonInstance.getGson().fromJson(new String(mkBytes), byte[].class);
                    } else if (cbpSecureSession.getHsmMode() == LunaCbpUtils.HSM_MODE) {
                        // Do nothing HSM solution
                    } else if (cbpSecureSession.getHsmMode() == DemoCbpUtils.HSM_MODE) {
                        // Do nothing DEMO solution
                    } else {
                        // unknown mode yields no SUK
                        decrypted = null;
                    }

                    Logger.d("CloudBasedPayments", "used keyset id = " + keysetData.getId());
                    // An unknown mode still ends the loop here, so null is returned without trying
                    // further keysets.
                    decryptedSUK = decrypted;
                    break;
                } catch (Exception ex) {
                    Logger.e("CloudBasedPayments", "suk decryption failed: " + ex.toString());
                }
            }
        }
        return decryptedSUK;
    }
}
