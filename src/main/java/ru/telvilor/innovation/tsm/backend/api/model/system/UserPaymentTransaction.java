/*
 * Pairs a card reference with a date-time text, both plain strings; PaymentTransactionLogRequest
 * carries a list of these.
 */
package ru.telvilor.innovation.tsm.backend.api.model.system;

public class UserPaymentTransaction {
	private String cardReference;

	/**
	 * Kept as raw text; no parsing or format check happens in this class.
	 */
	private String datetime;

	public UserPaymentTransaction() {
	}

	public UserPaymentTransaction(String cardReference, String datetime) {
		this.cardReference = cardReference;
		this.datetime = datetime;
	}

	public String getCardReference() {
		return cardReference;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setCardReference(String cardReference) {
		this.cardReference = cardReference;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
}
