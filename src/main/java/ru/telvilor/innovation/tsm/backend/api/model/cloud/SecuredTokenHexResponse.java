package ru.telvilor.innovation.tsm.backend.api.model.cloud;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;
import ru.telvilor.innovation.tsm.smartcard.utils.HexString;

/**
 * Ответ с закодированным запросом от ядра ТСП.
 *
 */
public class SecuredTokenHexResponse extends ClientResponse {

    /**
     * Закодированный запрос от ядра ТСП
     */
    private String encodedTokenResponse;

    /**
     * Серверный счетчик
     */
    private String serverCounter;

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
    public SecuredTokenHexResponse(ContentResponseCode rspCode, byte[] encodedTokenResponse, byte[] serverCounter) {
        super(rspCode);
        // Only hex strings are held, so the object carries text, not raw bytes.
        this.encodedTokenResponse = HexString.hexify(encodedTokenResponse);
        this.serverCounter = HexString.hexify(serverCounter);
    }

    /**
     * Возвращает зашифрованный ответ.
     * 
     * @return зашифрованный ответ
     */
    public byte[] getEncodedTokenResponse() {
        // Decodes the stored hex on every call, so the caller gets bytes even though text is what
        // is kept.
        return HexString.parseHexStringEx(encodedTokenResponse);
    }

    /**
     * Возвращает серверный счетчик.
     * 
     * @return серверный счетчик
     */
    public byte[] getServerCounter() {
        return HexString.parseHexStringEx(serverCounter);
    }

}
