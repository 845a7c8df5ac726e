/*
 * Describes the tcsGetCapcha service operation as an updatable contract. It requires only the base
 * service-name extra and applies to a product in the unavailable state. After both success and
 * failure, it names its own action as the single entry to add and the single entry to remove.
 */
package com.evritro.wallet.sdk.requestcontracts.usage.serviceinfo;

import com.evritro.wallet.sdk.operations.ExpectedProductState;
import com.evritro.wallet.sdk.operations.MWAPIUpdatableOperationContract;

import java.util.ArrayList;
import java.util.Set;

public class MWAPICaptchaForSpIdentificationContract extends MWAPIServiceOperationContract
                implements MWAPIUpdatableOperationContract {

    public static final String ACTION = "com.evritro.mobilewallet.ACTION_SERVICE_INFO_OPERATION.ACTION_CAPTCHA_FOR_SP_IDENTIFICATION";
    public static final String SERVICE_NAME = "tcsGetCapcha";

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public Set<String> getExpectedExtras() {
        // The base builds a new set on each call, so this returns only extra_service_name, with
        // nothing added.
        Set<String> expectedExtras = super.getExpectedExtras();
        return expectedExtras;
    }

    /**
     * All four update lists hold only getSelfAction(), so the lists are the same whether the call
     * succeeded or failed.
     */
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
	 * The four update lists get this contract's own action from here. A subclass that overrides it
	 * changes all four lists but not getAction().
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
        // Only the unavailable state is expected, not the active-or-blocked value used by the
        // balance and card-info contracts.
        return ExpectedProductState.UNAVAILABLE.getState();
    }

}
