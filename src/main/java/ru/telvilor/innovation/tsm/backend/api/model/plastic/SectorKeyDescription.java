/*
 * Describes one key for one card sector: the sector number, the key value as a String, a flag for
 * key A, and an idtt value. Instances come from the four-argument constructor or from setters.
 */
package ru.telvilor.innovation.tsm.backend.api.model.plastic;

/**
 * Класс, содержащий в себе информацию о ключе доступа к
 * определенному сектору пластика.
 */

public class SectorKeyDescription {

    // номер сектора
    private int sectorNumber = -1;
    // значение ключа
    private String keyValue = null;
    // true, если это ключ A
    private boolean keyA = false;

    /**
     * Starts as null unless it is passed to the constructor or set.
     */
    private String idtt = null;

    /**
     * Leaves sectorNumber at -1, both Strings null and keyA false, so -1 shows that no sector was
     * assigned.
     */
    public SectorKeyDescription() {
    }

    /**
     * Values are stored unchecked; a negative sectorNumber is accepted as given.
     */
    public SectorKeyDescription(int sectorNumber, String keyValue, boolean keyA, String idtt) {
        this.sectorNumber = sectorNumber;
        this.keyValue = keyValue;
        this.keyA = keyA;
        this.idtt = idtt;
    }

    public String getIdtt() {
        return idtt;
    }

    public String getKeyValue() {
        return keyValue;
    }

    public int getSectorNumber() {
        return sectorNumber;
    }

    public boolean isKeyA() {
        return keyA;
    }

    public void setIdtt(String idtt) {
        this.idtt = idtt;
    }

    public void setKeyA(boolean keyA) {
        this.keyA = keyA;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    public void setSectorNumber(int sectorNumber) {
        this.sectorNumber = sectorNumber;
    }
}
