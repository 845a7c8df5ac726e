package ru.telvilor.innovation.tsm.backend.api.model.cloud;

/**
 * Запрос получения профиля устройства.
 *
 */
public class ProfileRequest {

    /**
     * Ссылка на устройство пользователя.
     */
    private String serviceReference;

    /**
     * Создает запрос.
     * 
     * @param serviceReference
     *            ссылка на устройство пользователя
     */
    public ProfileRequest(String serviceReference) {
        // Stored as given with no null or format check; the same value is returned unchanged by
        // the getter.
        this.serviceReference = serviceReference;
    }

    /**
     * Возвращает ссылку на устройство пользователя.
     * 
     * @return ссылка на устройство пользователя
     */
    public String getServiceReference() {
        return serviceReference;
    }

}
