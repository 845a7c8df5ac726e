/*
 * Hash algorithms accepted by Crypto.calculateSHA; SHA-256 is the only one.
 */
package ru.evritro.cbp.crypto;

public  enum SHAType {
	SHA256
}
