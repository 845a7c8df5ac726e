package ru.telvilor.innovation.tsm.backend.api.model.service.purchase;

/**
 * BillingTransactionStatus
 */
public enum BillingTransactionStatus {

    OK,
    /**
     * Недостаточно средств на счете платежей
     */
    PAYMENT_CHANNEL_NOT_ENOUGH_MONEY,
    /**
     * Превышен лимит оплат
     */
    OPERATION_LIMIT,
    /**
     * Комиссия не совпала с ожидаемой
     */
    COMMISSION_NOT_AS_EXPECTED,
    /**
     * Covers any outcome the named values above do not.
     */
    OTHER
}
