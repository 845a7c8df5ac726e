package ru.evritro.cbp.crypto.management.remote;

import java.util.Arrays;

import ru.telvilor.innovation.tsm.smartcard.utils.ByteArrayUtils;
import ru.evritro.cbp.crypto.BytesHolder;

/**
 * Стартовый вектор, используемый при удаленном управлении MPP
 */
public final class StartingVariable implements BytesHolder {

    /** * Размер массива байтов стартового вектора  */
    public static final int STARTING_VARIABLE_SIZE = 16;

    /** * Максимальное значения счетчика стартовых векторов  */
    private static final int MAX_VALUE = 0xFFFF;

    /** * Смещение массива байтов стартового вектора Z, указывающего на окончание головной части стартового вектора  */
    private static final int Z_OFFSET = 4;

    /** * Размер массива байтов стартового вектора Z в байтах  */
    private static final int Z_SIZE = STARTING_VARIABLE_SIZE - Z_OFFSET;

    /** * Значение стартового вектора Z, размещаемого в конце стартового вектора SV  */
    private static final byte[] Z = new byte[Z_SIZE];

    /** * Режим стартового вектора  */
    private SVMode mode;
    
    /** * Счетчик стартового вектора  */
    private int counter = 0;

    
    /**
     * Конструктор
     *
     * @param mode Режим стартового вектора
     * @param counter Счетчик стартового вектора
     */
    private StartingVariable(SVMode mode, int counter) {
        this(mode);
        this.counter = counter;
    }

    
    /**
     * Конструктор
     *
     * @param mode Режим стартового вектора
     */
    private StartingVariable(SVMode mode) {
        this.mode = mode;
    }

    
    /**
     * Проверка на недопустимое значение счетчика.
     *
     * @param counter Счетчик стартового вектора
     *
     * @throws {@link IllegalArgumentException} ошибка, сигнализирующая о неправильных аргументах
     */
    private static void assertCounter(int counter) {
        // Counters above 0xFFFF are rejected, so the top byte that getBytes() overwrites with the
        // mode code never carries counter bits.
        if (MAX_VALUE < counter) {
            throw new IllegalArgumentException(String.format("counter > %d", MAX_VALUE));
        }
    }

    
    /**
     * Вернуть стартовый вектор с нулевым счетчиком для указанного режима работы.
     *
     * @param mode Режим стартового вектора
     *
     * @return {@link StartingVariable} Стартовый вектор
     */
    public static StartingVariable createInstance(SVMode mode) {
        
        return new StartingVariable(mode);
    }

    
    /**
     * Создать стартовый вектор на основе массива байтов
     *
     * @param data Массив байтов стартового вектора
     *
     * @return {@link StartingVariable} Стартовый вектор
     */
    public static StartingVariable valueOf(byte[] data) {
        if (data.length != STARTING_VARIABLE_SIZE) {
            throw new IllegalArgumentException("Wrong data size");
        }

        // Bytes 4..15 must all be zero; any other tail is rejected.
        if (!Arrays.equals(Arrays.copyOfRange(data, Z_OFFSET, data.length), Z)) {
            throw new IllegalArgumentException("Wrong Z value");
        }
        // В первом байте режим работы SV, в трех оставшихся короткое число - счетчик
        
        byte[] head = Arrays.copyOf(data, Z_OFFSET);
        // Первый байт представляет собой идентификатор режима работы
        SVMode mode = SVMode.findByMask(head[0]);
        if (mode == null) {
            throw new IllegalArgumentException("Unknown mode");
        }

        // После удаления идентификатора счетчик по прежнему занимает 32 бита в байтовом представлении, 
        // но в int все помещается нормально
        head[0] = (byte) 0;
        // With byte 0 cleared, the remaining bytes read as a big-endian counter. For example, 01
        // 00 01 02 gives mode C2M and counter 0x0102 = 258.
        int counter = ByteArrayUtils.toInt(head);
        assertCounter(counter);

        
        return new StartingVariable(mode, counter);
    }

    
    /**
     * Проверка равенства двух стартовых векторов SV.
     *
     * @param obj Стартовый вектор для которого выполняется проверка
     *
     * @return boolean Результат проверки
     */
    @Override
    public final boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof StartingVariable) {
            StartingVariable startingVariable = (StartingVariable) obj;
            // Equality uses only mode and counter, which fully define the byte form. hashCode()
            // uses the same two fields.
            if ((counter == startingVariable.counter) && (mode == startingVariable.mode)) {
                result = true;
            }
        }
        
        return result;
    }

    
    /**
     * Вернуть стартовый вектор в виде массива байтов.
     * Формат стартового вектора:
     * <ul>
     * <li>1 байт - модификатор режима работы: 0x00 для M2C, 0x01 для C2M</li>
     * <li>3 байта - счетчик SV, увеличивается на 1, беззнаковое целое в big endian (старший разряд вперёд)</li>
     * <li>12 байт - 00 00 00 00 00 00 00 00 00 00 00 00</li>
     * </ul>
     *
     * @return byte[] Стартовый вектор массива байтов
     */
    @Override
    public final byte[] getBytes() {
        byte[] startingVariableCounter = ByteArrayUtils.toByteArray(counter);
        // Example: C2M with counter 5 gives 01 00 00 05 followed by twelve zero bytes, 16 bytes in
        // all.
        startingVariableCounter[0] = mode.getValue();
        
        return ByteArrayUtils.concat(startingVariableCounter, Z);
    }

    
    /**
     * Вернуть счетчик стартового вектора.
     *
     * @return int Счетчик стартового вектора
     */
    public final int getCounter() {
        
        return counter;
    }

    
    /**
     * Вернуть режим работы стартового вектора.
     *
     * @return {@link SVMode}  Режим работы стартового вектора
     */
    public final SVMode getMode() {
        
        return mode;
    }

    
    /**
     * Вычисление хеш-кода стартового вектора.
     *
     * @return int Хеш-код стартового вектора
     */
    @Override
    public final int hashCode() {
        int result = 17;
        result = 31 * result + counter;
        result = 31 * result + mode.getValue();

        
        return result;
    }

    
    /**
     * Получить дочерний стартовый вектор. Инкрементирует и возвращает стартовый вектор в виде массива байтов.
     * Дочерний стартовый вектор всегда получает режим, равный родительскому, а счетчик инкрементируется на 1.
     *
     * @return byte[] Стартовый вектор в виде массива байтов
     */
    public final byte[] next() {
        // The counter is advanced before the bytes are built, so the first next() on a new
        // instance yields counter 1, not 0. It throws once the counter would pass 0xFFFF.
        counter++;
        assertCounter(counter);
        
        return getBytes();
    }
}
