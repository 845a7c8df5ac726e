/*
 * Request to reinstall a service identified by its reference string, with a list of secure element
 * infos next to the inherited parameters.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.issue;

import java.util.LinkedList;
import java.util.List;

import ru.telvilor.innovation.tsm.backend.api.model.AbstractEntityWithParams;
import ru.telvilor.innovation.tsm.backend.api.model.core.SecureElementInfo;

public class ServiceReinstallRequest extends AbstractEntityWithParams {
  private String serviceReference;
  /**
   * Starts empty, and no setter replaces it, so entries are added through the list returned by the
   * getter.
   */
  private List<SecureElementInfo> secureElementInfos = new LinkedList<>();

  public List<SecureElementInfo> getSecureElementInfos() {
    return secureElementInfos;
  }

  public String getServiceReference() {
    return serviceReference;
  }

  public void setServiceReference(String serviceReference) {
    this.serviceReference = serviceReference;
  }
}
