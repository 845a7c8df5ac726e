/*
 * Signature algorithms for Crypto.calculateSignature; the wrappers use AES_MAC and the session key
 * deriver uses AES_HMAC_SHA256.
 */
package ru.evritro.cbp.crypto;

public enum SignTransformation {
	AES_HMAC_SHA256, AES_MAC
}
