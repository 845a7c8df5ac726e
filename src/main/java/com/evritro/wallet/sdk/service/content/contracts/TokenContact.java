/*
 * Holds the column name under which a token is passed.
 */
package com.evritro.wallet.sdk.service.content.contracts;

public interface TokenContact {

    String COLUMN_TOKEN = "token";

}
