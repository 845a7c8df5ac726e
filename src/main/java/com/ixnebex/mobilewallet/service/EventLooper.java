/*
 * Runs the wallet's event loop. A work thread pops events from a queue and hands them to the
 * process handler, while a second thread fetches events from the server, either by HTTP polling
 * or, in socket mode, by keeping a connector alive. A handler thread takes HAS_EVENT and
 * CONNECTION_LOST messages through handleMessage. Every wait and notify among these threads goes
 * through the looper object's own monitor, so one wakeup rouses the work thread, the request
 * thread and any backoff wait. startLooper must run before stop or destroy, because those
 * interrupt the threads it creates.
 */
package com.ixnebex.mobilewallet.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.connectivity.AbstractConnector;
import com.ixnebex.mobilewallet.connectivity.BinaryConverter;
import com.ixnebex.mobilewallet.connectivity.Header;
import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.connectivity.SimpleAliasAuthorizeHttpConnection;
import com.ixnebex.mobilewallet.connectivity.SimpleHttpRequest;
import com.ixnebex.mobilewallet.connectivity.SimpleRequest;
import com.ixnebex.mobilewallet.connectivity.SimpleResponse;
import com.ixnebex.mobilewallet.connectivity.SimpleSocketResponse;
import com.ixnebex.mobilewallet.content.ServiceContentInterface;
import com.ixnebex.mobilewallet.service.events.DumpEventGenerator;
import com.ixnebex.mobilewallet.service.events.DumpUtils;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.service.events.EventHandler;
import com.ixnebex.mobilewallet.service.events.EventsQueue;
import com.ixnebex.mobilewallet.service.exceptions.ServiceNotSupportedException;
import com.ixnebex.mobilewallet.service.exceptions.VersionNotSupportedException;
import com.ixnebex.mobilewallet.service.processes.AbstractProcess;
import com.ixnebex.mobilewallet.service.processes.ProcessHandler;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.TimeoutState;
import com.ixnebex.mobilewallet.types.data.ServiceStateType;
import com.ixnebex.mobilewallet.types.data.TimeoutInterval;
import com.ixnebex.mobilewallet.utils.GsonInstance;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.SystemResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.client.VerifiableClientResponse;
import ru.telvilor.innovation.tsm.backend.api.service.event.EventProtocolConverter;

/**
 * Runnable is the body of the work thread, BinaryConverter passes through to the protocol
 * converter, and Handler.Callback receives the messages of the handler thread that startLooper
 * creates.
 */
public class EventLooper implements Runnable, BinaryConverter, Handler.Callback{

	protected Context mCtx;
	public static final String URL_GET = "/wallet-admin/api/mw/event/get";
	public static String CLASS_TAG = "EvtLoo";
	/**
	 * In seconds; FailTimer reports a failure once more than this long has passed since the first
	 * failure it recorded.
	 */
	private static final int SERVICE_AVAILABILITY_TIMEOUT = 30; // sec
	private static final String WORK_THREAD_NAME = "EventLooperWorkThread";
	/**
	 * Set by stop, destroy, handleInterruption and an unsupported-version reply; every loop in
	 * this class tests it before each pass.
	 */
	private boolean mIsInterrupted;
	/**
	 * Chooses which runnable initRequestThread starts; false means HTTP polling.
	 */
	private boolean mSocketEvents = false;
	
	private EventsQueue mQueue;
	private ProcessHandler mProcessHandler;
	private EventHandler mEventHandler;
	private Thread mServerEventThread;
	private Thread mWorkThread;
	private FailTimer mFailTimer;
	
	private AbstractConnector mConnector;
	private EventProtocolConverter mConverter;
	private ServerEventListener mServerEventListener;
	private Handler mRequestEventHandler;
	private HandlerThread mHandlerThread;
	
	/**
	 * Used only in socket mode: read before each backoff wait and replaced by
	 * ServiceStateType.updateTimeout() afterwards.
	 */
	private long mTimeout;
	/**
	 * Must be set through setTimeoutState before any HTTP-mode wait, because getServiceTimeout
	 * reads its timeout without a null check.
	 */
	private TimeoutState mTimeoutState;
	/**
	 * Zero until the first event is logged; together with mLastCode it lets logEvent measure the
	 * gap between two events.
	 */
	private long mLastCodeTime;
	private ContentResponseCode mLastCode;
	
	/**
	 * Only builds the collaborators, and the handlers get this looper for their callbacks; no
	 * thread runs until startLooper.
	 */
	public EventLooper(Context ctx, ServerEventListener listener) {
		mFailTimer = new FailTimer();
		mConverter = new EventProtocolConverter(GsonInstance.getGson());
		mTimeout = ServiceStateType.getCurrentTimeout();
		mServerEventListener = listener;
		mQueue = new EventsQueue();
		mCtx = ctx;
		mProcessHandler = new ProcessHandler(this);
		mEventHandler = new EventHandler(this);
	}

	/**
	 * The work thread and the request thread share mQueue and this object's monitor; the handler
	 * thread only needs its looper to exist before messages are sent to mRequestEventHandler.
	 */
	public void startLooper() {
		mWorkThread = new Thread(this, WORK_THREAD_NAME);
		mWorkThread.start();
		mServerEventThread = initRequestThread();
		mServerEventThread.start();
		
		HandlerThread ht = new HandlerThread("" + CLASS_TAG + " handler thread");
		ht.start();
		mHandlerThread = ht;
		mRequestEventHandler = new Handler(ht.getLooper(), this);


		if(DumpEventGenerator.DUMP_TEST){
			new Thread(new Runnable() {

				@Override
				public void run() {

					dumpTestReading();
				}
			}).start();
		}
	}

	/**
	 * Every 10 seconds looks for a file in external storage. Its first line is a session id and
	 * each further line is a key~value pair, so "a~b" puts a→b into params. The result is queued
	 * as a DUMP_REQUEST event. A line with no tilde makes the [1] index throw, and like any other
	 * exception that ends the thread.
	 */
	private void dumpTestReading(){

		Logger.e(CLASS_TAG, "dump test thread started");

		while (true) {

			String line;

			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				Logger.e(CLASS_TAG, "dump test thread interrupted");
				break;
			}

			File f = new File(Environment.getExternalStorageDirectory(), "dump_event");

			if(!f.exists()){
				continue;
			}

			BufferedReader bufferedReader = null;
			try{
				FileReader fr = new FileReader(f);

				bufferedReader = new BufferedReader(fr);

				if ((line = bufferedReader.readLine()) != null) {
					String sessionId = line;
					Map<String, String> params = new HashMap<String, String>();

					while ((line = bufferedReader.readLine()) != null) {
						params.put(line.split("~")[0], line.split("~")[1]);
					}

					VerifiableClientResponse vcr = new VerifiableClientResponse(sessionId, sessionId, sessionId, SystemResponseCode.DUMP_REQUEST, params);

					Event e = mEventHandler.createEvent(new ServerResponse(vcr), 1);
					if(e!=null) {
						mQueue.pushEvent(e);
						wakeup();
					}

				}

				// Deleted after the file has been read, so the same request is not queued again 10
				// seconds later.
				f.delete();

				bufferedReader.close();
			} catch (Exception e){
				Logger.e(CLASS_TAG, "fail to read dump event file");
				break;
			} finally {
				if (bufferedReader != null) {
					try {
						bufferedReader.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
	}

	private Thread initRequestThread() {
		return new Thread(mSocketEvents ? mTcpEventsRunnable : mHttpEventsRunnable, "EventLooperRequestEventThread");
	}

	/**
	 * The listener hears the state on every call, but the thread changes only when the mode really
	 * changes. notifyAll wakes the old request thread, which then sees the new mode and leaves its
	 * loop. The old connector is dropped, and a fresh thread starts with the matching runnable.
	 */
	public void setSocketEvents(boolean socketEvents) {
		mServerEventListener.socketStateChanged(socketEvents);

		if(mSocketEvents != socketEvents) {
			mSocketEvents = socketEvents;
			synchronized (this) {
				notifyAll();
			}

			try {
				releaseConnector();
			} catch (IOException e) {
				Logger.e(CLASS_TAG, "connector release failed");
			}
			
			mServerEventThread = initRequestThread();
			mServerEventThread.start();
		}
	}
	
	/**
	 * Whatever the flag, only drops the connector; the next get() rebuilds it through
	 * initConnector, which checks whether the service is active.
	 */
	public void setActive(boolean isActive) {
		try {
			releaseConnector();
		} catch (Exception e) {
			Logger.e(CLASS_TAG, "error initing connector: " + e.toString());
		}
	}

	/**
	 * The wakeup cuts short any wait in progress, so the next wait is computed from the new state.
	 */
	public void setTimeoutState(TimeoutState state){
        mTimeoutState = state;
        wakeup();
	}
	
	/**
	 * Takes the smaller of the first still-valid stored interval and the timeout state, in
	 * milliseconds because the value goes to wait. With a state of 60000, a first interval of
	 * 30000 gives 30000, one of 90000 gives 60000, and an empty list gives 60000.
	 */
	private long getServiceTimeout() {
		long timeout;

		ArrayList<TimeoutInterval> intervalsList = getTimeoutsIntervalsList();

		intervalsList = removeInvalidIntervals(intervalsList);
		Logger.d(CLASS_TAG, "intervalsList size: " + intervalsList.size());
		if (intervalsList.isEmpty() || intervalsList.get(0).getInterval() >= mTimeoutState.getTimeout()) {
				Logger.d(CLASS_TAG, "interval : " + mTimeoutState.getTimeout());
				timeout = mTimeoutState.getTimeout();
		} else {
			Logger.d(CLASS_TAG, "interval : " + intervalsList.get(0).getInterval());
			timeout = intervalsList.get(0).getInterval();
		}
		return timeout;

	}

	/**
	 * A null or empty stored string gives an empty list rather than a parse.
	 */
	private ArrayList<TimeoutInterval> getTimeoutsIntervalsList() {
		String rawTextIntervals = BaseWalletService.getServiceState().getTimeoutIntervals();
		ArrayList<TimeoutInterval> list;

		if (!TextUtils.isEmpty(rawTextIntervals)) {
			Type collectionType = new TypeToken<ArrayList<TimeoutInterval>>(){}.getType();
			list = GsonInstance.getGson().fromJson(rawTextIntervals, collectionType);
		} else {
			list = new ArrayList<TimeoutInterval>();
		}

		return list;
	}

	/**
	 * Finds the first interval whose time is still in the future and keeps it and everything after
	 * it. For times [past, past, future] it keeps the last entry and writes the shorter list back
	 * to the service state. When the first entry is already in the future, the list is returned
	 * unchanged and nothing is written. When none is in the future, an empty list is returned and
	 * the stored string stays as it was.
	 */
	private ArrayList<TimeoutInterval> removeInvalidIntervals(ArrayList<TimeoutInterval> list) {
		ArrayList<TimeoutInterval> res;
		long timeNow = System.currentTimeMillis();
		int i;
		for (i=0; i<list.size(); i++) {
			if (list.get(i).getTime() > timeNow) {
				if (i != 0) {
					res = new ArrayList<TimeoutInterval>(list.subList(i, list.size()));	
					ServiceStateType stateType = WalletService.getServiceState();
					String json = GsonInstance.getGson().toJson(res);
					stateType.setTimeoutIntervals(json);
					WalletService.updateServiceState(stateType);
					return res;
				} else {
					return list;
				}
			}
		}
		return new ArrayList<TimeoutInterval>();
	}
	
	/**
	 * Same shutdown as stop, except that the process handler is destroyed rather than stopped.
	 */
	public void destroy() {

		Logger.d(CLASS_TAG, "destroy()");
		mIsInterrupted = true;
		mWorkThread.interrupt();
		mServerEventThread.interrupt();
		mHandlerThread.quit();

		 mProcessHandler.destroy();

	}
	
	public void stop() {

		Logger.d(CLASS_TAG, "stop()");
		mIsInterrupted = true;
		mWorkThread.interrupt();
		mServerEventThread.interrupt();
		mHandlerThread.quit();

		mProcessHandler.stop();
	}

	
	/**
	 * The fail timer is checked after the process leaves the handler, so with no active or
	 * foreground process left it is reset. The listener is told only when a process with that id
	 * existed.
	 */
	public void processFinished(String sessionId) {
		AbstractProcess p = mProcessHandler.finishProcessById(sessionId);
		mFailTimer.checkConnectionState();
		if(p != null) {
			mServerEventListener.processFinished(p);
		}
	}
	
	/**
	 * Reports the still-registered process through the listener's processFinished callback,
	 * without removing it from the handler.
	 */
	public void processInProgress(String sessionId) {
		AbstractProcess p = mProcessHandler.getProcessById(sessionId);
		if(p != null) {
			mServerEventListener.processFinished(p);
		}
	}

	/**
	 * Restores saved processes before the first pop, so restored processes already exist when
	 * queued events arrive.
	 */
	@Override
	public void run() {

		Logger.d(CLASS_TAG, "run()");
		
		mProcessHandler.restoreProcesses();

		while(!mIsInterrupted) {
            Logger.d(CLASS_TAG," - main loop -");

			// Runs on every pass, including each pass that follows a wakeup.
			mServerEventListener.checkDefaultCardState();
			
			if(!mQueue.isEmpty()) {
				Event event = mQueue.popEvent();
				Logger.d(CLASS_TAG,"get event");
				if(event != null) {
					// Handling an event resets the shared timeout state, so polling goes back to
					// its starting interval.
					ServiceStateType.resetTimeoutState();
					Logger.d(CLASS_TAG, "event type: " + event.getResponseCode());

					
					logEvent(event);
					

					try {
						
						// The event is held back while an asynchronous process still has no
						// session id; a notify on this monitor, for example from wakeup, makes the
						// loop test it again.
						synchronized(this) {
							while (mProcessHandler.hasAsyncProcessWithoutSessionId()) {
								wait();
							}
						}
	
					} catch (InterruptedException e) {
						handleInterruption();
						break;
					}
		
					mProcessHandler.addEvent(event);

					Logger.d(CLASS_TAG, "pre sync");
				} 
				
			} else  {
				try {
					// tested again under the lock: an event pushed since the test above has
					// already had its wakeup
					synchronized (this) {
						if (mQueue.isEmpty())
							wait();
					}
					Logger.d(CLASS_TAG, "is empty:"+ mQueue.isEmpty());
				} catch (InterruptedException e) {
					handleInterruption();
					break;
				}
			} 
		}
		// Reached only after the loop has been interrupted; a connector is not left open once the
		// looper ends.
		try {
			releaseConnector();
		} catch (IOException e) {
			Logger.d(CLASS_TAG, "connector release failed: " + e.toString());
		}

		Logger.d(CLASS_TAG, "event looper interrupted");
	}


	/**
	 * Restores the thread's interrupt flag so that later blocking calls on this thread throw too,
	 * and sets mIsInterrupted so that every loop ends.
	 */
	private void handleInterruption() {
		Logger.d(CLASS_TAG, "EventLooper thread is interrupted.");
		Thread.currentThread().interrupt();
		mIsInterrupted = true;
	}
	
	/**
	 * Returns false and leaves mConnector null while the service is inactive; otherwise it always
	 * builds the HTTP alias connector, whichever event mode is on.
	 */
	private boolean initConnector() {

		Logger.d(CLASS_TAG, "initConnector");

		if (!WalletService.getServiceState().isActive()) {
			Logger.d(CLASS_TAG, "initConnector not initiated");
			return false;
			
		} else {
			initHttpConnector();
		}
		return true;
	}

	private void initHttpConnector() {

		mConnector = new SimpleAliasAuthorizeHttpConnection();
	}


	/**
	 * Nulling the field after release is what makes get() and the TCP loop build a new connector
	 * next time.
	 */
	private void releaseConnector() throws IOException {

		Logger.d(CLASS_TAG,"release started");

		if(mConnector != null) {
			mConnector.release();
		}
		mConnector = null;
		Logger.d(CLASS_TAG,"release finished");
	}
	
	/**
	 * Once the looper is interrupted, nothing drains the queue, so the event goes straight to the
	 * process handler; otherwise it is queued and the waiting threads are woken.
	 */
	public void initiateEvent(Event event) {
		if(mIsInterrupted) {
			if(!mProcessHandler.addEvent(event)) {
			}
		} else {
			mQueue.pushEvent(event);
			ServiceStateType.resetTimeoutState();
			Logger.d(CLASS_TAG, "initiate(): "+ event.getResponseCode());
			Logger.d(CLASS_TAG, "initiate() waked");
			Logger.printStackTrace();
			wakeup();
		}
	}

	/**
	 * Returns true when the server sent a non-null event response, or when a failure happened
	 * while events were still queued; the caller then waits before it polls again. Events that
	 * arrive while the service is inactive are dropped. Any other exception leads to a backoff
	 * wait when the queue is empty.
	 */
	private boolean getEventFromServer() throws InterruptedException {

		boolean result = false;

		try {
			SimpleResponse response = requestEventFromServer();

			Logger.d(CLASS_TAG, "request");

			if (response == null) {
				return result;
			}

			if(response.getServerResponse() != null  && !response.getServerResponse().isNull()){
				Logger.d(CLASS_TAG, "create event");
				ServiceContentInterface sci = new ServiceContentInterface(mCtx);
				Event e = mEventHandler.createEvent(response.getServerResponse(), sci.getWalletDataByWalletId(response.getServerResponse().getWalletUid()).getEntityId());
				if(e != null) {
					if(WalletService.getServiceState().isActive()) {
						mQueue.pushEvent(e);
						wakeup();
					}
				}
				Logger.d(CLASS_TAG, "get event complete");
				result = true;
			}
		} catch (InterruptedException e) {
			handleInterruption();
			throw e;
		} catch (Exception e) {
			Logger.d(CLASS_TAG, "get event failed: " + e.toString());
			if (!mQueue.isEmpty()) {
				result = true;
			} else {
				waitForInterrupted();
			}
		} 
		return result;
	}

	/**
	 * POSTs to the event URL with the wallet alias in the wallet-id header. Returns null when
	 * get() returned null, threw, or reported an unsupported version. Otherwise the HTTP code
	 * decides whether to back off.
	 */
	private SimpleResponse requestEventFromServer() throws InterruptedException {
		SimpleResponse response = null;
		SimpleRequest request = new SimpleHttpRequest(SimpleHttpRequest.REQUEST_TYPE_POST, getEventUrl(), null);
		request.addHeader(new Header("wallet-id", WalletService.getServiceState().getWalletsAlias()));
		SimpleResponse r = null;

		if(mIsInterrupted) {
			throw new InterruptedException();
		} else {
			Logger.d(CLASS_TAG," - request event from server loop - ");
			try {

				r = get(request);

			} catch (VersionNotSupportedException e) {
				// An unsupported version stops every loop of the looper, not only this request.
				Thread.currentThread().interrupt();
				mIsInterrupted = true;
				return response;
			} catch (ServiceNotSupportedException e) {
				Logger.d(CLASS_TAG,"requestEventFromServer():ServiceNotSupportedException");

					if(mProcessHandler.hasForeground()) {
						Logger.d(CLASS_TAG,"mProcessHandler.hasForeground() = true");
						postServiceNotSupportedError();
					}

				Logger.d(CLASS_TAG, "get() : " + e.toString());
			} catch (UnknownHostException e) {
				Logger.e(CLASS_TAG, "request event failed : " + e.toString());
				// A failed DNS lookup feeds only the no-internet branch of the fail timer and
				// keeps the connector.
				mFailTimer.waitInternetConnection();
			} catch (Exception e) {
				Logger.e(CLASS_TAG, "request event failed : " + e.toString());
				try {
					// Any other failure drops the connector, so the next poll reconnects from
					// scratch.
					releaseConnector();
				} catch (IOException ex) {
					Logger.e(CLASS_TAG, "release failed : " + e.toString());
				}
				mFailTimer.checkConnectionState();
				Logger.d(CLASS_TAG, "get() : " + e.toString());
			}

			if (r == null) {
				waitForInterrupted();
			} else {
				
				response = r;
				

				int httpRC = response.getHttpResponseCode();
				Logger.d(CLASS_TAG, "httpRC : " + httpRC);

				// 200 clears the fail timer without waiting. 202 and 204 clear it and back off.
				// 400 backs off without touching it. 410 switches to socket events. 500 and any
				// other code count toward the fail timer and back off.
				switch (httpRC) {
				case 200:
					mFailTimer.resetConnectionState();
					break;
				case 202:
				case 204:
					mFailTimer.resetConnectionState();
					waitForInterrupted();
					break;
				case 400:
					waitForInterrupted();
					break;
				case 410:
					// Starts the TCP thread; this HTTP thread leaves its loop at the next mode
					// check.
					setSocketEvents(true);
					break;
				case 500:
					mFailTimer.checkConnectionState();
					waitForInterrupted();
					break;
				default:
					mFailTimer.checkConnectionState();
					waitForInterrupted();
				}
				
			}
		}
		return response;
	}

	private void postConnectionError() {

	}
	
	private void postServiceNotSupportedError() {

	}
	
	private void postNoInternetConnection() {

	}

	/**
	 * Synchronized, because wait needs the monitor, and it ends early on any wakeup. Socket mode
	 * uses the shared timeout and then advances it. HTTP mode uses getServiceTimeout. An interrupt
	 * is turned into the looper-wide interrupted state instead of being thrown.
	 */
	public synchronized void waitForInterrupted() {
		Logger.d(CLASS_TAG,"wait ("+mTimeoutState+") sec.");

		try {
			if (mSocketEvents) {
				mTimeout = ServiceStateType.getCurrentTimeout();
				Logger.d(CLASS_TAG,"wait ("+TimeUnit.MILLISECONDS.toSeconds(mTimeout)+") sec.");
				wait(mTimeout);
				mTimeout = ServiceStateType.updateTimeout();
				Logger.d(CLASS_TAG,"new timeout: " + TimeUnit.MILLISECONDS.toSeconds(mTimeout));
			} else {
				wait(getServiceTimeout());
			}

			Logger.d(CLASS_TAG, "end of wait");

		} catch (InterruptedException e) {
			Logger.d(CLASS_TAG, "interrupt wait");
			handleInterruption();
		}
	}

	/**
	 * notifyAll rather than notify, because the work thread, the request thread and a backoff wait
	 * can all be parked on this monitor at once.
	 */
	public synchronized void wakeup() {

		Logger.d(CLASS_TAG,"wakeup()");
		notifyAll();
		Logger.d(CLASS_TAG, "wakeup() waked");
	}
	
	/**
	 * Builds the connector on first use; while the service is inactive there is none, and the
	 * result is null instead of a request.
	 */
	protected SimpleResponse get(SimpleRequest request) throws Exception {
		if (mConnector == null) {
			initConnector();
		}
		return mConnector != null ? mConnector.execute(request) : null;
	}

	public void updateProcessBySessionId(String sessionId) {
		mProcessHandler.updateProcessByKey(sessionId);
	}

	public void wakeUpScriptLooper(String cplc_id) {
		mServerEventListener.wakeUpScriptLooper(cplc_id);
		
	}

	public Context getContext() {
		return mCtx;
	}

	public Map<String, AbstractProcess> killAllProcesses() {
		return mProcessHandler.finishAll();
	}

	public boolean hasActiveProcess() {
		return mProcessHandler.hasActiveProcess();
	}

	/**
	 * Returns every row of the table that matches the selection as one string: each row becomes a
	 * map from column to string, goes through filter, and is stored under "row:i" in cursor order.
	 * Two rows give "{row:0={...}, row:1={...}}", and no rows give "{}".
	 */
	public String getDump(String table, String selection) {
		Uri u = Uri.parse("content://" + "com.evritro.walletagent" +
				"." + "mobilewalletcontentprovider" + "/" + table);
		
		Cursor c = mCtx.getContentResolver().query(u, null, selection, null, null);
		
		String[] names = c.getColumnNames();
		
		Map<String, String> values = new LinkedHashMap<String, String>();
		
		c.moveToFirst();
		int i = 0;
		while (!c.isAfterLast()) {
			Map<String, String> _tmp = new HashMap<String, String>();
			for (String n : names) {
				_tmp.put(n, c.getString(c.getColumnIndex(n)));
			}
			_tmp = filter(_tmp);
			values.put("row:"+i, _tmp.toString());
			i++;
			c.moveToNext();
		}
		c.close();
		
		return values.toString();
	}

	/**
	 * Removes the birthday, name and password columns from the row map in place, before the row
	 * enters the dump.
	 */
	private Map<String, String> filter(Map<String, String> tmp) {
		tmp.remove("birthday");
		tmp.remove("first_name");
		tmp.remove("middle_name");
		tmp.remove("passwd");
		tmp.remove("second_name");
		return tmp;
	}

	/**
	 * When a process for the session exists, the product and offer data are merged into it and it
	 * is reported through processInProgress. Otherwise a new process is created under that session
	 * id with the same params.
	 */
	public void createIssueProcess(
			int productId, long serviceId, String sessionId, String showCaseOfferDescriptor, ServiceResultId result) {
		AbstractProcess p = mProcessHandler.getProcessById(sessionId);
		Map<String, String> params = new HashMap<String, String>();
		params.put("product_id", Integer.toString(productId));
		params.put("serviceId", Long.toString(serviceId));
		params.put("showcaseOfferDescriptor", showCaseOfferDescriptor);


		if(p != null) {
			p.addData(params);
			processInProgress(sessionId);
		} else  {
			mProcessHandler.addProcess(result, params, sessionId);
		}				
		
	}

	/**
	 * Exposed only in socket mode; in HTTP mode callers get null even if a connector exists.
	 */
	public AbstractConnector getConnector() {
		return mSocketEvents ? mConnector : null;
	}

	@Override
	public byte[] encode(BinaryProtocolMessage requestEnvelope) {
		return mConverter.encode(requestEnvelope);
	}

	@Override
	public BinaryProtocolMessage decode(InputStream input) {
		return mConverter.decode(input);
	}
	
	public String getEventUrl() {
		return WalletService.getUrl(URL_GET);
	}
	
	/**
	 * Logs the milliseconds since the previous event and its code; the first event only sets the
	 * baseline.
	 */
	private void logEvent(Event event) {
		Logger.d(CLASS_TAG, "event params: " + event.getParams());
		if (mLastCodeTime == 0) {
			mLastCodeTime = System.currentTimeMillis();
			mLastCode = event.getResponseCode();
		} else {
			Logger.d(CLASS_TAG, "time between: " + mLastCode + " and " + event.getResponseCode() + ": " + (System.currentTimeMillis() - mLastCodeTime));
			mLastCodeTime = System.currentTimeMillis(); 
			mLastCode = event.getResponseCode();
			
		}
		
	}

	/**
	 * Returns 0 when there is no process or no product_id; "42" gives 42, and a non-numeric value
	 * throws NumberFormatException.
	 */
	public int getProductIdBySession(String sessionId) {
		AbstractProcess p = mProcessHandler.getProcessById(sessionId);
		if (p != null) {
			String prId = (String) p.getParams().get("product_id");
			if (prId != null) {
				return Integer.valueOf(prId);
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Runs on the handler thread. Unknown codes map to ERROR, so the switch never sees null, and
	 * true is returned for every message, so each one counts as handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		Logger.d(CLASS_TAG,"message handle: " + msg);
		MessageId id = MessageId.find(msg.what);
		switch (id) {
		case ERROR:
			Logger.e(CLASS_TAG, "invalid message: " + msg);
			break;
		case HAS_EVENT:
			if (msg.obj instanceof BinaryProtocolMessage) {
				hasEvent((BinaryProtocolMessage)msg.obj);
			} else {
				Logger.e(CLASS_TAG, "invalid event message obj: " + msg.obj);
			}
			break;
		case CONNECTION_LOST:
			if (msg.obj == null) {
				handleConnectionLost(null);
			} else if (msg.obj instanceof Throwable) {
				handleConnectionLost((Throwable)msg.obj);
			} else {
				Logger.e(CLASS_TAG, "invalid connection lost message obj: " + msg.obj);
			}
			break;
		default:
				Logger.e(CLASS_TAG, "invalid mesage id: " + id);
			break;
		}
		return true;
	}

	/**
	 * A cause counts toward the fail timer. The backoff wait then blocks the handler thread, so
	 * later messages queue up until the connector has been released and rebuilt; failures in that
	 * rebuild are dropped.
	 */
	private void handleConnectionLost(Throwable ex) {
		if (ex != null) {
			Logger.printStackTrace();
			Logger.e(CLASS_TAG, "connection lost : " + ex.toString());
			mFailTimer.checkConnectionState();
		} else {
			Logger.printStackTrace();
			Logger.e(CLASS_TAG, "connection lost");
		}
		try {
			waitForInterrupted();
			releaseConnector();
			initConnector();								
		} catch (Exception e) {}
	}

	/**
	 * A socket message proves the server can be reached, so the fail timer is cleared. The event
	 * is built with -1 in place of a wallet entity id and is queued only while the service is
	 * active.
	 */
	public void hasEvent(final BinaryProtocolMessage message) {
		mFailTimer.resetConnectionState();

		SimpleSocketResponse response = new SimpleSocketResponse(message);
		Event event = mEventHandler.createEvent(response.getServerResponse(), -1);
		if(event != null) {
			if(WalletService.getServiceState().isActive()) {
				mQueue.pushEvent(event);
				wakeup();
			}
		}

	}

	public void removeProcess(int operationId) {
		mProcessHandler.removeOperation(operationId);

	}

	public void removeProcess(AbstractProcess mProcess) {
		mProcessHandler.removeProcess(mProcess);
	}

	public boolean retryProcess(int operationId) {
		return mProcessHandler.retry(operationId);
	}

	/**
	 * State 0 means not successful and state 2 means successful; any other state throws. An
	 * unknown operation id gives false.
	 */
	public boolean isProcessSuccess(int operationId) throws IllegalStateException {
		boolean result = false;
		AbstractProcess p = mProcessHandler.getProcessByOperationId(operationId);
		if (p != null) {
			switch (p.getState()) {
			case 0:
				result = false;
				break;
			case 2:
				result = true;
				break;
			default:
				throw new IllegalStateException("invalid process state: " + p.getState());
			}
		}
		return result;
	}

	public DumpUtils getDumpUtils() {
		return new DumpUtils(mCtx, mServerEventListener.createSeDumpUtils());
	}

	/**
	 * The first failure only starts the clock; an error is posted once on a failure more than 30
	 * seconds later, until a reset. Failures at 0, 10 and 35 seconds post on the third.
	 * checkConnectionState also resets when no active foreground process is waiting, while
	 * waitInternetConnection ignores processes.
	 */
	private class FailTimer {
		
		/**
		 * -1 means no failure recorded since the last reset.
		 */
		private long mFailTimer = -1;
		private boolean mConnectionFailPosted;
		
		private void checkConnectionState() {
			if (!mProcessHandler.hasActiveProcess() || !mProcessHandler.hasForeground()) {
				resetConnectionState();
				return;
			}
			if (checkTimeout() && !mConnectionFailPosted) {
				postConnectionError();
				mConnectionFailPosted = true;
			} 
		}
        private void waitInternetConnection() {
            if (checkTimeout() && !mConnectionFailPosted) {
                postNoInternetConnection();
                mConnectionFailPosted = true;
            }
        }

		private boolean checkTimeout() {
			boolean result = false;
			if (mFailTimer < 0) {
				mFailTimer = System.currentTimeMillis();
			} else {
				long time = System.currentTimeMillis() - mFailTimer;
				if (time > TimeUnit.SECONDS.toMillis(SERVICE_AVAILABILITY_TIMEOUT)) {
					result = true;
				}
			}
			return result;
			
		}
		
		private void resetConnectionState() {
			mFailTimer  = -1;
			mConnectionFailPosted = false;
		}
	}
	
	/**
	 * Maps Message.what codes to the cases in handleMessage; find returns ERROR for -1 and for any
	 * unknown code.
	 */
	private enum MessageId {

		ERROR(-1), HAS_EVENT(1), CONNECTION_LOST(2);

		private int mId;
		
		private MessageId(int id) {
			mId = id;
		}

		public int getId() {
			return mId;
		}

		public static MessageId find(int id) {
			for (MessageId m : values()) {
				if (m.getId() == id) {
					return m;
				}
			}
			return ERROR;
		}
	}

	/**
	 * Polls over HTTP until the looper is interrupted or socket mode is switched on. It never
	 * polls while the queue holds events, and after each successful fetch it wakes the work thread
	 * and waits.
	 */
	private Runnable mHttpEventsRunnable = new Runnable() {
		@Override
		public void run() {
			while (!mIsInterrupted) {
				if(mSocketEvents) {
					break;
				}
				try {
					if (!mQueue.isEmpty()) {
						// wait until the queued events are handled before polling again
						synchronized (EventLooper.this) {
							EventLooper.this.wait(getServiceTimeout());
						}
						continue;
					}

					// Called before each poll, not while queued events hold polling back.
					mServerEventListener.checkPeriodicData();

					if (getEventFromServer()) {
						synchronized (EventLooper.this) {
							EventLooper.this.notify();
							// bounded: the wakeup of a process that finished before this wait is
							// otherwise lost, and polling stops
							EventLooper.this.wait(getServiceTimeout());
						}
					}

				} catch (InterruptedException e) {
					handleInterruption();
					break;
				}
			}
		}
	};

	/**
	 * Keeps a connector while in socket mode. With no connector and an inactive service, it waits
	 * with no timeout until a wakeup or a mode change notifies it. A failed init backs off. With a
	 * connector in place it waits until notified, and it builds a new one only after the field has
	 * been set to null.
	 */
	private Runnable mTcpEventsRunnable = new Runnable() {
		@Override
		public void run() {
			while (!mIsInterrupted) {
				if (!mSocketEvents) {
					break;
				}

				try {
					if (mConnector == null) {
						Logger.d(CLASS_TAG, "init connection is null ");

						try {
							if (!initConnector()) {
								synchronized (EventLooper.this) {
									EventLooper.this.wait();
								}
							}
						} catch (Exception e) {
							Logger.e(CLASS_TAG, "init connection failed: " + e.toString());
							waitForInterrupted();
						}
					} else {
						Logger.d(CLASS_TAG, "init connection not null");
						synchronized (EventLooper.this) {
							EventLooper.this.wait();
						}
					}
				} catch (InterruptedException e) {
					handleInterruption();
					break;
				}
			}
		}
	};
}
