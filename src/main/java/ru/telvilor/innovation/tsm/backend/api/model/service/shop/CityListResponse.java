/*
 * A response carrying a list of city strings and the current city, along with the result code
 * handed to ClientResponse.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.shop;

import java.util.ArrayList;
import java.util.List;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;

public class CityListResponse extends ClientResponse {
    /**
     * The constructor replaces this empty default list with the list it receives, so cityInfo is
     * null whenever a null list is passed in.
     */
    private List<String> cityInfo = new ArrayList<>();
    private String currentCity;

    public CityListResponse(ContentResponseCode code, List<String> cityInfo, String currentCity) {
        super(code);
        this.cityInfo = cityInfo;
        this.currentCity = currentCity;
    }

    public List<String> getCityInfo() {
        return cityInfo;
    }

    public String getCurrentCity() {
        return currentCity;
    }

    public void setCityInfo(List<String> cityInfo) {
        this.cityInfo = cityInfo;
    }

    public void setCurrentCity(String currentCity) {
        this.currentCity = currentCity;
    }
}
