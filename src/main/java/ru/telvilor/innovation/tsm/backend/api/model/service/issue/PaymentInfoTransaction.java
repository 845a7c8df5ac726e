/*
 * Serializable holder that ties a PaymentInfoWithCommission to a service name, a transaction data
 * string and two transaction id strings. It has no logic beyond its getters and setters.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.issue;

import java.io.Serializable;

public class PaymentInfoTransaction implements Serializable {

  /**
   * Fixed serial version id; changing it makes instances serialized under the old value fail to
   * deserialize with InvalidClassException.
   */
  private static final long serialVersionUID = -7891385963787074983L;

  /**
   * Java serialization of this object also writes paymentInfo, so PaymentInfoWithCommission and
   * its PaymentInfo parent must be serializable whenever this field is non-null, or
   * NotSerializableException is thrown.
   */
  private PaymentInfoWithCommission paymentInfo;
  private String serviceName;
  private String transactionData;
  private String transactionId;
  private String tsmTransactionId;

  public PaymentInfoWithCommission getPaymentInfo() {
    return paymentInfo;
  }

  public String getServiceName() {
    return serviceName;
  }

  public String getTransactionData() {
    return transactionData;
  }

  public String getTransactionId() {
    return transactionId;
  }

  public String getTsmTransactionId() {
    return tsmTransactionId;
  }

  public void setPaymentInfo(PaymentInfoWithCommission paymentInfo) {
    this.paymentInfo = paymentInfo;
  }

  public void setServiceName(String serviceName) {
    this.serviceName = serviceName;
  }

  public void setTransactionData(String transactionData) {
    this.transactionData = transactionData;
  }

  public void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }

  public void setTsmTransactionId(String tsmTransactionId) {
    this.tsmTransactionId = tsmTransactionId;
  }
}
