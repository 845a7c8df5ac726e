package ru.telvilor.innovation.tsm.backend.api.model;

/**
 * A request that acts on one service instance.
 */
public interface ServiceActionRequest {

    String getServiceReference();
}
