/*
 * Single-method contract implemented by types such as RemotePaymentData that expose a wipe
 * operation.
 */
package ru.evritro.emv.mastercard.cloudbasedpayments.service.interfaces.common;

public interface Wipeable
{
	public void wipe();
}
