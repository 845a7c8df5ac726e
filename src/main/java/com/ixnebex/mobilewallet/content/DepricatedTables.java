/*
 * Holds SQL statements that drop the offer, city, offer_section and offer_base tables if they
 * exist, each built from one shared prefix.
 */
package com.ixnebex.mobilewallet.content;

public interface DepricatedTables {
    String DROP_PREFIX = "DROP TABLE IF EXISTS ";

    String DROP_OFFERS_TABLE = DROP_PREFIX + "offer";
    String DROP_CITY_TABLE = DROP_PREFIX + "city";
    String DROP_OFFER_SECTION_TABLE = DROP_PREFIX + "offer_section";
    String DROP_OFFER_BASE_TABLE = DROP_PREFIX + "offer_base";
}
