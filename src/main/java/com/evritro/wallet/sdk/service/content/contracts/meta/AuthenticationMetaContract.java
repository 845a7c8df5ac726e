/*
 * Names the meta keys for a wallet id and wallet password.
 */
package com.evritro.wallet.sdk.service.content.contracts.meta;

public interface AuthenticationMetaContract {

    String WALLET_ID = "wallet_id";

    String WALLET_PASSOWORD = "wallet_password";

}
