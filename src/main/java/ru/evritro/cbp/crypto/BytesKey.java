/*
 * Holds raw key bytes with an optional check value, and keeps a data view of the key that skips
 * its first byte.
 */
package ru.evritro.cbp.crypto;

import java.util.Arrays;

import ru.telvilor.innovation.tsm.smartcard.utils.HexString;

public class BytesKey implements CryptoKey{

	private byte[] key;
	private byte[] data;
	private byte[] kvc;

	public BytesKey(byte[] key) {
		this.key = key;
		// For key {0x01, 0xAA, 0xBB} data is {0xAA, 0xBB}; a null or empty key leaves data null.
		this.data = key!= null && key.length != 0 ? Arrays.copyOfRange(key, 1, key.length) : null;
	}

	public BytesKey(byte[] key, byte[] kvc) {
		this (key);
		this.kvc = kvc;
	}

	public static  BytesKey fromBytes(byte[] key) {
		return new BytesKey(key);
	}

	public static  BytesKey fromHexString(String hexStringKey) {
		return fromBytes(HexString.parseHexString(hexStringKey));
	}

	public byte[] getData() {
		return data;
	}

	@Override
	public  byte[] getKey() {
		return key;
	}
	
	public byte[] getKvc() {
		return kvc;
	}
	public void setKvc(byte[] kvc) {
		this.kvc = kvc;
	}
}
