package ru.telvilor.innovation.tsm.backend.api.model.cloud;

/**
 * Запрос на аутентификацию с помощью кода авторизации.
 *
 */
public class CbpSessionAuthRequest {

    /**
     * Код авторизации.
     */
    private byte[] authCode;

    /**
     * Создает запрос.
     *
     * @param authCode
     *            код аутентификации
     */
    public CbpSessionAuthRequest(byte[] authCode) {
        // Copied so that later edits to the caller's array do not reach this request; null becomes
        // an empty array.
        this.authCode = Helper.copyBytes(authCode);
    }

    /**
     * Возвращает код аутентификации.
     *
     * @return код аутентификации
     */
    public byte[] getAuthCode() {
        // Returns the held array itself, not a new copy.
        return authCode;
    }

}
