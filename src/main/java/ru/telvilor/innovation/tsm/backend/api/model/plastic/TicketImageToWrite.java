package ru.telvilor.innovation.tsm.backend.api.model.plastic;

import java.util.Map;
import java.util.TreeMap;

/**
 * Класс, содержащий образ билета, подготовленный к
 * записи на смарт-карту.
 */

public class TicketImageToWrite {

    // Номер блока, информацию блока
    private Map<Integer, String> dataBlocks = new TreeMap<>();
    // номер блока, информация о значениях в блоке
    private Map<Integer, Integer> valueBlocks = new TreeMap<>();

    /**
     * TreeMap keeps blocks in ascending block-number order. The getters return the live maps, so
     * callers' changes land here directly.
     */
    public Map<Integer, String> getDataBlocks() {
        return dataBlocks;
    }

    public Map<Integer, Integer> getValueBlocks() {
        return valueBlocks;
    }

    /**
     * A replacement map keeps that ascending order only if it is itself sorted.
     */
    public void setDataBlocks(Map<Integer, String> dataBlocks) {
        this.dataBlocks = dataBlocks;
    }

    public void setValueBlocks(Map<Integer, Integer> valueBlocks) {
        this.valueBlocks = valueBlocks;
    }
}
