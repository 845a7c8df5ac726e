/*
 * A response wrapping the list of shop sections, with the result code handed to ClientResponse.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.shop;

import java.util.List;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;

public class ShopSectionResponse extends ClientResponse {
    private List<ShopSectionItem> sections;

    public ShopSectionResponse(ContentResponseCode code, List<ShopSectionItem> sections) {
        super(code);
        // Stores the caller's list by reference in the order given, and a null list stays null.
        this.sections = sections;
    }

    public List<ShopSectionItem> getSections() {
        return sections;
    }

    public void setSections(List<ShopSectionItem> sections) {
        this.sections = sections;
    }
}
