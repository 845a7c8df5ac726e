package ru.telvilor.innovation.tsm.backend.api.model.p2p;

/**
 * The same limits request as from a card; the phone events name it apart.
 */
public class TsmP2pTransferFromPhoneLimitsRequest extends TsmP2pTransferFromCardLimitsRequest {
}
