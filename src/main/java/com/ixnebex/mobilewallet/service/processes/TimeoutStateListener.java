/*
 * Callback contract for registering a timeout by type along with its session id, and for removing
 * timeouts either by type or by session id.
 */
package com.ixnebex.mobilewallet.service.processes;

import com.ixnebex.mobilewallet.content.columns.operations.TimeoutColumns;
import com.ixnebex.mobilewallet.service.timeouts.Timeout;

public interface TimeoutStateListener {
    void addTimeout(TimeoutColumns.TimeoutType timeoutType, Timeout timeout, String sessionId);

    void removeTimeout(TimeoutColumns.TimeoutType timeoutType);

    void removeTimeout(String sessionId);
}
