/*
 * Carries a list of SecureElementInfo entries with a session id; it does not extend
 * AbstractEntityWithParams, so it has no inherited parameters.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.issue;

import java.util.LinkedList;
import java.util.List;

import ru.telvilor.innovation.tsm.backend.api.model.core.SecureElementInfo;

public class SecureElementInfoRequest {

  /**
   * Starts as an empty LinkedList, so the getter returns null only if setSecureElementInfos was
   * given null; the getter returns the live list.
   */
  private List<SecureElementInfo> secureElementInfos = new LinkedList<>();
  private String sessionId;


  public List<SecureElementInfo> getSecureElementInfos() {
    return secureElementInfos;
  }

  public String getSessionId() {
    return sessionId;
  }

  public void setSecureElementInfos(List<SecureElementInfo> secureElementInfos) {
    this.secureElementInfos = secureElementInfos;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }
}
