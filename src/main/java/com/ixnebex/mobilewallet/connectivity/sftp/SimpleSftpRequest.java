/*
 * Holds the settings for one upload: the local file, the server address and port, the login name
 * and the private key file path. All are fixed in the constructor, and there are no setters.
 */
package com.ixnebex.mobilewallet.connectivity.sftp;

import com.ixnebex.mobilewallet.connectivity.SimpleRequest;

import java.io.File;

/**
 * Simple sftp transfer implementation
 * @see SimpleSftpConnector 
 */
public class SimpleSftpRequest extends SimpleRequest {
	
	private File mFile;
	private String mHost;
	private int mPort;
	private String mUserName;
	private String mPrivateKeyPath;
	
	
	/**
	 * Arguments are stored as given, without checks; a null privateKeyPath makes
	 * SimpleSftpConnector.execute throw IOException before connecting.
	 */
	public SimpleSftpRequest(final File file, 
							 final String host, 
			                 final int port, 
			                 final String userName, 
			                 final String privateKeyPath) {
		super(1);
		mFile = file;
		mHost = host;
		mPort = port;
		mUserName = userName;
		mPrivateKeyPath = privateKeyPath;
	}
	
	
	public String getPrivateKeyPath() {
		return mPrivateKeyPath;
	}

	public File getFile() {
		return mFile;
	}
	
	public String getHost() {
		return mHost;
	}


	public int getPort() {
		return mPort;
	}
	
	public String getUserName() {
		return mUserName;
	}
}
