/*
 * Column names shared by the wallet content queries: selection keys for identity, client, wallet
 * entity, authorization and metadata.
 */
package com.evritro.wallet.sdk.service.content;

public interface BaseContract {
  public static final String ID = "_id";
  public static final String CLIENT_ID = "client_id";
  public static final String WALLET_ENTITY_ID = "wallet_entity_id";
  public static final String TOKEN = "token";
  public static final String API_KEY = "api_key";
  public static final String ENTITY_ID = "entity_id";
  public static final String META_INFO = "meta_info";
}
