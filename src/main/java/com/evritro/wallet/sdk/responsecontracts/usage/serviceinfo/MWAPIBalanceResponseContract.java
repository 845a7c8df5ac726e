package com.evritro.wallet.sdk.responsecontracts.usage.serviceinfo;

/**
 * Keys of the balance response.
 */
public class MWAPIBalanceResponseContract {

    /**
     * Double type of balance
     *
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_CURRENT_BALANCE = "currentBalance";

    /**
     * IncomeBalance is balance in incoming transactions list. Might be 0.
     *
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_INCOME_BALANCE = "incomeBalance";

    /**
     * String type.
     *
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String EXTRA_UPDATE_DATE = "updateDate";

}
