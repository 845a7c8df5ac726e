package com.ixnebex.mobilewallet.service.processes.async.service;

import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.EventLooper;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.service.processes.AsyncProcess;
import com.ixnebex.mobilewallet.service.processes.TimeoutStateListener;
import com.ixnebex.mobilewallet.types.ServiceResultId;

/**
 * Base class for service processes. Profile and token-list events skip the AsyncProcess
 * pre-processing, and their results are handled under their own result id.
 */
public abstract class ServiceProcess extends AsyncProcess {

    public ServiceProcess(EventLooper eventLooper, ServiceResultId serviceResultId, TimeoutStateListener timeoutStateListener) {
        super(eventLooper, serviceResultId, timeoutStateListener);
    }

    @Override
    protected Event beforeEventExecution(Event event) {
        // These two events are returned unchanged and bypass the superclass pre-processing.
        if (event.getResponseCode() == ClientStatusCode.REQUEST_PROFILE ||
                event.getResponseCode() == ClientStatusCode.TOKENS_LIST) {
            return event;
        } else {
            return super.beforeEventExecution(event);
        }
    }

    @Override
    protected void afterEventExecuted(Event event) {
        // результаты чтения токенов и профиля обрабатываются с временно подменённым кодом результата
        if (event.getResultCode() == ServiceResultId.TOKENS_RESULT) {
            // если результат чтения токенов, то нужно обработать его
            // нужно перенастроить код результата для получения правильных настроек обработчика
            ServiceResultId bResultId = this.getResultId();
            // The swap must wrap processInProgress so the handler is chosen for TOKENS_RESULT.
            // Restoring the id afterwards keeps the process's own result id.
            // super.afterEventExecuted is not called for these results.
            this.setResultId(event.getResultCode());
            // загружаем обработчик
            processInProgress();
            // возврашаем настоящий код результата
            this.setResultId(bResultId);
        } else if (event.getResultCode() == ServiceResultId.REQUEST_PROFILE) {
            // результат запроса информации о пользователе, нужно обработать его
            ServiceResultId bResultId = this.getResultId();
            this.setResultId(event.getResultCode());
            // загружаем обработчик
            processInProgress();
            // возврашаем настоящий код результата
            this.setResultId(bResultId);
        } else {
            super.afterEventExecuted(event);
        }
    }
}
