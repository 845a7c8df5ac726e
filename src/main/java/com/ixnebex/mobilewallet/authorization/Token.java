/*
 * Random UUID token value with a fixed expiry 24 hours after creation, plus a flag that can revoke
 * it earlier.
 */
package com.ixnebex.mobilewallet.authorization;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class Token {

    public static final long EXPIRATION_PERIOD = TimeUnit.HOURS.toMillis(24);
    public static final long EXPIRATION_TEST_DELTA = 500L;

    private final long expDate;
    private final String value;

    private boolean mIsValid = true;

    private Token(long expDate, String value) {
        this.expDate = expDate;
        this.value = value;
    }

    public long getExpirationDate() {
        return expDate;
    }

    public String getValue() {
        return value;
    }

    public static Token generate() {
        UUID uuid = UUID.randomUUID();
        // Expiry is absolute wall-clock time, so changing the system clock shifts the token's
        // remaining lifetime.
        long expDate = System.currentTimeMillis() + EXPIRATION_PERIOD;
        return new Token(expDate, uuid.toString());
    }

    public boolean isValid() {
        // A token generated at time t is valid until t plus 86,400,000 ms, and false from then on
        // or as soon as invalidate is called.
        return mIsValid && (System.currentTimeMillis() < expDate);
    }

    public void invalidate() {
        mIsValid = false;
    }
}
