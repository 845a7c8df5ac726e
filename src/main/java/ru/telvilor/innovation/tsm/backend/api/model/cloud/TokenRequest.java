/*
 * Carries a device reference and the number of tokens wanted, both set once by the constructor and
 * then only read.
 */
package ru.telvilor.innovation.tsm.backend.api.model.cloud;

/**
 * Данные для получения токенов.
 *
 */
public class TokenRequest {

    /**
     * Уникальный идентификатор устройства.
     */
    private String serviceReference;

    /**
     * Требуемое количество токенов.
     */
    private int count;

    /**
     * The count is stored as given, with no range check.
     */
    public TokenRequest(String serviceReference, int count) {
        this.serviceReference = serviceReference;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getServiceReference() {
        return serviceReference;
    }

}
