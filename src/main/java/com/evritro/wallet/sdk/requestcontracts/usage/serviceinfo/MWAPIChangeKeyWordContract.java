/*
 * Describes the changeBankCodeword operation as an updatable contract that needs a keyword extra
 * and an active product. Its four lists give the actions to add and remove. On success it removes
 * its own action and adds the mobile-PIN change action and the card-info action. On failure it
 * both adds and removes its own action.
 */
package com.evritro.wallet.sdk.requestcontracts.usage.serviceinfo;

import com.evritro.wallet.sdk.operations.ExpectedProductState;
import com.evritro.wallet.sdk.operations.MWAPIUpdatableOperationContract;

import java.util.ArrayList;
import java.util.Set;

public class MWAPIChangeKeyWordContract extends MWAPIServiceOperationContract
                        implements MWAPIUpdatableOperationContract {

    public static final String ACTION = "com.evritro.mobilewallet.ACTION_SERVICE_INFO_OPERATION.ACTION_CHANGE_KEY_WORD";
    public static final String SERVICE_NAME = "changeBankCodeword";

    /**
     * Holds the same string as MWAPICardInfoContract.EXTRA_KEY_WORD but is declared separately, so
     * changing one does not change the other.
     */
    public static final String EXTRA_KEY_WORD = "extra_keyword";

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public Set<String> getExpectedExtras() {
        Set<String> expectedExtras = super.getExpectedExtras();
        expectedExtras.add(EXTRA_KEY_WORD);
        return expectedExtras;
    }

    @Override
	public ArrayList<String> getSuccessNewOperationsList() {
		ArrayList<String> newOperationsList = new ArrayList<String>();
		// This action is named by a literal rather than a constant, so a rename made elsewhere
		// will not reach it.
		newOperationsList.add("com.evritro.mobilewallet.ACTION_CHANGE_MOBILE_PIN");
		// Refers to the card-info contract's constant, so this entry follows any change to that
		// action string.
		newOperationsList.add(MWAPICardInfoContract.ACTION);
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
	 * Supplies the entry for the three lists that name this contract itself.
	 */
	protected String getSelfAction() {
		return ACTION;
	}

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public int getExpectedState() {
        // Only the active state is expected; unlike card info, a blocked product is not included.
        return ExpectedProductState.ACTIVE.getState();
    }

}
