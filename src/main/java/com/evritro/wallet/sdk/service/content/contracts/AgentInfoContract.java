/*
 * Defines the agent table name and its version column name as constants.
 */
package com.evritro.wallet.sdk.service.content.contracts;

public interface AgentInfoContract {

    String TABLE_NAME = "agent";

    String VERSION = "version";
}
