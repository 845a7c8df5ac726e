package ru.evritro.cbp.crypto.parameters;

import java.util.HashMap;
import java.util.Map;

/**
 * Коллекция параметров, необходимых для работы с Crypto.
 */
public class CryptoParameters {

    /** * Хеш таблица параметров  */
    private Map<Class<?>, Object> params = new HashMap<Class<?>, Object>();

    
    /**
     * Получить из коллекции заданный параметр.
     *
     * @param type Тип запрашиваемого параметра
     * @param <T> Наследник Object
     *
     * @return {@link Object} Заданный параметр, или null, если параметр не найден.
     */
    public <T> T getParam(Class<T> type) {
        
        // Lookup uses the exact Class object given to putParam, so a value stored under a subtype
        // is not found by its supertype. A missing type gives null.
        return type.cast(params.get(type));
    }

    
    /**
     * Заполнить хеш таблицу переданным параметром.
     *
     * @param type Тип запрашиваемого параметра
     * @param value Значения параметра
     * @param <T> Наследник Object
     *
     * @return {@link CryptoParameters} Коллекция параметров модуля прикладной криптографии
     */
    public <T> CryptoParameters putParam(Class<T> type, T value) {
        if (type == null) {
            throw new NullPointerException("Type is null");
        }
        // A later put with the same type replaces the earlier value. Returns this so calls can be
        // chained.
        params.put(type, value);
        
        return this;
    }
}
