/*
 * Demo-mode (mode 2) conversion of decrypted SUK bytes into transaction credentials. CbpUtils uses
 * this class only for credentials; demo card profiles go through the Luna parser.
 */
package com.ixnebex.mobilewallet.hce.cbp.utils;

import com.ixnebex.mobilewallet.hce.cbp.exceptions.UnsupportedHsmModeException;

import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.TransactionCredentials;
import ru.evritro.tools.transfer.TransferDigitizedCardSukContentHex;
import ru.evritro.tools.transfer.TransferException;

public class DemoCbpUtils {

    public static final int HSM_MODE = 2;

    public static TransactionCredentials generateCredantialsBySukBytes(byte[] decryptedSuk) throws TransferException, UnsupportedHsmModeException {
        TransactionCredentials transactionCredentials = null;
        TransferDigitizedCardSukContentHex sukContentHex = TransferDigitizedCardSukContentHex.valueOf(decryptedSuk);
        // A null from valueOf leaves the result null, so callers must expect null credentials.
        if (sukContentHex != null) {
            transactionCredentials = sukContentHex.extractTransactionCredentials();
        }
        return transactionCredentials;
    }
}
