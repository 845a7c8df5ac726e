/*
 * Describes the tcsExtendedIdentification operation as an updatable contract. It requires an
 * extra_request_params extra besides the service name, expects an unavailable product, and is
 * storable. It reports a fixed result string instead of the base class's null. On success and on
 * failure alike, its own action is the one entry both added and removed.
 */
package com.evritro.wallet.sdk.requestcontracts.usage.serviceinfo;

import com.evritro.wallet.sdk.operations.ExpectedProductState;
import com.evritro.wallet.sdk.operations.MWAPIUpdatableOperationContract;

import java.util.ArrayList;
import java.util.Set;

public class MWAPISpIdentificationContract extends MWAPIServiceOperationContract implements
		MWAPIUpdatableOperationContract {

	public static final String ACTION = "com.evritro.mobilewallet.ACTION_SERVICE_INFO_OPERATION.ACTION_SP_IDENTIFICATION";
	public static final String SERVICE_NAME = "tcsExtendedIdentification";

	/**
	 * Result reported for this operation.
	 */
	private static final String RESULT = "SP_IDENTIFICATION";

	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

	@Override
	public Set<String> getExpectedExtras() {
		Set<String> expectedExtras = super.getExpectedExtras();
		// The key is given as a literal rather than as a constant, so other classes cannot refer
		// to it by name.
		expectedExtras.add("extra_request_params");
		return expectedExtras;
	}

	@Override
	public ArrayList<String> getSuccessNewOperationsList() {
		ArrayList<String> newOperationsList = new ArrayList<String>();
		newOperationsList.add(getSelfAction());
		return newOperationsList;
	}

	@Override
	public ArrayList<String> getSuccessRemovableOperationsList() {
		ArrayList<String> removableOperationsList = new ArrayList<String>();
		removableOperationsList.add(getSelfAction());
		return removableOperationsList;
	}

	@Override
	public ArrayList<String> getFailNewOperationsList() {
		ArrayList<String> newOperationsList = new ArrayList<String>();
		newOperationsList.add(getSelfAction());
		return newOperationsList;
	}

	@Override
	public ArrayList<String> getFailRemovableOperationsList() {
		ArrayList<String> removableOperationsList = new ArrayList<String>();
		removableOperationsList.add(getSelfAction());
		return removableOperationsList;
	}

	/**
	 * Feeds all four update lists, so overriding it changes each of them.
	 */
	protected String getSelfAction() {
		return ACTION;
	}

	/**
	 * Replaces the base class's null with RESULT.
	 */
	@Override
	public String getResult() {
		return RESULT;
	}

	@Override
	public String getAction() {
		return ACTION;
	}

	@Override
	public int getExpectedState() {
		return ExpectedProductState.UNAVAILABLE.getState();
	}

	/**
	 * Storable like the two balance contracts, while the captcha contract keeps the base value of
	 * false.
	 */
	@Override
	public boolean isStorable() {
		return true;
	}

}
