/*
 * Gives each service a numeric id and predicates that classify it. Each check exists twice: a
 * static form that takes an id and an instance form that tests mServiceId, and the two must stay
 * in step when a constant changes. Bank cards come in pairs of a plain id and an HCE id, and each
 * isCommon check accepts either one. The string constants are separate text identifiers, and
 * nothing in this class compares them with mServiceId.
 */
package com.ixnebex.mobilewallet.types;

public abstract class ServiceType implements DataType {

	/**
	 * Text ids for city-specific transport services; nothing in this class compares them with
	 * numeric ids.
	 */
	public static final String SHTRIHM_VOLOGDA_SPECIFIED_ID = "vologda";
	public static final String UM_ANGARSK_SPECIFIED_ID = "angarsk";
	public static final String UM_CHEBOKSARY_SPECIFIED_ID = "cheboksary";
	public static final String UM_EKATERINBURG_SPECIFIED_ID = "ekaterinburg";

	/**
	 * Numeric ids matched by equality in the predicates below; an id equal to none of them fails
	 * every single-id check.
	 */
	public static final long EXPRESS_CARD_TRANSPORT = 9; // express card discount
	public static final long COUPON = 69; // coupons
	public static final long RFPL_LOYALTY_CARD = 23; // RFPL service

	/**
	 * Avantage loyalty card
	 */
	public static final long AVANTAGE_LOYALTY_CARD = 410;

	/**
	 * Avantage HCE loyalty card
	 */
	public static final long AVANTAGE_HCE_LOYALTY_CARD = 411;

	/**
	 * RSB service
	 */
	public static final long RSB_BANK_CARD = 43;
	/**
	 * HCE counterpart of RSB_BANK_CARD; isCommonRSBCard accepts 43 or 53.
	 */
	public static final long RSB_HCE_BANK_CARD = 53;

	/**
	 * BSPB service
	 */
	public static final long BSPB_BANK_CARD = 78;
	/**
	 * HCE counterpart of BSPB_BANK_CARD; isCommonBSPBCard accepts 78 or 79.
	 */
	public static final long BSPB_HCE_BANK_CARD = 79;

	/**
	 * TCB service
	 */
	public static final long TKC_BANK_CARD = 42;
	/**
	 * HCE counterpart of TKC_BANK_CARD; isCommonTCSCard accepts 42 or 52.
	 */
	public static final long TKC_HCE_BANK_CARD = 52;

	/**
	 * MCA service
	 */
	public static final long MCA_DEMO_PRODUCT_MIN = 500;
	/**
	 * Upper end of the range; isMCADemoProduct includes both ends, so 500 and 600 match while 499
	 * and 601 do not.
	 */
	public static final long MCA_DEMO_PRODUCT_MAX = 600;

	/**
	 * Briz
	 */
	public static final long BRIZ_TRANSPORT_CARD = 177;

	/**
	 * SPB Metro
	 */
	public static final long SPBM_TRANSPORT_CARD = 178;

	/**
	 * Troika transport card service id, uses by RU platform
	 */
	public static final long UM_TRANSPORT_CARD = 17;

	/**
	 * Shtrih-M transport card service id, uses by RU platform
	 */
	public static final long SHTRIH_M_TRANSPORT_CARD = 777;

	/**
	 * Text ids that share the MCA prefix; they are not tied to the numeric MCA range above.
	 */
	public static final String MCA_LOYALTY_SPECIFIED_ID = "mca_card_loyalty";
	public static final String MCA_AVANTAGE_SPECIFIED_ID = "mca_card_loyalty_avantage";
	public static final String MCA_AVANTAGE_CBP_SPECIFIED_ID = "mca_card_loyalty_avantage_cbp";
	public static final String MCA_COUPON_SPECIFIED_ID = "mca_card_coupon";
	public static final String MCA_ETICKET_SPECIFIED_ID = "mca_card_eticket";

	/**
	 * Rfpl service specified id, uses by COM platform
	 */
	public static final String RFPL_SPECIFIED_ID = "rfpl_card_offer";

	/**
	 * Tinkoff service specified id, uses by BDQ platform
	 */
	public static final String TKS_SPECIFIED_ID = "tinkoff_prepaid_card_offer";
	/**
	 * Tinkoff HCE service specified id, uses by BDQ platform
	 */
	public static final String TKS_HCE_SPECIFIED_ID = "tinkoff_prepaid_hce_card_offer";

	/**
	 * RSB service specified id, uses by BDQ platform
	 */
	public static final String BRS_SPECIFIED_ID = "brs_prepaid_card_offer";
	/**
	 * RSB HCE service specified id, uses by BDQ platform
	 */
	public static final String BRS_HCE_SPECIFIED_ID = "brs_prepaid_hce_card_offer";

	/**
	 * Express card specified id, uses by BDQ platform
	 */
	public static final String EXPRESS_CARD_SPECIFIED_ID = "transport_card";

	/**
	 * BRIZ service specified id, uses by BDQ platform
	 */
	public static final String BRIZ_SPECIFIED_ID = "briz";

	/**
	 * SPB Metro service specified id, uses by BDQ platform
	 */
	public static final String SPBM_SPECIFIED_ID = "metro_spb_card";

	/**
	 * RCIB service specified id, uses by OAF platform
	 */
	public static final String BSPB_SPECIFIED_ID = "bspb_prepaid_card_offer";

	/**
	 * RCIB cbp service specified id, uses by OAF platform
	 */
	public static final String BSPB_CBP_SPECIFIED_ID = "bspb_prepaid_cbp_card_offer";

	/**
	 * This class never assigns it, so it stays 0 unless a subclass sets it. 0 matches no id
	 * constant and lies below the 500 to 600 range, so every instance predicate then returns
	 * false.
	 */
	protected long mServiceId;

	public long getServiceId() {
		return mServiceId;
	}

	public static boolean isRSBCard(long serviceId) {
		return serviceId == RSB_BANK_CARD;
	}

	public static boolean isRSBHCECard(long serviceId) {
		return serviceId == RSB_HCE_BANK_CARD;
	}

	/**
	 * True for either RSB id: 53 passes the HCE test first, and 43 passes the plain test second.
	 */
	public static boolean isCommonRSBCard(long serviceId) {
		return isRSBHCECard(serviceId) || isRSBCard(serviceId);
	}

	public static boolean isTCSCard(long serviceId) {
		return serviceId == TKC_BANK_CARD;
	}

	public static boolean isTCSHCECard(long serviceId) {
		return serviceId == TKC_HCE_BANK_CARD;
	}

	public static boolean isCommonTCSCard(long serviceId) {
		return isTCSHCECard(serviceId) || isTCSCard(serviceId);
	}

	public static boolean isBSPBCard(long serviceId) {
		return serviceId == BSPB_BANK_CARD;
	}

	public static boolean isBSPBHCECard(long serviceId) {
		return serviceId == BSPB_HCE_BANK_CARD;
	}

	public static boolean isCommonBSPBCard(long serviceId) {
		return isBSPBHCECard(serviceId) || isBSPBCard(serviceId);
	}

	public static boolean isUMTransportCard(long serviceId) {
		return serviceId == UM_TRANSPORT_CARD;
	}

	public static boolean isBrizTransportCard(long serviceId) {
		return serviceId == BRIZ_TRANSPORT_CARD;
	}

	public static boolean isSPBMTransportCard(long serviceId) {
		return serviceId == SPBM_TRANSPORT_CARD;
	}

	public static boolean isShtrihMTransportCard(long serviceId) {
		return serviceId == SHTRIH_M_TRANSPORT_CARD;
	}

	public static boolean isExpressCard(long serviceId) {
		return serviceId == EXPRESS_CARD_TRANSPORT;
	}

	public static boolean isCoupon(long serviceId) {
		return serviceId == COUPON;
	}

	/**
	 * Inclusive range test: 550 gives true, and all 101 ids from 500 to 600 pass.
	 */
	public static boolean isMCADemoProduct(long serviceId) {
		return serviceId >= MCA_DEMO_PRODUCT_MIN
				&& serviceId <= MCA_DEMO_PRODUCT_MAX;
	}

	/**
	 * One check covers both Avantage ids, 410 and 411; no per-id predicate exists for them.
	 */
	public static boolean isCommonAvantage(long serviceId) {
		return serviceId == AVANTAGE_LOYALTY_CARD
				|| serviceId == AVANTAGE_HCE_LOYALTY_CARD;
	}

	public static boolean isRFPL(long serviceId) {
		return serviceId == RFPL_LOYALTY_CARD;
	}

	/**
	 * Instance mirrors of the static predicates test the field instead of a parameter, and they
	 * repeat the comparisons rather than call the static forms.
	 */
	public boolean isRSBCard() {
		return mServiceId == RSB_BANK_CARD;
	}

	public boolean isRSBHCECard() {
		return mServiceId == RSB_HCE_BANK_CARD;
	}

	public boolean isCommonRSBCard() {
		return isRSBHCECard() || isRSBCard();
	}

	public boolean isTCSCard() {
		return mServiceId == TKC_BANK_CARD;
	}

	public boolean isTCSHCECard() {
		return mServiceId == TKC_HCE_BANK_CARD;
	}

	public boolean isCommonTCSCard() {
		return isTCSHCECard() || isTCSCard();
	}

	public boolean isBSPBCard() {
		return mServiceId == BSPB_BANK_CARD;
	}

	public boolean isBSPBHCECard() {
		return mServiceId == BSPB_HCE_BANK_CARD;
	}

	public boolean isCommonBSPBCard() {
		return isBSPBHCECard() || isBSPBCard();
	}

	public boolean isUMTransportCard() {
		return mServiceId == UM_TRANSPORT_CARD;
	}

	public boolean isBrizTransportCard() {
		return mServiceId == BRIZ_TRANSPORT_CARD;
	}

	public boolean isSPBMTransportCard() {
		return mServiceId == SPBM_TRANSPORT_CARD;
	}

	public boolean isShtrihMTransportCard() {
		return mServiceId == SHTRIH_M_TRANSPORT_CARD;
	}

	public boolean isExpressCard() {
		return mServiceId == EXPRESS_CARD_TRANSPORT;
	}

	public boolean isCoupon() {
		return mServiceId == COUPON;
	}

	/**
	 * Same inclusive 500 to 600 range as the static form.
	 */
	public boolean isMCADemoProduct() {
		return mServiceId >= MCA_DEMO_PRODUCT_MIN
				&& mServiceId <= MCA_DEMO_PRODUCT_MAX;
	}

	public boolean isCommonAvantage() {
		return mServiceId == AVANTAGE_LOYALTY_CARD
				|| mServiceId == AVANTAGE_HCE_LOYALTY_CARD;
	}

	/**
	 * Matches only 23; RFPL_SPECIFIED_ID is the text id and is not used here.
	 */
	public boolean isRFPL() {
		return mServiceId == RFPL_LOYALTY_CARD;
	}
}
