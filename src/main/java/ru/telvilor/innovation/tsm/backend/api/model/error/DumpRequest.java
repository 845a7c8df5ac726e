package ru.telvilor.innovation.tsm.backend.api.model.error;

/**
 * A diagnostic dump sent to the server: the dump as Base64 text and the table it came from.
 */
public class DumpRequest {

    private String dumpText;
    private String tableName;

    public void setDumpText(String dumpText) {
        this.dumpText = dumpText;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
