package ru.telvilor.innovation.tsm.backend.api.model.cloud;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;

/**
 * Ответ, содержащий уведомление.
 *
 */
public class CbpRnsMsgResponse extends ClientResponse {
    /**
     * Changing this value makes instances serialized with the old value unreadable, so keep it
     * while the field set stays compatible.
     */
    private static final long serialVersionUID = 4020300189355041167L;

    /**
     * Уведомление.
     */
    private byte[] rnsMsg;

    /**
     * Создает ответ.
     *
     * @param rspCode
     *            код ответа
     * @param rnsMsg
     *            уведомление
     */
    public CbpRnsMsgResponse(ContentResponseCode rspCode, byte[] rnsMsg) {
        super(rspCode);
        // Copied so that later edits to the caller's array do not change this response; null
        // becomes an empty array.
        this.rnsMsg = Helper.copyBytes(rnsMsg);
    }

    /**
     * Возвращает уведомление.
     * 
     * @return уведомление
     */
    public byte[] getRnsMsg() {
        return rnsMsg;
    }
}
