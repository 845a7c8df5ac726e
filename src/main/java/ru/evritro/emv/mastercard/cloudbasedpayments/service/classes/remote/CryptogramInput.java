/*
 * Carries no fields or behaviour; serves as the createRemoteCryptogram input parameter type.
 */
package ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.remote;

public class CryptogramInput
{
	public CryptogramInput()
	{
	}
}
