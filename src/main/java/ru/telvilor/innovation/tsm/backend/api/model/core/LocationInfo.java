package ru.telvilor.innovation.tsm.backend.api.model.core;

import java.io.Serializable;

/**
 * The last known location of a device (DeviceInfo.lastLocation).
 */
public class LocationInfo implements Serializable {
}
