/*
 * Single-method sink that receives Throwable instances for an implementation to log.
 */
package ru.evritro.emv.mastercard.cloudbasedpayments.service.interfaces.common;

public interface Logger
{
	public void log(Throwable throwable);
}
