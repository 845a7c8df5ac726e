/*
 * Replaces the dump upload in dump-test mode. It writes the dump text to a file named after the
 * session in the external storage root and returns a locally built OK response without contacting
 * the server. The verification uid goes only to the parent constructor.
 */
package com.ixnebex.mobilewallet.service.events;

import android.os.Environment;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.types.ServiceResultId;

import java.io.File;
import java.io.FileOutputStream;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.SystemResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;

public class DumpTestEvent extends VerificationEvent {

    private String mDump;
    private String mSession;

    public DumpTestEvent(String dump, String verificationUid, String sessionId) {
        super(SystemResponseCode.DUMP_REQUEST, verificationUid, sessionId);
        mDump = dump;
        mSession = sessionId;
    }

    @Override
    public ContentResponseCode getResponseCode() {
        return SystemResponseCode.DUMP_REQUEST;
    }

    @Override
    public ServerResponse execute() throws Exception {
        // Example: session "s42" writes s42.dump. An existing file of that name is truncated,
        // because the stream is opened without append.
        final File file = new File(
                Environment.getExternalStorageDirectory(), mSession + ".dump");
        FileOutputStream fos;
        fos = new FileOutputStream(file);
        // The stream is closed even if the write fails; a failure to open the file propagates out
        // of execute.
        try {
            fos.write(mDump.getBytes());
        } finally {
            fos.close();
        }

        // The OK response is built here, so callers see success whenever the file write succeeded.
        final ClientResponse clientResponse = new ClientResponse(
                CommonContentResponseCode.OK);
        final ServerResponse resp = new ServerResponse(clientResponse);
        return resp;
    }

    @Override
    public ServiceResultId getResultCode() {
        return ServiceResultId.DUMP_RESULT;
    }
}
