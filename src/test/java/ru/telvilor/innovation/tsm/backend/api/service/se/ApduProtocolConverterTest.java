/*
 * Checks ApduProtocolConverter against frames built by ConverterFrames. An init request encodes to
 * exact bytes. Responses, scripts and close messages decode to their classes and re-encode
 * unchanged. Card answers put into a script through ApduAction are sent back as hex. An empty
 * stream decodes to null.
 */
package ru.telvilor.innovation.tsm.backend.api.service.se;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.telvilor.innovation.tsm.backend.api.service.ConverterFrames.frame;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.util.Collections;

import org.junit.Test;

import ru.evritro.mobilewallet.se.common.ApduAction;
import ru.telvilor.innovation.tsm.backend.api.model.auth.MWLoginRequest;
import ru.telvilor.innovation.tsm.backend.api.model.auth.WalletCredential;
import ru.telvilor.innovation.tsm.backend.api.model.se.ApduProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.se.ApduProtocolMessageType;
import ru.telvilor.innovation.tsm.backend.api.model.se.CloseChannelMessage;
import ru.telvilor.innovation.tsm.backend.api.model.se.InitChannelRequest;
import ru.telvilor.innovation.tsm.backend.api.model.se.InitChannelResponse;
import ru.telvilor.innovation.tsm.backend.api.model.se.SecureElementScript;

public class ApduProtocolConverterTest {

    private final ApduProtocolConverter converter = new ApduProtocolConverter(new Gson());

    private ApduProtocolMessage decode(byte[] bytes) {
        return converter.decode(new ByteArrayInputStream(bytes));
    }

    @Test
    public void initChannelRequestIsEncodedWithItsType() {
        WalletCredential credential = new WalletCredential();
        credential.setWalletUid("w1");
        credential.setPassword("p1");
        InitChannelRequest req = new InitChannelRequest(new MWLoginRequest(Collections.singletonList(credential)),
                "SE1", true, false, "1.0");

        // The comparison is byte for byte. The JSON must keep the constructor's argument order as
        // its field order (alias "SE1", connectionLost true, resendScript false, apiVersion "1.0")
        // and have no whitespace.
        assertArrayEquals(frame(ApduProtocolMessageType.INIT_CHANNEL.getCode(),
                "{\"login\":{\"credentials\":[{\"walletUid\":\"w1\",\"password\":\"p1\"}]},\"secureElementAlias\":\"SE1\","
                        + "\"connectionLost\":true,\"resendScript\":false,\"apiVersion\":\"1.0\"}"),
                converter.encode(req));
    }

    @Test
    public void initChannelResponseIsDecodedAndEncodedBack() {
        // The status string "ACCEPTED" maps to the InitStatus enum constant of the same name.
        byte[] bytes = frame(ApduProtocolMessageType.INIT_CHANNEL_RESP.getCode(), "{\"initStatus\":\"ACCEPTED\"}");
        InitChannelResponse resp = (InitChannelResponse) decode(bytes);

        assertEquals(InitChannelResponse.InitStatus.ACCEPTED, resp.getInitStatus());
        assertArrayEquals(bytes, converter.encode(resp));
    }

    @Test
    public void scriptGoesBackWithTheCardResponses() {
        byte[] bytes = frame(ApduProtocolMessageType.SCRIPT.getCode(),
                "{\"apduCommands\":[{\"name\":\"select\",\"data\":\"00A4040000\",\"expectations\":[\"9000\"]}],\"critical\":true}");
        SecureElementScript script = (SecureElementScript) decode(bytes);
        assertTrue(script.isCritical());
        // The nested command list and its expectations re-encode to the original frame.
        assertArrayEquals(bytes, converter.encode(script));

        // ApduAction gives access to the script's commands. Setting the card's answer on command 0
        // must show up when the script is encoded again.
        ApduAction action = new ApduAction(script);
        action.getCommand(0).setData(new byte[]{0x6F, 0x00, (byte) 0x90, 0x00});
        SecureElementScript back = (SecureElementScript) decode(converter.encode(action.getScript()));
        // The answer bytes 6F 00 90 00 come back as the uppercase hex string "6F009000" in the
        // command's data field.
        assertEquals("6F009000", back.getApduCommands().get(0).getData());
    }

    @Test
    public void closeChannelIsDecodedAndEncodedBack() {
        byte[] bytes = frame(ApduProtocolMessageType.CLOSE_CHANNEL.getCode(), "{\"message\":\"done\"}");
        CloseChannelMessage msg = (CloseChannelMessage) decode(bytes);

        assertEquals("done", msg.getMessage());
        assertArrayEquals(bytes, converter.encode(msg));
    }

    @Test
    public void endOfStreamDecodesToNull() {
        // A stream that ends before any type byte decodes to null and throws no exception.
        assertNull(decode(new byte[0]));
    }
}
