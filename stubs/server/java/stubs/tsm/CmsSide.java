/*
 * Part of the STAND-IN for the TSM backend server (see TsmStandIn), not the real thing: the CMS side
 * of the cloud-based payments secure session (/wallet-admin/cms/api/...). It does the server's half
 * with the project's own ru.evritro.cbp.crypto classes, in software HSM mode (0): an RSA transport
 * key, master keys handed out at agent registration (fresh ones at HCE registration), an RNS
 * message pushed to start a session, session keys derived from it, service requests answered in
 * turn and each activation proof unwrapped and checked. Pushes go to the sink set by setPushSink
 * (the push stand-in), or are kept for pushes().
 */
package stubs.tsm;

import com.google.gson.JsonObject;
import com.ixnebex.mobilewallet.connectivity.cbp.util.BCCrypto;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import javax.crypto.Cipher;

import ru.evritro.api.PendingAction;
import ru.evritro.api.mcbpv1.AuthenticationResponse;
import ru.evritro.api.mcbpv1.SecuredCardData;
import ru.evritro.api.mcbpv1.ServiceRequest;
import ru.evritro.api.mcbpv1.mobilecheck.DigitizeCardProfileLogs;
import ru.evritro.api.mcbpv1.mobilecheck.MobileCheckResponse;
import ru.evritro.api.mcbpv1.proof.Proof;
import ru.evritro.api.mcbpv1.proof.ServiceResponse;
import ru.evritro.api.rns.MpaInitializationData;
import ru.evritro.api.rns.RegisterAgentResponse;
import ru.evritro.cbp.crypto.BytesKey;
import ru.evritro.cbp.crypto.Crypto;
import ru.evritro.cbp.crypto.CryptoException;
import ru.evritro.cbp.crypto.management.remote.MessageWrapper;
import ru.evritro.cbp.crypto.management.remote.MobileSessionKeyDeriver;
import ru.evritro.cbp.crypto.management.remote.RNSMsg;
import ru.evritro.cbp.crypto.management.remote.RNSMsgID;
import ru.evritro.cbp.crypto.management.remote.RNSMsgWrapper;
import ru.evritro.cbp.crypto.management.remote.RemoteManagementInfo;
import ru.evritro.cbp.crypto.management.remote.SVMode;
import ru.evritro.cbp.crypto.management.remote.SessionId;
import ru.evritro.cbp.crypto.management.remote.StartingVariable;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.SUKInfo;
import ru.evritro.hsm.Utils;
import ru.evritro.tools.transfer.TransferAlternateContactlessPaymentData;
import ru.evritro.tools.transfer.TransferCardProfileBL;
import ru.evritro.tools.transfer.TransferCardRiskManagementData;
import ru.evritro.tools.transfer.TransferContactlessPaymentData;
import ru.evritro.tools.transfer.TransferDigitizedCardFile;
import ru.evritro.tools.transfer.TransferMPPCardProfile;
import ru.evritro.tools.transfer.TransferRecord;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.PersonalDataContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.cloud.TokenResponse;
import ru.telvilor.innovation.tsm.backend.api.model.cloud.mdes.HceRegistrationResponse;
import ru.telvilor.innovation.tsm.backend.api.model.cloud.mdes.MobileKeys;
import ru.telvilor.innovation.tsm.smartcard.utils.HexString;

class CmsSide {

    static final int HSM_MODE = 0;
    static final String RSA_OAEP = "RSA/ECB/OAEPWithSHA1AndMGF1Padding";
    /** A mobile check tops a product up to this many single-use keys. */
    static final int MIN_KEYS = 3;
    static final int KEYS_PER_PROVISION = 5;

    /** What the CMS holds for one wallet. */
    static final class Wallet {
        byte[] cmsMpaId;
        byte[] mkConf;
        byte[] mkMac;
        byte[] transportKey;
        String gcmId;
    }

    /** One secure session: its keys, counters and the service requests still to send. */
    static final class Session {
        final String id;
        final String walletUid;
        final Deque<String[]> steps = new ArrayDeque<>();
        byte[] skConf;
        byte[] skMac;
        StartingVariable serverCounter = StartingVariable.createInstance(SVMode.C2M);
        String requestId;
        String[] current;

        Session(String id, String walletUid) {
            this.id = id;
            this.walletUid = walletUid;
        }
    }

    private final TsmStandIn server;
    private final Crypto crypto;
    private final Map<String, Wallet> wallets = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final List<Map<String, String>> pushes = new CopyOnWriteArrayList<>();
    private final List<String[]> proofs = new CopyOnWriteArrayList<>();
    /** The single-use keys (116 bytes each) provisioned so far, by service reference. */
    private final Map<String, List<byte[]>> issuedKeys = new ConcurrentHashMap<>();
    private volatile BiConsumer<String, Map<String, String>> pushSink;
    private KeyPair rsa;

    CmsSide(TsmStandIn server) {
        this.server = server;
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        this.crypto = new BCCrypto();
    }

    /** Where RNS pushes go: the agent's push token and the message data. */
    void setPushSink(BiConsumer<String, Map<String, String>> sink) {
        pushSink = sink;
    }

    List<Map<String, String>> pushes() {
        return new ArrayList<>(pushes);
    }

    /** Each proof unwrapped so far: the service request it answered and the Proof JSON. */
    List<String[]> proofs() {
        return new ArrayList<>(proofs);
    }

    List<byte[]> singleUseKeys(String reference) {
        return new ArrayList<>(issuedKeys.getOrDefault(reference, new ArrayList<>()));
    }

    private Wallet wallet(String walletUid) {
        return wallets.computeIfAbsent(String.valueOf(walletUid), uid -> {
            Wallet w = new Wallet();
            w.cmsMpaId = Arrays.copyOf(sha256(uid), 8);
            try {
                w.mkConf = crypto.generateRandomArray(16);
                w.mkMac = crypto.generateRandomArray(16);
            } catch (CryptoException e) {
                throw new IllegalStateException(e);
            }
            return w;
        });
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- registration

    /** The RSA public key as the app reads it (BytesKey data: one lead byte, then modulus and exponent), hex in a JSON string. */
    TsmStandIn.Reply transportKey(TsmStandIn.Call c) throws Exception {
        synchronized (this) {
            if (rsa == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                rsa = generator.generateKeyPair();
            }
        }
        RSAPublicKey key = (RSAPublicKey) rsa.getPublic();
        byte[] blob = concat(new byte[]{0}, Utils.wrapVar(unsigned(key.getModulus())),
                Utils.wrapVar(unsigned(key.getPublicExponent())));
        return new TsmStandIn.Reply(200, server.gson.toJson(HexString.hexify(blob)));
    }

    /** Takes each wallet's RSA-wrapped transport key and hands out its CMS MPA id and master keys. */
    TsmStandIn.Reply registerAgent(TsmStandIn.Call c) throws Exception {
        JsonObject body = c.json();
        List<Object> data = new ArrayList<>();
        for (com.google.gson.JsonElement e : body.getAsJsonArray("mpaTransportKeys")) {
            String walletUid = TsmStandIn.str(e.getAsJsonObject(), "walletUid");
            String wrapped = TsmStandIn.str(e.getAsJsonObject(), "mpaTransportKeyEnc");
            Wallet w = wallet(walletUid);
            w.gcmId = TsmStandIn.str(body, "agentGcmId");
            if (wrapped != null && !wrapped.isEmpty() && rsa != null) {
                Cipher cipher = Cipher.getInstance(RSA_OAEP, "BC");
                cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
                w.transportKey = cipher.doFinal(HexString.parseHexString(wrapped));
            }
            data.add(server.model(MpaInitializationData.class, "walletUid", walletUid, "cmsmpaId", w.cmsMpaId,
                    "hsmMode", HSM_MODE, "mkConf", HexString.hexify(w.mkConf), "mkMac", HexString.hexify(w.mkMac)));
        }
        return server.answer(RegisterAgentResponse.class, null, CommonContentResponseCode.OK, null,
                "mpaInitializationData", data);
    }

    /**
     * HCE registration (activate): the wallet named by paymentAppInstanceId gets fresh master keys,
     * handed back as mobile keys; its rgk must unwrap with the transport RSA key, else UNKNOWN_ERROR.
     */
    TsmStandIn.Reply activate(TsmStandIn.Call c) throws Exception {
        JsonObject body = c.json();
        String wrapped = TsmStandIn.str(body, "rgk");
        Wallet w = wallets.get(String.valueOf(TsmStandIn.str(body, "paymentAppInstanceId")));
        if (w == null || wrapped == null || wrapped.isEmpty() || rsa == null) {
            return error();
        }
        Cipher cipher = Cipher.getInstance(RSA_OAEP, "BC");
        cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        try {
            w.transportKey = cipher.doFinal(HexString.parseHexString(wrapped));
        } catch (Exception e) {
            return error();
        }
        w.mkConf = crypto.generateRandomArray(16);
        w.mkMac = crypto.generateRandomArray(16);
        return server.answer(HceRegistrationResponse.class, null, CommonContentResponseCode.OK, null,
                "mobileKeysetId", HexString.hexify(w.cmsMpaId), "mobileKeys",
                new MobileKeys(HexString.hexify(w.mkConf), HexString.hexify(w.mkMac), null));
    }

    /** meta/get: the wallet's CMS MPA id and master keys, Base64. */
    TsmStandIn.Reply keys(TsmStandIn.Call c) throws Exception {
        Wallet w = wallet(c.walletUid());
        Base64.Encoder b64 = Base64.getEncoder();
        return server.ok(TsmStandIn.params("cmsmpaId", b64.encodeToString(w.cmsMpaId),
                "mkConf", b64.encodeToString(w.mkConf), "mkMac", b64.encodeToString(w.mkMac)));
    }

    // ---------------------------------------------------------------- what starts a session

    /** A mobile check starts with device information; what follows depends on the device's answer. */
    TsmStandIn.Reply mobileCheck(TsmStandIn.Call c) {
        return started(c, c.walletUid(), step(PendingAction.GETDEVICEINFORMATION, null));
    }

    /** The body is the product's service reference. */
    TsmStandIn.Reply pinChange(TsmStandIn.Call c) {
        String reference = c.body.trim();
        return started(c, c.walletUid(), step(PendingAction.CHANGEMOBILEPIN, reference),
                step(PendingAction.CLOSE_SESSION, reference));
    }

    /** A reset needs the code word; without one the answer is PERSONAL_DATA SECRET_INVALID. */
    TsmStandIn.Reply pinReset(TsmStandIn.Call c) {
        String reference = TsmStandIn.str(c.json(), "serviceReference");
        String codeWord = TsmStandIn.str(c.json(), "codeWord");
        if (codeWord == null || codeWord.trim().isEmpty()) {
            return server.reply(PersonalDataContentResponseCode.SECRET_INVALID, null,
                    TsmStandIn.params("clientMessage", "code word required"));
        }
        return started(c, c.walletUid(), step(PendingAction.RESETMOBILEPIN, reference),
                step(PendingAction.CLOSE_SESSION, reference));
    }

    private static String[] step(PendingAction action, String reference) {
        return new String[]{action.name(), reference};
    }

    /**
     * COMMON OK now, naming the session to come (its answers carry the same sessionId); the RNS push
     * that opens it goes out once the answer is sent.
     */
    private TsmStandIn.Reply started(TsmStandIn.Call c, String walletUid, String[]... steps) {
        String id = UUID.randomUUID().toString();
        TsmStandIn.Reply reply = server.reply(CommonContentResponseCode.OK, id, null);
        reply.after = () -> {
            try {
                startSession(id, walletUid, steps);
            } catch (Exception e) {
                TsmStandIn.log("no secure session for " + walletUid + ": " + e);
            }
        };
        return reply;
    }

    Session startSession(String walletUid, String[]... steps) throws Exception {
        return startSession(UUID.randomUUID().toString(), walletUid, steps);
    }

    /** Wraps a fresh RNS message under the wallet's master keys, derives the session keys from it and pushes it. */
    Session startSession(String id, String walletUid, String[]... steps) throws Exception {
        Wallet w = wallets.get(String.valueOf(walletUid));
        if (w == null) {
            throw new IllegalStateException("wallet not registered on the CMS");
        }
        RNSMsg message = new RNSMsg(RNSMsgID.generate(crypto), RemoteManagementInfo.createInstance(),
                SessionId.generate(crypto));
        byte[] wrapped = RNSMsgWrapper.createInstance(crypto, BytesKey.fromBytes(w.mkConf), BytesKey.fromBytes(w.mkMac))
                .wrap(message);
        byte[] seed = concat(message.getRemoteManagementInfo().getBytes(), message.getSessionId().getBytes());
        Session session = new Session(id, walletUid);
        session.skConf = sessionKey(w.mkConf, seed);
        session.skMac = sessionKey(w.mkMac, seed);
        session.steps.addAll(Arrays.asList(steps));
        sessions.put(session.id, session);
        Map<String, String> push = TsmStandIn.params("service", "rns", "type", "RNS_MSG", "walletUid", walletUid,
                "data", HexString.hexify(wrapped), "sessionId", session.id, "mode", String.valueOf(HSM_MODE));
        pushes.add(push);
        TsmStandIn.log("RNS push to " + w.gcmId + ": " + push);
        BiConsumer<String, Map<String, String>> sink = pushSink;
        if (sink != null) {
            sink.accept(w.gcmId, push);
        }
        return session;
    }

    private byte[] sessionKey(byte[] masterKey, byte[] seed) throws CryptoException {
        MobileSessionKeyDeriver deriver = MobileSessionKeyDeriver.createInstance(crypto);
        deriver.setKey(new BytesKey(masterKey));
        return deriver.derive(seed);
    }

    // ---------------------------------------------------------------- the session itself

    /** The app answers the push: its session and CMS MPA id must match; then the first service request. */
    TsmStandIn.Reply authenticate(TsmStandIn.Call c) throws Exception {
        JsonObject body = c.json();
        Session session = sessions.get(String.valueOf(TsmStandIn.str(body, "sessionId")));
        if (session == null || !HexString.hexify(wallet(session.walletUid).cmsMpaId)
                .equalsIgnoreCase(String.valueOf(TsmStandIn.str(body, "cmsMPAId")))) {
            return error();
        }
        return next(session);
    }

    /** The proof must unwrap under the session keys and the client counter it names, for the request sent last. */
    TsmStandIn.Reply proof(TsmStandIn.Call c) throws Exception {
        JsonObject body = c.json();
        Session session = sessions.get(String.valueOf(TsmStandIn.str(body, "sessionId")));
        if (session == null || !String.valueOf(session.requestId).equals(TsmStandIn.str(body, "serviceRequestId"))) {
            return error();
        }
        // the counter is not held to rise: the app sends the one it read before advancing it
        StartingVariable sv = StartingVariable.valueOf(server.gson.fromJson(body.get("clientCounter"), byte[].class));
        MessageWrapper wrapper = MessageWrapper.createInstance(crypto, new BytesKey(session.skConf), new BytesKey(session.skMac));
        wrapper.setSv(sv);
        ServiceResponse response;
        try {
            response = server.gson.fromJson(new String(wrapper.unwrap(
                    HexString.parseHexString(TsmStandIn.str(body, "proofRequest"))), StandardCharsets.UTF_8), ServiceResponse.class);
        } catch (CryptoException e) {
            return error();
        }
        Proof proof = server.gson.fromJson(response.getServiceData(), Proof.class);
        TsmStandIn.log("proof for " + session.current[0] + ": " + server.gson.toJson(proof));
        String action = session.current[0];
        proofs.add(new String[]{action, server.gson.toJson(proof)});
        if (PendingAction.GETDEVICEINFORMATION.name().equals(action)) {
            planProvisioning(session, server.gson.fromJson(proof.getDeviceInformation(), MobileCheckResponse.class));
        }
        return next(session);
    }

    /** After device information: a profile for each of the wallet's HCE products without one, keys for those short of MIN_KEYS. */
    private void planProvisioning(Session session, MobileCheckResponse check) {
        Map<String, Integer> loaded = new ConcurrentHashMap<>();
        if (check != null && check.getMPA_Data() != null && check.getMPA_Data().getCardProfiles() != null) {
            for (DigitizeCardProfileLogs log : check.getMPA_Data().getCardProfiles()) {
                loaded.put(log.getDC_ID(), log.getNumberOfKeysLoaded());
            }
        }
        for (Map.Entry<String, TsmStandIn.Product> e : server.products.entrySet()) {
            TsmStandIn.Product p = e.getValue();
            if (p.hce && p.state == TsmStandIn.ACTIVE && session.walletUid.equals(p.walletUid)) {
                if (!loaded.containsKey(e.getKey())) {
                    session.steps.add(step(PendingAction.PROVISIONCP, e.getKey()));
                }
                if (loaded.getOrDefault(e.getKey(), 0) < MIN_KEYS) {
                    session.steps.add(step(PendingAction.PROVISIONSUK, e.getKey()));
                }
            }
        }
        session.steps.add(step(PendingAction.CLOSE_SESSION, null));
    }

    /** The next service request, under the next server counter; CLOSE_SESSION ends the session. */
    private TsmStandIn.Reply next(Session session) throws Exception {
        String[] step = session.steps.isEmpty() ? step(PendingAction.CLOSE_SESSION, null) : session.steps.poll();
        session.current = step;
        session.requestId = UUID.randomUUID().toString();
        byte[] counter = session.serverCounter.next();
        Map<String, String> data = TsmStandIn.params("serviceReference", step[1]);
        if (PendingAction.PROVISIONCP.name().equals(step[0])) {
            data.put("data", secured(session, counter, step[1], cardProfile(step[1])));
        } else if (PendingAction.PROVISIONSUK.name().equals(step[0])) {
            data.put("data", secured(session, counter, step[1], tokens(step[1])));
        } else if (PendingAction.CLOSE_SESSION.name().equals(step[0])) {
            sessions.remove(session.id);
        }
        ServiceRequest request = new ServiceRequest(session.requestId, step[0], session.id,
                data.isEmpty() ? null : server.gson.toJson(data));
        return server.answer(AuthenticationResponse.class, session.id, CommonContentResponseCode.OK, null,
                "serviceRequest", HexString.hexify(server.gson.toJson(request).getBytes(StandardCharsets.UTF_8)),
                "serverCounter", counter);
    }

    private TsmStandIn.Reply error() {
        return server.reply(CommonContentResponseCode.UNKNOWN_ERROR, null, null);
    }

    /** Wrapped under the session keys with the server counter, as SecuredCardData. */
    private String secured(Session session, byte[] counter, String reference, String plain) throws CryptoException {
        MessageWrapper wrapper = MessageWrapper.createInstance(crypto, new BytesKey(session.skConf), new BytesKey(session.skMac));
        wrapper.setSv(StartingVariable.valueOf(counter));
        byte[] encrypted = wrapper.wrap(plain.getBytes(StandardCharsets.UTF_8));
        return server.through(SecuredCardData.class, server.gson.toJsonTree(
                new SecuredCardData(HexString.hexify(encrypted), HexString.hexify(counter), reference)));
    }

    /** A contactless card profile for the product: its PAN and keys made from the service reference. */
    private String cardProfile(String reference) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        RSAPrivateCrtKey icc = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
        byte[] digest = sha256(reference);
        String pan = "5" + new BigInteger(1, Arrays.copyOf(digest, 8)).mod(BigInteger.TEN.pow(15)).toString();
        pan = (pan + "000000000000000").substring(0, 16);
        byte[] aid = HexString.parseHexString("A0000000041010");
        byte[] record = HexString.parseHexString("70105A08" + pan + "5F2403" + "301231");
        TransferContactlessPaymentData cl = new TransferContactlessPaymentData(aid,
                HexString.parseHexString("6F23840E325041592E5359532E4444463031A511BF0C0E610C4F07A0000000041010870101"),
                HexString.parseHexString("6F1A8407A0000000041010A50F500A4D617374657243617264870101"),
                HexString.parseHexString("770E8202198094080801010010010201"),
                new byte[]{45}, new byte[3], new byte[6], Arrays.copyOf(digest, 18),
                unsigned(icc.getCrtCoefficient()), unsigned(icc.getPrimeExponentQ()), unsigned(icc.getPrimeExponentP()),
                unsigned(icc.getPrimeQ()), unsigned(icc.getPrimeP()), new byte[2], new byte[2],
                new TransferAlternateContactlessPaymentData(null, null, null, null, null),
                new TransferRecord[]{new TransferRecord((byte) 1, (byte) 0x14, record)});
        TransferDigitizedCardFile file = new TransferDigitizedCardFile(reference.getBytes(StandardCharsets.UTF_8), true, false,
                new TransferCardProfileBL(), new TransferMPPCardProfile(
                        new TransferCardRiskManagementData(null, new byte[]{0x06, 0x43}), cl));
        return server.gson.toJson(file);
    }

    /** Single-use keys as the app stores them in software mode: each the JSON of its 116 bytes. */
    private String tokens(String reference) throws CryptoException {
        List<String> tokens = new ArrayList<>();
        for (int atc = 1; atc <= KEYS_PER_PROVISION; atc++) {
            byte[] keys = crypto.generateRandomArray(16 * 5);
            byte[] body = concat(SUKInfo.createInstance().getBytes(), new byte[]{0}, keys, new byte[]{0, (byte) atc});
            byte[] suk = concat(body, sha256(reference + HexString.hexify(body)));
            issuedKeys.computeIfAbsent(reference, r -> new CopyOnWriteArrayList<>()).add(suk);
            tokens.add(server.gson.toJson(suk));
        }
        return server.through(TokenResponse.class, server.gson.toJsonTree(new TokenResponse(CommonContentResponseCode.OK, tokens)));
    }

    private static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        return bytes.length > 1 && bytes[0] == 0 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, result, offset, part.length);
            offset += part.length;
        }
        return result;
    }
}
