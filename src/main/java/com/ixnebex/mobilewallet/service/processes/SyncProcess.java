/*
 * Single-step process: the first executed event ends it. An error code ends it with an exception;
 * any other code ends it with state 2, the event's code and a very long passive timeout. The
 * static factory picks a concrete class per ServiceResultId and falls back to DefaultSyncProcess,
 * so it never returns null.
 */
package com.ixnebex.mobilewallet.service.processes;

import com.ixnebex.mobilewallet.service.EventLooper;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.service.processes.async.service.ServiceInstanceRecoverProcess;
import com.ixnebex.mobilewallet.service.processes.sync.ChangeMobilePinProcess;
import com.ixnebex.mobilewallet.service.processes.sync.DefaultBackgroundSyncProcess;
import com.ixnebex.mobilewallet.service.processes.sync.DefaultSyncProcess;
import com.ixnebex.mobilewallet.service.processes.sync.offer.OffersProcess;
import com.ixnebex.mobilewallet.service.processes.sync.service.ServiceInfoProcess;
import com.ixnebex.mobilewallet.service.processes.sync.service.SyncServiceStateProcess;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.TimeoutState;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;

public abstract class SyncProcess extends AbstractProcess {

	@Override
	protected boolean isStart() {
		return true;
	}

	/**
	 * The return type is AbstractProcess because some branches, such as
	 * SECURE_SESSION_AUTHORIZATION_RESULT, build classes that do not extend SyncProcess.
	 */
	public static AbstractProcess createSyncProcess(EventLooper looper, ServiceResultId resultId, TimeoutStateListener timeoutStateListener) {
		AbstractProcess process;
		switch (resultId) {
			case REQUEST_CPLC_RESULT:
			case NO_RESULT:
			case GCM_RESULT:
			case TOKEN_USAGE_RESULT:
				// Fully qualified because this package has its own IgnorableSyncProcess with the
				// same simple name; the one built here is the class from the sync subpackage.
				process = new com.ixnebex.mobilewallet.service.processes.sync.IgnorableSyncProcess(looper, resultId, timeoutStateListener);
				break;
			case CHANGE_MOBILE_PIN_RESULT:
				process = new ChangeMobilePinProcess(looper, resultId, timeoutStateListener);
				break;
			case CITIES_RESULT:
			case SERVICE_ADDRESS_LIST:
			case OFFERS_RESULT:
			case OFFER_ARCHIVE_RESULT:
			case OFFER_OPERATION_RESULT:
			case OFFERS_SECTIONS_RESULT:
			case SERVICE_UPDATE_LIST_RESULT:
				process = new OffersProcess(looper, resultId, timeoutStateListener);
				break;
			case SERVICE_INFO_RESULT:
			case SP_IDENTIFICATION:
				process = new ServiceInfoProcess(looper, resultId, timeoutStateListener);
				break;
			case SERVICE_STATE_RESULT:
				process = new SyncServiceStateProcess(looper, resultId, timeoutStateListener);
				break;
			case RECOVER_SERVICE_INSTANCE:
				process = new ServiceInstanceRecoverProcess(looper, timeoutStateListener);
				break;
			case DEFAULT_BACKGROUND_RESULT:
				process = new DefaultBackgroundSyncProcess(looper, resultId, timeoutStateListener);
				break;
			case SECURE_SESSION_AUTHORIZATION_RESULT:
				process = new SecureSessionProcess(looper, resultId, timeoutStateListener);
				break;
			default:
				process = new DefaultSyncProcess(looper, resultId, timeoutStateListener);
				break;
		}
		return process;
	}

	/**
	 * Returning false means this class never reports itself as valuable; afterEventExecuted below
	 * does not consult it.
	 */
	@Override
	protected boolean isValuable(ContentResponseCode crc) {
		return false;
	}

	/**
	 * Assigns mCode directly under this object's lock, overriding AbstractProcess's setCode.
	 */
	@Override
	public synchronized void setCode(ContentResponseCode crc) {
		mCode = crc;
	}

	public SyncProcess(EventLooper looper, ServiceResultId resultId, TimeoutStateListener timeoutStateListener) {
		super(looper, resultId, timeoutStateListener);
	}

	@Override
	protected void afterEventExecuted(Event event) {
		// Any error code finishes the process immediately; there is no next-event handling here.
		if (event.getResponseCode().isError()) {
			finishProcessWithException(event.getResponseCode());
		} else {
			setTimeoutState(TimeoutState.VERY_LONG_PASSIVE);
			setCode(event.getResponseCode());
			setState(2);
			processFinished();
		}
	}

}
