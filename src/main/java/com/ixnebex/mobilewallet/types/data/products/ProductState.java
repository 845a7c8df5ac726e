package com.ixnebex.mobilewallet.types.data.products;

/**
 * Product lifecycle states plus negative-coded outcomes. find returns the first constant with a
 * matching code, so codes must stay unique.
 */
public enum ProductState {

    /** статус продукта когда он новый и он был только создан локально */
    DEFAULT (0),

    REQUEST_STARTED (1),
    /** запрос отправлен (получен id = serviceReference), чека нет, ожидается ответ с ишью */
    REQUESTED (2),

    ISSUE_STARTED (3),
    /** продукт успешно эмиссирован, есть чек */
    ISSUED (4),

    ACTIVATION_STARTED (5),
    /** продукт готов к прохождению транзакций оплаты */
    ACTIVE (6),

    /** продукт временно заблокирован */
    BLOCKED (7),

    /** продукт заблокирован из-за fraud rule */
    BLOCKED_FRAUD (8),

    /** продукт заблокирован по истечению оффера */
    BLOCKED_OFFER_EXPIRED (9),

    /**продукт заблокирован как потеряный */
    BLOCKED_LOST (10),

    /** product is expired */
    BLOCKED_EXPIRED (11),

    /** продукт заблокирован пользователем навсегда */
    BLOCKED_CLOSED (12),

    /**продкут завершил существование */
    TERMINATED (13),

    /** запрос отправлен , но ответ не получен */
    WAITING_RESPONSE_WITH_TIMEOUT (14),

    /** ожидается ответ с активацией */
    WAITING_ACTIVATION_WITH_TIMEOUT (15),

    /** отправлен запрос на блокировку*/
    BLOCKING_STARTED (16),

    /** блокировка не заактивирована в delayTime, в сети неполадки*/
    BLOCKING_TIMEOUTED (17),

    /**отпраавлен запрос на билинг*/
    BILLING_STARTED (18),

    /**прошло time out, сеть недоступна, карта в статусе PendingBilling*/
    BILLING_TIMEOUTED (19),

    /** погашени прошло успешно, продукт деактивируется после успешного погашения*/
    BILLING_FINISHED (20),

    /**заупщена цепочка терминации на сервере*/
    TERMINATION_STARTED (21),

    /**прошло time out, сеть недоступна, карта в статусе PendingClosing*/
    TERMINATION_TIMEOUTED (22),

    /** чек не получен, но в контенсе сервиса есть коррелированная пустая заглушка*/
    WAITING_ISSUE_TIMEOUT(23),

    /** TDS recreation, re object creaton after provision lost (eg. activation failure)*/
    RESTORATION (24),

    /** payment started - wait fo purchase. also is charging proof for notify host UI of charges availability*/
    PAYMENT_STARTED (25),

    /** payment failed by timeout. nfcState is charging*/
    PAYMENT_TIMEOUTED (26),

    /** заблокировано после reissue*/
    BLOCKED_REISSUED (27),

    /**
     * Codes from here on are negative, so they never collide with the lifecycle codes 0 to 27.
     */
    OFFER_IS_OVER(-1),

    OFFER_EXPIRED(-2),

    /** no enouh money on card*/
    NOT_ENOUGH_MONEY(-3),

    INVALID_COMISSION(-4),

    ALREADY_REGISTERED(-5),

    AUTH_ERROR(-6),

    NOT_VALID_CLIENT(-7),

    EXTERNAL(-8);

    private int mCode;

    ProductState(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * Linear scan over values(). An unknown code throws IllegalArgumentException rather than
     * returning null.
     */
    public static ProductState find(int code) {
        for (ProductState result: ProductState.values()) {
            if (result.getCode() == code) {
                return result;
            }
        }

        throw new IllegalArgumentException("unsupported code: " + code);
    }

    /** Maps this state to the product meta contract status code. */
    public int asProductMetaContractState() {
        // The mapping can't be inverted: ISSUED and ACTIVATION_STARTED both give 1, and BLOCKED
        // and BLOCKED_OFFER_EXPIRED both give 3. Every state not listed, including all negative
        // codes, gives 0.
        switch (this) {
            case ISSUED:
                return 1;

            case ACTIVATION_STARTED:
                return 1;

            case ACTIVE:
                return 2;

            case BLOCKED:
                return 3;

            case BLOCKED_FRAUD:
                return 4;

            case BLOCKED_OFFER_EXPIRED:
                return 3;

            case BLOCKED_LOST:
                return 5;

            case BLOCKED_EXPIRED:
                return 6;

            case BLOCKED_CLOSED:
                return 7;

            case BLOCKED_REISSUED:
                return 8;

            default:
                return 0;
        }
    }

}
