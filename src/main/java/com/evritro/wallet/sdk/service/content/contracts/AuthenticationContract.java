/*
 * Holds the authentication table name as a single constant.
 */
package com.evritro.wallet.sdk.service.content.contracts;

public interface AuthenticationContract {

    String TABLE_NAME = "authentication";

}
