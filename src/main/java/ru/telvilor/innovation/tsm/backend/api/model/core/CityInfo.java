/*
 * Immutable holder for a city: public final id, name and region code, all fixed at construction.
 */
package ru.telvilor.innovation.tsm.backend.api.model.core;

public class CityInfo {
    public final long id;
    public final String city;
    public final int regionCode;

    public CityInfo(long id, String city, int regionCode) {
        this.id = id;
        this.city = city;
        this.regionCode = regionCode;
    }
}
