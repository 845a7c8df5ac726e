/*
 * Binds each AES or DESede transformation to its CipherMode; AES covers all four modes, DESede
 * only ECB and CBC.
 */
package ru.evritro.cbp.crypto;

public enum CipherTransformation {
	AES_CTR(CipherMode.CTR), AES_ECB(CipherMode.ECB), AES_CBC(CipherMode.CBC), AES_CCM(
			CipherMode.CCM), DESede_ECB(CipherMode.ECB), DESede_CBC(
			CipherMode.CBC);

	private final CipherMode cipherMode;

	CipherTransformation(CipherMode cipherMode) {
		this.cipherMode = cipherMode;
	}

	public final CipherMode getCipherMode() {
		return cipherMode;
	}
}
