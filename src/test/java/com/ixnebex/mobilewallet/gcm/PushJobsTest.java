package com.ixnebex.mobilewallet.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixnebex.mobilewallet.R;
import com.ixnebex.mobilewallet.WalletTestHost;
import com.ixnebex.mobilewallet.service.BaseWalletService;
import com.ixnebex.mobilewallet.types.data.ServiceStateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.tsm.TsmStandIn;

/** Push registration (RegistrationIntentService with the push stand-in) and the push messages the handlers take. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends WalletTestHost {

    private static final String REGISTER_AGENT = "/wallet-admin/cms/api/rns/registerAgent";

    @Override
    protected boolean hce() {
        return true;
    }

    private static Map<String, String> message(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        return data;
    }

    /** Requests other than the event polls. */
    private int requests() {
        return tsm.calls().size() - tsm.calls("/wallet-admin/api/mw/event/get").size();
    }

    @Test
    public void registrationStoresTheTokenAndRegistersTheAgent() throws Exception {
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());

        // no wallet yet: the token is kept, no agent is registered
        runRegistrationService();
        String token = app.getPackageName() + ":" + app.getString(R.string.gcm_defaultSenderId);
        ServiceStateType state = BaseWalletService.getServiceState();
        assertEquals(token, state.getGcmToken());
        assertEquals(0, state.getGcmUpdateState());
        assertTrue(tsm.calls(REGISTER_AGENT).isEmpty());

        // the wallet's credentials, with a token stored, register the agent on the CMS
        int wallet = authenticate();
        assertTrue(await(() -> BaseWalletService.getServiceState().getGcmUpdateState() == 2, TIMEOUT_MS));
        List<TsmStandIn.Call> registered = tsm.calls(REGISTER_AGENT);
        assertEquals(1, registered.size());
        assertEquals(token, registered.get(0).json().get("agentGcmId").getAsString());
        assertEquals(WALLET_ID, registered.get(0).json().getAsJsonArray("mpaTransportKeys").get(0)
                .getAsJsonObject().get("walletUid").getAsString());
        assertNotNull(BaseWalletService.getSecureSessionData(wallet).getCmsMkConf());

        // the same token once more: already sent, nothing new
        runRegistrationService();
        Thread.sleep(500);
        assertEquals(1, tsm.calls(REGISTER_AGENT).size());
    }

    @Test
    public void pushMessagesGoToTheirHandlers() throws Exception {
        int wallet = authenticate();
        runRegistrationService();
        assertTrue(await(() -> BaseWalletService.getServiceState().getGcmUpdateState() == 2, TIMEOUT_MS));
        int before = requests();

        // messages the handlers take but do nothing with, or refuse
        pushMessage(message("a_msg", "a_audit"));
        pushMessage(message("payload", "mc_notify", "wallet_uid", WALLET_ID));
        pushMessage(message("service", "rns", "type", "RNS_MSG", "walletUid", "no-such-wallet"));
        pushMessage(message("service", "sms", "walletUid", WALLET_ID));
        pushMessage(message("service", "rns", "type", "RNS_PING", "walletUid", WALLET_ID));
        // shorter than its prefix, no type, a mode that is not a number: refused, no crash
        pushMessage(message("payload", "mc", "wallet_uid", WALLET_ID));
        pushMessage(message("service", "rns", "walletUid", WALLET_ID));
        pushMessage(message("service", "rns", "type", "RNS_MSG", "walletUid", WALLET_ID, "mode", "x"));
        Thread.sleep(500);
        assertEquals(before, requests());

        // the CMS opens a secure session with an RNS push; one in another HSM mode first makes the agent register again
        service.startInternalOperation("com.ixnebex.mobilewallet.cbp.ACTION_MOBILE_CHECK", wallet);
        assertTrue(await(() -> !tsm.pushes().isEmpty(), TIMEOUT_MS));
        Map<String, String> rns = tsm.pushes().get(0);
        Map<String, String> otherMode = new HashMap<>(rns);
        otherMode.put("mode", "1");
        pushMessage(otherMode);
        assertTrue(await(() -> tsm.calls(REGISTER_AGENT).size() == 2, TIMEOUT_MS));
        assertTrue(await(() -> BaseWalletService.getServiceState().getGcmUpdateState() == 2, TIMEOUT_MS));

        assertEquals(1, deliverPushes());
        assertTrue(await(() -> tsm.calls("/wallet-admin/cms/api/mcbp/api/1/0/notification/authenticate").stream()
                .anyMatch(c -> rns.get("sessionId").equals(c.json().get("sessionId").getAsString())), TIMEOUT_MS));
        assertTrue(await(() -> "1".equals(rows("wallet_data", "entity_id=?", String.valueOf(wallet)).get(0).get("mobile_check")),
                TIMEOUT_MS));
    }
}
