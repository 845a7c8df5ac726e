/*
 * Compile-only stand-in, not the real class: com.nxp.nfc.NxpNfcAdapter of NXP's Lollipop platform
 * builds, which carries the secure-element methods there. Never compiled to a class; it does not
 * exist at run time here, where the code's reflection checks take the no-NXP path.
 */
package com.nxp.nfc;

import android.nfc.NfcAdapter;

import java.io.IOException;

public final class NxpNfcAdapter {

    private NxpNfcAdapter() {
        throw new RuntimeException("Stub!");
    }

    public static NxpNfcAdapter getNxpNfcAdapter(NfcAdapter adapter) {
        throw new RuntimeException("Stub!");
    }

    public NfcSecureElement createNfcSecureElementConnection() {
        throw new RuntimeException("Stub!");
    }

    public String[] getAvailableSecureElementList(String pkg) throws IOException {
        throw new RuntimeException("Stub!");
    }

    public String getDefaultSelectedSecureElement(String pkg) throws IOException {
        throw new RuntimeException("Stub!");
    }

    public void selectDefaultSecureElement(String pkg, String seId) throws IOException {
        throw new RuntimeException("Stub!");
    }

    public void deSelectedSecureElement(String pkg) throws IOException {
        throw new RuntimeException("Stub!");
    }

    public void changeDefaultRoute(String seId) throws IOException {
        throw new RuntimeException("Stub!");
    }
}
