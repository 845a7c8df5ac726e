package ru.evritro.tools.transfer;

import ru.telvilor.innovation.tsm.smartcard.utils.HexString;

/**
 * Класс-обертка для сериализации параметров приватного ключа RSA.
 */
public class TransferRSAPrivateKeyHex
{
	/**
	 * These are hex text forms of the same five components held by TransferRSAPrivateKey.
	 */
	private String	ICC_PrivateKey_a;
	private String	ICC_PrivateKey_dq;
	private String	ICC_PrivateKey_dp;
	private String	ICC_PrivateKey_q;
	private String	ICC_PrivateKey_p;

	/**
	 * All five components stay null until they are set.
	 */
	public TransferRSAPrivateKeyHex()
	{
	}

	/**
	 * Конструктор.
	 * 
	 * @param ICC_PrivateKey_a
	 *          a
	 * @param ICC_PrivateKey_dp
	 *          dP = d mod (P-1)
	 * @param ICC_PrivateKey_dq
	 *          dQ = d mod
	 * @param ICC_PrivateKey_p
	 *          P
	 * @param ICC_PrivateKey_q
	 *          Q
	 */
	public TransferRSAPrivateKeyHex(
			final String ICC_PrivateKey_a, final String ICC_PrivateKey_dq, final String ICC_PrivateKey_dp,
			final String ICC_PrivateKey_q, final String ICC_PrivateKey_p)
	{
		// The argument order is a, dQ, dP, Q, P. All five parameters have the same type, so
		// swapped arguments are not caught by the compiler.
		this.ICC_PrivateKey_a = ICC_PrivateKey_a;
		this.ICC_PrivateKey_dq = ICC_PrivateKey_dq;
		this.ICC_PrivateKey_dp = ICC_PrivateKey_dp;
		this.ICC_PrivateKey_q = ICC_PrivateKey_q;
		this.ICC_PrivateKey_p = ICC_PrivateKey_p;
	}

	public TransferRSAPrivateKeyHex(
			final byte[] ICC_PrivateKey_a, final byte[] ICC_PrivateKey_dq, final byte[] ICC_PrivateKey_dp,
			final byte[] ICC_PrivateKey_q, final byte[] ICC_PrivateKey_p)
	{
		// Each array is hexified in the same a, dQ, dP, Q, P order and passed to the String
		// constructor. A call with five null literals does not compile, because it matches both
		// constructors.
		this(HexString.hexify(ICC_PrivateKey_a),
				HexString.hexify(ICC_PrivateKey_dq),
				HexString.hexify(ICC_PrivateKey_dp),
				HexString.hexify(ICC_PrivateKey_q),
				HexString.hexify(ICC_PrivateKey_p));
	}

	public String getICC_PrivateKey_a()
	{
		return ICC_PrivateKey_a;
	}

	/**
	 * @return dP = d mod (P-1)
	 */
	public String getICC_PrivateKey_dp()
	{
		return ICC_PrivateKey_dp;
	}

	/**
	 * @return dQ = d mod
	 */
	public String getICC_PrivateKey_dq()
	{
		return ICC_PrivateKey_dq;
	}

	/**
	 * @return P
	 */
	public String getICC_PrivateKey_p()
	{
		return ICC_PrivateKey_p;
	}

	/**
	 * @return Q
	 */
	public String getICC_PrivateKey_q()
	{
		return ICC_PrivateKey_q;
	}

	public void setICC_PrivateKey_a(final String ICC_PrivateKey_a)
	{
		this.ICC_PrivateKey_a = ICC_PrivateKey_a;
	}

	/**
	 * @param ICC_PrivateKey_dp dP = d mod (P-1)
	 */
	public void setICC_PrivateKey_dp(final String ICC_PrivateKey_dp)
	{
		this.ICC_PrivateKey_dp = ICC_PrivateKey_dp;
	}

	/**
	 * @param ICC_PrivateKey_dq dQ = d mod
	 */
	public void setICC_PrivateKey_dq(final String ICC_PrivateKey_dq)
	{
		this.ICC_PrivateKey_dq = ICC_PrivateKey_dq;
	}

	/**
	 * @param ICC_PrivateKey_p P
	 */
	public void setICC_PrivateKey_p(final String ICC_PrivateKey_p)
	{
		this.ICC_PrivateKey_p = ICC_PrivateKey_p;
	}

	/**
	 * @param ICC_PrivateKey_q Q
	 */
	public void setICC_PrivateKey_q(final String ICC_PrivateKey_q)
	{
		this.ICC_PrivateKey_q = ICC_PrivateKey_q;
	}
}
