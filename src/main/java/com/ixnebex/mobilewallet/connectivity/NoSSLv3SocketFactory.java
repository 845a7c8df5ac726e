/*
 * Wraps another SSLSocketFactory so that every socket it hands out has SSLv3 turned off. Each
 * createSocket overload passes its arguments unchanged to the wrapped factory and runs the result
 * through noSSLv3. The cipher-suite queries go straight to the wrapped factory.
 */
package com.ixnebex.mobilewallet.connectivity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Hands every socket creation to the wrapped factory, then takes SSLv3 out of the enabled
 * protocols of the socket it made.
 */
public class NoSSLv3SocketFactory extends SSLSocketFactory {

	private static final String SSL_V3 = "SSLv3";

	private final SSLSocketFactory mDelegate;

	public NoSSLv3SocketFactory(SSLSocketFactory delegate) {
		mDelegate = delegate;
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return mDelegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return mDelegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket() throws IOException {
		return noSSLv3(mDelegate.createSocket());
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return noSSLv3(mDelegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return noSSLv3(mDelegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return noSSLv3(mDelegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return noSSLv3(mDelegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return noSSLv3(mDelegate.createSocket(address, port, localAddress, localPort));
	}

	/**
	 * The enabled protocols are copied into an ArrayList because Arrays.asList gives a fixed-size
	 * list, and calling remove on it would throw. remove drops the first "SSLv3" and reports
	 * whether it found one, so setEnabledProtocols runs only when the socket had SSLv3 enabled;
	 * for example, {SSLv3, TLSv1, TLSv1.2} becomes {TLSv1, TLSv1.2}. A socket that is not an
	 * SSLSocket is returned untouched.
	 */
	private static Socket noSSLv3(Socket socket) {
		if (socket instanceof SSLSocket) {
			final SSLSocket sslSocket = (SSLSocket) socket;
			final List<String> protocols = new ArrayList<String>(Arrays.asList(sslSocket.getEnabledProtocols()));
			if (protocols.remove(SSL_V3)) {
				sslSocket.setEnabledProtocols(protocols.toArray(new String[protocols.size()]));
			}
		}
		return socket;
	}
}
