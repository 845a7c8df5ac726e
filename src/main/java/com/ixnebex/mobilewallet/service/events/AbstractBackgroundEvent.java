/*
 * Builds a background request whose URL and body are fetched lazily through a
 * ProcessDataInterface, looked up under KEY_URL and KEY_DATA. init writes a url and data pair into
 * the event's params map under those same keys, creating the map when none exists. The first
 * execute call fills POST_URL and the body from the data interface; later calls reuse them and
 * only resend. The response code comes from mCode, and the result code is always
 * DEFAULT_BACKGROUND_RESULT.
 */
package com.ixnebex.mobilewallet.service.events;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.types.ServiceResultId;

import java.util.HashMap;
import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;

public class AbstractBackgroundEvent extends Event {
    public static final String KEY_DATA = "key_data";
    public static final String KEY_URL = "key_url";
    /**
     * Starts as OK; being protected, subclasses can replace it, and getResponseCode reports
     * whatever it holds at that time.
     */
    protected ContentResponseCode mCode = CommonContentResponseCode.OK;
    private ProcessDataInterface mDataInterface;

    protected void init(String url, String data) {
        Map<String, String> map = this.getParams();
        if (map == null) {
            map = new HashMap<>();
        }
        map.put(KEY_URL, url);
        map.put(KEY_DATA, data);
        this.setParams(map);
    }

    @Override
    public ContentResponseCode getResponseCode() {
        return mCode;
    }

    @Override
    public ServerResponse execute() throws Exception {
        ServerResponse response;
        // POST_URL and the body are resolved only while POST_URL is null, so a retried execute
        // does not read the data interface again.
        if (POST_URL == null) {
            POST_URL = getUrl(readUrl());
            setData(readData());
        }
        response = sendRequest();
        return response;
    }

    public void setDataInterface(ProcessDataInterface dataInterface) {
        this.mDataInterface = dataInterface;
    }

    /**
     * Returns null when no interface is set or it has no value for KEY_DATA; otherwise it returns
     * the value's bytes in the platform default charset.
     */
    private byte[] readData() {
        if (mDataInterface != null) {
            String value = mDataInterface.getValueByKey(KEY_DATA);
            if (value != null) {
                return value.getBytes();
            }
        }
        return null;
    }

    private String readUrl() {
        if (mDataInterface != null) {
            return mDataInterface.getValueByKey(KEY_URL);
        }
        return null;
    }

    @Override
    public ServiceResultId getResultCode() {
        return ServiceResultId.DEFAULT_BACKGROUND_RESULT;
    }
}
