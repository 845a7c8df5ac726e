package ru.evritro.tools.transfer;

/**
 * Класс-обертка для сериализации параметров приватного ключа RSA.
 */
public class TransferRSAPrivateKey
{
	/**
	 * Arrays are held by reference, and getters return the same arrays. Changing a returned array
	 * changes this object.
	 */
	private byte[]	ICC_PrivateKey_a;
	private byte[]	ICC_PrivateKey_dq;
	private byte[]	ICC_PrivateKey_dp;
	private byte[]	ICC_PrivateKey_q;
	private byte[]	ICC_PrivateKey_p;

	/**
	 * All five components stay null until they are set.
	 */
	public TransferRSAPrivateKey()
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
	public TransferRSAPrivateKey(
			final byte[] ICC_PrivateKey_a, final byte[] ICC_PrivateKey_dq, final byte[] ICC_PrivateKey_dp,
			final byte[] ICC_PrivateKey_q, final byte[] ICC_PrivateKey_p)
	{
		// The argument order is a, dQ, dP, Q, P, which differs from the Javadoc order. All five
		// parameters have the same type, so swapped arguments compile and silently mix up the
		// components.
		this.ICC_PrivateKey_a = ICC_PrivateKey_a;
		this.ICC_PrivateKey_dq = ICC_PrivateKey_dq;
		this.ICC_PrivateKey_dp = ICC_PrivateKey_dp;
		this.ICC_PrivateKey_q = ICC_PrivateKey_q;
		this.ICC_PrivateKey_p = ICC_PrivateKey_p;
	}

	public byte[] getICC_PrivateKey_a()
	{
		return ICC_PrivateKey_a;
	}

	/**
	 * @return dP = d mod (P-1)
	 */
	public byte[] getICC_PrivateKey_dp()
	{
		return ICC_PrivateKey_dp;
	}

	/**
	 * @return dQ = d mod
	 */
	public byte[] getICC_PrivateKey_dq()
	{
		return ICC_PrivateKey_dq;
	}

	/**
	 * @return P
	 */
	public byte[] getICC_PrivateKey_p()
	{
		return ICC_PrivateKey_p;
	}

	/**
	 * @return Q
	 */
	public byte[] getICC_PrivateKey_q()
	{
		return ICC_PrivateKey_q;
	}

	public void setICC_PrivateKey_a(final byte[] ICC_PrivateKey_a)
	{
		this.ICC_PrivateKey_a = ICC_PrivateKey_a;
	}

	/**
	 * @param ICC_PrivateKey_dp dP = d mod (P-1)
	 */
	public void setICC_PrivateKey_dp(final byte[] ICC_PrivateKey_dp)
	{
		this.ICC_PrivateKey_dp = ICC_PrivateKey_dp;
	}

	/**
	 * @param ICC_PrivateKey_dq dQ = d mod
	 */
	public void setICC_PrivateKey_dq(final byte[] ICC_PrivateKey_dq)
	{
		this.ICC_PrivateKey_dq = ICC_PrivateKey_dq;
	}

	/**
	 * @param ICC_PrivateKey_p P
	 */
	public void setICC_PrivateKey_p(final byte[] ICC_PrivateKey_p)
	{
		this.ICC_PrivateKey_p = ICC_PrivateKey_p;
	}

	/**
	 * @param ICC_PrivateKey_q Q
	 */
	public void setICC_PrivateKey_q(final byte[] ICC_PrivateKey_q)
	{
		this.ICC_PrivateKey_q = ICC_PrivateKey_q;
	}
}
