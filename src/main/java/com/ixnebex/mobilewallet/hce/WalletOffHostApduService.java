/*
 * Declares an off-host card-emulation service: the platform routes its APDUs to a secure element,
 * so onBind returns no binder of its own.
 */
package com.ixnebex.mobilewallet.hce;

import android.annotation.TargetApi;
import android.content.Intent;
import android.nfc.cardemulation.OffHostApduService;
import android.os.Build;
import android.os.IBinder;

/**
 * Off-host card emulation service implementation
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class WalletOffHostApduService extends OffHostApduService {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
