package ru.evritro.mobilewallet.se.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.ixnebex.config.MWConfig;
import com.ixnebex.mobilewallet.WalletTestHost;
import com.ixnebex.mobilewallet.content.WalletContentProvider;
import com.ixnebex.mobilewallet.service.BaseWalletService;
import com.ixnebex.mobilewallet.service.WalletService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.se.ApduCommand;
import ru.telvilor.innovation.tsm.backend.api.model.se.SecureElementScript;
import stubs.tsm.TsmStandIn;

/**
 * The secure-element script channel: the server's APDU_INCOMING wakes ScriptLooper, which opens the
 * apdu_port socket (SimpleSocketConnector, ApduProtocolConverter), runs each SCRIPT through the SE
 * path (SeApduHelper; in the mock SE mode of config.properties the APDUs go to the server's mock)
 * and sends it back with the answers, until CLOSE_CHANNEL.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptChannelTest extends WalletTestHost {

    private static final String MOCK_APDU = "/mock/se/execute";
    private static final String SELECT = "00A4040005F00000000100";
    private static final String GET_CPLC = "80CA9F7F00";

    /** The wallet made active and the mock SE's CPLC (from /nxp/generate) in place; returns the CPLC. */
    private String activeWalletWithMockSe() throws Exception {
        authenticate();
        assertTrue("no mock CPLC", await(() -> service.getCplc() != null, TIMEOUT_MS));
        return service.getCplc();
    }

    private void apduIncoming(String alias) {
        tsm.push(WALLET_ID, null, CommonContentResponseCode.APDU_INCOMING,
                Collections.singletonMap("secureElementAlias", alias));
    }

    private List<String> answers(SecureElementScript script) {
        List<String> result = new ArrayList<>();
        for (ApduCommand command : script.getApduCommands()) {
            result.add(command.getData());
        }
        return result;
    }

    private List<String> mockApdus() {
        List<String> result = new ArrayList<>();
        for (TsmStandIn.Call call : tsm.calls(MOCK_APDU)) {
            result.add(call.body);
        }
        return result;
    }

    private int needSeConnection() {
        Cursor c = resolver.query(Uri.parse("content://" + WalletContentProvider.AUTHORITY + "/service_state"),
                null, null, null, null);
        assertNotNull(c);
        try {
            assertTrue(c.moveToFirst());
            return c.getInt(c.getColumnIndex("need_se_connection"));
        } finally {
            c.close();
        }
    }

    private static int helperPermits() throws Exception {
        Field f = SeApduHelper.class.getDeclaredField("mSemaphore");
        f.setAccessible(true);
        return ((Semaphore) f.get(SeApduHelper.getInstance())).availablePermits();
    }

    /** Job: a critical and a plain script over the channel, run on the mock SE, answered, channel closed. */
    @Test
    public void serverScriptsRunOnTheMockSeAndComeBackAnswered() throws Exception {
        String cplc = activeWalletWithMockSe();
        assertTrue(service.getAvailableOperationHandlers().contains("se"));
        tsm.queueScript(cplc, true, SELECT, GET_CPLC);
        tsm.queueScript(cplc, false, SELECT);

        apduIncoming(cplc);

        assertTrue("scripts not answered", await(() -> tsm.scriptResults().size() == 2, TIMEOUT_MS));
        List<SecureElementScript> results = tsm.scriptResults();
        assertTrue(results.get(0).isCritical());
        assertEquals(Arrays.asList("9000", cplc + "9000"), answers(results.get(0)));
        assertFalse(results.get(1).isCritical());
        assertEquals(Collections.singletonList("9000"), answers(results.get(1)));
        assertEquals(Arrays.asList(SELECT, GET_CPLC, SELECT), mockApdus());

        // CLOSE_CHANNEL: no SE connection wanted any more; the event acknowledged; the SE lock free
        assertTrue(await(() -> needSeConnection() == 0, TIMEOUT_MS));
        assertTrue(await(() -> tsm.unacknowledged() == 0, TIMEOUT_MS));
        assertEquals(1, helperPermits());
    }

    /** A command whose answer misses its expectations ends the script: later commands are cleared and not sent. */
    @Test
    public void unexpectedAnswerStopsTheScript() throws Exception {
        String cplc = activeWalletWithMockSe();
        tsm.queueScript(cplc, false, SELECT, "FFCA000000", GET_CPLC);

        apduIncoming(cplc);

        assertTrue("script not answered", await(() -> tsm.scriptResults().size() == 1, TIMEOUT_MS));
        assertEquals(Arrays.asList("9000", "6E00", ""), answers(tsm.scriptResults().get(0)));
        assertEquals(Arrays.asList(SELECT, "FFCA000000"), mockApdus());
        // dropped without CLOSE_CHANNEL: the connection is still wanted, for the looper's next try
        assertEquals(1, needSeConnection());
    }

    /**
     * Without the mock SE this host has neither HCE nor an SE (no NXP platform): the stub handler
     * serves, and APDU_INCOMING is acknowledged without a channel being opened.
     */
    @Test
    public void withoutSecureElementTheStubServesAndNoChannelOpens() throws Exception {
        serviceController.destroy();
        for (int i = 0; i < 100 && BaseWalletService.getInstance() != null; i++) {
            Thread.sleep(20);
        }
        setMockSe(false);
        try {
            serviceController = Robolectric.buildService(WalletService.class).create();
            service = serviceController.get();
            assertEquals(Collections.singleton("stub"), service.getAvailableOperationHandlers());
            authenticate();
            tsm.queueScript("alias-1", SELECT);

            apduIncoming("alias-1");

            assertTrue(await(() -> tsm.unacknowledged() == 0 && tsm.calls("/wallet-admin/api/mw/event/put").size() > 0,
                    TIMEOUT_MS));
            Thread.sleep(500);
            assertTrue(tsm.scriptResults().isEmpty());
            assertTrue(mockApdus().isEmpty());
        } finally {
            serviceController.destroy();
            for (int i = 0; i < 100 && BaseWalletService.getInstance() != null; i++) {
                Thread.sleep(20);
            }
            serviceController = null;
            setMockSe(true);
        }
    }

    /** se_mock_enable as read by MWConfig (it keeps what it read) and a fresh SeApduHelper to go with it. */
    private static void setMockSe(boolean mock) throws Exception {
        MWConfig.getInstance().getProperties().setProperty(MWConfig.SE_MOCK_ENABLE, Boolean.toString(mock));
        Field cached = MWConfig.class.getDeclaredField("mockSeEnabled");
        cached.setAccessible(true);
        cached.set(MWConfig.getInstance(), null);
        Field helper = SeApduHelper.class.getDeclaredField("sInstance");
        helper.setAccessible(true);
        helper.set(null, null);
    }
}
