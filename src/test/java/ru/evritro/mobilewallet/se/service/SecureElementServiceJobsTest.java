package ru.evritro.mobilewallet.se.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.ixnebex.config.MWConfig;
import com.ixnebex.mobilewallet.WalletTestHost;
import com.ixnebex.mobilewallet.service.EnableEmulationResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import ru.cyvitec.mobilewallet.se.api.SeApiValidator;
import ru.cyvitec.mobilewallet.se.api.validator.HceApiValidator;
import ru.evritro.mobilewallet.se.ISecureElementService;
import ru.evritro.mobilewallet.se.model.IByteArray;
import ru.evritro.mobilewallet.se.model.IStringArray;

/**
 * SecureElementService as the mobile wallet app uses it: it binds, the service checks the calling
 * package and its signature, and the ISecureElementService calls run on the SE path of this
 * machine (mock SE mode of config.properties: no hardware channel); and the SE API validators'
 * account of what this platform offers.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureElementServiceJobsTest extends WalletTestHost {

    private static final String WALLET_APP = "ru.evritro.mw3";
    private static final int SUCCESS = EnableEmulationResult.SUCCESS.ordinal();
    private static final int UNEXPECTED_FAIL = EnableEmulationResult.UNEXPECTED_FAIL.ordinal();

    private ISecureElementService bindAs(int uid) {
        ShadowBinder.setCallingUid(uid);
        return ISecureElementService.Stub.asInterface(
                Robolectric.buildService(SecureElementService.class).create().get().onBind(new Intent()));
    }

    /**
     * The wallet app's release and debug signing certificates can't be had here: the test signs
     * the app with a certificate of its own and puts its hash in the first entry of the service's
     * list, the one the service compares callers with.
     */
    private void trustSignature(String signature) throws Exception {
        Field list = SecureElementService.class.getDeclaredField("AUTHORIZED_CPI_LIST");
        list.setAccessible(true);
        Object[] entries = (Object[]) list.get(null);
        Constructor<?> entry = entries.getClass().getComponentType().getDeclaredConstructor(String.class, String.class);
        entry.setAccessible(true);
        entries[0] = entry.newInstance(signature, WALLET_APP);
    }

    @Test
    public void walletAppRunsAnSeSessionOnTheMockSe() throws Exception {
        assertTrue(MWConfig.getInstance().isMockSEEnabled());
        trustSignature(installApp(WALLET_APP, 10200));
        ISecureElementService se = bindAs(10200);

        se.lock("wallet-app");
        assertTrue(se.restoreConnection(0));
        assertEquals(SUCCESS, se.startSeSession(0));
        // no hardware channel in mock mode: APDU-level calls answer nothing
        assertFalse(se.isConnected(0));
        assertNull(se.sendApdu(0, new IByteArray(new byte[] {0x00, (byte) 0xA4, 0x04, 0x00, 0x00})));
        assertNull(se.getData(0, false).getArray());
        assertNull(se.requestBalance(0, "A0000000031010"));
        assertNull(se.getSpbmCardImageCommandExecution(0, "A0000000031010"));
        assertEquals(EnableEmulationResult.APDU_SESSION_FAILED.ordinal(),
                se.appletCommandsExecution(0, new IStringArray(new String[] {"00A4040000"})));
        // emulation and the session's end succeed, as the rest of the wallet treats the mock SE
        assertEquals(SUCCESS, se.enableEmulation(0));
        assertEquals(SUCCESS, se.disableEmulation());
        se.enableNfc();
        se.recreateNfcConnection();
        assertEquals(SUCCESS, se.finishSeSession(0));
        se.closeConnection(0);
        se.unlock("wallet-app");
    }

    @Test
    public void callersOtherThanTheWalletAppAreRefused() throws Exception {
        trustSignature(installApp("com.example.wallet.signer", 10201));
        installApp(WALLET_APP, 10200); // the wallet's package name, another certificate
        installApp("com.example.shop", 10202);
        for (int uid : new int[] {10200, 10202}) {
            ISecureElementService se = bindAs(uid);
            assertFalse(se.restoreConnection(0));
            assertEquals(UNEXPECTED_FAIL, se.startSeSession(0));
            assertEquals(UNEXPECTED_FAIL, se.enableEmulation(0));
            assertEquals(UNEXPECTED_FAIL, se.appletCommandsExecution(0, null));
            assertNull(se.getData(0, true));
            assertNull(se.requestBalance(0, "A0000000031010"));
        }
    }

    @Test
    public void validatorsTellWhatThisPlatformOffers() throws Exception {
        try {
            SeApiValidator.getSeApiPackages(app, false, "robolectric");
            fail("validation on the main thread");
        } catch (RuntimeException expected) {
        }
        assertEquals(Collections.emptySet(), packages(false, "robolectric"));
        assertEquals(Collections.singleton("com.evritro.walletagent.common.hce"), packages(true, "robolectric"));
        assertFalse(new HceApiValidator().validate(app));
        assertTrue(new HceApiValidator(false, true).validate(app));
        assertFalse(SeApiValidator.isSeAvailable(app));

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        // no NXP, OMA or NFC extras API here, for a known vendor or not: HCE is what remains
        assertEquals(Collections.singleton("com.evritro.walletagent.common.hce"), packages(false, "robolectric"));
        assertEquals(new LinkedHashSet<>(Arrays.asList("com.evritro.walletagent.common.hce")), packages(false, "HTC"));
        assertFalse(SeApiValidator.isSeAvailable(app));
    }

    private Set<String> packages(boolean forceHce, String vendor) throws InterruptedException {
        AtomicReference<Set<String>> result = new AtomicReference<>();
        Thread thread = new Thread(() -> result.set(SeApiValidator.getSeApiPackages(app, forceHce, vendor)));
        thread.start();
        thread.join();
        return result.get();
    }
}
