package ru.evritro.cbp.crypto.management.remote;

import java.util.Arrays;

import ru.telvilor.innovation.tsm.smartcard.utils.ByteArrayUtils;
import ru.evritro.cbp.crypto.CipherTransformation;
import ru.evritro.cbp.crypto.Crypto;
import ru.evritro.cbp.crypto.CryptoException;
import ru.evritro.cbp.crypto.CryptoKey;
import ru.evritro.cbp.crypto.PaddingMode;
import ru.evritro.cbp.crypto.SignTransformation;
import ru.evritro.cbp.crypto.management.Wrapper;
import ru.evritro.cbp.crypto.parameters.CryptoParameters;

/**
 * Класс, отвечающий за упаковку и распаковку идентификаторов сессии для удаленного управления
 */
public final class SessionIdWrapper implements Wrapper<SessionId> {

    /** * Ссылка на реализацию функций шифрования/хеширования исходя из особенностей мобильного ОС  */
    private Crypto crypto;

    /** * Ключ, используемый для шифрования/дешифрования  */
    private CryptoKey keyEnc;

    /** * Ключ, используемый для вычисления подписи распаковываемых/упаковываемых данных  */
    private CryptoKey keyMac;

    /** * Информация об удаленном управлении MPP в виде массива байтов  */
    private RemoteManagementInfo remoteManagementInfo;
 
 
    /**
     * Конструктор
     *
     * @param crypto Ссылка на реализацию функций шифрования/хеширования исходя из особенностей мобильного ОС
     * @param keyEnc Ключ, используемый для шифрования/дешифрования
     * @param keyMac Ключ, используемый для вычисления подписи распаковываемых/упаковываемых данных
     */
    private SessionIdWrapper(Crypto crypto, CryptoKey keyEnc, CryptoKey keyMac) {
        this.crypto = crypto;
        this.keyEnc = keyEnc;
        this.keyMac = keyMac;
    }

    
    /**
     * Создать упаковщик 
     *
     * @param crypto Ссылка на реализацию функций шифрования/хеширования исходя из особенностей мобильного ОС
     * @param keyEnc Ключ, используемый для шифрования/дешифрования
     * @param keyMac Ключ, используемый для вычисления подписи распаковываемых/упаковываемых данных
     *
     * @return {@link SessionIdWrapper} Объект, осуществляющий упаковку/распаковку идентификатора сеанса
     */
    public static SessionIdWrapper createInstance(Crypto crypto, CryptoKey keyEnc, CryptoKey keyMac) {
        
        return new SessionIdWrapper(crypto, keyEnc, keyMac);
    }

    
    /**
     * Вернуть ссылку на реализацию функций шифрования/хеширования исходя из особенностей мобильного ОС.
     *
     * @return {@link Crypto} Ссылка на реализацию функций шифрования/хеширования исходя из особенностей мобильного ОС
     */
    public final Crypto getCrypto() {
        
        return this.crypto;
    }

    
    /**
     * Вернуть ключ, используемый для шифрования/дешифрования.
     *
     * @return {@link CryptoKey} Ключ, используемый для шифрования/дешифрования
     */
    public final CryptoKey getKeyEnc() {
        
        return this.keyEnc;
    }

    
    /**
     * Вернуть ключ, используемый для вычисления подписи распаковываемых/упаковываемых данных.
     *
     * @return {@link CryptoKey} Ключ, используемый для вычисления подписи распаковываемых/упаковываемых данных
     */
    public final CryptoKey getKeyMac() {
        
        return this.keyMac;
    }

    
    /**
     * Вернуть информацию об удаленном управлении MPP в виде массива байтов.
     *
     * @return {@link RemoteManagementInfo} Информация об удаленном управлении MPP в виде массива байтов
     */
    public final RemoteManagementInfo getRemoteManagementInfo() {
        
        return remoteManagementInfo;
    }

    
    /**
     * Подкорректировать информацию об удаленном управлении MPP.
     *
     * @param info Информация об удаленном управлении MPP в виде массива байтов
     */
    public final void setRemoteManagementInfo(RemoteManagementInfo info) {
        // unwrap() also calls this and overwrites the value with the info from each decrypted
        // block, so a later wrap() reuses the last received info.
        this.remoteManagementInfo = info;
    }

    
    /**
     * Распаковывает данные, упакованные в виде зашифрованных данных и MAC от этих данных.
     *
     * @param dataBlock Массив байтов данных, содержащий все поля, к которым относится зашифрованная часть и MAC
     *
     * @return {@link SessionId} Объект, представляющий распакованные данные
     *
     * @throws {@link CryptoException} ошибка при работе с кодом, осуществляющим прикладную криптографию
     */
    @Override
    public final SessionId unwrap(byte[] dataBlock) throws CryptoException {
        // The block needs at least 16 bytes, because its last 16 bytes are the MAC.
        if (dataBlock == null || dataBlock.length < 16) {
            throw new CryptoException("Wrong data size");
        }
        // Берём все поля, кроме последних 16 байтов под MAC
        byte[] encData = Arrays.copyOf(dataBlock, dataBlock.length - 16);
        // The MAC covers the ciphertext padded by ISO 9797-1 method 2, the same input wrap()
        // signs. It is checked before decrypting, so data with a wrong MAC is never decrypted.
        byte[] mac = Arrays.copyOfRange(dataBlock, dataBlock.length - 16, dataBlock.length);
        //Проверяем MAC на правильность
        if (!crypto.verifySignature(SignTransformation.AES_MAC, ByteArrayUtils.padISO9797_1_2(encData, 16), mac,
                new CryptoParameters().putParam(CryptoKey.class, keyMac))) {
            throw new CryptoException("Wrong MAC");
        }

        // Расшифровываем данные, MAC которых проверили
        byte[] decData = crypto.decrypt(CipherTransformation.AES_ECB, PaddingMode.NONE, encData, new CryptoParameters()
                                                          .putParam(CryptoKey.class, keyEnc));
        // The first 3 bytes are RemoteManagementInfo. The rest must be exactly 29 bytes, or
        // SessionId.valueOf throws IllegalArgumentException. A valid block is therefore 32
        // ciphertext bytes plus a 16-byte MAC, 48 in all.
        if (decData == null || decData.length < 3) {
            throw new CryptoException("Wrong data size");
        }
        //В результате дешифрации, мы получим набор из 
        // {remoteManagementInfo, sessionId.bytes} 
        // отдельно парсим remoteManagementInfo.bytes (3 байта)
        setRemoteManagementInfo(RemoteManagementInfo.valueOf(Arrays.copyOf(decData, 3)));
        // sessionId.bytes - все декриптованные байты, кроме первых 3-х
        return SessionId.valueOf(Arrays.copyOfRange(decData, 3, decData.length));
    }

   
    /**
     * Упаковывает данные, упаковывая их в виде зашифрованных данных и MAC от этих данных.
     *
     * @param data Упаковываемые данные
     *
     * @return byte[] массив байтов, описывающий упакованную информацию о сеансе
     *
     * @throws {@link CryptoException} ошибка при работе с кодом, осуществляющим прикладную криптографию
     */
    @Override
    public final byte[] wrap(SessionId data) throws CryptoException {
                
        //Шифруем в режиме AES/ECB payload: remoteInfo + sessionId
        final byte[] remoteInfo = remoteManagementInfo.getBytes();
        // remoteManagementInfo must be set before wrapping. Its 3 bytes plus the 29 id bytes give
        // 32 bytes, exactly two AES blocks, which is why encryption uses no padding.
        final byte[] payload = ByteArrayUtils.concat(remoteInfo, data.getBytes());

        byte[] encData = crypto.encrypt(CipherTransformation.AES_ECB, PaddingMode.NONE, payload, new CryptoParameters()
                                                        .putParam(CryptoKey.class, keyEnc));
        // Padding applies only to the MAC input. The returned block carries the unpadded
        // ciphertext, which is the layout unwrap() expects.
        byte[] padded = ByteArrayUtils.padISO9797_1_2(encData, 16);
        
        //Добавляем к зашифрованным данным MAC зашифрованных данных
        return ByteArrayUtils.concat(encData, crypto.calculateSignature(SignTransformation.AES_MAC, padded,
                                        new CryptoParameters().putParam(CryptoKey.class, keyMac)));
    }

}
