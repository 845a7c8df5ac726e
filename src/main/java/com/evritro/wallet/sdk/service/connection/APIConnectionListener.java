/*
 * Callbacks an implementer receives for connect, service-required and disconnect events.
 */
package com.evritro.wallet.sdk.service.connection;

public interface APIConnectionListener {
    public void onConnected();

    public void onServiceRequired();

    public void onDisconnected();
}
