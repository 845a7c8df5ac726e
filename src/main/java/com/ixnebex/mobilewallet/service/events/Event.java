/*
 * Abstract base for requests sent to the wallet server. A subclass sets the body with setData,
 * either as raw bytes or as multipart built from file paths, and may set session and wallet ids.
 * Its execute then assigns POST_URL, usually through getUrl, and calls sendRequest. sendRequest
 * posts through a fresh SimpleAuthorizeHttpConnection with session and wallet-id headers, checks
 * the HTTP code, releases the connection, and parses the body into the class chosen by
 * getResponseClass. The event also carries a mutable params map, status flags, an operation id, a
 * wallet entity id and a link to a next event.
 */
package com.ixnebex.mobilewallet.service.events;

import android.text.TextUtils;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.connectivity.AbstractConnector;
import com.ixnebex.mobilewallet.connectivity.Header;
import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.connectivity.SimpleAuthorizeHttpConnection;
import com.ixnebex.mobilewallet.connectivity.SimpleHttpRequest;
import com.ixnebex.mobilewallet.connectivity.SimpleRequest;
import com.ixnebex.mobilewallet.connectivity.SimpleResponse;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.types.ServiceResultId;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.ArrayUtils;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;
import ru.telvilor.innovation.tsm.backend.api.model.client.VerifiableClientResponse;

public abstract class Event {

    // Parameters keys
    public static final String KEY_NEED_UPDATE = "needUpdate";
    public static final String KEY_CLIENT_MESSAGE = "clientMessage";
    public static final String KEY_PAID = "paid";
    public static final String KEY_ERROR_MESSAGE = "errorText";
    public static final String KEY_ERROR_ACTIONS = "errorActions";
    public static final String KEY_SHOWCASE_OFFER_DESCRIPTOR = "showcaseOfferDescriptor";
    public static final String KEY_ERROR = "response_error";
    public static final String KEY_SORT_ORDER = "sortOrder";
    public static final String KEY_SERVICE_REFERENCE = "serviceReference";
    public static final String KEY_MAIN_SERVICE_REFERENCE = "main_service_reference";
    public static final String KEY_SERVICE_ID = "serviceId";
    public static final String KEY_PRODUCT_ID = "product_id";
    public static final String KEY_OFFER_ID = "offerId";
    public static final String KEY_OFFER_TYPE = "offerType";
    public static final String KEY_EXTENDED_NOTIFICATION = "tcsExtendedIdentification";
    public static final String KEY_UPDATE_ID = "updateId";
    public static final String KEY_SECURE_ELEMENT_ALIAS = "secureElementAlias";
    public static final String KEY_MIFARE_UID = "mifare_uid";
    public static final String KEY_AMOUNT = "amount";

    // Wallet session identifier
    protected final static String WALLET_SESSION = "wallet-session";

    /**
     * Carriage return plus line feed pairs used as separators between multipart headers and parts.
     */
    private final static char[] CLRF = {(char) 13, (char) 10};
    private final static char[] DOUBLE_CLRF = {(char) 13, (char) 10, (char) 13, (char) 10};

    private boolean mIgnore;
    private boolean mSuccess;
    private boolean mForceSuccess;
    private String mSessionId;
    private String mWalletId;

    /**
     * -1 means unset; getUrl checks mWalletEntityId against -1 to choose the URL form.
     */
    private int mOperationId = -1;
    private int mWalletEntityId = -1;
    private boolean mNotValuable;

    private Map<String, String> mParams;
    private byte[] mData;

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    /**
     * 200, 202 and 204 count as success. 401, 400 and 500 return false silently, and any other
     * code is logged before returning false.
     */
    protected boolean checkResponse(int code) {
        switch (code) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_ACCEPTED:
            case HttpURLConnection.HTTP_NO_CONTENT:
                return true;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case HttpURLConnection.HTTP_BAD_REQUEST:
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                break;
            default:
                Logger.e("BasEvt", "get unknown response code from server: " + code);
        }
        return false;
    }

    /**
     * sendRequest replaces this with a new connection on every call and clears it afterwards, so a
     * connector from setConnector is not used by sendRequest.
     */
    private AbstractConnector mConnector;

    public void setConnector(AbstractConnector conn) {
        mConnector = conn;
    }

    /**
     * Passing null lets getResponseClass choose the parsing class.
     */
    public synchronized ServerResponse sendRequest() throws Exception {
        return sendRequest(null);
    }

    /**
     * Synchronized so two sends on the same event never share mConnector.
     */
    public synchronized ServerResponse sendRequest(Class<? extends BinaryProtocolMessage> responseClass) throws Exception {
        // This appends to POST_URL itself, so the query string is added once per call. Subclasses
        // that reassign POST_URL in execute start fresh each time.
        if (mIgnore) {
            POST_URL += "?ignored=" + mIgnore;
        }
        mConnector = new SimpleAuthorizeHttpConnection();
        SimpleRequest request = new SimpleHttpRequest(SimpleHttpRequest.REQUEST_TYPE_POST, POST_URL, mData, mMultipartBoundary);
        if (getSessionId() != null) {
            request.addHeader(new Header(WALLET_SESSION, getSessionId()));
        }
        // The wallet-id header is always sent, with an empty value when no wallet id is known.
        if (getWalletId() != null) {
            request.addHeader(new Header("wallet-id", mWalletId));
        } else {
            request.addHeader(new Header("wallet-id", ""));
        }
        SimpleResponse response;
        try {
            response = getResponse(mConnector, request);
            // A non-success status becomes a message-less IOException. The finally block still
            // releases the connection.
            if (!checkResponse(response.getHttpResponseCode())) {
                throw new IOException();
            }
        } finally {
            mConnector.release();
            mConnector = null;
        }
        ServerResponse r;
        // An explicit class overrides the subclass default from getResponseClass.
        if (responseClass == null) {
            r = response.getServerResponse(getResponseClass());
        } else {
            r = response.getServerResponse(responseClass);
        }
        return r;
    }

    protected String getWalletId() {
        return mWalletId;
    }

    public void setWalletId(String walletId) {
        mWalletId = walletId;
    }

    /**
     * Subclasses can override this to change how the request is executed.
     */
    protected SimpleResponse getResponse(final AbstractConnector conn, SimpleRequest request) throws Exception {
        return conn.execute(request);
    }

    protected void setData(byte[] data) {
        mData = data;
    }

    // Data from map will be sent as Multipart POST
    protected void setData(Map<String, String> data) {
        // The boundary is the decimal hash of the map, which may be negative. It is passed to
        // SimpleHttpRequest with the body and stays null unless this form of setData ran.
        mMultipartBoundary = String.valueOf(data.hashCode());
        ArrayList<Byte> resultByteList = new ArrayList<>();

        // Each value is read as a file path and each key becomes the form field name. For key
        // "log" and a file named "trace" whose type can't be guessed, the part is "--<boundary>",
        // CRLF, the Content-Disposition line with name "log" and filename "trace", CRLF,
        // "Content-Type: application/octet-stream", a blank line, the file bytes, then CRLF.
        for (Map.Entry<String, String> entry : data.entrySet())
        {
            StringBuilder requestBody = new StringBuilder();

            String key   = entry.getKey();
            String value = entry.getValue();

            File    file                     = new File(value);
            String  contentDisposition       = "Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + file.getName() + "\"";
            String  contentTypeNotNorm       = URLConnection.guessContentTypeFromName(file.getName());
            String  contentType              = (contentTypeNotNorm != null) ? contentTypeNotNorm : "application/octet-stream";
            String  fileContentTypeHeader    = "Content-Type: " + contentType;

            requestBody.append("--").append(mMultipartBoundary);
            requestBody.append(CLRF);

            requestBody.append(contentDisposition);
            requestBody.append(CLRF);

            requestBody.append(fileContentTypeHeader);
            requestBody.append(DOUBLE_CLRF);

            // Header bytes, file bytes and the trailing CRLF are appended in that order as boxed
            // Bytes.
            resultByteList.addAll(listFromArray(requestBody.toString().getBytes()));
            resultByteList.addAll(listFromArray(fileToBytes(file)));
            resultByteList.addAll(listFromArray(new String(CLRF).getBytes()));
        }

        // The closing delimiter ends with "--" and is not followed by a CRLF.
        String lastLine = "--" + mMultipartBoundary + "--";

        resultByteList.addAll(Arrays.asList(ArrayUtils.toObject(lastLine.getBytes())));

        mData = arrayFromList(resultByteList);
    }

    private byte[] arrayFromList(ArrayList<Byte> bytesList) {
        Byte[] bytes = bytesList.toArray(new Byte[bytesList.size()]);
        return ArrayUtils.toPrimitive(bytes);
    }

    /**
     * Arrays.asList gives a fixed-size view, so callers copy it with addAll rather than modifying
     * it.
     */
    private List<Byte> listFromArray(byte[] bytesList){
        Byte[] temp = ArrayUtils.toObject(bytesList);
        return Arrays.asList(temp);
    }

    /**
     * The size comes from File.length cast to int, and the whole file is read with a single read
     * call. A missing or unreadable file becomes an IllegalStateException, which lets setData fail
     * without declaring checked exceptions.
     */
    private byte[] fileToBytes(File file) {
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (FileNotFoundException e) {
            Logger.printStackTrace(e);
            throw new IllegalStateException(e);
        } catch (IOException e) {
            Logger.printStackTrace(e);
            throw new IllegalStateException(e);
        }
        return bytes;
    }

    protected byte[] getData() {
        return mData;
    }

    public abstract ServiceResultId getResultCode();

    public abstract ContentResponseCode getResponseCode();

    public abstract ServerResponse execute() throws Exception;

    @Override
    public String toString() {
        // Decodes the body with the default charset, so multipart bodies include the raw file
        // contents in the text.
        return mData != null ? this.getClass().toString() + " : " + new String(mData) : this.getClass().toString() + " : no data";
    }

    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    /**
     * Creates a fresh HashMap on first use, as addAll does.
     */
    public void addParam(String key, String val) {
        if (mParams == null) {
            mParams = new HashMap<>();
        }
        mParams.put(key, val);
    }

    public void addAll(Map<String, String> map) {
        if (mParams == null) {
            mParams = new HashMap<>();
        }
        mParams.putAll(map);
    }

    /**
     * When no map exists yet, the caller's map itself is adopted, so later additions write into
     * that caller's map.
     */
    public void addParams(Map<String, String> params) {
        if (mParams == null) {
            mParams = params;
        } else {
            mParams.putAll(params);
        }
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public void setIgnore(boolean ignore) {
        mIgnore = ignore;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }

    public void setOperationId(int operationId) {
        mOperationId = operationId;
    }

    public int getOperationId() {
        return mOperationId;
    }

    public void setNotValuable(boolean valuable) {
        mNotValuable = valuable;
    }

    public boolean isNotValuable() {
        return mNotValuable;
    }

    public void setWalletEntityId(int walletEntityId) {
        mWalletEntityId = walletEntityId;
    }

    public int getWalletEntityId() {
        return mWalletEntityId;
    }

    /**
     * A wallet entity id other than -1 selects the entity-specific WalletService URL, otherwise
     * the general one.
     */
    public String getUrl(String url) {
        return mWalletEntityId != -1 ? WalletService.getUrl(url, mWalletEntityId) :
                WalletService.getUrl(url);
    }

    private Event mNextEvent;

    public Event getNextEvent() {
        return mNextEvent;
    }

    public void setNextEvent(Event nextEvent) {
        mNextEvent = nextEvent;
    }

    /**
     * Generate default success response in the Event
     * @param code for response
     * @param sessionId for response or empty string to generate new sessionId
     * @return generated response
     */
    protected ServerResponse createDefaultSuccessResponse(ContentResponseCode code, String sessionId) {
        // TextUtils.isEmpty covers both null and "", and either case gets a random UUID session.
        String sessId = TextUtils.isEmpty(sessionId) ? UUID.randomUUID().toString() : sessionId;
        ClientResponse clientResponse = new ClientResponse(sessId, code, new HashMap<>());
        ServerResponse response = new ServerResponse(clientResponse);
        return response;
    }

    public void setForceSuccess(boolean forceSuccess) {
        mForceSuccess = forceSuccess;
    }

    public boolean isForceSuccess(){
        return mForceSuccess;
    }

    /**
     * The default parsing class when sendRequest is called without one; subclasses may override
     * it.
     */
    protected Class<? extends BinaryProtocolMessage> getResponseClass() {
        return VerifiableClientResponse.class;
    }

    private boolean mIsForeground;

    public void setForeground(boolean isForeground) {
        mIsForeground = isForeground;
    }

    public boolean isForeground() {
        return mIsForeground;
    }

    protected String mMultipartBoundary;
    /**
     * Read by sendRequest, so execute must assign it before sending.
     */
    protected String POST_URL;

    // private/public url
    public final static String PRIVATE_PREFIX = "/wallet-admin/api/wallet/";
    public final static String PUBLIC_PREFIX = "/wallet-admin/api/public/";
}
