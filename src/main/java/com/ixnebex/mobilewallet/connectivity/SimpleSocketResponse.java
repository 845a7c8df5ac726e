/*
 * Socket result that always reports status 200 with no body, wrapping the message, which is null
 * for a POST.
 */
package com.ixnebex.mobilewallet.connectivity;

import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;

public class SimpleSocketResponse extends SimpleResponse {
	
	public SimpleSocketResponse(BinaryProtocolMessage msg) {
		super(200, null, new ServerResponse(msg));
	}
}
