/*
 * Compile-only stand-in, not the real class: android.nfc.NfcSecureElement of NXP's pre-Lollipop
 * platform builds (a connection to an embedded secure element). Never compiled to a class; it
 * does not exist at run time here, where the code's reflection checks take the no-NXP path.
 */
package android.nfc;

import java.io.IOException;

public final class NfcSecureElement {

    private NfcSecureElement() {
        throw new RuntimeException("Stub!");
    }

    public int openSecureElementConnection(String seType) throws IOException {
        throw new RuntimeException("Stub!");
    }

    public byte[] exchangeAPDU(int handle, byte[] data) throws IOException {
        throw new RuntimeException("Stub!");
    }

    public void closeSecureElementConnection(int handle) throws IOException {
        throw new RuntimeException("Stub!");
    }

    public byte[] getSecureElementUid(int handle) throws IOException {
        throw new RuntimeException("Stub!");
    }
}
