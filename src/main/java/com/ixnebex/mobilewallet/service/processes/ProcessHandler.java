/*
 * Keeps the in-memory set of running processes, keyed by session id, and records them through
 * ProcessContentInterface. addEvent routes each incoming event to a process, tried in this order:
 * the one registered under the event's session id, one found by scanning or loaded from storage,
 * or a new one from the async or sync factory. When a process gets a new session id,
 * updateProcessByKey moves it to the new key. As a TimeoutStateListener, the handler forwards
 * timeout changes to the same content interface.
 */
package com.ixnebex.mobilewallet.service.processes;

import android.content.Context;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.content.ProcessContentInterface;
import com.ixnebex.mobilewallet.content.columns.operations.TimeoutColumns;
import com.ixnebex.mobilewallet.service.EventLooper;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.service.processes.async.service.ServiceIssueProcess;
import com.ixnebex.mobilewallet.service.processes.sync.DefaultSyncProcess;
import com.ixnebex.mobilewallet.service.timeouts.Timeout;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.evritro.analytics.AnalyticsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.telvilor.innovation.tsm.backend.api.content.codes.ApplicationIssueContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.SmsContentResponseCode;

public class ProcessHandler implements TimeoutStateListener {

	private static final String CLASS_TAG = "ProcessHandler";
	/**
	 * The key is the process's session id at the moment it was put; a process whose session id
	 * later changes stays under the old key until updateProcessByKey or createProcess moves it.
	 */
	private Map<String, AbstractProcess> mActiveProcesses = new HashMap<String, AbstractProcess>();
	private EventLooper mLooper;
	private ProcessContentInterface mContentInterface;
	private Context mCtx;

	private final AnalyticsUtils mAnalytics;

	public ProcessHandler(EventLooper looper) {
		mLooper = looper;
		mCtx = mLooper.getContext();
		mContentInterface = new ProcessContentInterface(mCtx);
		mAnalytics = AnalyticsUtils.getInstance(mCtx);
	}

	/**
	 * Loads every stored process and registers it, starting those whose isStartAfterRestoration()
	 * is true. It then clears stored operations that have no process.
	 */
	public synchronized void restoreProcesses() {
		List<AbstractProcess> processes = mContentInterface.getAllProcesses(mLooper, this);
		Logger.d(CLASS_TAG, "sessions counter: " + processes.size());
		Logger.d(CLASS_TAG, "sessions list: " + processes.toString());
		for (AbstractProcess process : processes) {
			mActiveProcesses.put(process.getSessionId(), process);
			if (process.isStartAfterRestoration()) {
				process.startProcess();
			}
			// A non-async process still in state 1 after restoration is finished with
			// UNKNOWN_ERROR.
			if (!process.getResultId().isAsync() && process.getState() == 1) {
				process.finishProcessWithException(CommonContentResponseCode.UNKNOWN_ERROR);
			}
		}
		mContentInterface.clearOperationsWithoutProcesses(processes);
	}

	public void destroy() {
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		for (int i = 0; i != ste.length; ++i) {
			Logger.d(CLASS_TAG, "ste:" + ste[i].getMethodName() + ":" + ste[i].getClassName());
		}
		// Destroys each process and empties the map; nothing is removed through mContentInterface
		// here.
		Set<String> keys = mActiveProcesses.keySet();
		for (String k : keys) {
			AbstractProcess process = mActiveProcesses.get(k);
			if (process != null) {
				Logger.d(CLASS_TAG, "handler destroy");
				process.destroy();
			}
		}
		mActiveProcesses.clear();
	}

	public synchronized AbstractProcess finishProcessById(String sessionId) {
		Logger.d(CLASS_TAG, "finish:" + sessionId);
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		for (int i = 0; i != ste.length; ++i) {
			Logger.d(CLASS_TAG, "ste:" + ste[i].getMethodName() + ":" + ste[i].getClassName());
		}
		// Finishes nothing: it stores the process again through addProcess and returns it, or
		// returns null for an unknown session id.
		AbstractProcess process = mActiveProcesses.get(sessionId);
		if (process != null) {
			mContentInterface.addProcess(process);
		}
		return process;
	}

	public synchronized AbstractProcess getProcessById(String sessionId) {
		Logger.d(CLASS_TAG, "get by id:" + sessionId);
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		for (int i = 0; i != ste.length; ++i) {
			Logger.d(CLASS_TAG, "ste:" + ste[i].getMethodName() + ":" + ste[i].getClassName());
		}
		AbstractProcess process = mActiveProcesses.get(sessionId);
		return process;
	}

	public synchronized AbstractProcess getProcessByOperationId(int operationId) {
		// Looks in storage, not in mActiveProcesses.
		return mContentInterface.getProcessByOperationId(operationId, mLooper, this);
	}

	private synchronized AbstractProcess getProcess(Event event) {
		AbstractProcess process;
		Logger.d(CLASS_TAG, event.getSessionId());
		// An event without a session id skips this direct lookup and goes straight to
		// createProcess, then to generateNewProcess.
		if (event.getSessionId() != null) {
			Logger.d(CLASS_TAG, mActiveProcesses.keySet().toString());
			process = mActiveProcesses.get(event.getSessionId());
			if (process != null) {
				Logger.d(CLASS_TAG, "get process by session id: " + process.getResultId());
				return process;
			}
		}
		process = createProcess(event);
		if (process != null) {
			Logger.d(CLASS_TAG, "create process by session id: " + process.getResultId());
		} else {
			process = generateNewProcess(event);
			if (process != null) {
				Logger.d(CLASS_TAG, "generate process by session id: " + process.getResultId());
			}
		}
		return process;
	}

	private AbstractProcess generateNewProcess(Event event) {
		AbstractProcess process;
		// Only the async factory can return null, for result ids it has no case for;
		// DefaultSyncProcess below covers that gap.
		if (event.getResultCode().isAsync()) {
			process = AsyncProcess.createAsyncProcess(mLooper, event.getResultCode(), this);
		} else {
			process = SyncProcess.createSyncProcess(mLooper, event.getResultCode(), this);
		}
		if (process == null) {
			process = new DefaultSyncProcess(mLooper, event.getResultCode(), this);
		}
		if (process != null) {
			process.setStartEvent(event);
			process.setNotValuable(event.isNotValuable());
			// Without a session id on the event, the process is put under whatever getSessionId()
			// already returns.
			if (event.getSessionId() != null) {
				process.setSession(event.getSessionId());
			}
			process.setForeground(event.isForeground());
			process.setContentInterface(mContentInterface);
			process.setOperationId(event.getOperationId());
			// addProcess must run before setId because it supplies the id; the map entry is added
			// last, under the final session id.
			int processId = mContentInterface.addProcess(process);
			process.setId(processId);
			mActiveProcesses.put(process.getSessionId(), process);
		}
		return process;
	}

	private AbstractProcess createProcess(Event event) {
		AbstractProcess process;
		Set<String> keys = mActiveProcesses.keySet();
		// getProcess has already missed the direct key, so a match found by this scan is a process
		// stored under a stale key. That process is moved to its current session id and stored
		// again. The method returns right after changing the map, so the iteration does not go on.
		for (String key : keys) {
			process = mActiveProcesses.get(key);
			if (process.getSessionId() != null
					&& event.getSessionId() != null
					&& process.getSessionId().equals(event.getSessionId())) {
				mActiveProcesses.remove(key);
				mActiveProcesses.put(process.getSessionId(), process);
				mContentInterface.addProcess(process);
				return process;
			}
		}
		// Otherwise the process is loaded from storage and registered under the event's session
		// id.
		process = restoreProcess(event.getSessionId());
		if (process != null) {
			mActiveProcesses.put(event.getSessionId(), process);
		}
		return process;
	}

	private AbstractProcess restoreProcess(String sessionId) {
		return mContentInterface.getProcessBySessionId(sessionId, mLooper, this);

	}

	public synchronized void updateProcessByKey(String key) {
		Logger.d(CLASS_TAG, "update:" + key);
		// Example: a process put under key K that has since received session S is removed from K,
		// stored, put under S and renamed.
		AbstractProcess process = mActiveProcesses.remove(key);
		if (process != null) {
			Logger.d(CLASS_TAG, process.getResultId() + ":" + process.getSessionId());
			mContentInterface.addProcess(process);
			mActiveProcesses.put(process.getSessionId(), process);
			process.updateProcessName();
		}
	}

	public boolean addEvent(Event event) {
		AbstractProcess process;
		// getProcess holds this handler's lock; the push and start below run outside it.
		try {
			process = getProcess(event);
		} catch (Exception e) {
			Map<String, String> params = new HashMap<String, String>();
			// Event params go in first, so the fixed keys sessionId, responseCode and resultCode
			// overwrite any params with the same names.
			params.putAll(event.getParams());
			params.put("sessionId", event.getSessionId());
			params.put("responseCode", "" + event.getResponseCode());
			params.put("resultCode", event.getResultCode().toString());
			mAnalytics.sendError(new IllegalStateException("process creation failed", e), params);
			return false;
		}
		if (process == null) {
			Map<String, String> params = new HashMap<String, String>();
			params.putAll(event.getParams());
			params.put("sessionId", event.getSessionId());
			params.put("responseCode", "" + event.getResponseCode());
			params.put("resultCode", event.getResultCode().toString());
			mAnalytics.sendError(new IllegalStateException("process is null"), params);
			// Besides the report, a null process makes the looper call waitForInterrupted before
			// false is returned.
			mLooper.waitForInterrupted();
			return false;
		}
		// The event is queued before startProcess, so the started process has it to run.
		process.pushEvent(event);
		process.startProcess();
		Logger.d(CLASS_TAG, "process waked: " + process.getResultId());
		return true;
	}

	public synchronized boolean hasActiveProcess() {
		Set<String> keys = mActiveProcesses.keySet();
		for (String key : keys) {
			AbstractProcess process = mActiveProcesses.get(key);
			// Returns true as soon as any process is in state 1, and false for an empty map.
			if (process.getState() == 1) {
				return true;
			}
		}
		return false;
	}

	public Map<String, AbstractProcess> finishAll() {
		// Both the map and its key set are copied first, so removing entries does not disturb the
		// loop. The caller gets every process that was present before removal.
		Map<String, AbstractProcess> processes = new HashMap<String, AbstractProcess>(mActiveProcesses);
		Set<String> keys = new HashSet<String>(mActiveProcesses.keySet());
		for (String key : keys) {
			AbstractProcess process = mActiveProcesses.remove(key);
			process.finish();
		}
		return processes;
	}

	@Override
	public void addTimeout(TimeoutColumns.TimeoutType type, Timeout timeout, String tag) {
		// The argument order differs from the listener's: ProcessContentInterface takes the
		// timeout before its type.
		mContentInterface.addTimeout(timeout, type, tag);
	}

	@Override
	public void removeTimeout(String tag) {
		mContentInterface.removeTimeout(tag);
	}

	@Override
	public void removeTimeout(TimeoutColumns.TimeoutType type) {
		mContentInterface.removeTimeout(type);
	}

	public List<ServiceResultId> getResultIds() {
		List<ServiceResultId> resultIds = new ArrayList<ServiceResultId> ();
		for (String session : mActiveProcesses.keySet()) {
			resultIds.add(mActiveProcesses.get(session).getResultId());
		}
		return resultIds;
	}

	public synchronized boolean hasForeground() {
		boolean foreground = false;
		for (String session : mActiveProcesses.keySet()) {
			// ORs every process's flag, so one foreground process is enough; an empty map gives
			// false.
			foreground |= mActiveProcesses.get(session).isForeground();
		}
		return foreground;
	}

	public synchronized void addProcess(ServiceResultId result, Map<String, String> data, String sessionId) {
		AbstractProcess process = null;
		// Only CARD_ISSUE_RESULT builds a process; any other result id is ignored. The process is
		// put in memory in state 1 with ISSUE_REQUEST_PROCESSED, but it is neither stored nor
		// started here.
		switch (result) {
			case CARD_ISSUE_RESULT:
				process = new ServiceIssueProcess(mLooper, result, this);
				break;
		}
		if (process != null) {
			process.setContentInterface(mContentInterface);
			process.setForeground(true);
			process.setCode(ApplicationIssueContentResponseCode.ISSUE_REQUEST_PROCESSED);
			process.setState(1);
			process.setTimeouted(false);
			process.setSession(sessionId);
			process.addData(data);
			mActiveProcesses.put(sessionId, process);
		}
	}

	public void stop() {
		mActiveProcesses.clear();
	}

	public synchronized boolean checkSmsWaiting(Event event) {
		// Only an SMS_SENT event can return true. Activation and restoration processes give true,
		// a SIM migration gives true only while not timed out, and any other or unknown process
		// gives false.
		if (event.getResponseCode() == SmsContentResponseCode.SMS_SENT) {

		} else {
			return false;
		}
		AbstractProcess process = mActiveProcesses.get(event.getSessionId());
		if (process != null) {
			switch (process.getResultId()) {
				case WALLET_ACTIVATION_RESULT:
				case WALLET_RESTORATION_RESULT:
					return true;
				case SIM_MIGRATION_RESULT:
					return !process.isTimeouted();
			}
		}
		return false;
	}

	public synchronized boolean hasAsyncProcessWithoutSessionId() {
		for (String key : mActiveProcesses.keySet()) {
			AbstractProcess process = mActiveProcesses.get(key);
			if (process.getResultId().isAsync()) {
				// Counts an async process in state 1 whose session id is still its own toString(),
				// the same key AsyncProcess.ejectData hands to the looper before a server session
				// is set.
				if (process.toString().equals(process.getSessionId()) && process.getState() == 1) {
					return true;
				}
			}
		}
		return false;
	}

	public synchronized boolean retry(int operationId) {
		// Acts on the first match in HashMap order, and returns false when no process has this
		// operation id.
		for (AbstractProcess process : mActiveProcesses.values()) {
			if (process.getOperationId() == operationId) {
				return process.retry();
			}
		}
		return false;
	}

	public synchronized void removeOperation(int operationId) {
		for (AbstractProcess process : mActiveProcesses.values()) {
			if (process.getOperationId() == operationId) {
				// Removes the first match from memory only; the break ends the loop right after
				// the map changes.
				mActiveProcesses.remove(process.getSessionId());
				break;
			}
		}
	}

	public synchronized void removeProcess(AbstractProcess process) {
		// Unlike removeOperation, this also removes the stored process, keyed by session id.
		mActiveProcesses.remove(process.getSessionId());
		mContentInterface.removeProcess(process.getSessionId());
	}
}
