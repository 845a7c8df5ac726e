/*
 * Uploads the app's log archive over SFTP using the host, port and user from MWConfig. The
 * caller's key text is written to a temporary file, and that file's path goes to the SFTP request.
 * Unless the event was built as verified, the inherited verification step runs first. On success
 * the internal log files are removed. On failure the archive is deleted and the exception
 * rethrown, and the temporary file is deleted either way.
 */
package com.ixnebex.mobilewallet.service.events;

import com.ixnebex.config.MWConfig;
import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.connectivity.sftp.SimpleSftpConnector;
import com.ixnebex.mobilewallet.connectivity.sftp.SimpleSftpRequest;
import com.ixnebex.mobilewallet.service.WalletService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import ru.telvilor.innovation.tsm.backend.api.content.codes.SystemResponseCode;

public class SendLogsEvent extends VerificationEvent {
    private String mCert;
    /**
     * Stays false with the three-argument constructor, so that form always runs verification
     * first.
     */
    private boolean mVerified;
    
    public SendLogsEvent(String requestId, String sessionId, String pub) {
        super(SystemResponseCode.DUMP_REQUEST, requestId, sessionId);
        mCert = pub;
    }

    public SendLogsEvent(String requestId, String sessionId, String pub, boolean verified) {
        super(SystemResponseCode.DUMP_REQUEST, requestId, sessionId);
        mVerified = verified;
        mCert = pub;
    }
   
    @Override
    public ServerResponse execute() throws Exception {
        if (!mVerified) {
            super.execute();
        }
        ServerResponse response = null;
        File archive = null;
        String uuid = UUID.randomUUID().toString();
        // Names the archive directory from session id, wallet id and current millis, for example
        // "abc_42_log_123456"; a null id appears as the text "null".
        String dir = getSessionId()+ "_" + getWalletId() + "_log_" + System.currentTimeMillis();
        File dataFile = null;
        try {
            archive = Logger.getLogsArchive(dir);
            if (archive == null) {
                // Without an archive nothing is uploaded and null is returned.
                return null;
            }
            int port = MWConfig.getInstance().getSftpPort();
            String host = MWConfig.getInstance().getSftpHost();
            String user = MWConfig.getInstance().getSftpUser();
            // A random UUID file name in the app files directory keeps concurrent uploads from
            // sharing the key file.
            dataFile = new File(WalletService.getInstance().getFilesDir(), uuid);
            FileOutputStream fos = new FileOutputStream(dataFile);
            try {
                fos.write(mCert.getBytes());
            } finally {
                // Closing in finally releases the file even when the write fails.
                fos.close();
            }
            SimpleSftpRequest request = new SimpleSftpRequest(archive, host, port, user, dataFile.getAbsolutePath());
            SimpleSftpConnector connector = new SimpleSftpConnector();
            response = connector.execute(request).getServerResponse();
            // Local logs are removed only after the connector returns a response.
            Logger.removeInternalLogFiles();
        } catch (Exception e) {
            // the archive is only dropped when the upload fails
            if(archive != null) {
                archive.delete();
            }
            throw e;
        } finally {
            if(dataFile != null) {
                // Runs on success, on failure and on the early null return.
                dataFile.delete();
            }
        }
        return response;
    }
    
    

}
