/*
 * Sends one HTTP or HTTPS request per call and returns its status code and raw body as a
 * SimpleHttpResponse. execute picks httpGet or httpPost by request type. Each of those logs the
 * request under a new id from a shared counter, makes sure the process-wide HTTPS socket factory
 * is installed, opens mConnection for the URL, sets the method and hands over to executeRequest.
 * executeRequest sends headers and body, passes the server certificates to
 * SimpleCertificatePinner, turns some status codes into exceptions and reads the body, releasing
 * mConnection in every outcome. mConnection holds a connection only from its opening until
 * executeRequest ends.
 */
package com.ixnebex.mobilewallet.connectivity;

import com.ixnebex.config.MWConfig;
import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.service.exceptions.OperationNotPermittedException;
import com.ixnebex.mobilewallet.service.exceptions.VersionNotSupportedException;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class SimpleHttpConnector extends AbstractConnector<SimpleHttpRequest, SimpleHttpResponse> {

	public static String CLASS_TAG = "SimpHC";

	/**
	 * Shared by all instances. httpPost and httpGet bump it to tag their request and response log
	 * lines with the same id.
	 */
	private static volatile int mConnectionId = 0;

	/**
	 * Connection for the request in progress: set by httpGet or httpPost, used by executeRequest
	 * and the method helpers, and set back to null by release.
	 */
	private URLConnection mConnection;

	/**
	 * Connect and read timeouts in milliseconds (7 s and 60 s), applied to every connection in
	 * executeRequest.
	 */
	private static final int CONNECTION_TIMEOUT = 7000;
	private static final int SOCKET_TIMEOUT = 60000;
	/**
	 * A read chunk of 262144 bytes, allocated anew in each executeRequest call; bodies larger than
	 * this are still read whole because chunks are appended to a ByteArrayOutputStream.
	 */
	private static final int READ_BUFFER_SIZE = 256 * 1024;

	/**
	 * Disconnects the current connection if there is one, then clears the field. A second call
	 * only sets null again, so executeRequest can call it both on the 401 path and in its finally
	 * block.
	 */
	public void release() {
		if (mConnection != null) {
			if (mConnection instanceof HttpsURLConnection) {
				((HttpsURLConnection) mConnection).disconnect();
			}
			else if (mConnection instanceof HttpURLConnection) {
				((HttpURLConnection) mConnection).disconnect();
			}
		}
		mConnection = null;
	}

	/**
	 * Dispatches on the request type: 1 goes to httpPost and 0 to httpGet, while any other value
	 * throws IllegalArgumentException before a connection is opened.
	 */
	public SimpleHttpResponse execute(SimpleHttpRequest request) throws Exception {
		SimpleHttpResponse response = null;
		switch (request.getRequestType()) {
			case SimpleHttpRequest.REQUEST_TYPE_POST:
				response = httpPost(request);
				break;
			case SimpleHttpRequest.REQUEST_TYPE_GET:
				response = httpGet(request);
				break;
			default:
				throw new IllegalArgumentException("Unknown request type!");
		}
		return response;
	}

	private SimpleHttpResponse httpGet(SimpleHttpRequest simpleRequest) throws Exception {
		int connectionId;
		// A local copy of the bumped counter is kept, so the request and response log lines share
		// one id even if another call bumps the counter in between.
		mConnectionId++;
		connectionId = mConnectionId;

		// Logging is wrapped, so a failure while building the line, such as new String on null
		// post data, skips the log instead of failing the request.
		try {
			StringBuilder sb = new StringBuilder();

			sb.append("conectionId: ")
					.append(connectionId)
					.append(":post data: ")
					.append(new String(simpleRequest.getPostData()))
					.append("\n url: ")
					.append(simpleRequest.getUrl());

			Logger.d(CLASS_TAG, sb.toString());
		} catch (Exception ignore) { }

		// This must run before openConnection, because a new HttpsURLConnection takes the default
		// SSL socket factory that is current when it is created.
		initSocketFactory();

		final URL parsedUrl = new URL(simpleRequest.getUrl());
		mConnection = parsedUrl.openConnection();

		setRequestMethod("GET");

		final SimpleHttpResponse response = executeRequest(simpleRequest);

		// A 401 response has a null body, so this log line is then skipped by the catch.
		try {
			StringBuilder sb = new StringBuilder();

			sb.append("conectionId: ")
					.append(connectionId)
					.append(":received data: ")
					.append(new String(response.getBody()));

			Logger.d(CLASS_TAG, sb.toString());
		} catch (Exception ignore) { }

		return response;
	}

	/**
	 * Returns null when mConnection is not an HTTP connection, and executeRequest then enables
	 * output as it does for any method other than GET.
	 */
	private String getRequestMethod() {
		if (mConnection instanceof HttpsURLConnection) {
			return ((HttpsURLConnection) mConnection).getRequestMethod();
		}
		if (mConnection instanceof HttpURLConnection) {
			return ((HttpURLConnection) mConnection).getRequestMethod();
		}
		return null;
	}

	/**
	 * Does nothing for a non-HTTP connection, which keeps its default method.
	 */
	private void setRequestMethod(String requestMethod) throws ProtocolException {
		if (mConnection instanceof HttpsURLConnection) {
			((HttpsURLConnection) mConnection).setRequestMethod(requestMethod);
		}
		else if (mConnection instanceof HttpURLConnection) {
			((HttpURLConnection) mConnection).setRequestMethod(requestMethod);
		}
	}

	private SimpleHttpResponse httpPost(SimpleHttpRequest request) throws Exception{

		int connectionId;
		mConnectionId++;
		connectionId = mConnectionId;

		try {
			StringBuilder sb = new StringBuilder();
			// Starts empty, so a request without post data still logs its URL and headers.
			String postData = "";
			try{
				postData = new String(request.getPostData());
			}catch (Exception err){
				//nothing
			}
			sb.append("conectionId: ")
					.append(connectionId)
					.append(":post data: ")
					.append(postData)
					.append("\n url: ")
					.append(request.getUrl())
					.append("\n headers: ")
					.append(request.getHeaders());

			Logger.d(CLASS_TAG, sb.toString());
		} catch (Exception ignore) {
			//nothing
		}

		initSocketFactory();

		final URL parsedUrl = new URL(request.getUrl());
		mConnection = parsedUrl.openConnection();

		setRequestMethod("POST");

		final SimpleHttpResponse response = executeRequest(request);

		try {
			StringBuilder sb = new StringBuilder();

			sb.append("conectionId: ")
					.append(connectionId)
					.append(":received data: ")
					.append(new String(response.getBody()));

			Logger.d(CLASS_TAG, sb.toString());
		} catch (Exception ignore) { }

		return response;

	}

	/**
	 * Requires mConnection to be opened and given its method first, as httpGet and httpPost do.
	 * Returns the status code with the body bytes, or with a null body for a 401 or when no
	 * readable stream comes back.
	 */
	public SimpleHttpResponse executeRequest(SimpleHttpRequest request) throws Exception {

		InputStream inputStream = null;
		byte[] buffer = new byte[READ_BUFFER_SIZE];

		int httpRespCode;
		byte[] body = null;

		Logger.d(CLASS_TAG, "executeRequest: url=%s", request.getUrl());

		long time = System.currentTimeMillis();

		try {
			if(null == request.getHeaderByKey("api-version")){
				// When MWConfig asks for it the api-version header is always added; otherwise it
				// is added only while the shared counter is below 10, so with the counter at 12 it
				// is left out.
				if(MWConfig.getInstance().needApiVersion()){
					request.addHeader(AbstractConnector.API_VERSION_HEADER);
				}else{
					if(mConnectionId<10){
						request.addHeader(AbstractConnector.API_VERSION_HEADER);
					}
				}
			}
			// Headers have to be set before connect or getOutputStream, because an
			// HttpURLConnection refuses new request properties once it is connected.
			for (Header h : request.getHeaders()) {
				mConnection.setRequestProperty(h.getName(), h.getValue());
			}

			mConnection.setDoInput(true);
			// Output is enabled for every method except GET; for POST this lets the body below be
			// written.
			mConnection.setDoOutput(!"GET".equals(getRequestMethod()));
			mConnection.setConnectTimeout(CONNECTION_TIMEOUT);
			mConnection.setReadTimeout(SOCKET_TIMEOUT);
			mConnection.setUseCaches(false);


			// getOutputStream connects the connection, so for a POST with data the explicit
			// connect below does nothing more.
			if (request.getPostData() != null && mConnection.getDoOutput()) {
				OutputStream outputStream = mConnection.getOutputStream();
				outputStream.write(request.getPostData());
				outputStream.flush();
				outputStream.close();
			}


			mConnection.connect();
			// The host and server certificates go to SimpleCertificatePinner after the handshake
			// and before the status is read; if it throws, the exception is logged and rethrown
			// like any other.
			if (mConnection instanceof HttpsURLConnection) {
				SimpleCertificatePinner.pinCertificate(mConnection.getURL().getHost(),
						((HttpsURLConnection) mConnection).getServerCertificates());
			}
			// A value of -1 here means mConnection is not an HTTP connection.
			httpRespCode = getResponseCode();
			Logger.d(CLASS_TAG, "http response code: " + httpRespCode);
			// A 401 returns at once with a null body; this release runs before the one in the
			// finally block, which then finds nothing to disconnect.
			if(httpRespCode==HttpURLConnection.HTTP_UNAUTHORIZED) {
				release();
				Logger.d(CLASS_TAG, "time: " + (System.currentTimeMillis() - time));
				return new SimpleHttpResponse(httpRespCode, body);
			}else if(httpRespCode==HttpURLConnection.HTTP_FORBIDDEN){
				//проверка на ошибку версии
				String alertType = mConnection.getHeaderField("tsm-alert");
				// A 403 becomes VersionNotSupportedException only when the tsm-alert header says
				// unsupported-api-version; any other 403 falls through and its body is read like a
				// normal response.
				if("unsupported-api-version".equals(alertType)){
					Logger.d(CLASS_TAG, "time: " + (System.currentTimeMillis() - time));
					throw new VersionNotSupportedException("current version is unsupported");
				}
			}else if(httpRespCode==HttpURLConnection.HTTP_BAD_METHOD){
				// A 405 always becomes OperationNotPermittedException, which the catch below logs
				// and rethrows.
				throw new OperationNotPermittedException("current operation is unsupported");
			}
			Logger.d(CLASS_TAG, "http response code: " + httpRespCode);

			ByteArrayOutputStream baos;
			if (mConnection != null) {
				try {
					// For an error status this call throws instead of returning a stream. A
					// FileNotFoundException, which HttpURLConnection raises for a 404, leaves body
					// null and the code is still returned, while other IOExceptions propagate.
					inputStream = mConnection.getInputStream();
					if(inputStream!=null) {
						baos = new ByteArrayOutputStream();
						int readed;
						while ((readed = inputStream.read(buffer)) != -1) {
							baos.write(buffer, 0, readed);
						}
						baos.flush();
						body = baos.toByteArray();
					}
				} catch (FileNotFoundException fnfe) {
					Logger.d(CLASS_TAG, "no input");
				}
			}

			return new SimpleHttpResponse(httpRespCode, body);

		}catch (Exception e){
			Logger.e(CLASS_TAG, e.toString());
			throw e;
		}finally {
			Logger.d(CLASS_TAG, "time: " + (System.currentTimeMillis() - time));

			// Release runs for every outcome, including the exceptions above, so no connection
			// stays open after the call.
			release();

			// inputStream is still null when no body was read, and the empty catch also absorbs
			// that case.
			try {
				inputStream.close();
			} catch (Exception e) { }
		}

	}

	private int getResponseCode() throws IOException {
		int responseCode = -1;
		if (mConnection instanceof HttpsURLConnection) {
			responseCode = ((HttpsURLConnection) mConnection).getResponseCode();
		}
		else if (mConnection instanceof HttpURLConnection) {
			responseCode = ((HttpURLConnection) mConnection).getResponseCode();
		}
		return responseCode;
	}

	/**
	 * Installs, as the default for all HttpsURLConnection instances in the process, a TLSv1.2
	 * context with the platform's default key and trust managers wrapped in NoSSLv3SocketFactory.
	 * The instanceof check skips the work once such a factory is the default, including one
	 * installed by SimpleSocketConnector.createSSLSocket.
	 */
	private void initSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {

		final SSLSocketFactory defaultSSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		if (defaultSSLSocketFactory instanceof NoSSLv3SocketFactory) {
			return;
		}

		final SSLContext tls = SSLContext.getInstance("TLSv1.2");
		tls.init(null, null, null);
		final SSLSocketFactory tlsWrapped = new NoSSLv3SocketFactory(tls.getSocketFactory());
		HttpsURLConnection.setDefaultSSLSocketFactory(tlsWrapped);

	}

}
