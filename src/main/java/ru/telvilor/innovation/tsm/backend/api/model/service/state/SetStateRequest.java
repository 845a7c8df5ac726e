/*
 * A request to move a service to a numbered state for a numbered reason. It exposes its reference
 * through ServiceActionRequest, the same interface that ServiceTerminateRequest implements.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.state;

import ru.telvilor.innovation.tsm.backend.api.model.AbstractEntityWithParams;
import ru.telvilor.innovation.tsm.backend.api.model.ServiceActionRequest;

public class SetStateRequest extends AbstractEntityWithParams implements ServiceActionRequest {
    private String serviceReference;
    /**
     * The state number and the reason are both primitive ints, so an unset value reads as zero and
     * cannot be told apart from an explicit zero.
     */
    private int serviceStateNum;
    private int serviceStateReason;

    @Override
    public String getServiceReference() {
        return serviceReference;
    }

    public int getServiceStateNum() {
        return serviceStateNum;
    }

    public int getServiceStateReason() {
        return serviceStateReason;
    }

    public void setServiceReference(String serviceReference) {
        this.serviceReference = serviceReference;
    }

    public void setServiceStateNum(int serviceStateNum) {
        this.serviceStateNum = serviceStateNum;
    }

    public void setServiceStateReason(int serviceStateReason) {
        this.serviceStateReason = serviceStateReason;
    }
}
