/*
 * In-memory map from ID to its current Token, holding at most one token per ID and replacing it on
 * each generateToken. The validator reads the same map, so removals and replacements take effect
 * on the next check, and all entries are lost when the process ends.
 */
package com.ixnebex.mobilewallet.authorization;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TokenManager {

    /**
     * ConcurrentHashMap lets validator checks from other threads run alongside the handler's
     * updates.
     */
    private Map<String, Token> mApiKeyToTokenMap = new ConcurrentHashMap<>();

    private TokenValidator mValidator = new TokenValidator() {
        @Override
        public boolean isValid(String id, String token) {
            boolean result = false;
            if (mApiKeyToTokenMap.containsKey(id)) {
                Token token1 = mApiKeyToTokenMap.get(id);
                // The value matches case-insensitively, and the token must also be unexpired and
                // not invalidated.
                result = token1.getValue().equalsIgnoreCase(token) && token1.isValid();
            }

            return result;
        }
    };

    public TokenValidator getValidator() {
        return mValidator;
    }

    public boolean hasToken(String id) {
        return mApiKeyToTokenMap.containsKey(id);
    }

    /**
     * Requires an existing token for id; otherwise get returns null and getValue throws a
     * NullPointerException.
     */
    public String getToken(String id) {
        return mApiKeyToTokenMap.get(id).getValue();
    }

    public Token getTokenObject(String id) {
        return mApiKeyToTokenMap.get(id);
    }

    /**
     * The old token is replaced, so its previous value stops validating.
     */
    public String generateToken(String id) {
        mApiKeyToTokenMap.put(id, generateToken());
        return getToken(id);
    }

    private Token generateToken() {
        return Token.generate();
    }

    public void removeToken(String id) {
        mApiKeyToTokenMap.remove(id);
    }

    public void reset() {
        mApiKeyToTokenMap.clear();
    }
}
