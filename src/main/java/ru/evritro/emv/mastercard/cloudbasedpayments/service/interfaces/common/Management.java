/*
 * Declares lifecycle control for a payment service: initialize with an MPPCardProfile, stop, query
 * the State and cancel a payment. Every method except getState reports a ReturnCode.
 */
package ru.evritro.emv.mastercard.cloudbasedpayments.service.interfaces.common;

import ru.evritro.emv.mastercard.cloudbasedpayments.MPPCardProfile;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.ReturnCode;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.State;

public interface Management
{
	public ReturnCode initialize(MPPCardProfile cardProfile);
	public ReturnCode stop();
	public State getState();
	public ReturnCode cancelPayment();
}
