/*
 * Checks that a token string matches the one held for the ID.
 */
package com.ixnebex.mobilewallet.authorization;

public interface TokenValidator {

    public boolean isValid(String id, String token);
}
