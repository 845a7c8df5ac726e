/*
 * Checks whether a client's token is valid and an action is allowed.
 */
package com.ixnebex.mobilewallet.authorization;

public interface AuthorizationAgent {

    public boolean isTokenValid(String id, String token);

    boolean isActionAllowed(String apiKey, String action);
}
