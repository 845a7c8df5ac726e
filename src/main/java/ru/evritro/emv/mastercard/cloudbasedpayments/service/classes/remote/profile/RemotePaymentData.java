/*
 * Remote payment profile type that is Wipeable, whose wipe does nothing because the class holds no
 * data.
 */
package ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.remote.profile;

import ru.evritro.emv.mastercard.cloudbasedpayments.service.interfaces.common.Wipeable;

public class RemotePaymentData implements Wipeable
{
	@Override
	public void wipe()
	{
	}
}
