/*
 * Padding choices that callers hand to Crypto encrypt and decrypt.
 */
package ru.evritro.cbp.crypto;

public enum PaddingMode {
	NONE, CONDITIONAL, ALWAYS
}
