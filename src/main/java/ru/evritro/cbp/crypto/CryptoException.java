/*
 * Checked failure of a crypto operation, such as a MAC mismatch in the wrappers; the constructors
 * mirror those of Exception.
 */
package ru.evritro.cbp.crypto;

public class CryptoException extends Exception {
	public CryptoException() {
        super();
    }

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }

    public CryptoException(Throwable cause) {
        super(cause);
    }

}
