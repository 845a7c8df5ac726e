/*
 * Adapter that forwards both token checks to an AuthorizationAgent, answering false whenever no
 * agent was supplied.
 */
package com.ixnebex.mobilewallet.service.auth;

import com.ixnebex.mobilewallet.authorization.AuthorizationAgent;

public class IntentAuthorizationAgentImpl implements IntentAuthorizationAgent {

    private final AuthorizationAgent mAuthorizationAgent;

    public IntentAuthorizationAgentImpl(AuthorizationAgent authorizationAgent) {
        mAuthorizationAgent = authorizationAgent;
    }

    @Override
    public boolean isActionAllowed(String tokenString, String caller) {
        // The null check makes a missing agent deny every request instead of throwing; when an
        // agent is present, its answer is returned unchanged.
        return mAuthorizationAgent != null
                && mAuthorizationAgent.isActionAllowed(tokenString, caller);
    }

    @Override
    public boolean isTokenValid(String signatureHash, String tokenString) {
        return mAuthorizationAgent != null
                && mAuthorizationAgent.isTokenValid(signatureHash, tokenString);
    }
}
