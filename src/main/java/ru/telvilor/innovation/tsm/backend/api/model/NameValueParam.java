/*
 * Pairs two strings, and equals and hashCode both weigh the same two fields with null allowed in
 * either, so instances work as keys in hash sets and maps.
 */
package ru.telvilor.innovation.tsm.backend.api.model;

/**
 * A named string value. Equal by name and value, so sets of params compare by content.
 */
public class NameValueParam {

    private String name;
    private String value;

    public NameValueParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NameValueParam)) return false;
        NameValueParam that = (NameValueParam) o;
        // Two nulls match, and a null never matches a non-null.
        return (name != null ? name.equals(that.name) : that.name == null)
                && (value != null ? value.equals(that.value) : that.value == null);
    }

    @Override
    public int hashCode() {
        // Uses 31 as the multiplier and 0 for a null field; a null name and a null value hash to
        // 0.
        return 31 * (name != null ? name.hashCode() : 0) + (value != null ? value.hashCode() : 0);
    }
}
