package ru.telvilor.innovation.tsm.backend.api.model.cloud;

/**
 * Вспомогательные методы.
 *
 */
public class Helper {

    /**
     * Запрещает создание экземпляров класса.
     */
    private Helper() {
        // do nothing
    }

    /**
     * Возвращает копию байтового массива.
     * 
     * @param b
     *            массив байтов
     * @return копию исходного массива или пустой массив, если исходный равен null
     */
    public static byte[] copyBytes(byte[] b) {
        byte[] copy;
        // Null is turned into an empty array, so callers never hold null. For example, null gives
        // length 0 and {1, 2} gives a new {1, 2}.
        if (b == null) {
            copy = new byte[0];
        } else {
            copy = new byte[b.length];
            System.arraycopy(b, 0, copy, 0, copy.length);
        }
        return copy;
    }

}
