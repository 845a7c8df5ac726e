/*
 * Asks the backend to drop a saved card identified by its UID, posting a JSON TsmP2pDropRequest
 * through the AbstractBackgroundEvent path rather than AbstractP2PEvent.
 */
package com.ixnebex.mobilewallet.service.events.p2p;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.service.events.AbstractBackgroundEvent;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import ru.telvilor.innovation.tsm.backend.api.model.p2p.TsmP2pDropRequest;

public class P2PDropDetailsEvent extends AbstractBackgroundEvent {
	private static final String PUT_URL = "/wallet-admin/api/wallet/p2p/drop";

	public P2PDropDetailsEvent(String cardUID) {
		TsmP2pDropRequest request = new TsmP2pDropRequest(cardUID);
		String requestJson = GsonInstance.getGson().toJson(request);
		setData(requestJson.getBytes());
		// The same JSON is stored both as bytes through setData and as a string through init,
		// together with the relative path.
		init(PUT_URL, requestJson);
	}

	@Override
	public ServerResponse execute() throws Exception {
		// Resolves POST_URL from the relative path before the superclass execute sends the
		// request.
		POST_URL = getUrl(PUT_URL);
		return super.execute();
	}

}
