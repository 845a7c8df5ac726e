/*
 * Declares the remote payment operations, each reporting a ReturnCode. startRemotePayment begins
 * from TransactionCredentials and a client-availability flag. createRemoteCryptogram takes a
 * CryptogramInput and fills a TransactionOutput, both of which declare no fields.
 */
package ru.evritro.emv.mastercard.cloudbasedpayments.service.interfaces.remote;

import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.ReturnCode;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.TransactionCredentials;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.remote.CryptogramInput;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.remote.TransactionOutput;

public interface RemotePayment
{	
	public ReturnCode startRemotePayment(TransactionCredentials transactionCredentials, boolean isClientAvailable);
	public ReturnCode createRemoteCryptogram(CryptogramInput cryptogramInput, TransactionOutput transactionOutput);
}
