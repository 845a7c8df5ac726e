package ru.evritro.cbp.crypto.management.remote;

/**
 * Определение режимов работы стартовой переменной SV 
 */
public enum SVMode {
    /** * Режим стартовой переменной SV для команд M2C  */
    M2C((byte) 0x00), 
    /** * Режим стартовой переменной SV для команд C2M  */
    C2M((byte) 0x01);

    /** * Код значения режима старовой переменной SV (байт более старшего разряда)  */
    private byte value;

    
    /**
     * Конструктор.
     *
     * @param mask Код значения режима старовой переменной SV (байт более старшего разряда)
     */
    private SVMode(byte mask) {
        this.value = mask;
    }

    
    /**
     * Получение режима старорвой переменной SV по коду значения.
     *
     * @param mask Код значения режима старовой переменной SV (байт более старшего разряда)
     *
     * @return {@link SVMode} Режим старорвой переменной SV или null если режим не найден
     */
    public static SVMode findByMask(byte mask) {
        // Returns null for any code other than 0x00 (M2C) or 0x01 (C2M). Callers must check the
        // result, as StartingVariable.valueOf does.
        SVMode result = null;
        for (SVMode mode: values()) {
            if (mode.getValue() == mask) {
                result = mode;
                break;
            }
        }
        
        return result;
    }

    
    /**
     * Вернуть код значения режима старовой переменной SV (байт более старшего разряда).
     *
     * @return byte Код значения режима старовой переменной
     */
    public final byte getValue() {
        // This code becomes the first byte of a starting variable, in place of the counter's top
        // byte.
        return value;
    }
}
