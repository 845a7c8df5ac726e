/*
 * Shared base for product state-change requests: it fixes the entity type to product and the
 * required extras to the new-state and reason keys. It builds the operation lists around the
 * action each subclass returns from getSelfAction. Every method creates a new collection per call,
 * which lets subclasses extend the result from super without affecting other calls.
 */
package com.evritro.wallet.sdk.requestcontracts.state;

import com.evritro.wallet.sdk.operations.MWAPIUpdatableOperationContract;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class MWAPIChangeProductStateRequestContract implements MWAPIOperationContract, MWAPIUpdatableOperationContract {
	public static final String ACTION_PREFIX = "com.ixnebex.mobilewallet.ACTION_CHANGE_STATE";

	public static final String EXTRA_SERVICE_REFERENCE = "extra_service_reference";
	public static final String EXTRA_NEW_STATE = "extra_new_state";
	public static final String EXTRA_REASON = "reason";
	public static final String EXTRA_KEY_WORD = "extra_keyword";

	@Override
	public Set<String> getExpectedExtras() {
		Set<String> set = new HashSet<>();
		set.add(EXTRA_NEW_STATE);
		set.add(EXTRA_REASON);
		return set;
	}

	@Override
	public ArrayList<String> getSuccessNewOperationsList() {
		// Starts empty, and subclasses that unlock follow-up operations append to it.
		ArrayList<String> list = new ArrayList<>();
		return list;
	}

	@Override
	public ArrayList<String> getSuccessRemovableOperationsList() {
		ArrayList<String> list = new ArrayList<>();
		list.add(getSelfAction());
		return list;
	}

	@Override
	public ArrayList<String> getFailNewOperationsList() {
		ArrayList<String> list = new ArrayList<>();
		list.add(getSelfAction());
		return list;
	}

	@Override
	public ArrayList<String> getFailRemovableOperationsList() {
		ArrayList<String> list = new ArrayList<>();
		list.add(getSelfAction());
		return list;
	}

	@Override
	public int getEntityType() {
		return EntityType.PRODUCT.getValue();
	}

	/**
	 * Called from three list builders here, so each subclass must return its own action for those
	 * lists to name the right operation.
	 */
	protected abstract String getSelfAction();
}
