/*
 * Lists update kinds, each with a short code name and a numeric id, and looks a kind up by either
 * one.
 */
package com.ixnebex.mobilewallet.types.data;

public enum UpdateType {

    BANK_CARD_GIFT_MONEY ("GM", 1),

    TRANSPORT_UNLIMITED ("TU", 2),

    TRANSPORT_WALLET ("TW", 3),

    TRANSPORT_LIMITED ("TL", 4),

    SIMPLE_IDENTIFICATION ("SI", 5),

    TRANSPORT_PERIOD ("TP", 6),

    UNKNOWN ("", 0);

    private String mName;
    private int mId;
    
    private UpdateType(String name, int id) {
        mName = name;
        mId = id;
    }
    
    public String getName() {
        return mName;
    }
    
    public int getId() {
    	return mId;
    }
    
    /**
     * Linear search by exact, case-sensitive name; a null or unmatched name gives UNKNOWN, and the
     * empty string matches UNKNOWN itself.
     */
    public static UpdateType findTypeByName(String name) {
        for (UpdateType type : UpdateType.values()) {
            if (type.getName().equals(name)) {
                return type;
            }
        }

        return UNKNOWN;
    }
    
    /**
     * Id 0 and any id not listed, such as 7, both give UNKNOWN.
     */
    public static UpdateType findTypeById(int id) {
        for (UpdateType type : UpdateType.values()) {
            if (type.getId() == id) {
                return type;
            }
        }

        return UNKNOWN;
    }
}
