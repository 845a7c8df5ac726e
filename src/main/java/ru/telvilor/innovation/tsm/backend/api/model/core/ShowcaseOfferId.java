/*
 * Identifies an offer by service id, offer id and optional update id, and converts to and from a
 * dollar-separated descriptor string of the form serviceId$offerId[$updateId]. The string
 * constructor parses that form and getDescriptor produces it.
 */
package ru.telvilor.innovation.tsm.backend.api.model.core;

import java.io.Serializable;

public class ShowcaseOfferId implements Serializable {
    private long serviceId;
    private String offerId;
    private String updateId;

    public ShowcaseOfferId() {
    }

    /**
     * Unboxes the Long argument, so passing null throws NullPointerException.
     */
    public ShowcaseOfferId(Long serviceId, String offerId) {
        this.serviceId = serviceId;
        this.offerId = offerId;
    }

    public ShowcaseOfferId(Long serviceId, String offerId, String updateId) {
        this.serviceId = serviceId;
        this.offerId = offerId;
        this.updateId = updateId;
    }

    public ShowcaseOfferId(String descriptor) {
        // Escapes the dollar because split takes a regex. For example, "12$abc$u1" gives 12, "abc"
        // and "u1", while "12" sets only serviceId.
        String[] parts = descriptor.split("\\$");
        // Throws NumberFormatException when the first part is not a number, including an empty
        // descriptor, since splitting "" yields one empty part.
        if (parts.length > 0) serviceId = Long.parseLong(parts[0]);
        // Trailing empty parts are dropped by split, so "12$" leaves offerId null, but "12$$u"
        // sets offerId to the empty string.
        if (parts.length > 1) offerId = parts[1];
        if (parts.length > 2) updateId = parts[2];
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this != o) {
            if (!(o instanceof ShowcaseOfferId)) {
                result = false;
            } else {
                ShowcaseOfferId id = (ShowcaseOfferId) o;
                if (serviceId != id.serviceId) {
                    result = false;
                } else if (offerId != null ? !offerId.equals(id.offerId) : id.offerId != null) {
                    result = false;
                } else if (updateId != null ? !updateId.equals(id.updateId) : id.updateId != null) {
                    result = false;
                }
            }
        }
        return result;
    }

    public String getDescriptor() {
        StringBuilder builder = new StringBuilder();
        builder.append(serviceId);
        builder.append("$");
        // Writes a null offerId as empty, so service 12 with offerId null and updateId "u" becomes
        // "12$$u" and parses back with offerId "" rather than null.
        builder.append(offerId != null ? offerId : "");
        // Omits the second separator when there is no update id, e.g. "12$abc".
        if (updateId != null) {
            builder.append("$");
            builder.append(updateId);
        }
        return builder.toString();
    }

    public String getOfferId() {
        return offerId;
    }

    public long getServiceId() {
        return serviceId;
    }

    public String getUpdateId() {
        return updateId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit service id into 32 bits by XORing its high and low halves before mixing
        // in the two strings.
        int result = (int) (serviceId ^ (serviceId >>> 32));
        result = 31 * result + (offerId != null ? offerId.hashCode() : 0);
        result = 31 * result + (updateId != null ? updateId.hashCode() : 0);
        return result;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    public void setUpdateId(String updateId) {
        this.updateId = updateId;
    }

    @Override
    public String toString() {
        return "ShowcaseOfferId{" +
                "serviceId=" + serviceId +
                ", offerId='" + offerId + '\'' +
                ", updateId='" + updateId + '\'' +
                '}';
    }
}
