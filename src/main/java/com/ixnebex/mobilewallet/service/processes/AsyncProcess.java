/*
 * Base for processes that span several server exchanges. The static factory maps a ServiceResultId
 * to a concrete subclass. After each event, afterEventExecuted decides whether to finish with an
 * error, finish normally or report progress, and during start it judges the outcome by the last
 * server response. ejectData takes parameters and a session id from a server response,
 * re-registers the process with the looper and then flushes collected data.
 */
package com.ixnebex.mobilewallet.service.processes;

import android.text.TextUtils;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.service.EventLooper;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.service.processes.async.service.ServiceIssueProcess;
import com.ixnebex.mobilewallet.service.processes.async.service.ServiceStateProcess;
import com.ixnebex.mobilewallet.service.processes.async.service.ServiceTerminationProcess;
import com.ixnebex.mobilewallet.service.processes.async.service.ServiceUpdateTransportTicketProcess;
import com.ixnebex.mobilewallet.service.processes.async.wallet.SyncronizationProcess;
import com.ixnebex.mobilewallet.service.processes.sync.wallet.ChangePersoDataProcess;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.TimeoutState;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCodeResolver;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;

public abstract class AsyncProcess extends AbstractProcess {
	/**
	 * Returns null for any result id without a case here; ProcessHandler.generateNewProcess then
	 * falls back to a DefaultSyncProcess.
	 */
	public static AbstractProcess createAsyncProcess(EventLooper looper, ServiceResultId resultId, TimeoutStateListener timeoutStateListener) {
		AsyncProcess process = null;
		switch (resultId) {
			case SYNCHRONIZATION_RESULT:
				process = new SyncronizationProcess(looper, timeoutStateListener);
				break;
			case SERVICE_STATE_RESULT:
			case CARD_ACTIVATION_RESULT:
			case CARD_BLOCKING_RESULT:
				process = new ServiceStateProcess(looper, resultId, timeoutStateListener);
				break;
            case SET_PASSWD_RESULT:
                case SET_SECRET_RESULT:
			case CHANGE_PASSWD_RESULT:
			case CHANGE_SECRET_RESULT:
			case CHANGE_EMAIL_RESULT:
			case RESET_COUNTER_RESULT:
			case REMIND_PASSWD_RESULT:
			case REMIND_SECRET_RESULT:
				process = new ChangePersoDataProcess(looper, resultId, timeoutStateListener);
				break;
			case CARD_ISSUE_RESULT:
			case UPDATE_ISSUE_RESULT:
			case REISSUE_SERVICE_RESULT:
			case REPLACE_APPLET_RESULT:
            case SERVICE_UPDATE_RESULT:
				process = new ServiceIssueProcess(looper, resultId, timeoutStateListener);
				break;
            case UPDATE_TRANSPORT_TICKET_RESULT:
                process = new ServiceUpdateTransportTicketProcess(looper, resultId, timeoutStateListener);
                break;
			case PRODUCT_TERMINATION_RESULT:
				process = new ServiceTerminationProcess(looper, timeoutStateListener);
				break;
		}
		return process;
	}

	public AsyncProcess(EventLooper looper, ServiceResultId resultId, TimeoutStateListener timeoutStateListener) {
		super(looper, resultId, timeoutStateListener);
	}

	@Override
	protected Event beforeEventExecution(Event event) {
		return super.beforeEventExecution(event);
	}

	@Override
	protected boolean isValuable(ContentResponseCode crc) {
		return false;
	}

	@Override
	protected void afterEventExecuted(Event event) {
		// While starting, the process only carries on when the last response resolves to OK;
		// otherwise an error code ends it with an exception and any other code ends it with state
		// 2.
		if (isStart() && !checkStartResponse()) {
			if (event.getResponseCode().isError()) {
				finishProcessWithException(event.getResponseCode());
			} else {
				setTimeoutState(TimeoutState.VERY_LONG_PASSIVE);
				setCode(event.getResponseCode());
				setState(2);
				processFinished();
			}
		} else {
			setCode(event.getResponseCode());
			// Compared by identity, so only the CommonContentResponseCode.PROCESS_FINISHED
			// constant ends the process here; the final state is 2 when isSuccess() holds and 0
			// otherwise.
			if (event.getResponseCode() == CommonContentResponseCode.PROCESS_FINISHED) {
				setTimeoutState(TimeoutState.VERY_LONG_PASSIVE);
				setState(isSuccess() ? 2 : 0);
				processFinished();
			} else if (!mNotValuable && isValuable(event.getResponseCode())) {
				setTimeoutState(TimeoutState.ACTIVE);
				processInProgress();
			}
		}
	}

	/**
	 * Returns false when the last response reports isNull() or when its type and code resolve to
	 * anything other than CommonContentResponseCode.OK.
	 */
	private boolean checkStartResponse() {
		boolean ok = false;
		if (!getLastResponse().isNull()) {
			ContentResponseCode code = ContentResponseCodeResolver.findBy(getLastResponse().getResponseType(), getLastResponse().getResponseCode());
			if (code == CommonContentResponseCode.OK) {
				ok = true;
			}
		}
		return ok;
	}

	@Override
	protected boolean ejectData(ServerResponse response) {
		if (response.getParams() != null) {
			addData(response.getParams());
		}
		// TextUtils.isEmpty treats null and "" alike, so a response with sessionId "" and params
		// {sessionId=abc} gets session abc through the else branch.
		if (!TextUtils.isEmpty(response.getSessionId())) {
			// The session is set before the looper call, which is given toString() as the key;
			// ProcessHandler likewise treats an async process whose session id equals toString()
			// as one without a server session.
			setSession(response.getSessionId());
			mLooper.updateProcessBySessionId(toString());
			flushData();
		} else {
			if (response.getParams() != null) {
				setSession(response.getParams().get("sessionId"));
				mLooper.updateProcessBySessionId(toString());
				flushData();
			}
		}
		return true;
	}
}
