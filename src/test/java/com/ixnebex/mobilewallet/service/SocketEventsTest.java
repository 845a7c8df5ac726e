package com.ixnebex.mobilewallet.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnebex.mobilewallet.WalletTestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;

/**
 * Server events and the event socket (socket_events). The first commit opens no event socket: a
 * pushed SWITCH_TO_TCP becomes a VerificationEvent without a result, run by IgnorableSyncProcess,
 * so it is acknowledged but DefaultSyncProcess's switch never sees it; the events go on over the
 * HTTP poll and the service state keeps socket_events off.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketEventsTest extends WalletTestHost {

    private static final String EVENT_PUT = "/wallet-admin/api/mw/event/put";

    private String socketEvents() {
        return rows("service_state", null).get(0).get("socket_events");
    }

    @Test
    public void switchToTcpIsAcknowledgedAndEventsStayOnTheHttpPoll() throws Exception {
        authenticate();

        tsm.push(WALLET_ID, null, CommonContentResponseCode.SWITCH_TO_TCP, null);
        assertTrue(await(() -> tsm.calls(EVENT_PUT).size() == 1 && tsm.unacknowledged() == 0, TIMEOUT_MS));

        tsm.push(WALLET_ID, null, CommonContentResponseCode.SWITCH_TO_HTTP, null);
        assertTrue("later event not fetched over HTTP",
                await(() -> tsm.calls(EVENT_PUT).size() == 2 && tsm.unacknowledged() == 0, TIMEOUT_MS));
        assertEquals("0", socketEvents());
    }
}
