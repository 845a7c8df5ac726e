/*
 * Checks that the program starts in its Robolectric host. The manifest's Application must be a
 * WalletServiceApplication with its static instance set. WalletService, built and created
 * directly, must answer a ping intent with a broadcast addressed back to the caller's package. The
 * content provider must answer a service_state query under WalletContentProvider.AUTHORITY.
 */
package com.ixnebex.mobilewallet.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.ixnebex.mobilewallet.content.WalletContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program's start in its host: the Application from the manifest, WalletService, a ping and a query. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void walletServiceStartsAndAnswersPing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof WalletServiceApplication);
        assertNotNull(WalletServiceApplication.getApplication());

        // create() runs the service's onCreate only, so onStartCommand is called by hand to hand
        // it the ping, with start id 1.
        WalletService service = Robolectric.buildService(WalletService.class).create().get();
        Intent ping = new Intent(IntentCommandsHandler.ACTION_COMMAND_PING);
        ping.putExtra("extra_package_name", "com.example.caller");
        service.onStartCommand(ping, 0, 1);

        Intent answer = null;
        // The answer is broadcast after onStartCommand returns, so the recorded broadcasts are
        // polled up to 100 times, 50 ms apart: roughly 5 seconds before the test gives up.
        for (int i = 0; i < 100 && answer == null; i++) {
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (IntentCommandsHandler.ACTION_COMMAND_PING.equals(sent.getAction())) {
                    answer = sent;
                }
            }
            Thread.sleep(50);
        }
        assertNotNull("no ping answer", answer);
        // The answer must be addressed to the package named in extra_package_name, not broadcast
        // to everyone.
        assertEquals("com.example.caller", answer.getPackage());
        System.out.println("Ping answer: " + answer + " to " + answer.getPackage());

        // Only a non-null cursor is checked: this proves the provider is registered for the
        // authority and knows the path, not that it holds any rows.
        Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://" + WalletContentProvider.AUTHORITY + "/service_state"), null, null, null, null);
        assertNotNull(cursor);
        cursor.close();
    }
}
