/*
 * Wraps a list of user payment transactions; the setter keeps the caller's list reference itself,
 * so later changes to that list show through the getter.
 */
package ru.telvilor.innovation.tsm.backend.api.model.system;

import java.util.List;

public class PaymentTransactionLogRequest {
	private List<UserPaymentTransaction> transactions;

	public List<UserPaymentTransaction> getTransactions() {
		return transactions;
	}

	public void setTransactions(List<UserPaymentTransaction> transactions) {
		this.transactions = transactions;
	}
}
