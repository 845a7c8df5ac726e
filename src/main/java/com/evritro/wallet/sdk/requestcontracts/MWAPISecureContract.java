package com.evritro.wallet.sdk.requestcontracts;

/**
 * Marker interface for secure contract classes.
 */
public interface MWAPISecureContract {
}
