/*
 * Carries no fields or behaviour; serves as the createRemoteCryptogram output parameter type.
 */
package ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.remote;

public class TransactionOutput
{
	public TransactionOutput()
	{
	}
}
