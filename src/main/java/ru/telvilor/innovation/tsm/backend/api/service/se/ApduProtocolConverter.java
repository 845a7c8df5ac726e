/*
 * Decodes APDU-channel frames: the type byte is resolved through ApduProtocolMessageType and Gson
 * parses the UTF-8 JSON body into the class set for that type.
 */
package ru.telvilor.innovation.tsm.backend.api.service.se;

import java.nio.charset.StandardCharsets;

import com.google.gson.Gson;

import ru.telvilor.innovation.tsm.backend.api.model.se.ApduProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.se.ApduProtocolMessageType;
import ru.telvilor.innovation.tsm.backend.api.model.se.CloseChannelMessage;
import ru.telvilor.innovation.tsm.backend.api.model.se.InitChannelResponse;
import ru.telvilor.innovation.tsm.backend.api.model.se.SecureElementScript;
import ru.telvilor.innovation.tsm.backend.api.service.AbstractProtocolConverter;

public class ApduProtocolConverter extends AbstractProtocolConverter<ApduProtocolMessage> {
	public ApduProtocolConverter(Gson gson) {
		super(gson);
	}

	@Override
	protected ApduProtocolMessage innerDecode(byte[] body, byte messageType) {
		ApduProtocolMessage result;

		// Only three message types map to classes here; INIT_CHANNEL_RESP uses the se package's
		// InitChannelResponse.
		switch (ApduProtocolMessageType.find(messageType)) {
			case INIT_CHANNEL_RESP:
				result = gson.fromJson(new String(body, StandardCharsets.UTF_8), InitChannelResponse.class);
				break;
			case SCRIPT:
				result = gson.fromJson(new String(body, StandardCharsets.UTF_8), SecureElementScript.class);
				break;
			case CLOSE_CHANNEL:
				result = gson.fromJson(new String(body, StandardCharsets.UTF_8), CloseChannelMessage.class);
				break;
			default:
				// The raw type byte in this message is signed, so codes above 127 print as
				// negative numbers.
				throw new IllegalArgumentException("Unknown message type:" + messageType);
		}

		return result;
	}
}
