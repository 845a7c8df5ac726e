package ru.telvilor.innovation.tsm.backend.api.model.p2p;

/**
 * Asks the transfer limits for a transfer to a service instance.
 */
public class TsmP2pTransferFromCardLimitsRequest {

    private String toServiceReference;

    public void setToServiceReference(String toServiceReference) {
        this.toServiceReference = toServiceReference;
    }
}
