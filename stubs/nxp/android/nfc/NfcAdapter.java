/*
 * Compile-only stand-in, not the real class: android.nfc.NfcAdapter as NXP's platform builds have
 * it, with NXP's secure-element methods added to the SDK members the wallet calls. javac reads it
 * from -sourcepath for type-checking only and emits no class; at run time android-all's real
 * NfcAdapter is used, and the code's reflection checks (NfcManagerFactory's conditions, the
 * ru.cyvitec.mobilewallet.se.api validators) find no NXP methods there. Every member any project
 * file calls must stand here, since this file hides the real class while compiling.
 */
package android.nfc;

import android.content.Context;

public final class NfcAdapter {

    public static final String ACTION_ADAPTER_STATE_CHANGED =
            "android.nfc.action.ADAPTER_STATE_CHANGED";

    private NfcAdapter() {
        throw new RuntimeException("Stub!");
    }

    public static NfcAdapter getDefaultAdapter(Context context) {
        throw new RuntimeException("Stub!");
    }

    public INfcAdapter getService() {
        throw new RuntimeException("Stub!");
    }

    public void attemptDeadServiceRecovery(Exception e) {
        throw new RuntimeException("Stub!");
    }

    public boolean isEnabled() {
        throw new RuntimeException("Stub!");
    }

    public boolean enable() {
        throw new RuntimeException("Stub!");
    }

    public boolean disable() {
        throw new RuntimeException("Stub!");
    }

    // NXP additions

    public NfcSecureElement createNfcSecureElementConnection() {
        throw new RuntimeException("Stub!");
    }

    public void setDefaultSecureElementState(boolean state) {
        throw new RuntimeException("Stub!");
    }

    public String getDefaultSelectedSecureElement() {
        throw new RuntimeException("Stub!");
    }

    public void selectDefaultSecureElement(String seId) {
        throw new RuntimeException("Stub!");
    }

    public void deSelectedSecureElement() {
        throw new RuntimeException("Stub!");
    }
}
