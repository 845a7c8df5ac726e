/*
 * Splits a fixed 116-byte SUK block into hex-string fields, joins them back into bytes, and builds
 * transaction credentials from part of them. valueOf reads the fields at fixed offsets, and
 * getBytes appends the parsed fields in that same order. extractTransactionCredentials uses only
 * ATC, IDN, SUK_CL_UMD and SK_CL_MD.
 */
package ru.evritro.tools.transfer;

import java.util.Arrays;

import ru.telvilor.innovation.tsm.smartcard.utils.ByteBuffer;
import ru.telvilor.innovation.tsm.smartcard.utils.HexString;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.ReturnCode;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.TransactionCredentials;

/**
 * Класс-обертка для сериализации данных по токену, обеспечивающему работу
 * электронного платежного средства.
 */
public class TransferDigitizedCardSukContentHex
{
	private static final int	ATC_LENGTH	= 2;
	/**
	 * Sum of the field lengths: 1 (SUKInfo) + 1 (RFU) + 5 keys × 16 + 2 (ATC) + 32 (Hash) = 116.
	 */
	public static final int	DC_SUK_LENGTH	= 116;
	private static final int	HASH_LENGTH	= 32;
	private static final int	KEY_LENGTH	= 16;
	private String	ATC;
	private String	Hash;
	private String	IDN;
	private String	RFU;
	private String	SK_CL_MD;
	private String	SK_RP_MD;
	private String	SUKInfo;
	private String	SUK_CL_UMD;
	private String	SUK_RP_UMD;

	public static TransferDigitizedCardSukContentHex valueOf(final byte[] sukContent) throws TransferException
	{
		// The exact-length check keeps every later copyOfRange call inside the array. A null array
		// throws NullPointerException here.
		if (sukContent.length != DC_SUK_LENGTH)
			throw new TransferException(String.format("Wrong bytes length: %d, must be: %d", sukContent.length,
					DC_SUK_LENGTH));
		final TransferDigitizedCardSukContentHex result = new TransferDigitizedCardSukContentHex();
		// i is a read cursor. Java evaluates arguments left to right, so each copyOfRange gets the
		// old i as its start and the advanced i as its end. Example: after SUKInfo i = 1, RFU
		// reads byte 1, then SUK_CL_UMD covers bytes 2..17 and leaves i = 18.
		int i = 0;

		result.setSUKInfo(HexString.hexify(Arrays.copyOfRange(sukContent, i, i += 1)));
		// RFU is a single byte, so it goes through the byte overload of hexify rather than a
		// one-element array copy.
		result.setRFU(HexString.hexify(sukContent[i++]));
		result.setSUK_CL_UMD(HexString.hexify(Arrays.copyOfRange(sukContent, i, i += KEY_LENGTH)));
		result.setSK_CL_MD(HexString.hexify(Arrays.copyOfRange(sukContent, i, i += KEY_LENGTH)));
		result.setSUK_RP_UMD(HexString.hexify(Arrays.copyOfRange(sukContent, i, i += KEY_LENGTH)));
		result.setSK_RP_MD(HexString.hexify(Arrays.copyOfRange(sukContent, i, i += KEY_LENGTH)));
		result.setIDN(HexString.hexify(Arrays.copyOfRange(sukContent, i, i += KEY_LENGTH)));
		result.setATC(HexString.hexify(Arrays.copyOfRange(sukContent, i, i += ATC_LENGTH)));
		// Hash covers bytes 84..115, so i ends at exactly 116.
		result.setHash(HexString.hexify(Arrays.copyOfRange(sukContent, i, i += HASH_LENGTH)));
		return result;
	}

	public TransactionCredentials extractTransactionCredentials() throws TransferException
	{
		final TransactionCredentials result = new TransactionCredentials();

		// The setters are checked in this order. The first one that does not return OK throws with
		// its own name, and the partly filled result is dropped.
		if (ReturnCode.OK != result.setATC(HexString.parseHexString(ATC)))
			throw new TransferException("setATC");
		if (ReturnCode.OK != result.setIDN(HexString.parseHexString(IDN)))
			throw new TransferException("setIDN");
		if (ReturnCode.OK != result.setUMD_SessionKey(HexString.parseHexString(SUK_CL_UMD)))
			throw new TransferException("setUMD_SessionKey");
		if (ReturnCode.OK != result.setMD_SessionKey(HexString.parseHexString(SK_CL_MD)))
			throw new TransferException("setMD_SessionKey");
		return result;
	}

	public String getATC()
	{
		return ATC;
	}

	public byte[] getBytes()
	{
		// The append order must mirror the offsets in valueOf, or the bytes will not line up with
		// the original layout.
		return (new ByteBuffer())
				.append(HexString.parseHexString(SUKInfo)).append(HexString.parseHexString(RFU))
				.append(HexString.parseHexString(SUK_CL_UMD)).append(HexString.parseHexString(SK_CL_MD))
				.append(HexString.parseHexString(SUK_RP_UMD)).append(HexString.parseHexString(SK_RP_MD))
				.append(HexString.parseHexString(IDN))
				.append(HexString.parseHexString(ATC))
				.append(HexString.parseHexString(Hash))
				.getBytes();
	}

	public String getHash()
	{
		return Hash;
	}

	public String getIDN()
	{
		return IDN;
	}

	public String getRFU()
	{
		return RFU;
	}

	public String getSK_CL_MD()
	{
		return SK_CL_MD;
	}

	public String getSK_RP_MD()
	{
		return SK_RP_MD;
	}

	public String getSUKInfo()
	{
		return SUKInfo;
	}

	public String getSUK_CL_UMD()
	{
		return SUK_CL_UMD;
	}

	public String getSUK_RP_UMD()
	{
		return SUK_RP_UMD;
	}

	public void setATC(final String aTC)
	{
		ATC = aTC;
	}

	public void setHash(final String hash)
	{
		Hash = hash;
	}

	public void setIDN(final String iDN)
	{
		IDN = iDN;
	}

	public void setRFU(final String rFU)
	{
		RFU = rFU;
	}

	public void setSK_CL_MD(final String sK_CL_MD)
	{
		SK_CL_MD = sK_CL_MD;
	}

	public void setSK_RP_MD(final String sK_RP_MD)
	{
		SK_RP_MD = sK_RP_MD;
	}

	public void setSUKInfo(final String sUKInfo)
	{
		SUKInfo = sUKInfo;
	}

	public void setSUK_CL_UMD(final String sUK_CL_UMD)
	{
		SUK_CL_UMD = sUK_CL_UMD;
	}

	public void setSUK_RP_UMD(final String sUK_RP_UMD)
	{
		SUK_RP_UMD = sUK_RP_UMD;
	}
}
