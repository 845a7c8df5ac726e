/*
 * Describes the request that activates a product: it names its action, requires the product to be
 * in the issued state, and on success lists the operations that become available. The extras, the
 * entity type and the fail and removable lists come from the state-change base, which fills them
 * through getSelfAction.
 */
package com.evritro.wallet.sdk.requestcontracts.state;

import com.evritro.wallet.sdk.operations.ExpectedProductState;

import java.util.ArrayList;

public class MWAPIActivateProductRequestContract extends MWAPIChangeProductStateRequestContract {
	public static final String ACTION = "com.ixnebex.mobilewallet.ACTION_CHANGE_STATE.ACTION_ACTIVATE_PRODUCT";
	public static final String STATE = "21";
	public static final String REASON = "0";

	@Override
	public ArrayList<String> getFailNewOperationsList() {
		return super.getFailNewOperationsList();
	}

	@Override
	public ArrayList<String> getFailRemovableOperationsList() {
		return super.getFailRemovableOperationsList();
	}

	@Override
	public ArrayList<String> getSuccessNewOperationsList() {
		// The base returns a fresh empty list, so after these adds it holds ten actions: nine
		// follow-up operations, including the block action, with this contract's own action last.
		ArrayList<String> list = super.getSuccessNewOperationsList();
		list.add("com.evritro.mobilewallet.ACTION_PAY_ENABLE");
		list.add("com.evritro.mobilewallet.ACTION_PAY_DISABLE");
		list.add("com.evritro.mobilewallet.ACTION_SERVICE_INFO_OPERATION.BALANCE");
		list.add("com.evritro.mobilewallet.ACTION_CHECK_PAYMENT_AVAILABILITY");
		list.add("com.evritro.mobilewallet.ACTION_SERVICE_INFO_OPERATION.ACTION_CARD_INFO");
		list.add("com.ixnebex.mobilewallet.ACTION_CHANGE_STATE.ACTION_BLOCK_PRODUCT");
		list.add("com.evritro.mobilewallet.ACTION_COMMAND_REQUEST_P2P_COMMISION");
		list.add("com.evritro.mobilewallet.ACTION_CHANGE_MOBILE_PIN");
        list.add("com.evritro.mobilewallet.ACTION_RESET_MOBILE_PIN");
        list.add(getSelfAction());
		return list;
	}

	@Override
	public ArrayList<String> getSuccessRemovableOperationsList() {
		return super.getSuccessRemovableOperationsList();
	}

	@Override
	public int getExpectedState() {
		return ExpectedProductState.ISSUED.getState();
	}

	@Override
	public String getAction() {
		return ACTION;
	}

	/**
	 * Supplies the action that the base class puts into its fail and removable lists.
	 */
	protected String getSelfAction() {
		return ACTION;
	}
}
