/*
 * Mutable holder for one service purchase: string references identifying the service, a numeric
 * serviceId, a price with its currency and a separate price that includes commission. Nothing here
 * computes or checks the commission, and no field is validated, so every value may be null.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.purchase;

import java.math.BigDecimal;

/**
 * ServicePurchaseRequest
 */
public class ServicePurchaseRequest {

    private String serviceReference;
    private String serviceSpecifiedId;

    /**
     * BigDecimal keeps exact decimal amounts; compare prices with compareTo rather than equals,
     * since equals treats 10.0 and 10.00 as different.
     */
    private BigDecimal price;
    private String currency;
    private BigDecimal priceWithCommission;

    private Long serviceId;

    //region Getters and Settrs
    public String getCurrency() {
        return currency;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getPriceWithCommission() {
        return priceWithCommission;
    }

    public Long getServiceId() {
        return serviceId;
    }

    public String getServiceReference() {
        return serviceReference;
    }

    public String getServiceSpecifiedId() {
        return serviceSpecifiedId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setPriceWithCommission(BigDecimal priceWithCommission) {
        this.priceWithCommission = priceWithCommission;
    }

    public void setServiceId(Long serviceId) {
        this.serviceId = serviceId;
    }

    public void setServiceReference(String serviceReference) {
        this.serviceReference = serviceReference;
    }

    public void setServiceSpecifiedId(String serviceSpecifiedId) {
        this.serviceSpecifiedId = serviceSpecifiedId;
    }
    //endregion
}
