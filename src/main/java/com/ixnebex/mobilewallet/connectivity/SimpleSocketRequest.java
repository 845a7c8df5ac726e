/*
 * Request that pairs a type code with a BinaryProtocolMessage; SimpleSocketConnector writes the
 * message for POST and only logs it for GET.
 */
package com.ixnebex.mobilewallet.connectivity;

import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;

public class SimpleSocketRequest extends SimpleRequest {

	private BinaryProtocolMessage mMsg;

	public SimpleSocketRequest(int requestType, BinaryProtocolMessage msg) {
		super(requestType);
		mMsg = msg;
	}

	public BinaryProtocolMessage getMessage() {
		return mMsg;
	}

}
