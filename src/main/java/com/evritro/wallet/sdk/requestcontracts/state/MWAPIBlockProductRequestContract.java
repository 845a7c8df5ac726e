/*
 * Describes the request that blocks a product. It is accepted when the product is active or
 * issued, and it carries one more extra than the base requires.
 */
package com.evritro.wallet.sdk.requestcontracts.state;

import com.evritro.wallet.sdk.operations.ExpectedProductState;

import java.util.Set;

public class MWAPIBlockProductRequestContract extends MWAPIChangeProductStateRequestContract {
	public static final String ACTION = "com.ixnebex.mobilewallet.ACTION_CHANGE_STATE.ACTION_BLOCK_PRODUCT";
	public static final String REASON = "3";
	public static final String STATE = "22";


	@Override
	public Set<String> getExpectedExtras() {
		// The base builds a new two-key set on each call, so adding a key here gives three keys
		// without touching other contracts.
		Set<String> set = super.getExpectedExtras();
		set.add("extra_request_params");
		return set;
	}

	@Override
	public int getExpectedState() {
		return ExpectedProductState.ACTIVE.getState() | ExpectedProductState.ISSUED.getState();
	}

	@Override
	public String getAction() {
		return ACTION;
	}

	protected String getSelfAction() {
		return ACTION;
	}
}
