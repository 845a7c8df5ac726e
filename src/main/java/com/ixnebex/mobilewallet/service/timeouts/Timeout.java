/*
 * Contract shared by the per-type timeout enums: starter, stopper and timeout codes, a remaining
 * time in milliseconds that moveTimeout can shorten, the timeout type, and which result ids the
 * timeout serves.
 */
package com.ixnebex.mobilewallet.service.timeouts;

import com.ixnebex.mobilewallet.content.columns.operations.TimeoutColumns.TimeoutType;
import com.ixnebex.mobilewallet.types.ServiceResultId;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;

public interface Timeout {
    ContentResponseCode getStarterCode();

    long getTimeout();

    ContentResponseCode getTimeoutCode();

    void moveTimeout(long moveTime);

    ContentResponseCode getStopperCode();

    TimeoutType getTimeoutType();

    boolean containResult(ServiceResultId result);

}
