package ru.telvilor.innovation.tsm.backend.api.model.p2p;

import java.math.BigDecimal;

/**
 * The fee of a transfer, with the transfer limits.
 */
public class TsmP2pTransferFeeResponse extends TsmP2pTransferLimitsResponse {

    private BigDecimal fee;
    private String feeCurrency;

    public BigDecimal getFee() {
        return fee;
    }

    public String getFeeCurrency() {
        return feeCurrency;
    }
}
