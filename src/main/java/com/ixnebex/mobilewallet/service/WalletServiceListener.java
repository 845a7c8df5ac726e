/*
 * Callbacks reporting that a WalletServiceInterface became available or was lost.
 */
package com.ixnebex.mobilewallet.service;

public interface WalletServiceListener {

    void onServiceConnect(WalletServiceInterface service);

    void onServiceDisconnect();

}
