/*
 * Maps two string names to enum constants, so a textual item type can be turned into a constant
 * with getByName and back with getName.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.offer;

public enum OfferItemType {
    OFFER("offer"),
    OFFER_UPDATE("offerUpdate");

    private final String name;

    private OfferItemType(String name) {
        this.name = name;
    }

    /**
     * Linear scan with exact, case-sensitive matching; an unknown or null name yields null.
     */
    public static OfferItemType getByName(String name) {
        OfferItemType[] types;
        int length = (types = values()).length;

        for(int i = 0; i < length; ++i) {
            OfferItemType offerItemType = types[i];
            if (offerItemType.getName().equals(name)) {
                return offerItemType;
            }
        }

        return null;
    }

    public final String getName() {
        return this.name;
    }
}
