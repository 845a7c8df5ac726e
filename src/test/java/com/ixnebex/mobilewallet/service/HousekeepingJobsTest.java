/*
 * Exercises the wallet service's housekeeping commands end to end under Robolectric: ping replies,
 * the result-processed handshake with its callback and follow-up operation lists, operation reset
 * and removal, the daily analytics alarm, and timeout intervals that change how often the server
 * is polled. Each test builds caller intents with helpers that attach the API key and session
 * token inherited from WalletTestHost, sends them, then waits on broadcasts, database rows, the
 * alarm shadow or the calls the test server recorded. Once awaitState sees state 2, the run has
 * finished and the sent intent's extra_process_uid names it for the later commands.
 */
package com.ixnebex.mobilewallet.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import com.evritro.wallet.sdk.requestcontracts.MWAPIDumpRequestContract;
import com.evritro.wallet.sdk.requestcontracts.MWAPISendAuthenticationInfoContract;
import com.evritro.wallet.sdk.requestcontracts.MWAPIUpdateTimeoutIntervals;
import com.ixnebex.mobilewallet.WalletTestHost;
import com.ixnebex.mobilewallet.types.data.TimeoutInterval;
import com.ixnebex.mobilewallet.utils.GsonInstance;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** J17: ping, operation reset / remove / result processed (and its callback), timeout intervals; the analytics ping alarm. */
@RunWith(RobolectricTestRunner.class)
public class HousekeepingJobsTest extends WalletTestHost {

    /**
     * AUTH is the action whose operations these tests run; PROCESSED is the handshake a caller
     * sends once it has handled a result, and CALLBACK is the broadcast the service answers it
     * with.
     */
    private static final String AUTH = MWAPISendAuthenticationInfoContract.ACTION;
    private static final String PROCESSED = "com.ixnebex.mobilewallet.ACTION_OPERATION_RESULT_PROCESSED";
    private static final String CALLBACK = "com.ixnebex.mobilewallet.ACTION_OPERATION_RESULT_PROCESSED_CALLBACK";

    /**
     * Adds the test wallet's id and password to an authentication run for an existing operation
     * row, so the run can reach state 2.
     */
    private Intent authIntent(int operationId) {
        Intent intent = operationIntent(AUTH, operationId);
        intent.putExtra("wallet_id", WALLET_ID);
        intent.putExtra("wallet_password", WALLET_PASSWORD);
        return intent;
    }

    /** An intent the SDK sends by process uid (result processed, reset, remove); uid may be null. */
    private Intent byUid(String action, String uid) {
        Intent intent = new Intent(action);
        // A null uid is still put as an extra, so the service sees the key with no value; the
        // result-processed test relies on this to check that such a request is dropped.
        intent.putExtra("extra_process_uid", uid);
        intent.putExtra("extra_api_key", API_KEY);
        intent.putExtra("extra_token", token);
        return intent;
    }

    /**
     * Reads the client_entity_operation rows of one entity and action; each map goes from column
     * name to string value, as the reads of _id and operation_uid below show.
     */
    private List<Map<String, String>> operations(int entity, String action) {
        return rows("client_entity_operation", "entity_id=? AND operation_action=?", String.valueOf(entity), action);
    }

    @Test
    public void pingIsAnsweredToEachCallersPackageWithoutToken() throws Exception {
        // Two distinct packages show that each reply is addressed to its own sender rather than
        // sent once to all.
        for (String pkg : new String[] {"com.example.one", "com.example.two"}) {
            Intent ping = new Intent(IntentCommandsHandler.ACTION_COMMAND_PING);
            ping.putExtra("extra_package_name", pkg);
            send(ping);
        }
        assertNotNull(awaitBroadcast(IntentCommandsHandler.ACTION_COMMAND_PING, i -> "com.example.one".equals(i.getPackage())));
        assertNotNull(awaitBroadcast(IntentCommandsHandler.ACTION_COMMAND_PING, i -> "com.example.two".equals(i.getPackage())));
        // The process table stays empty, so a ping is answered without creating an operation run.
        assertTrue("a ping keeps no operation", rows("process", null).isEmpty());
    }

    @Test
    public void resultProcessedCallsBackAndAppliesTheFollowUpLists() throws Exception {
        int wallet = walletEntity();
        int op = operation(wallet, AUTH);
        // This second operation exists only so that the remove list has a row to delete.
        operation(wallet, MWAPIUpdateTimeoutIntervals.ACTION);
        Intent auth = authIntent(op);
        // Follow-up lists: when the result is processed, the dump action must appear as a new
        // operation and the timeout-intervals operation must be removed.
        auth.putStringArrayListExtra("extra_new_success_operations",
                new ArrayList<>(Arrays.asList(MWAPIDumpRequestContract.ACTION)));
        auth.putStringArrayListExtra("extra_remove_success_operations",
                new ArrayList<>(Arrays.asList(MWAPIUpdateTimeoutIntervals.ACTION)));
        send(auth);
        awaitState(auth, 2);
        // The service sets this uid on the sent intent during the run; every later request by uid
        // refers to it.
        String uid = auth.getStringExtra("extra_process_uid");

        // while its result is not processed, the operation takes no new run
        Intent again = authIntent(op);
        send(again);
        // a result-processed without a process uid is dropped
        send(byUid(PROCESSED, null));
        send(byUid(PROCESSED, uid));

        // The callback is matched by the run's uid and must carry its action, entity id and entity
        // instance id.
        Intent callback = awaitBroadcast(CALLBACK, i -> uid.equals(i.getStringExtra("operation_uid")));
        assertNotNull("no callback", callback);
        assertEquals(AUTH, callback.getStringExtra("operation_action"));
        assertEquals(WALLET_ENTITY_ID, callback.getStringExtra("extra_entity_id"));
        assertEquals(wallet, callback.getIntExtra("extra_entity_instance_id", -1));
        // Exactly one callback, so the request without a uid produced none.
        assertEquals(1, broadcasts(CALLBACK).size());

        // the lists were applied, so the operation itself is not reset
        assertTrue(await(() -> operations(wallet, MWAPIDumpRequestContract.ACTION).size() == 1, TIMEOUT_MS));
        assertTrue(operations(wallet, MWAPIUpdateTimeoutIntervals.ACTION).isEmpty());
        // The AUTH row keeps its original uid: because follow-up lists were applied, the service
        // did not reset this operation.
        assertEquals(uid, operations(wallet, AUTH).get(0).get("operation_uid"));
        String againUid = again.getStringExtra("extra_process_uid");
        // The 300 ms wait must end with no broadcast: the second run, sent while the result was
        // still pending, never started.
        assertNull(awaitBroadcast(AUTH, i -> againUid.equals(i.getStringExtra("extra_process_uid")), 300));
    }

    @Test
    public void resetGivesAFreshOperationAndRemoveDropsIt() throws Exception {
        int wallet = walletEntity();
        int op = operation(wallet, AUTH);
        Intent first = authIntent(op);
        send(first);
        awaitState(first, 2);

        // A reset by uid replaces the operation row instead of editing it.
        send(byUid("com.ixnebex.mobilewallet.ACTION_OPERATION_RESET", first.getStringExtra("extra_process_uid")));
        // seen keeps a copy of the rows from the successful poll, so the fresh row can still be
        // read after await returns.
        List<Map<String, String>> seen = new ArrayList<>();
        assertTrue(await(() -> {
            List<Map<String, String>> now = operations(wallet, AUTH);
            seen.clear();
            seen.addAll(now);
            // The condition holds only when exactly one AUTH row exists and its _id differs from
            // the old op, which proves the row was replaced.
            return now.size() == 1 && !String.valueOf(op).equals(now.get(0).get("_id"));
        }, TIMEOUT_MS));
        Map<String, String> fresh = seen.get(0);
        // The replacement row has no uid yet, since no run is attached to it.
        assertNull(fresh.get("operation_uid"));
        int newOp = Integer.parseInt(fresh.get("_id"));
        // The old run's process rows are deleted together with its operation.
        assertTrue(rows("process", "operation_id=?", String.valueOf(op)).isEmpty());

        Intent second = authIntent(newOp);
        send(second);
        awaitState(second, 2);
        // Remove drops the operation row and its process rows without creating a replacement.
        send(byUid("com.ixnebex.mobilewallet.ACTION_OPERATION_REMOVE", second.getStringExtra("extra_process_uid")));
        assertTrue(await(() -> operations(wallet, AUTH).isEmpty(), TIMEOUT_MS));
        assertTrue(rows("process", "operation_id=?", String.valueOf(newOp)).isEmpty());
    }

    @Test
    public void analyticsPingAlarmRecordsAPingInTheAgentLog() throws Exception {
        // The application schedules this alarm itself at start, so the test only has to find it
        // among the scheduled alarms.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm ping = null;
        // All scheduled alarms are scanned; if several carry the ping action, the last one found
        // is kept.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("ru.evritro.analytics.PING".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                ping = alarm;
            }
        }
        assertNotNull("the application sets no analytics alarm", ping);
        assertEquals(AlarmManager.RTC_WAKEUP, ping.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, ping.getIntervalMs());

        // Firing the alarm delivers its saved intent, and the handler appends the analytics ping
        // line to the agent log file.
        alarms.fireAlarm(ping);
        File log = new File(app.getFilesDir(), "logs/log_agent");
        assertTrue(await(() -> log.exists() && new String(readAllBytes(log), StandardCharsets.UTF_8)
                .contains("[Analytics] : event: category=MA, action=Ping"), TIMEOUT_MS));
    }

    /**
     * An IOException yields an empty array, so the await loop keeps polling instead of failing
     * while the file cannot be read yet.
     */
    private static byte[] readAllBytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            return new byte[0];
        }
    }

    @Test
    public void newTimeoutIntervalsAreStoredAndQuickenThePolling() throws Exception {
        // Authentication starts the service's polling of the event endpoint.
        authenticate();
        String polls = "/wallet-admin/api/mw/event/get";
        // the stored timeout state polls every ws_very_long_passive_timeout (4 s)
        assertTrue(await(() -> tsm.calls(polls).stream().anyMatch(c -> c.status == 204), TIMEOUT_MS));
        // At one poll every 4 s, a 2.5 s window can hold at most one new call, so the difference
        // may be 0 or 1.
        int before = tsm.calls(polls).size();
        Thread.sleep(2500);
        assertTrue(tsm.calls(polls).size() - before <= 1);

        Intent update = new Intent(MWAPIUpdateTimeoutIntervals.ACTION);
        update.putExtra("extra_api_key", API_KEY);
        update.putExtra("extra_token", token);
        // The time is taken before the send, which gives a lower bound for the first interval's
        // start.
        long now = System.currentTimeMillis();
        send(update);
        // The service keeps the intervals as a JSON string in its state; the test polls until that
        // string appears.
        assertTrue(await(() -> BaseWalletService.getServiceState().getTimeoutIntervals() != null, TIMEOUT_MS));
        List<TimeoutInterval> intervals = GsonInstance.getGson().fromJson(
                BaseWalletService.getServiceState().getTimeoutIntervals(),
                new TypeToken<List<TimeoutInterval>>() { }.getType());
        assertEquals(3, intervals.size());
        assertEquals(1000, intervals.get(0).getInterval());
        assertEquals(2000, intervals.get(1).getInterval());
        assertEquals(3000, intervals.get(2).getInterval());
        // The first interval begins no earlier than FAST_INTERVAL_TIME after the update was sent.
        assertTrue(intervals.get(0).getTime() >= now + BaseWalletService.FAST_INTERVAL_TIME);

        // now the first interval (ws_active_timeout, 1 s) sets the pace
        int after = tsm.calls(polls).size();
        Thread.sleep(3500);
        // At one poll per second, a 3.5 s window must hold at least two calls, where before it
        // held at most one.
        assertTrue(tsm.calls(polls).size() - after >= 2);
    }
}
