/*
 * Decodes event-channel frames: after the base class reads a frame, the type byte is resolved
 * through EventProtocolMessageType and Gson parses the UTF-8 JSON body into the class set for that
 * type.
 */
package ru.telvilor.innovation.tsm.backend.api.service.event;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponseConfirm;
import ru.telvilor.innovation.tsm.backend.api.model.client.EventProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.client.EventProtocolMessageType;
import ru.telvilor.innovation.tsm.backend.api.model.client.InitChannelRequest;
import ru.telvilor.innovation.tsm.backend.api.model.client.InitChannelResponse;
import ru.telvilor.innovation.tsm.backend.api.model.client.VerifiableClientResponse;
import ru.telvilor.innovation.tsm.backend.api.service.AbstractProtocolConverter;

public class EventProtocolConverter extends AbstractProtocolConverter<EventProtocolMessage> {
	public EventProtocolConverter(Gson gson) {
		super(gson);
	}

	@Override
	protected EventProtocolMessage innerDecode(byte[] body, byte messageType) {
		EventProtocolMessage result;

		// Four types are handled, each mapped to one model class; INIT_CHANNEL_RESP here uses the
		// client package's InitChannelResponse, not the se one.
		switch (EventProtocolMessageType.find(messageType)) {
			case EVENT:
				result = gson.fromJson(new String(body, StandardCharsets.UTF_8), VerifiableClientResponse.class);
				break;
			case EVENT_CONFIRM:
				result = gson.fromJson(new String(body, StandardCharsets.UTF_8), ClientResponseConfirm.class);
				break;
			case INIT_CHANNEL:
				result = gson.fromJson(new String(body, StandardCharsets.UTF_8), InitChannelRequest.class);
				break;
			case INIT_CHANNEL_RESP:
				result = gson.fromJson(new String(body, StandardCharsets.UTF_8), InitChannelResponse.class);
				break;
			default:
				// Reaches the caller of decode unchanged, since the base class rethrows without
				// wrapping.
				throw new IllegalArgumentException("Unknown message type:" + messageType);
		}

		return result;
	}
}
