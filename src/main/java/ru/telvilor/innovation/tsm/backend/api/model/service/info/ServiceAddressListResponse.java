/*
 * Response carrying a list of ServiceAddressItem entries along with the request id and response
 * code kept by ClientResponse.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.info;

import java.util.List;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;

public class ServiceAddressListResponse extends ClientResponse {
  private List<ServiceAddressItem> address;

  public ServiceAddressListResponse() {
  }

  /**
   * Passes the request id and code up to ClientResponse and keeps a reference to the given list
   * without copying it.
   */
  public ServiceAddressListResponse(String requestId, ContentResponseCode responseCode, List<ServiceAddressItem> address) {
    super(requestId, responseCode);
    this.address = address;
  }

  public List<ServiceAddressItem> getAddress() {
    return address;
  }

  public void setAddress(List<ServiceAddressItem> address) {
    this.address = address;
  }
}
