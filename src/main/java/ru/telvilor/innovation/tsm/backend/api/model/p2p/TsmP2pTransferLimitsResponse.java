package ru.telvilor.innovation.tsm.backend.api.model.p2p;

import java.math.BigDecimal;

import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;

/**
 * The smallest and largest amount a transfer may have, or the server's error message.
 */
public class TsmP2pTransferLimitsResponse extends ClientResponse {

    private BigDecimal minAmount;
    private BigDecimal maxAmount;
    private String errorMessage;

    public BigDecimal getMinAmount() {
        return minAmount;
    }

    public BigDecimal getMaxAmount() {
        return maxAmount;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
