package ru.evritro.cbp.crypto.management.remote;

import ru.evritro.cbp.crypto.BytesHolder;
import ru.evritro.cbp.crypto.Crypto;
import ru.evritro.cbp.crypto.CryptoException;

/**
 * Идентификатор сессии используемый при удаленном управлении
 */
public final class SessionId implements BytesHolder {
    
    /** * Размер массива байтов идентификатора сессии  */
    public static final int SESSION_ID_SIZE = 29;

    /** * Смещение VCO в массиве байтов идентификатора сессии  */
    private static final int OFFSET_VCO = 0;

    /** * Смещение случайной последовательности в массиве байтов идентификатора сеанса  */
    private static final int OFFSET_RANDOM = 2;

    /** * Смещение YY в массиве байтов идентификатора сессии  */
    private static final int OFFSET_YY = SESSION_ID_SIZE - 3;

    /** * Смещение MM в массиве байтов идентификатора сессии  */
    private static final int OFFSET_MM = SESSION_ID_SIZE - 2;

    /** * Смещение DD в массиве байтов идентификатора сессии  */
    private static final int OFFSET_DD = SESSION_ID_SIZE - 1;

    /** * Размер случайной последовательности для варианта контроля срока действия в 3 байта  */
    private static final int LENGTH_RANDOM_WITH_EXPIRY_DATE_CONTROL = SESSION_ID_SIZE - OFFSET_RANDOM - 3;

    /** * Размер случайной последовательности для варианта без контроля срока действия  */
    private static final int LENGTH_RANDOM_WITHOUT_EXPIRY_DATE_CONTROL = SESSION_ID_SIZE - OFFSET_RANDOM;

    /** * Маска версии идентификатора сеанса в байте VCO  */
    private static final byte MASK_VERSION = (byte) (0x1 << 7);

    /** * Маска, указывающая на вариант контроля срока действия в байте VCO  */
    private static final byte MASK_EXPIRY_DATE_CONTROL = (byte) (0x1 << 4);

    /** * Идентификатор сессии в виде массива байтов  */
    private byte[] bytes = new byte[SESSION_ID_SIZE];

    /** *  Ссылка на реализацию функций шифрования/хеширования исходя из особенностей мобильного ОС */
    private Crypto crypto;

    
    /**
     * Конструктор
     *
     * @param crypto Ссылка на реализацию функций шифрования/хеширования исходя из особенностей мобильного ОС
     */
    private SessionId(Crypto crypto) {
        // Every generated id gets version bit 0x80 in byte 0. Byte 1 stays zero, and bytes from
        // offset 2 onward are filled by generate().
        bytes[OFFSET_VCO] |= MASK_VERSION;
        this.crypto = crypto;
    }

    
    /**
     * Конструктор
     *
     * @param crypto Ссылка на реализацию функций шифрования/хеширования исходя из особенностей мобильного ОС
     * @param yy Год
     * @param mm Месяц
     * @param dd Дата
     */
    private SessionId(Crypto crypto, byte yy, byte mm, byte dd) {
        bytes[OFFSET_VCO] |= MASK_VERSION;
        this.crypto = crypto;
        // Flag 0x10 must be set before generate() runs, because generate() reads it to decide
        // whether the last three bytes are kept for the date.
        bytes[OFFSET_VCO] |= MASK_EXPIRY_DATE_CONTROL;
        bytes[OFFSET_YY] = yy;
        bytes[OFFSET_MM] = mm;
        bytes[OFFSET_DD] = dd;
    }

    
    /**
     * Конструктор
     *
     * @param data Массив байтов идентификатора сессии
     */
    private SessionId(byte[] data) {
        // Copies the array, so later changes by the caller do not alter this id.
        this.bytes = (byte[]) data.clone();
    }

    
    /**
     * Сгенерировать новый идентификатор сессии.
     *
     * @return {@link SessionId} идентификатор сессии
     *
     * @throws {@link CryptoException} ошибка при работе с кодом, осуществляющим прикладную криптографию
     */
    private SessionId generate() throws CryptoException {
        // With date control, 24 random bytes (29 - 2 - 3) fill offsets 2..25, which leaves 26, 27
        // and 28 for YY, MM and DD. Without it, 27 random bytes fill offsets 2..28.
        if (hasExpiryDateControl()) {
            System.arraycopy(crypto.generateRandomArray(LENGTH_RANDOM_WITH_EXPIRY_DATE_CONTROL), 0, bytes,
                    OFFSET_RANDOM, LENGTH_RANDOM_WITH_EXPIRY_DATE_CONTROL);
        } else {
            System.arraycopy(crypto.generateRandomArray(LENGTH_RANDOM_WITHOUT_EXPIRY_DATE_CONTROL), 0, bytes,
                    OFFSET_RANDOM, LENGTH_RANDOM_WITHOUT_EXPIRY_DATE_CONTROL);
        }

        return this;
    }

    
    /**
     * Создать идентификатор сеанса без контроля срока действия.
     *
     * @param crypto Ссылка на реализацию функций шифрования/хеширования исходя из особенностей мобильного ОС
     *
     * @return {@link SessionId} Идентификатор сессии
     *
     * @throws {@link CryptoException} ошибка при работе с кодом, осуществляющим прикладную криптографию
     */
    public static SessionId generate(Crypto crypto) throws CryptoException {
        
        return new SessionId(crypto).generate();
    }

    
    /**
     * Вернуть идентификатор сеанса с контролем срока действия.
     *
     * @param crypto Ссылка на реализацию функций шифрования/хеширования исходя из особенностей мобильного ОС
     * @param yy Год
     * @param mm Месяц
     * @param dd Дата
     *
     * @return {@link SessionId} Идентификатор сессии
     *
     * @throws {@link CryptoException} ошибка при работе с кодом, осуществляющим прикладную криптографию
     */
    public static SessionId generateWithExpiryDateControl(Crypto crypto, byte yy, byte mm, byte dd)
                                                                                       throws CryptoException {
        
        return new SessionId(crypto, yy, mm, dd).generate();
    }

    
    /**
     * Создать идентификатор сеанса на основе внешних данных
     *
     * @param data Массив байтов идентификатора сессии
     *
     * @return {@link SessionId} Идентификатор сессии
     */
    public static SessionId valueOf(byte[] data) {
        // Only the length is checked here; the version and flag bits are taken as given. A null
        // array fails with NullPointerException.
        if (data.length != SESSION_ID_SIZE) {
            throw new IllegalArgumentException();
        }

        
        return new SessionId(data);
    }

    
    /**
     * Вернуть идентификатор сеанса в виде массива байтов.
     *
     * @return byte[] Идентификатор сессии в виде массива байтов
     */
    @Override
    public final byte[] getBytes() {
        
        // Returns a copy, so callers cannot change the stored id.
        return bytes.clone();
    }

    
    /**
     * День окончания срока действия
     *
     * @return byte День
     */
    public final byte getExpiryDateDD() {
        
        // Returns 0 when there is no date control, since the DD, MM and YY positions then hold
        // random bytes.
        return hasExpiryDateControl() ? bytes[OFFSET_DD] : (byte) 0;
    }

    
    /**
     * Месяц окончания срока действия
     *
     * @return byte Месяц
     */
    public final byte getExpiryDateMM() {
        
        return hasExpiryDateControl() ? bytes[OFFSET_MM] : (byte) 0;
    }

    
    /**
     * Год окончания срока действия
     *
     * @return byte Год
     */
    public final byte getExpiryDateYY() {
        
        return hasExpiryDateControl() ? bytes[OFFSET_YY] : (byte) 0;
    }

    
    /**
     * Проверяет используется ли контроль за сроком действия идентификатора сеанса
     *
     * @return boolean true если используется контроль срока действия
     */
    public final boolean hasExpiryDateControl() {
        
        // The byte is widened to int before masking, so the result is 0 or 16 whatever the sign of
        // byte 0.
        return (bytes[OFFSET_VCO] & MASK_EXPIRY_DATE_CONTROL) > 0;
    }
}
