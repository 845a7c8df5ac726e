/*
 * Callback that receives a ContactlessTransactionContext; it is passed as the listener argument of
 * ContactlessPayment.startContactlessPayment.
 */
package ru.evritro.emv.mastercard.cloudbasedpayments.service.interfaces.contactless;

import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.ContactlessTransactionContext;

public interface EventListener
{
	public void notifyContactlessTransaction(ContactlessTransactionContext contactlessTrasactionContext);
}
