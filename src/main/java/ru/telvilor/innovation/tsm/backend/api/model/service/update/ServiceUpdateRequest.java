/*
 * A request to update a service with parameters. It names the main card-account service reference,
 * the payment info with commission, the personal-account offer id and a list of secure element
 * records. The three single-value fields have getters and setters, while the list is created empty
 * at construction and can be reached only through its getter.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.update;

import java.util.LinkedList;
import java.util.List;

import ru.telvilor.innovation.tsm.backend.api.model.AbstractEntityWithParams;
import ru.telvilor.innovation.tsm.backend.api.model.core.SecureElementInfo;
import ru.telvilor.innovation.tsm.backend.api.model.core.ShowcaseOfferId;
import ru.telvilor.innovation.tsm.backend.api.model.service.issue.PaymentInfoWithCommission;

/**
 * Класс модели запроса обновления услуги с параметрами
 */
public class ServiceUpdateRequest extends AbstractEntityWithParams {
    /**
     * Сервисная ссылка основного карточного счета для услуги("Мультисервиса")
     */
    private String mainServiceReference;
    /**
     * Платежный аккаунт
     */
    private PaymentInfoWithCommission paymentInfo;
    /**
     * Айди услуги личного счета
     */
    private ShowcaseOfferId showcaseOfferId;
    /**
     * Данные защищенного хранилища данных услуги
     */
    private List<SecureElementInfo> secureElementInfos = new LinkedList<>();

    public String getMainServiceReference() {
        return mainServiceReference;
    }

    public PaymentInfoWithCommission getPaymentInfo() {
        return paymentInfo;
    }

    /**
     * Returns the live list, so callers add secure element entries through it. There is no setter,
     * so the list created with the object is the one this getter returns.
     */
    public List<SecureElementInfo> getSecureElementInfos() {
        return secureElementInfos;
    }

    public ShowcaseOfferId getShowcaseOfferId() {
        return showcaseOfferId;
    }

    public void setMainServiceReference(String mainServiceReference) {
        this.mainServiceReference = mainServiceReference;
    }

    public void setPaymentInfo(PaymentInfoWithCommission paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public void setShowcaseOfferId(ShowcaseOfferId showcaseOfferId) {
        this.showcaseOfferId = showcaseOfferId;
    }
}
