/*
 * Records one statement entry: location, type, code, amount, fee, currency and a transaction time
 * with a separate time-zone string. Every field is nullable and set only through setters, so
 * readers must handle any missing value.
 */
package ru.telvilor.innovation.tsm.backend.api.model.core;

import java.io.Serializable;
import java.math.BigDecimal;

public class StatementInfo implements Serializable {
	private String location;
	/**
	 * BigDecimal keeps the amount's exact decimal scale, avoiding binary floating-point rounding.
	 */
	private BigDecimal transactionAmount;
	private String transactionCode;
	private String transactionCurrency;
	/**
	 * Boxed Long, so an entry without a time reads as null rather than 0.
	 */
	private Long transactionDateTime;
	/**
	 * Kept as a separate string; this class never combines it with transactionDateTime.
	 */
	private String transactionDateTimeTz;
	/**
	 * Same exact decimal type as the amount, so the two can be added or compared without
	 * conversion.
	 */
	private BigDecimal transactionFee;
	private String transactionType;
	
	public String getLocation() {
		return location;
	}
	
	public BigDecimal getTransactionAmount() {
		return transactionAmount;
	}

	public String getTransactionCode() {
		return transactionCode;
	}

	public String getTransactionCurrency() {
		return transactionCurrency;
	}

	public Long getTransactionDateTime() {
		return transactionDateTime;
	}

	public String getTransactionDateTimeTz() {
		return transactionDateTimeTz;
	}

	public BigDecimal getTransactionFee() {
		return transactionFee;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setTransactionAmount(BigDecimal transactionAmount) {
		this.transactionAmount = transactionAmount;
	}

	public void setTransactionCode(String transactionCode) {
		this.transactionCode = transactionCode;
	}

	public void setTransactionCurrency(String transactionCurrency) {
		this.transactionCurrency = transactionCurrency;
	}

	public void setTransactionDateTime(Long transactionDateTime) {
		this.transactionDateTime = transactionDateTime;
	}

	public void setTransactionDateTimeTz(String transactionDateTimeTz) {
		this.transactionDateTimeTz = transactionDateTimeTz;
	}

	public void setTransactionFee(BigDecimal transactionFee) {
		this.transactionFee = transactionFee;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}
}
