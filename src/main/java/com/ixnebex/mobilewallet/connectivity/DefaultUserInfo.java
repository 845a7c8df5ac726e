package com.ixnebex.mobilewallet.connectivity;

import com.ixnebex.logger.Logger;
import com.jcraft.jsch.UserInfo;

/**
 * The SFTP upload runs with no user to ask: it logs in with its private key only, so no password
 * or passphrase is given, and the server's host key is accepted when JSch asks about it (no
 * known_hosts file is kept).
 */
public class DefaultUserInfo implements UserInfo {

	private static final String CLASS_TAG = "DefaultUserInfo";

	@Override
	public String getPassphrase() {
		return null;
	}

	@Override
	public String getPassword() {
		return null;
	}

	@Override
	public boolean promptPassword(String message) {
		return false;
	}

	@Override
	public boolean promptPassphrase(String message) {
		return false;
	}

	@Override
	public boolean promptYesNo(String message) {
		return true;
	}

	@Override
	public void showMessage(String message) {
		Logger.d(CLASS_TAG, "showMessage: %s", message);
	}
}
