package com.ixnebex.mobilewallet.types;

/**
 * Result ids carried by processes. Codes must stay unique because find() returns the first match.
 * Negative codes group P2P, transport ticket and profile results.
 */
public enum ServiceResultId {

	NO_RESULT(0),

	/**
	 * Wallet activation result.<br/>
	 * Result should be parsed in activation model.
	 */
	WALLET_ACTIVATION_RESULT(1, true),

	/**
	 * Card application issue process result.<br/>
	 * Result should be parsed in issue model.
	 */
	CARD_ISSUE_RESULT(3, true),

	/**
	 * Remind password result<br/>
	 */
	REMIND_PASSWD_RESULT(4, true),
	/**
	 * Set password result<br/>
	 */
	SET_PASSWD_RESULT(5, true),

	/**
	 * Payment card activation result.<br/>
	 */
	CARD_ACTIVATION_RESULT(6, true),

	SIM_MIGRATION_RESULT(8, true),

	/**
	 * Card/wallet password change result.<br/>
	 */
	CHANGE_PASSWD_RESULT(10, true),
	/**
	 * Card/wallet secred word change result.<br/>
	 */
	CHANGE_SECRET_RESULT(11, true),
	/**
	 * Remind secred word result.<br/>
	 */
	REMIND_SECRET_RESULT(12, true),
	/**
	 * Set secret word result.<br/>
	 */
	SET_SECRET_RESULT(13, true),

	/**
	 * Bad request result.
	 */
	BAD_REQUEST_RESULT(14),

	FEEDBACK_RESULT(15),

	/**
	 * Deprecated ids still resolve through find(), so their codes must not be reused.
	 */
	@Deprecated
	CHECK_BONUS_RESULT(16),
	UPDATE_RESULT(18),

	/**
	 * Service state result.
	 */
	SERVICE_STATE_RESULT(20, false),
	SE_ACTION_RESULT(21),

	/**
	 * Service update result.<br/>
	 * Result should be parsed in simple service model.
	 */
	SERVICE_UPDATE_RESULT(22, true),

	/**
	 * Check secret word result.<br/>
	 * Result should be parsed in internal model.
	 */
	CHECK_SECRET_RESULT(23),

	/**
	 * Multiple services update result.<br/>
	 * Result should be parsed in activation model.
	 */
	WALLET_RESTORATION_RESULT(24, true),

	/**
	 * Card blocking result.<br/>
	 * Result should be parsed in simple service model.
	 */
	CARD_BLOCKING_RESULT(25, true),

	@Deprecated
	CHECK_PROMO_RESULT(26),

	OFFERS_RESULT(27),

	UPDATE_ISSUE_RESULT(28, true),

	OFFERS_SECTIONS_RESULT(29),

	/**
	 * Card termination result.<br/>
	 * Result should be parsed in simple service model.
	 */
	PRODUCT_TERMINATION_RESULT(30, true),

	CITIES_RESULT(31),
	WALLET_BLOCKING_RESULT(32),
	OFFER_ARCHIVE_RESULT(33),
	DUMP_RESULT(34),

	/**
	 * Returns CPLC and token for specified services.
	 */
	REQUEST_CPLC_RESULT(35),

	/**
	 * Multiple services synchronization result.<br/>
	 * Result should be parsed in activation model.
	 */
	SYNCHRONIZATION_RESULT(36, true),

	WALLET_META_RESULT(38),
	RESET_COUNTER_RESULT(39, true),

	TOKENS_RESULT(43),

	BSPB_REQUEST_URL_RESULT(44),
	REISSUE_SERVICE_RESULT(45, true),
	SERVICE_UPDATE_LIST_RESULT(47, false),
	REPLACE_APPLET_RESULT(48, true),
	SERVICE_NEED_UPDATE_RESULT(49),

	CHANGE_MOBILE_PIN_RESULT(50),
	ACTIVATION_CODE_VALIDATION_RESULT(51),

	/**
	 * Results corresponds to UpdateAppletRequest, it can consist data for
	 * multiple services.
	 */
	REQUEST_PROFILE(52),

	/**
	 * Pre activation results.
	 */
	CONFIRM_RESULT(53),
	LOGIN_RESULT(54),
	START_REGISTRATION_RESULT(55),

	SERVICE_INFO_RESULT(56),

	@Deprecated
	PAY_ENABLE(57),
	@Deprecated
	PAY_DISABLE(58),
	SERVICE_RECOVERY_LIST(59, false),
	RECOVER_SERVICE_INSTANCE(60, false),
	CHECK_PAYMENT_AVAILABILITY(61),
	SP_IDENTIFICATION(62),
	RESEND_EMAIL_RESULT(63),
	RESEND_SMS_RESULT(64),
	RESET_MOBILE_PIN_RESULT(65),
	DEFAULT_BACKGROUND_RESULT(66),
	OFFER_OPERATION_RESULT(67),

	/**
	 * Payment result, used for cloud payment service
	 */
	PAYMENT_RESULT(68),

	/**
	 * Invoke some process when request token usage from GUI. Used for cloud
	 * payment service
	 */
	TOKEN_USAGE_RESULT(69),

	/**
	 * Secure session authorization result
	 */
	SECURE_SESSION_AUTHORIZATION_RESULT(70),

	/**
	 * Hce service registration result
	 */
	HCE_REGISTRATION_RESULT(71),

	/**
	 * Cbp data wipe result
	 */
	CBP_WIPE_RESULT(72),

	/**
	 * Cbp send device info result
	 */
	CBP_SEND_DEVICE_INFO_RESULT(73),

	CBP_INITIALIZE_MPA_RESULT(74),

	/**
	 * Process close cbp secure session result
	 */
	CLOSE_SECURE_SESSION_RESULT(75),

	/**
	 * Process mobile check result
	 */
	MOBILE_CHECK_RESULT(76),

	/*
	 * P2P block codes
	 */
	RECOVERY_CARD_BALANCE_RESULT(-3),
	P2P_COMISSION_RESULT(-4),
	P2P_TRANSFER_RESULT(-5),
	P2P_TRANSFER_BY_UID_RESULT(-6),
	P2P_LIMITS_RESULT(-7),
	P2P_SAVE_DETAILS(-8),
	P2P_COMISSION_BY_UID_RESULT(-9),
	SERVICE_ADDRESS_LIST(-10),
	CHECK_PRODUCT_AVAILABILITY(-11),
	REQUEST_ACTIVATION_CODE_RESULT(-12),
	CHECK_EMAIL_RESULT(-14),
	P2P_DROP_DETAILS(-15),

	REQUEST_COMISSION_RESULT(-16),

	/* Transport ticket block codes */
	TRANSPORT_TICKET_STORED_RESULT(-17),
	TRANSPORT_TICKET_SECTOR_KEY_RESULT(-18),
	TRANSPORT_TICKET_UPDATES_RESULT(-19),
	UPDATE_TRANSPORT_TICKET_RESULT(-20, true),

	/* Profile with new id block */
	SAVE_PROFILE(-21),

	/* Profile with new id block */
	GET_PROFILE(-22),
	CHANGE_EMAIL_RESULT(-23),
	GCM_RESULT(-24);

	private int mCode;
	private boolean mAsync;

	/**
	 * The async flag keeps its default of false.
	 */
	private ServiceResultId(int code) {
		mCode = code;
	}

	private ServiceResultId(int code, boolean async) {
		mCode = code;
		mAsync = async;
	}

	public int getCode() {
		return mCode;
	}

	/**
	 * A linear scan over all constants. An unknown code throws IllegalArgumentException: find(-5)
	 * gives P2P_TRANSFER_RESULT, while find(2) throws.
	 */
	public static ServiceResultId find(int code) {
		for (ServiceResultId value : ServiceResultId.values()) {
			if (value.getCode() == code) {
				return value;
			}
		}
		throw new IllegalArgumentException("not supported code:" + code);
	}

	/**
	 * True only for ids declared with true. An explicit false, as on SERVICE_STATE_RESULT, equals
	 * the default.
	 */
	public boolean isAsync() {
		return mAsync;
	}
}
