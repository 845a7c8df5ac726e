/*
 * Request naming, by its service reference string, the service whose address list is wanted, on
 * top of the parameters inherited from AbstractEntityWithParams.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.info;

import ru.telvilor.innovation.tsm.backend.api.model.AbstractEntityWithParams;

public class ServiceAddressListRequest extends AbstractEntityWithParams {
  private String serviceReference;

  public String getServiceReference() {
    return serviceReference;
  }

  public void setServiceReference(String serviceReference) {
    this.serviceReference = serviceReference;
  }
}
