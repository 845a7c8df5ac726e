package com.evritro.wallet.sdk.responsecontracts.usage;

/**
 * response contract for application and CB<br/>
 * <p>
 * Declare receivers like this:
 * </p>
 * <pre>
 * &lt;receiver android:name=".TransactionResultReceiver"&gt;
 *     &lt;intent-filter&gt;
 *         &lt;action android:name="com.ixnebex.mobilewallet.ACTION_CB_NOT_ENOUGH_KEYSETS"&gt;&lt;/action&gt;
 *         &lt;action android:name="com.ixnebex.mobilewallet.ACTION_CB_INCORRECT_PROFILE"&gt;&lt;/action&gt;
 *         &lt;action android:name="com.ixnebex.mobilewallet.ACTION_CB_PPSE_SELECTED"&gt;&lt;/action&gt;
 *         &lt;action android:name="com.ixnebex.mobilewallet.ACTION_CB_TRANSACTION_SUCCESS"&gt;&lt;/action&gt;
 *         &lt;action android:name="com.ixnebex.mobilewallet.ACTION_CB_TRANSACTION_FAILURE"&gt;&lt;/action&gt;
 *     &lt;/intent-filter&gt;
 * &lt;/receiver&gt;</pre>
 */
public class MWAPIInitPaymentResponseContract {
    /**
     * com.ixnebex.mobilewallet.ACTION_CB_INCORRECT_PROFILE
     */
    public static final String ACTION_CB_INCORRECT_PROFILE = "com.ixnebex.mobilewallet.ACTION_CB_INCORRECT_PROFILE";
    /**
     * com.ixnebex.mobilewallet.ACTION_CB_NOT_ENOUGH_KEYSETS
     */
    public static final String ACTION_CB_NOT_ENOUGH_KEYSETS = "com.ixnebex.mobilewallet.ACTION_CB_NOT_ENOUGH_KEYSETS";
    /**
     * com.ixnebex.mobilewallet.ACTION_CB_PPSE_SELECTED
     */
    public static final String ACTION_CB_PPSE_SELECTED = "com.ixnebex.mobilewallet.ACTION_CB_PPSE_SELECTED";
    /**
     * com.ixnebex.mobilewallet.ACTION_CB_TRANSACTION_SUCCESS
     */
    public static final String ACTION_CB_TRANSACTION_SUCCESS = "com.ixnebex.mobilewallet.ACTION_CB_TRANSACTION_SUCCESS";
    /**
     * com.ixnebex.mobilewallet.ACTION_CB_TRANSACTION_FAILURE
     */
    public static final String ACTION_CB_TRANSACTION_FAILURE = "com.ixnebex.mobilewallet.ACTION_CB_TRANSACTION_FAILURE";
    /**
     * CB Payment amount
     */
    public static final String EXTRA_CB_AMOUNT = "com.ixnebex.mobilewallet.EXTRA_CB_AMOUNT";
    /**
     * CB Payment currency
     */
    public static final String EXTRA_CB_CURRENCY = "com.ixnebex.mobilewallet.EXTRA_CB_CURRENCY";

}
