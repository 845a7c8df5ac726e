/*
 * Uploads a dump text to the wallet-admin dump endpoint. The constructor Base64-encodes the text
 * into a DumpRequest with a table name and stores its JSON as the request body. execute posts that
 * body first and then runs the parent verification step, returning the response of the post.
 */
package com.ixnebex.mobilewallet.service.events;

import android.util.Base64;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.SystemResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.error.DumpRequest;

public class DumpRequestEvent extends VerificationEvent {

    private static final String PUT_URL = "/wallet-admin/api/wallet/system/dump";

    public DumpRequestEvent(String data, String tableName, String verificationUid, String sessionId) {
        super(SystemResponseCode.DUMP_REQUEST, verificationUid, sessionId);
        final DumpRequest request = new DumpRequest();
        // Text bytes use the platform default charset; Base64.DEFAULT inserts line breaks into
        // long output.
        request.setDumpText(Base64.encodeToString(data.getBytes(), Base64.DEFAULT));
        request.setTableName(tableName);
        /* Присоединяем данные запроса */
        setData(GsonInstance.getGson().toJson(request).getBytes());
    }

    @Override
    public ContentResponseCode getResponseCode() {
        return SystemResponseCode.DUMP_REQUEST;
    }

    @Override
    public ServerResponse execute() throws Exception {

        // POST_URL is set here, not in the constructor, so every execute targets the dump
        // endpoint.
        POST_URL = getUrl(PUT_URL);
        ServerResponse response = sendRequest();
        // Runs only after a successful post; if sendRequest throws, the verification step is
        // skipped, and its own result is discarded.
        super.execute();
        return response;
    }

    @Override
    public ServiceResultId getResultCode() {
        return ServiceResultId.DUMP_RESULT;
    }

}
