/*
 * Request for information about one showcase offer, identified by a ShowcaseOfferId; apart from
 * the inherited parameters, this id is its only field and it starts out null.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.info;

import ru.telvilor.innovation.tsm.backend.api.model.AbstractEntityWithParams;
import ru.telvilor.innovation.tsm.backend.api.model.core.ShowcaseOfferId;

public class ServiceOfferInfoRequest extends AbstractEntityWithParams {
  private ShowcaseOfferId showcaseOfferId;

  public ShowcaseOfferId getShowcaseOfferId() {
    return showcaseOfferId;
  }

  public void setShowcaseOfferId(ShowcaseOfferId showcaseOfferId) {
    this.showcaseOfferId = showcaseOfferId;
  }
}
