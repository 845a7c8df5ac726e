/*
 * Groups three key strings, mkConf, mkMac and a data encryption key. They are set together by the
 * constructor, and no setters exist afterwards.
 */
package ru.telvilor.innovation.tsm.backend.api.model.cloud.mdes;

public class MobileKeys {

    private String mkConf;
    
    private String mkMac;
    
    private String dataEncryptionKey;

    public MobileKeys(String mkConf, String mkMac, String dataEncryptionKey) {
		this.mkConf = mkConf;
		this.mkMac = mkMac;
		this.dataEncryptionKey = dataEncryptionKey;
	}

	public String getDataEncryptionKey() {
		return dataEncryptionKey;
	}

	public String getMkConf() {
		return mkConf;
	}

	public String getMkMac() {
		return mkMac;
	}
}
