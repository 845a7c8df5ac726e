/*
 * Keeps request parameters in a Bundle, with typed add and get methods over it. putParams copies
 * every entry as a string into an AbstractEntityWithParams. Subclasses name mandatory keys by
 * overriding getRequiredParams, and hasEmptyRequiredParam uses that list to check a key.
 */
package com.ixnebex.mobilewallet.types.data.servicerequests;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Set;

import ru.telvilor.innovation.tsm.backend.api.model.AbstractEntityWithParams;

public class ServiceRequestDataType{

    private Bundle mParams = new Bundle();
    /**
     * This initializer runs before a subclass's own fields and constructor, so an override of
     * getRequiredParams cannot depend on subclass state.
     */
    private String[] mRequiredParams = getRequiredParams();

    public ServiceRequestDataType() {}

    /**
     * The given Bundle itself becomes the store, so later addParam calls write into the caller's
     * Bundle.
     */
    public ServiceRequestDataType(Bundle params) {
        this();
        mParams = params;
    }

    public final Bundle getParams() {
        return mParams;
    }

    public void addParam(String key, String value) {
        getParams().putString(key, value);
    }

    protected String getStringParam(String key) {
        return getParams().getString(key);
    }

    protected boolean getBooleanParam(String key) {
        return getParams().getBoolean(key);
    }

    protected void addParam(String key, boolean value) {
        getParams().putBoolean(key, value);
    }

    protected int getIntParam(String key) {
        return getParams().getInt(key);
    }

    protected void addParam(String key, int value) {
        getParams().putInt(key, value);
    }

    protected long getLongParam(String key) {
        return getParams().getLong(key);
    }

    protected void addParam(String key, long value) {
        getParams().putLong(key, value);
    }

    public void putParams(AbstractEntityWithParams request) {
        for (String key : mParams.keySet()) {
            Object param = mParams.get(key);
            if (param != null) {
                // Each value is turned into a string through toString, for example int 5 becomes
                // "5" and boolean true becomes "true"; null entries are passed on as null.
                request.addParam(key, param.toString());
            } else {
                request.addParam(key, null);
            }
        }
    }

    protected String[] getRequiredParams() {
        return new String[0];
    }

    /**
     * Keys match case-insensitively, but the lookup uses the key as given. A required key counts
     * as empty only when its value is null, whereas any other present key also counts as empty
     * when its text is empty. A key that is neither required nor present returns false.
     */
    public boolean hasEmptyRequiredParam(String key) {
        for (int i = 0; i< mRequiredParams.length; i++) {
            if (mRequiredParams[i].equalsIgnoreCase(key)) {
                return mParams.get(key) == null;
            }
        }

        Set<String> paramKeys = mParams.keySet();
        for (String param : paramKeys) {
            if(param.equalsIgnoreCase(key)) {
                return mParams.get(key) == null || TextUtils.isEmpty(mParams.get(key).toString());
            }
        }
        return false;
    }

}
