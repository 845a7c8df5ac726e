package com.ixnebex.mobilewallet.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evritro.wallet.sdk.requestcontracts.MWAPIDumpRequestContract;
import com.ixnebex.config.MWConfig;
import com.ixnebex.mobilewallet.WalletTestHost;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ru.telvilor.innovation.tsm.backend.api.content.codes.SystemResponseCode;
import stubs.tsm.TsmStandIn;

/** J18: the dump of the wallet's tables to the server (system/dump), asked by a caller or by the server, and the logs over SFTP. */
@RunWith(RobolectricTestRunner.class)
public class DumpJobsTest extends WalletTestHost {

    private static final String DUMP = "/wallet-admin/api/wallet/system/dump";

    private Intent dump(int operationId, String session, String data) {
        Intent intent = operationIntent(MWAPIDumpRequestContract.ACTION, operationId);
        intent.putExtra(MWAPIDumpRequestContract.SESSION, session);
        intent.putExtra(MWAPIDumpRequestContract.DATA, data);
        return intent;
    }

    /** The dump the server got in the session, decoded. */
    private String awaitDump(String session) throws InterruptedException {
        assertTrue("no dump for " + session, await(() -> dumpCall(session) != null, TIMEOUT_MS));
        return new String(Base64.getMimeDecoder().decode(dumpCall(session).json().get("dumpText").getAsString()),
                StandardCharsets.UTF_8);
    }

    private TsmStandIn.Call dumpCall(String session) {
        for (TsmStandIn.Call c : tsm.calls(DUMP)) {
            if (session.equals(c.header("wallet-session"))) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void callerDumpSendsTheAskedTablesToTheServer() throws Exception {
        int wallet = authenticate();
        int op = operation(wallet, MWAPIDumpRequestContract.ACTION);

        send(dump(op, "dump-1", "{\"dumpType\":\"select\",\"tableName\":\"wallet_data\"}"));
        String walletData = awaitDump("dump-1");
        assertTrue(walletData, walletData.contains(WALLET_ID));

        send(dump(op, "dump-2", "{\"dumpType\":\"list\",\"listValues\":"
                + "\"[{\\\"dumpType\\\":\\\"select\\\",\\\"tableName\\\":\\\"client\\\"},{\\\"dumpType\\\":\\\"sizes\\\"}]\"}"));
        String list = awaitDump("dump-2");
        assertTrue(list, list.startsWith("list:"));
        assertTrue(list, list.contains("result[0]=select") && list.contains(CLIENT_ID));
        // a dump type the code does not know is answered as such
        assertTrue(list, list.contains("result[1]=sizes") && list.contains("unknownDumpType: sizes"));
        assertEquals("dump-2", dumpCall("dump-2").json().get("tableName").getAsString());
    }

    @Test
    public void serverDebugRequestIsAnsweredWithTheDumpAndAcknowledged() throws Exception {
        authenticate();
        Map<String, String> ask = new HashMap<>();
        ask.put("dumpType", "select");
        ask.put("tableName", "service_state");
        tsm.push(WALLET_ID, "debug-1", SystemResponseCode.DEBUG_REQUEST, ask);

        String serviceState = awaitDump("debug-1");
        assertTrue(serviceState, serviceState.contains("wallets_alias"));
        assertTrue(await(() -> tsm.unacknowledged() == 0, TIMEOUT_MS));
    }

    @Test
    public void logDumpUploadsTheLogArchiveOverSftp() throws Exception {
        int wallet = authenticate();
        int op = operation(wallet, MWAPIDumpRequestContract.ACTION);

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair accepted = generator.generateKeyPair();
        KeyPair other = generator.generateKeyPair();
        File root = Files.createTempDirectory("h6-sftp").toFile();
        SshServer sftp = SshServer.setUpDefaultServer();
        sftp.setHost(MWConfig.getInstance().getSftpHost());
        sftp.setPort(MWConfig.getInstance().getSftpPort());
        sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sftp.setPublickeyAuthenticator((user, key, session) ->
                MWConfig.getInstance().getSftpUser().equals(user) && KeyUtils.compareKeys(key, accepted.getPublic()));
        sftp.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sftp.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
        sftp.start();
        try {
            // a key the server does not take uploads nothing
            Intent refused = dump(op, "logs-1", "{\"dumpType\":\"log\",\"cert\":\"" + pem(other) + "\"}");
            send(refused);
            Intent sent = dump(op, "logs-2", "{\"dumpType\":\"log\",\"cert\":\"" + pem(accepted) + "\"}");
            send(sent);
            // the archive of the agent's log files arrives whole
            assertTrue(await(() -> root.list().length > 0 && unzip(new File(root, root.list()[0])).contains("[WalSer]"),
                    TIMEOUT_MS));
            String[] files = root.list();
            assertEquals(1, files.length);
            assertTrue(files[0], files[0].startsWith("zipagent_logs-2_" + WALLET_ID + "_log_"));
        } finally {
            sftp.stop(true);
        }
    }

    /** The text of the files in a zip archive; empty while it is incomplete. */
    private static String unzip(File archive) {
        StringBuilder text = new StringBuilder();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(archive.toPath()))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                text.append(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            return "";
        }
        return text.toString();
    }

    /** The private key as an RSA PEM with "\n" escapes, to sit in a JSON string. */
    private static String pem(KeyPair pair) throws Exception {
        byte[] pkcs1 = PrivateKeyInfo.getInstance(pair.getPrivate().getEncoded()).parsePrivateKey()
                .toASN1Primitive().getEncoded();
        String body = Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(pkcs1);
        return ("-----BEGIN RSA PRIVATE KEY-----\n" + body + "\n-----END RSA PRIVATE KEY-----\n").replace("\n", "\\n");
    }
}
