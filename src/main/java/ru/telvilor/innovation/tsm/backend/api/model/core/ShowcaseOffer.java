/*
 * Represents one showcase offer: an id, a forced flag and a set of name-value parameters. Service,
 * offer and update ids are all read through the id object, so id must be set before those getters,
 * equals or hashCode are called, or they throw.
 */
package ru.telvilor.innovation.tsm.backend.api.model.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ru.telvilor.innovation.tsm.backend.api.model.NameValueParam;

public class ShowcaseOffer {
    private boolean forced;
    private ShowcaseOfferId id;
    protected Set<NameValueParam> params;

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this != o) {
            if (!(o instanceof ShowcaseOffer)) {
                result = false;
            } else {
                ShowcaseOffer offer = (ShowcaseOffer) o;
                // Compares ids by descriptor text rather than by ShowcaseOfferId.equals; a null
                // offerId and an empty one both give "5$" for service 5, so such offers count as
                // equal here.
                if (!id.getDescriptor().equals(offer.getId().getDescriptor())) {
                    result = false;
                } else if (params != null ? !params.equals(offer.params) : offer.params != null) {
                    result = false;
                } else if (forced != offer.forced) {
                    result = false;
                }
            }
        }
        return result;
    }

    public ShowcaseOfferId getId() {
        return id;
    }

    public String getOfferId() {
        return getId().getOfferId();
    }

    public Set<NameValueParam> getParams() {
        return params;
    }

    public Map<String, String> getParamsMap() {
        // Returns a new map on each call, and it is empty when params is null.
        Map<String, String> map = new HashMap<>();
        if (params != null) {
            for (NameValueParam param : params) {
                // If two params share a name, the one visited last in the set's iteration order
                // wins.
                map.put(param.getName(), param.getValue());
            }
        }
        return map;
    }

    public long getServiceId() {
        return getId().getServiceId();
    }

    public String getUpdateId() {
        return getId().getUpdateId();
    }

    @Override
    public int hashCode() {
        int result = params != null ? params.hashCode() : 0;
        // Hashes the same descriptor string that equals compares, keeping hashCode consistent with
        // equals.
        result = 31 * result + id.getDescriptor().hashCode();
        result = 31 * result + (forced ? 1 : 0);
        return result;
    }

    public boolean isForced() {
        return forced;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public void setId(ShowcaseOfferId id) {
        this.id = id;
    }

    public void setParams(Set<NameValueParam> params) {
        this.params = params;
    }
}
