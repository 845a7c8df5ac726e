package ru.telvilor.innovation.tsm.backend.api.model.cloud;

/**
 * Данные для смены PIN-кода.
 *
 */
public class ChangeMobilePINRequest {

	/**
	 * PIN-блок с текущим PIN-кодом.
	 */
	private byte[] oldPinBlock;

	/**
	 * PIN-блок со значением нового PIN-кода.
	 */
	private byte[] newPinBlock;

	/**
	 * Создает запрос с блоками PIN-кода.
	 * 
	 * @param oldPinBlock
	 *            PIN-блок с текущим PIN-кодом
	 * @param newPinBlock
	 *            PIN-блок со значением нового PIN-кода
	 */
	public ChangeMobilePINRequest(byte[] oldPinBlock, byte[] newPinBlock) {
		// Both blocks are copied separately, and a null block becomes an empty array, so the
		// getters never return null.
		this.oldPinBlock = Helper.copyBytes(oldPinBlock);
		this.newPinBlock = Helper.copyBytes(newPinBlock);
	}

	public byte[] getNewPinBlock() {
		return newPinBlock;
	}

	public byte[] getOldPinBlock() {
		return oldPinBlock;
	}

}
