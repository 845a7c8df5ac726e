/*
 * Request asking about the availability of one showcase offer, identified by a ShowcaseOfferId
 * next to the inherited parameters; the id stays null until it is set.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.info;

import ru.telvilor.innovation.tsm.backend.api.model.AbstractEntityWithParams;
import ru.telvilor.innovation.tsm.backend.api.model.core.ShowcaseOfferId;

public class ServiceAvailabilityRequest extends AbstractEntityWithParams {
  private ShowcaseOfferId showcaseOfferId;

  public ShowcaseOfferId getShowcaseOfferId() {
    return showcaseOfferId;
  }

  public void setShowcaseOfferId(ShowcaseOfferId showcaseOfferId) {
    this.showcaseOfferId = showcaseOfferId;
  }
}
