/*
 * Empty marker interface with no constants or methods.
 */
package com.evritro.wallet.sdk.service.content;

public interface MetaContract {
}
