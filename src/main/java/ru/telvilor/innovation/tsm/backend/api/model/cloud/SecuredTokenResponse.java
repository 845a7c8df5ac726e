package ru.telvilor.innovation.tsm.backend.api.model.cloud;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;

/**
 * Ответ с закодированным запросом от ядра ТСП.
 *
 */
public class SecuredTokenResponse extends ClientResponse {

    /**
     * Закодированный запрос от ядра ТСП
     */
    private byte[] encodedTokenResponse;

    /**
     * Серверный счетчик
     */
    private byte[] serverCounter;

    /**
     * Создает ответ.
     *
     * @param rspCode
     *            код ответа
     * @param encodedTokenResponse
     *            зашифрованный ответ
     * @param serverCounter
     *            серверный счетчик
     */
    public SecuredTokenResponse(ContentResponseCode rspCode, byte[] encodedTokenResponse, byte[] serverCounter) {
        super(rspCode);
        // Copied so that later changes to the caller's arrays do not affect this response; null
        // becomes an empty array.
        this.encodedTokenResponse = Helper.copyBytes(encodedTokenResponse);
        this.serverCounter = Helper.copyBytes(serverCounter);
    }

    /**
     * Возвращает зашифрованный ответ.
     * 
     * @return зашифрованный ответ
     */
    public byte[] getEncodedTokenResponse() {
        // Returns the held array itself, not a copy; edits by the caller show through.
        return encodedTokenResponse;
    }

    /**
     * Возвращает серверный счетчик.
     * 
     * @return серверный счетчик
     */
    public byte[] getServerCounter() {
        return serverCounter;
    }

}
