/*
 * Exchanges BinaryProtocolMessage objects over one long-lived TCP or TLS socket. The socket and
 * its streams are opened on the first execute and reused by later calls. A POST encodes its
 * message with the BinaryConverter and writes it, while a GET blocks until the converter decodes
 * the next message from the stream. In TLS mode the socket is checked with the default hostname
 * verifier and passed to SimpleCertificatePinner before use.
 */
package com.ixnebex.mobilewallet.connectivity;

import com.ixnebex.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponseConfirm;
import ru.telvilor.innovation.tsm.backend.api.model.client.EventProtocolMessageType;

public class SimpleSocketConnector extends AbstractConnector<SimpleSocketRequest, SimpleSocketResponse> {

	public static String CLASS_TAG = "AbstractSocketConnector";

	private static final long WAIT_FOR_SCRIPT_PREPARATION = 1000;

	private final String mHostName;
	private final int mPort;
	private boolean mSsl;
	/**
	 * Null until the first execute; all later calls reuse this socket and the two streams below.
	 */
	private Socket mSocket;
	private InputStream mInputStream;
	private OutputStream mOutputStream;
	private BinaryConverter mConverter;

	private static void debug(String message) {
		Logger.d(CLASS_TAG, message);
	}

	private static void error(String message) {
		Logger.e(CLASS_TAG, message);
	}

	public SimpleSocketConnector(String hostName, int port, boolean isSSL, BinaryConverter converter) {
		mHostName = hostName;
		mPort = port;
		mSsl = isSSL;
		mConverter = converter;
	}

	@Override
	public void release() throws IOException {
		if (mSocket != null) {
			mSocket.close();
		}
	}

	@Override
	public SimpleSocketResponse execute(SimpleSocketRequest request) throws Exception {
		// Connects lazily, once per instance; the flag given at construction chooses between plain
		// and TLS.
		if (mSocket == null) {
			if(mSsl){
				mSocket = createSSLSocket();
			}else {
				mSocket = createSocket();
			}
			mOutputStream = mSocket.getOutputStream();
			mInputStream = mSocket.getInputStream();
		}
		long time = System.currentTimeMillis();
		Logger.d(CLASS_TAG, "request message: " + request.getMessage());
		BinaryProtocolMessage msg = null;
		// A POST only writes, and its response wraps a null message, so reading the answer takes a
		// separate GET call.
		if (SimpleSocketRequest.REQUEST_TYPE_POST == request.getRequestType()) {
			// EVENT_CONFIRM messages are ClientResponseConfirm.
			if(request.getMessage() != null && request.getMessage().getType() == EventProtocolMessageType.EVENT_CONFIRM)
				Logger.d(CLASS_TAG, "verification uid: " + ((ClientResponseConfirm)request.getMessage()).getVerificationUid());
			byte[] res = mConverter.encode(request.getMessage());

			// When the converter returns null, nothing is written and no error is raised.
			if(res != null){
				mOutputStream.write(res, 0, res.length);
			}
		}
		else if (request.getRequestType() == SimpleSocketRequest.REQUEST_TYPE_GET) {
			// No read timeout is set on this socket, so this waits until a message arrives, the
			// stream ends or an I/O error occurs.
			msg = getMessage(mInputStream);
			Logger.d(CLASS_TAG, "response message: "+msg);
			debug("execution time:" + (System.currentTimeMillis() - time));
		}
		else {
			throw new IllegalArgumentException("invalid request type: " + request.getRequestType());
		}
		SimpleSocketResponse resp = new SimpleSocketResponse(msg);
		return resp;
	}
	
	/**
	 * connect is called without a timeout, so it waits until the connection succeeds or fails;
	 * keep-alive is enabled because the socket is reused.
	 */
	private Socket createSocket() throws IOException, SocketException {
		SocketAddress addr = new InetSocketAddress(mHostName, mPort);
		final Socket soc = SocketFactory.getDefault().createSocket();
		soc.setKeepAlive(true);
		soc.connect(addr);
		return soc;
	}

	/**
	 * Builds a TLSv1.2 context with default key and trust managers, wrapped in
	 * NoSSLv3SocketFactory. As a side effect it installs this as the process-wide
	 * HttpsURLConnection default, which SimpleHttpConnector.initSocketFactory then leaves in
	 * place.
	 */
	private Socket createSSLSocket() throws IOException, NoSuchAlgorithmException, KeyManagementException, CertificateException {

		final SSLContext tls = SSLContext.getInstance("TLSv1.2");
		tls.init(null, null, null);
		final SSLSocketFactory tlsWrapped = new NoSSLv3SocketFactory(tls.getSocketFactory());
		HttpsURLConnection.setDefaultSSLSocketFactory(tlsWrapped);

		final SSLSocket soc = (SSLSocket) tlsWrapped.createSocket(mHostName, mPort);
		boolean verified = false;
		try {
			final HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
			// getSession starts the handshake if it has not run yet, and since a plain SSLSocket
			// does not check the host name, the default HostnameVerifier does that here.
			final SSLSession session = soc.getSession();
			if (!hv.verify(mHostName, session)) {
				throw new SSLHandshakeException("Expected " + mHostName + ", found " +
						session.getPeerPrincipal());
			}
			// Runs only after the host name check has passed, using the host that the session
			// reports.
			SimpleCertificatePinner.pinCertificate(session.getPeerHost(), session.getPeerCertificates());
			verified = true;
		} finally {
			// The flag closes the socket on any exception from the checks above, so a socket that
			// failed them is never returned.
			if (!verified) {
				soc.close();
			}
		}
		return soc;
	}


	private BinaryProtocolMessage getMessage(InputStream is) throws InterruptedException, IOException {
		// A null result from the converter is treated as end of stream and raised as an
		// IOException instead of being returned.
		BinaryProtocolMessage msg = mConverter.decode(is);
		if(msg == null){
			throw new IOException("EOF received");
		}
		return msg;
	}

	public BinaryConverter getConverter(){
		return mConverter;
	}
	
	
}
