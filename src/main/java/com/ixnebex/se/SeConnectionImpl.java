/*
 * Exchanges over one NfcNxpUtils handle, serialised by the synchronized transmit, which also
 * starts a keep-alive thread on the first exchange. That thread wakes every second and sends a GET
 * DATA through the same transmit after more than 20 seconds without traffic. It stops once
 * closeChannel sets the shared closed flag or once a ping fails.
 */
package com.ixnebex.se;

import com.ixnebex.logger.Logger;
import com.ixnebex.util.HexStuff;

public class SeConnectionImpl implements SeConnection, Runnable {
	private static String CLASS_TAG = "(NXP)SeConnection";
	protected NfcNxpUtils mUtils;
	/**
	 * Volatile, because the keep-alive thread polls it without taking the lock.
	 */
	protected volatile boolean mIsClosed = false;
	protected int mHandler;
	protected Thread mPingerThread = null;
	protected volatile long mLastTransmitTime = 0;

	private static final long CHECK_INTERVAL_MSEC = 1000;
	private static final long PING_INTERVAL_MSEC = 20000;

	private static void debug(String s) {
		Logger.d(NfcManagerFactory.LOG_TAG, CLASS_TAG + " : " + s);
	}

	private static void error(String e) {
		Logger.e(NfcManagerFactory.LOG_TAG, CLASS_TAG + " : " + e);
	}

	SeConnectionImpl(NfcNxpUtils utils, int handler) {
		debug("SeConnectionImpl( : " + handler + ")");
		mUtils = utils;
		mHandler = handler;
	}

	@Override
	synchronized public byte[] transmit(byte[] command) throws Exception {
		byte[] result;
		debug(">> SE :" + HexStuff.bytesToHexString(command));
		try {
			result = transmitInternal(command);
			debug("SE >> :" + HexStuff.bytesToHexString(result));
		} catch (Exception e) {
			error("transmit : " + e.toString());
			throw e;
		}
		return result;
	}

	private byte[] transmitInternal(byte[] command) throws Exception {
		if (mIsClosed)
			throw new IllegalStateException("channel is closed");
		byte[] result = mUtils.transmit(mHandler, command);

		mLastTransmitTime = System.currentTimeMillis();

		// Read and set only under the lock of transmit, and never cleared, so each connection
		// starts at most one pinger thread.
		if (mPingerThread == null) {
			mPingerThread = new Thread(this);
			mPingerThread.start();
		}

		return result;
	}

	/**
	 * Waits for any exchange in progress. The channel is marked closed even when closing the
	 * handle fails, so every later transmit throws IllegalStateException.
	 */
	protected synchronized void closeChannel() {
		try {
			mUtils.closeConnection(mHandler);
		} catch (Exception e) {
		}
		mIsClosed = true;
	}

	// Keeps the channel alive by sending a GET DATA command when idle
	public void run() {
		do {
			long timeSinceLastTransmit = 0;
			try {
				Thread.sleep(CHECK_INTERVAL_MSEC);
			} catch (Exception ignore) {
				break;
			}

			if (mIsClosed)
				break;
			timeSinceLastTransmit = System.currentTimeMillis() - mLastTransmitTime;
			// With the last exchange at time 0, the checks from 1 s to 20 s see at most 20000 ms,
			// which is not greater, so the first ping goes out at about 21 s; that ping then
			// resets the clock.
			if (timeSinceLastTransmit > PING_INTERVAL_MSEC) {
				try {
					transmit(HexStuff.hexStringToByteArray("80CA9F7F00"));
				} catch (Exception ignore) {
					break;
				}
			}
		} while (!mIsClosed);
	}
}
