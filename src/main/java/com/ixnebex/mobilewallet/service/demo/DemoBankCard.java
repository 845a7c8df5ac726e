/*
 * A plain mutable holder for one demo bank card record: update id and type, service id, offer and
 * complex ids, a string-to-string meta map, a hash and an integer id. Each setter stores the value
 * as given and each getter returns it, so the meta map handed in is the same instance handed back
 * and changes to it are shared.
 */
package com.ixnebex.mobilewallet.service.demo;

import java.util.Map;

public class DemoBankCard {
    private String mUpdateId;
    private int mUpdateType;
    private long mServiceId;
    private String mOfferId;
    private String mComplexId;
    private Map<String, String> mMetaInfo;
    private String mHash;
    /**
     * Starts at -1 and keeps that value until setId is called, so a fresh instance can be told
     * apart from one that has been given an id.
     */
    private int mId = -1;

    public String getUpdateId() {
        return mUpdateId;
    }

    public void setUpdateId(String updateId) {
        mUpdateId = updateId;
    }

    public int getUpdateType() {
        return mUpdateType;
    }

    public void setUpdateType(int updateType) {
        mUpdateType = updateType;
    }

    public long getServiceId() {
        return mServiceId;
    }

    public void setServiceId(long serviceId) {
        mServiceId = serviceId;
    }

    public String getOfferId() {
        return mOfferId;
    }

    public void setOfferId(String offerId) {
        mOfferId = offerId;
    }

    public String getComplexId() {
        return mComplexId;
    }

    public void setComplexId(String complexId) {
        mComplexId = complexId;
    }

    public Map<String, String> getMetaInfo() {
        return mMetaInfo;
    }

    public void setMetaInfo(Map<String, String> metaInfo) {
        mMetaInfo = metaInfo;
    }

    public String getHash() {
        return mHash;
    }

    public void setHash(String hash) {
        mHash = hash;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }
}
