package ru.telvilor.innovation.tsm.backend.api.model.cloud;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;

/**
 * Ответ, содержащий профиль и серверный счетчик устройства.
 *
 */
public class ProfileResponse extends ClientResponse {
    /**
     * Зашифрованный профиль.
     */
    private byte[] encProfile;

    /**
     * Серверный счетчик.
     */
    private byte[] serverCounter;

    /**
     * Создает ответ.
     *
     * @param rspCode
     *            код ответа
     * @param encProfile
     *            зашифрованный профиль
     * @param serverCounter
     *            серверный счетчик
     */
    public ProfileResponse(ContentResponseCode rspCode, byte[] encProfile, byte[] serverCounter) {
        // The code is handed to ClientResponse before the fields are filled.
        super(rspCode);
        // Both arrays are copied, and null becomes an empty array, so neither getter returns null.
        this.encProfile = Helper.copyBytes(encProfile);
        this.serverCounter = Helper.copyBytes(serverCounter);
    }

    /**
     * Возвращает зашифрованный профиль.
     * 
     * @return зашифрованный профиль
     */
    public byte[] getEncProfile() {
        // Returns the held array itself, so edits by the caller change this response.
        return encProfile;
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
