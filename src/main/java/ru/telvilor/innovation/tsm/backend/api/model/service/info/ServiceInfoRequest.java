/*
 * Request for a service info call, pairing a ServiceInfoOperation with the target service
 * reference and a code word, on top of the inherited parameters.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.info;

import ru.telvilor.innovation.tsm.backend.api.model.AbstractEntityWithParams;

public class ServiceInfoRequest extends AbstractEntityWithParams {
  /**
   * Every field starts null, so getOperation returns null until setOperation is called.
   */
  private ServiceInfoOperation operation;
  private String codeWord;
  private String serviceReference;

  public String getCodeWord() {
    return codeWord;
  }

  public ServiceInfoOperation getOperation() {
    return operation;
  }

  public String getServiceReference() {
    return serviceReference;
  }

  public void setCodeWord(String codeWord) {
    this.codeWord = codeWord;
  }

  public void setOperation(ServiceInfoOperation operation) {
    this.operation = operation;
  }

  public void setServiceReference(String serviceReference) {
    this.serviceReference = serviceReference;
  }
}
