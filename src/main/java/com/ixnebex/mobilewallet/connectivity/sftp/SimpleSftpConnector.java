/*
 * Uploads one local file over SFTP with JSch using public-key login, opening and closing a new
 * session on every execute call. The connector therefore holds no connection state, and release
 * has nothing to free. Resources are closed in reverse order of opening through nested finally
 * blocks. Any failure propagates as an exception rather than as a failure response.
 */
package com.ixnebex.mobilewallet.connectivity.sftp;

import com.ixnebex.mobilewallet.connectivity.AbstractConnector;
import com.ixnebex.mobilewallet.connectivity.DefaultUserInfo;
import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;

public class SimpleSftpConnector extends AbstractConnector<SimpleSftpRequest, SimpleSftpResponse> {
	
	private static final String PROTOCOL = "sftp";

	@Override
	public void release() throws IOException  {
		
	}
	
	@Override
	public SimpleSftpResponse execute(SimpleSftpRequest request) throws Exception {

		JSch jsch=new JSch();
		// The key path is checked before any network work; without it the call fails immediately.
		if (request.getPrivateKeyPath() != null) {
			jsch.addIdentity(request.getPrivateKeyPath());
		} else {
			throw new IOException("no privkey found");
		}

		Session session = jsch.getSession(request.getUserName(), request.getHost(), request.getPort());
		UserInfo ui = new DefaultUserInfo();
		session.setUserInfo(ui);
		session.connect();
		try {
			Channel channel = session.openChannel(PROTOCOL);
			ChannelSftp sftp = (ChannelSftp) channel;
			try {
				sftp.connect();	

				File f = request.getFile();
				// The remote name is only the file's base name, so the file is written relative to
				// the SFTP server's current directory.
				OutputStream os = sftp.put(f.getName());
				try {
					FileInputStream fis = new FileInputStream(f);
					try {
						byte[] buffer = new byte[4096];

						while (true) {
							int count = fis.read(buffer);
							if (count <= 0)
								break;   
							os.write(buffer, 0, count);
							os.flush();
						}; 
					} finally {
						fis.close();
					}
				} finally {
					os.close();
				}
			} finally {
				sftp.disconnect();
			}
		} finally {
			session.disconnect();
		}

		// Reaching this line means every step succeeded, so the response is HTTP 200 with no body.
		return new SimpleSftpResponse(HttpURLConnection.HTTP_OK, null, new ServerResponse(new ClientResponse(CommonContentResponseCode.OK)));
	}
	
}
