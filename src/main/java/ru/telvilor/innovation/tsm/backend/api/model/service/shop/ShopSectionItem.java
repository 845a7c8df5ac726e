/*
 * Describes one shop section by id, name and sort order. The no-argument constructor leaves id and
 * order at zero and name null so that setters can fill them in.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.shop;

public class ShopSectionItem {
    private long sectionId;
    private String sectionName;
    /**
     * A plain int that this class neither sorts nor compares by.
     */
    private int sortOrder;

    public ShopSectionItem() {
    }

    public ShopSectionItem(long sectionId, String sectionName, int sortOrder) {
        this.sectionId = sectionId;
        this.sectionName = sectionName;
        this.sortOrder = sortOrder;
    }

    public long getSectionId() {
        return sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
