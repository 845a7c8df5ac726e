/*
 * Passes the status code, body and server response unchanged to SimpleResponse; the connector
 * builds it with code 200 and a null body.
 */
package com.ixnebex.mobilewallet.connectivity.sftp;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.connectivity.SimpleResponse;

public class SimpleSftpResponse extends SimpleResponse {

	public SimpleSftpResponse(int httpResponseCode, byte[] body,
			ServerResponse response) {
		super(httpResponseCode, body, response);
	}


}
