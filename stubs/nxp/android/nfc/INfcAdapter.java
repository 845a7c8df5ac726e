/*
 * Compile-only stand-in, not the real interface: android.nfc.INfcAdapter (the NFC service binder
 * interface that NfcAdapter.getService() returns) with the secure-element list that NXP's
 * platform builds add. Never compiled to a class; android-all's real interface stays at run time.
 */
package android.nfc;

import android.os.RemoteException;

public interface INfcAdapter {

    int[] getSecureElementList() throws RemoteException;
}
