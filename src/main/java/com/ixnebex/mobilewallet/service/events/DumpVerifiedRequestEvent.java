/*
 * Uploads dump text to the server's private system/dump endpoint. The constructor builds the whole
 * JSON request body and uses the dump token as the session id, which sendRequest sends as the
 * wallet-session header. execute resolves the full URL and posts through the base class.
 */
package com.ixnebex.mobilewallet.service.events;

import android.util.Base64;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.SystemResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.error.DumpRequest;

public class DumpVerifiedRequestEvent extends Event {
    private final static String PUT_URL = PRIVATE_PREFIX + "system/dump";

    public DumpVerifiedRequestEvent(String dump, String tableName, String dumpToken) {
        DumpRequest req = new DumpRequest();
        // Uses the platform default charset. Base64.DEFAULT also inserts line breaks into the
        // encoded text.
        req.setDumpText(Base64.encodeToString(dump.getBytes(), Base64.DEFAULT));
        req.setTableName(tableName);
        setSessionId(dumpToken);
        setData(GsonInstance.getGson().toJson(req).getBytes());
    }

    @Override
    public ServiceResultId getResultCode() {
        return ServiceResultId.DUMP_RESULT;
    }

    @Override
    public ContentResponseCode getResponseCode() {
        return SystemResponseCode.DUMP_REQUEST;
    }

    @Override
    public ServerResponse execute() throws Exception {
        // POST_URL must be assigned before sendRequest reads it. Reassigning it on every call also
        // discards any query string a previous send appended.
        POST_URL = getUrl(PUT_URL);
        ServerResponse response = sendRequest();
        return response;
    }

}
