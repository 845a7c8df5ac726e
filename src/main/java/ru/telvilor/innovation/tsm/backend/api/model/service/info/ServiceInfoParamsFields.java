/*
 * Maps two field name strings to constants; findByName does an exact, case-sensitive lookup over
 * values() and returns null when nothing matches, including for a null name.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.info;

public enum ServiceInfoParamsFields {
    TRANSACTIONS_LIST("transactionsList"),
    CODE_WORD_EXIST("codeWordExist");

    private String fieldName;

    ServiceInfoParamsFields(String fieldName) {
        this.fieldName = fieldName;
    }

    public final String getFieldName() {
        return fieldName;
    }

    public static ServiceInfoParamsFields findByName(String name) {
        for (ServiceInfoParamsFields val : values()) {
            if (val.getFieldName().equals(name)) {
                return val;
            }
        }
        return null;
    }
}
