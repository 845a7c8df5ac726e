package ru.telvilor.innovation.tsm.backend.api.model.core;

/**
 * A satellite position, the GPS part of a PositionInfo.
 */
public class GpsPointInfo {
}
