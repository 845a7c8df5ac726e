/*
 * Request to issue a service for a showcase offer. It carries the offer id, a payment object, a
 * second payment object named updatePaymentInfo and secure element infos, on top of the inherited
 * parameters.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.issue;

import java.util.LinkedList;
import java.util.List;

import ru.telvilor.innovation.tsm.backend.api.model.AbstractEntityWithParams;
import ru.telvilor.innovation.tsm.backend.api.model.core.SecureElementInfo;
import ru.telvilor.innovation.tsm.backend.api.model.core.ShowcaseOfferId;

public class ServiceIssueRequest extends AbstractEntityWithParams {
  private ShowcaseOfferId id;
  private PaymentInfoWithCommission paymentInfo;
  private PaymentInfoWithCommission updatePaymentInfo;

  /**
   * No setter exists for this list, so callers add entries to the initially empty LinkedList
   * returned by getSecureElementInfos.
   */
  private List<SecureElementInfo> secureElementInfos = new LinkedList<>();

  public ServiceIssueRequest() {
  }

  public ServiceIssueRequest(ShowcaseOfferId id) {
    this.id = id;
  }

  public ShowcaseOfferId getId() {
    return id;
  }

  public PaymentInfoWithCommission getPaymentInfo() {
    return paymentInfo;
  }

  public List<SecureElementInfo> getSecureElementInfos() {
    return secureElementInfos;
  }

  /**
   * Derived from the offer id rather than stored. It throws NullPointerException when id is null,
   * as it is after the no-argument constructor until setId is called.
   */
  public long getSpServiceId() {
    return id.getServiceId();
  }

  public PaymentInfoWithCommission getUpdatePaymentInfo() {
    return updatePaymentInfo;
  }

  public void setId(ShowcaseOfferId id) {
    this.id = id;
  }

  public void setPaymentInfo(PaymentInfoWithCommission paymentInfo) {
    this.paymentInfo = paymentInfo;
  }

  public void setUpdatePaymentInfo(PaymentInfoWithCommission updatePaymentInfo) {
    this.updatePaymentInfo = updatePaymentInfo;
  }
}
