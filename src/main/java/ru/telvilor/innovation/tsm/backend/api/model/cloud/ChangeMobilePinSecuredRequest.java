/*
 * Holds a PIN-change request for the mobile app, either as an encrypted request with a client
 * counter and device reference, or as a device reference with a code word. Byte data is copied on
 * construction, and only the reference and code word can be changed later.
 */
package ru.telvilor.innovation.tsm.backend.api.model.cloud;

/**
 * Класс, содержащий информацию о зашифрованном запросе на изменение Pin для
 * Мобильного приложения
 *
 */
public class ChangeMobilePinSecuredRequest {
	/**
	 * RNS сообщение
	 */
	private byte[] rnsMessage;

	/**
	 * Зашифрованный запрос на изменение Pin
	 */
	private byte[] encodedChangeMobilePINRequest;

	/**
	 * Клиентский счетчик
	 */
	private byte[] clientCounter;

	/**
	 * Уникальный идентификатор устройства.
	 */
	private String serviceReference;

	/**
	 * Кодовое слово
	 */
	private String codeWord;

	/**
	 * Конструкторы
	 */
	public ChangeMobilePinSecuredRequest() {

	}

	/**
	 * Leaves the encrypted request and client counter null, so their getters return null here
	 * rather than an empty array.
	 */
	public ChangeMobilePinSecuredRequest(String serviceReference, String codeWord) {
		this.serviceReference = serviceReference;
		this.codeWord = codeWord;
	}

	/**
	 * Both arrays pass through Helper.copyBytes, so later edits to the caller's arrays do not
	 * reach this object, and a null argument is stored as an empty array.
	 */
	public ChangeMobilePinSecuredRequest(byte[] encodedChangeMobilePINRequest, byte[] clientCounter,
			String serviceReference) {
		this.encodedChangeMobilePINRequest = Helper.copyBytes(encodedChangeMobilePINRequest);
		this.clientCounter = Helper.copyBytes(clientCounter);
		this.serviceReference = serviceReference;
	}

	/**
	 * Геттеры
	 */
	public byte[] getClientCounter() {
		return clientCounter;
	}

	public String getCodeWord() {
		return codeWord;
	}

	public byte[] getEncodedChangeMobilePINRequest() {
		return encodedChangeMobilePINRequest;
	}

	public String getServiceReference() {
		return serviceReference;
	}

	/**
	 * Сеттеры
	 */
	public void setCodeWord(String codeWord) {
		this.codeWord = codeWord;
	}

	public void setServiceReference(String serviceReference) {
		this.serviceReference = serviceReference;
	}

}
