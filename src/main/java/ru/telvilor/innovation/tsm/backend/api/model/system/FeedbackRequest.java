/*
 * Mutable holder for a feedback submission: five string fields with plain getters and setters and
 * no checks, so any field stays null until it is set.
 */
package ru.telvilor.innovation.tsm.backend.api.model.system;

public class FeedbackRequest {
	private String email;
	private String firstname;
	private String message;
	private String theme;
	/**
	 * Stored exactly as given; nothing here checks its format or whether it is present.
	 */
	private String walletApplicationVersion;

	public String getEmail() {
		return email;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getMessage() {
		return message;
	}

	public String getTheme() {
		return theme;
	}

	public String getWalletApplicationVersion() {
		return walletApplicationVersion;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public void setWalletApplicationVersion(String walletApplicationVersion) {
		this.walletApplicationVersion = walletApplicationVersion;
	}
}
