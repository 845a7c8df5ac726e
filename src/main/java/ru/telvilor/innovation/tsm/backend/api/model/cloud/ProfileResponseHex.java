package ru.telvilor.innovation.tsm.backend.api.model.cloud;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;
import ru.telvilor.innovation.tsm.smartcard.utils.HexString;

/**
 * Ответ, содержащий профиль и серверный счетчик устройства в шестнадцатеричном
 * виде.
 *
 */
public class ProfileResponseHex extends ClientResponse {
    private static final long serialVersionUID = -2465425555042546837L;

    /**
     * Зашифрованный профиль.
     */
    private String encProfileHex;

    /**
     * Серверный счетчик.
     */
    private String serverCounterHex;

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
    public ProfileResponseHex(ContentResponseCode rspCode, byte[] encProfile, byte[] serverCounter) {
        super(rspCode);
        // Bytes are turned into hex text once, here, and only the text is kept. The getters return
        // that text and never convert it back to bytes.
        this.encProfileHex = HexString.hexify(encProfile);
        this.serverCounterHex = HexString.hexify(serverCounter);
    }

    /**
     * Возвращает зашифрованный профиль
     *
     * @return зашифрованный профиль
     */
	public String getEncProfileHex() {
		return encProfileHex;
	}

	/**
     * Возвращает серверный счетчик.
	 *
	 * @return серверный счетчик
	 */
	public String getServerCounterHex() {
		return serverCounterHex;
	}
}
