/*
 * A request to update a service's price that carries the offer id, the main card-account service
 * reference and the payment info on top of the inherited parameters. toString renders those three
 * fields but none of the inherited ones.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.update;

import ru.telvilor.innovation.tsm.backend.api.model.AbstractEntityWithParams;
import ru.telvilor.innovation.tsm.backend.api.model.core.ShowcaseOfferId;
import ru.telvilor.innovation.tsm.backend.api.model.service.issue.PaymentInfo;

/**
 * Класс модели запроса обновления услуги с параметрами
 */
public class ServiceUpdatePriceRequest extends AbstractEntityWithParams {

    /**
     * Exposed through getId and setId, whereas ServiceUpdateRequest keeps a value of the same type
     * under the name showcaseOfferId.
     */
    private ShowcaseOfferId id;
    /**
     * Сервисная ссылка основного карточного счета для услуги("Мультисервиса")
     */
    private String mainServiceReference;
    /**
     * Платежный аккаунт
     */
    private PaymentInfo paymentInfo;

    public ShowcaseOfferId getId() {
        return id;
    }

    public String getMainServiceReference() {
        return mainServiceReference;
    }

    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    public void setId(ShowcaseOfferId id) {
        this.id = id;
    }

    public void setMainServiceReference(String mainServiceReference) {
        this.mainServiceReference = mainServiceReference;
    }

    public void setPaymentInfo(PaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    @Override
    public String toString() {
        // Built by string concatenation, so null fields print as null, and id and paymentInfo
        // appear in whatever form their own toString produces.
        return "ServiceUpdatePriceRequest{" +
                "id=" + id +
                ", mainServiceReference='" + mainServiceReference + '\'' +
                ", paymentInfo=" + paymentInfo +
                '}';
    }
}
