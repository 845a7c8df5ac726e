/*
 * Finishes on its first event exactly as SyncProcess does; the only change is that flushData is
 * overridden to do nothing.
 */
package com.ixnebex.mobilewallet.service.processes;

import com.ixnebex.mobilewallet.service.EventLooper;
import com.ixnebex.mobilewallet.types.ServiceResultId;

public class IgnorableSyncProcess extends SyncProcess {
	public IgnorableSyncProcess(EventLooper looper, ServiceResultId resultId, TimeoutStateListener timeoutStateListener) {
		super(looper, resultId, timeoutStateListener);
	}

	@Override
	protected void flushData() {}
}
