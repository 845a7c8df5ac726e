package ru.telvilor.innovation.tsm.backend.api.model.cloud;

import java.util.List;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;

/**
 * Ответ на запрос токенов.
 *
 */
public class TokenResponse extends ClientResponse {

    /**
     * Список токенов.
     */
    List<String> tokens;

    /**
     * Создает ответ.
     * 
     * @param rspCode
     *            код ответа
     * @param tokens
     *            список токенов
     */
    public TokenResponse(ContentResponseCode rspCode, List<String> tokens) {
        super(rspCode);
        // The list is kept by reference, unlike the byte array fields in this package, so later
        // edits to it show through.
        this.tokens = tokens;
    }

    public List<String> getTokens() {
        return tokens;
    }

}
