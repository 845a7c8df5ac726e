/*
 * A request to terminate a service, naming it by service reference and carrying a secret answer;
 * like SetStateRequest, it implements ServiceActionRequest.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.terminate;

import ru.telvilor.innovation.tsm.backend.api.model.AbstractEntityWithParams;
import ru.telvilor.innovation.tsm.backend.api.model.ServiceActionRequest;

public class ServiceTerminateRequest extends AbstractEntityWithParams implements ServiceActionRequest {
    private String secretAnswer;
    private String serviceReference;

    public String getSecretAnswer() {
        return secretAnswer;
    }

    @Override
    public String getServiceReference() {
        return serviceReference;
    }

    public void setSecretAnswer(String secretAnswer) {
        this.secretAnswer = secretAnswer;
    }

    public void setServiceReference(String serviceReference) {
        this.serviceReference = serviceReference;
    }
}
