/*
 * Checks that EventProtocolConverter turns server frames into message classes chosen by the type
 * byte, and that encoding each decoded message gives back the exact frame. Covers events, their
 * confirmations and both channel-init messages.
 */
package ru.telvilor.innovation.tsm.backend.api.service.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.telvilor.innovation.tsm.backend.api.service.ConverterFrames.frame;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponseConfirm;
import ru.telvilor.innovation.tsm.backend.api.model.client.EventProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.client.EventProtocolMessageType;
import ru.telvilor.innovation.tsm.backend.api.model.client.InitChannelRequest;
import ru.telvilor.innovation.tsm.backend.api.model.client.InitChannelResponse;
import ru.telvilor.innovation.tsm.backend.api.model.client.VerifiableClientResponse;

public class EventProtocolConverterTest {

    private final EventProtocolConverter converter = new EventProtocolConverter(new Gson());

    private EventProtocolMessage roundTrip(EventProtocolMessageType type, String json) {
        // Since re-encoding must match byte for byte, each JSON literal has to list its fields in
        // the order Gson writes them, with no whitespace.
        byte[] bytes = frame(type.getCode(), json);
        EventProtocolMessage msg = converter.decode(new ByteArrayInputStream(bytes));
        assertEquals(type, msg.getType());
        // Encoding what was decoded must rebuild the type byte, the four-byte length and the body
        // exactly.
        assertArrayEquals(bytes, converter.encode(msg));
        return msg;
    }

    @Test
    public void eventIsAVerifiableClientResponse() {
        // An EVENT frame decodes to a VerifiableClientResponse, and its params map keeps nested
        // JSON objects as string entries.
        VerifiableClientResponse event = (VerifiableClientResponse) roundTrip(EventProtocolMessageType.EVENT,
                "{\"verificationUid\":\"v1\",\"walletUid\":\"w1\",\"sessionId\":\"s1\",\"responseType\":1,"
                        + "\"responseCode\":1,\"params\":{\"serviceReference\":\"r1\"}}");

        assertEquals("v1", event.getVerificationUid());
        assertEquals("s1", event.getSessionId());
        assertEquals("r1", event.getParams().get("serviceReference"));
    }

    @Test
    public void eventConfirmCarriesTheVerificationUid() {
        ClientResponseConfirm confirm = (ClientResponseConfirm) roundTrip(EventProtocolMessageType.EVENT_CONFIRM,
                "{\"verificationUid\":\"v1\"}");

        assertEquals("v1", confirm.getVerificationUid());
    }

    @Test
    public void channelInitMessages() {
        // Even an empty "{}" body decodes to the class that belongs to the type code.
        assertTrue(roundTrip(EventProtocolMessageType.INIT_CHANNEL, "{}") instanceof InitChannelRequest);
        assertTrue(roundTrip(EventProtocolMessageType.INIT_CHANNEL_RESP, "{}") instanceof InitChannelResponse);
    }
}
