/*
 * Request to reissue a service named by its service reference, carrying payment details, a secret
 * answer and secure element infos. It implements ServiceActionRequest by returning the stored
 * reference from getServiceReference.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.issue;

import java.util.LinkedList;
import java.util.List;

import ru.telvilor.innovation.tsm.backend.api.model.AbstractEntityWithParams;
import ru.telvilor.innovation.tsm.backend.api.model.ServiceActionRequest;
import ru.telvilor.innovation.tsm.backend.api.model.core.SecureElementInfo;

public class ServiceReissueRequest extends AbstractEntityWithParams implements ServiceActionRequest {
  private PaymentInfoWithCommission paymentInfo;
  private String secretAnswer;
  private String serviceReference;
  /**
   * Starts as an empty LinkedList; unlike ServiceReinstallRequest, it can be replaced through
   * setSecureElementInfos, and passing null there makes the getter return null.
   */
  private List<SecureElementInfo> secureElementInfos = new LinkedList<>();

  public PaymentInfoWithCommission getPaymentInfo() {
    return paymentInfo;
  }

  public String getSecretAnswer() {
    return secretAnswer;
  }

  public List<SecureElementInfo> getSecureElementInfos() {
    return secureElementInfos;
  }

  /**
   * Fulfils the ServiceActionRequest contract, so code working through that interface reads
   * whatever reference setServiceReference last stored, or null if it was never set.
   */
  @Override
  public String getServiceReference() {
    return serviceReference;
  }

  public void setPaymentInfo(PaymentInfoWithCommission paymentInfo) {
    this.paymentInfo = paymentInfo;
  }

  public void setSecretAnswer(String secretAnswer) {
    this.secretAnswer = secretAnswer;
  }

  public void setSecureElementInfos(List<SecureElementInfo> secureElementInfos) {
    this.secureElementInfos = secureElementInfos;
  }

  public void setServiceReference(String serviceReference) {
    this.serviceReference = serviceReference;
  }
}
