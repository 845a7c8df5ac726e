/*
 * Declares the contactless payment entry points. startContactlessPayment arms a transaction from
 * TransactionCredentials, an EventListener, a timeout, a storage limit and feature flags, and
 * reports a ReturnCode. processAPDU maps each command APDU to response bytes.
 */
package ru.evritro.emv.mastercard.cloudbasedpayments.service.interfaces.contactless;

import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.ReturnCode;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.TransactionCredentials;

public interface ContactlessPayment
{
	public ReturnCode startContactlessPayment(TransactionCredentials transactionCredentials,
		EventListener eventListener, long tacTimeout, short maxStorageSize, boolean useAccessTokens,
		boolean useOfflinePayment, boolean suportsOneServiceIdentifier, boolean needToCheckRsReturnCode);
	public byte[] processAPDU(byte[] commandAPDU);
}
