/*
 * Lists the block cipher modes that CipherTransformation entries refer to.
 */
package ru.evritro.cbp.crypto;

public enum CipherMode {
	ECB, CBC, CCM, CTR
}
