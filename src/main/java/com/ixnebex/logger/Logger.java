/*
 * Writes tagged log lines to a private rotating log under filesDir/logs and, optionally, to a
 * plain debug file on external storage. setContext must run first: it starts the single background
 * handler, and file writes are dropped until it exists. Each internal write reopens the log when
 * its counted length passes 1 MB. The current file alternates between log_agent and log_agent1,
 * and a full file is zipped into one of ten numbered archives and deleted. Indexes for both live
 * in SharedPreferences. Before writing, masking replaces the values of listed sensitive field
 * names with ???.
 */
package com.ixnebex.logger;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.ixnebex.config.MWConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Logger {

	// ========= keys for shared pref of log indexes ===========
	private static final String LOG_PREFERENCES = "log_prefs";
	/**
	 * Holds 0 or 1, selecting log_agent or log_agent1 as the current internal log.
	 */
	private static final String KEY_CURRENT_LOG_FILE_IDX = "current_agent_log_idx";
	/**
	 * Slot, 0 to 9, that the next zipped archive overwrites.
	 */
	private static final String KEY_CURRENT_ZIP_LOG_IDX = "current_agent_zip_log_idx";
	// =========================================================
	private static final String LOGS_DIR_NAME = "logs";
	private static final String INNER_LOG_FILE_NAME = "log_agent";
	private static final String ZIPPED_LOG_FILE_NAME = "zipagent";
	/**
	 * Number of zip slots; with the modulo in zip, the eleventh rotation reuses slot 0.
	 */
	private static final int LOGS_NUMBER_LIMIT = 10;
	// 1 Mbyte
	private static final long MAX_SIZE = 1048576L;

	private static final String DEBUG_LOG_FILE_NAME = "log.txt";
	public static final String LOGGER_LOCATION = "agent";
	private static Context sContext;
	private static String TAG = "com.ixnebex.mobilewallet";
	private static final String TAG_DEFAULT = "com.ixnebex.mobilewallet";
	public static final String DOMAIN_CBP = "CloudBasedPayments";

	private static OutputStreamWriter sInternalWriter;
	private static OutputStreamWriter sDebugWriter;
	/**
	 * Starts at the file's byte length when opened and grows by the character count of each queued
	 * line; passing MAX_SIZE makes the next log call reopen the file.
	 */
	private static long sCurrentInternalLogLength;
	/**
	 * Every Runnable posted here runs on one thread in post order, so writes, closes and zips of
	 * the same file do not overlap.
	 */
	private static Handler sHandler;

	public static void removeLogFile() {
		// An open debug writer blocks deletion, so the file being appended to is not removed from
		// under it.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| sDebugWriter != null) {
			return;
		}
		final File file = Environment.getExternalStorageDirectory();
		final File debugFile = new File(file, DEBUG_LOG_FILE_NAME);
		if (debugFile.exists()) {
			debugFile.delete();
		}
	}

	public static void removeInternalLogFiles() {
		if (sContext == null) {
			return;
		}
		final File fileDir = getLogsFileDir();
		if (fileDir == null) {
			return;
		}
		final String[] list = fileDir.list();
		if (list == null) {
			return;
		}
		for (final String fName : list) {
			// Only archives are deleted; the two live log files stay.
			if (fName.startsWith(ZIPPED_LOG_FILE_NAME)) {
				final File file = new File(fileDir, fName);
				file.delete();
			}
		}
	}

	public static File getLogsArchive(final String archName) {
		final File fileDir = getLogsFileDir();
		if (fileDir == null) {
			return null;
		}
		final File zipFile = new File(fileDir, "zip" + LOGGER_LOCATION + "_" + archName);

		// Listed before the archive file is created, so a new archive name is not among the files
		// zipped into it.
		final File[] files = fileDir.listFiles();
		if (files == null || files.length == 0) {
			return null;
		}
		try {
			FileOutputStream dest;
			dest = new FileOutputStream(zipFile);
			final ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
			try {
				for (final File file : files) {
					addFileToZip(file, out);
				}
			} finally {
				out.close();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		// The File is returned even when zipping threw, so it may be absent or incomplete.
		return zipFile;
	}

	/**
	 * Each call starts a new HandlerThread and opens the internal log.
	 */
	public static void setContext(final Context context) {
		sContext = context;
		final HandlerThread handlerThread = new HandlerThread("logger");
		handlerThread.start();
		sHandler = new Handler(handlerThread.getLooper());
		openInternalLogFile();
	}

	/**
	 * Opened once in append mode; later calls return while sDebugWriter is set. The marker line
	 * separates runs within the same file.
	 */
	private static void openDebugLogFile() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| sDebugWriter != null) {
			return;
		}
		final File file = Environment.getExternalStorageDirectory();
		final File debugFile = new File(file, DEBUG_LOG_FILE_NAME);
		try {
			sDebugWriter = new OutputStreamWriter(new FileOutputStream(debugFile, true));
			try {
				sDebugWriter.write("\n\n\n<+>" + "+++++++ NEW INSTANCE ++++++++" + "\n\n\n ");
				sDebugWriter.flush();
			} catch (final IOException e) {
				Log.e(TAG, "log file open failed == null");
			}
		} catch (final FileNotFoundException e) {
			Log.e(TAG, "log file open failed");
		}
		if (sDebugWriter == null) {
			Log.e(TAG, "log file open failed == null");
		}
	}

	/**
	 * Called before every internal write and returns early unless no writer is open or the counted
	 * length passed MAX_SIZE. Static synchronized locks Logger.class, the same lock e and d use
	 * when adding to the length.
	 */
	private synchronized static void openInternalLogFile() {
		if (sHandler == null) {
			return;
		}
		if (sInternalWriter != null) {
			if (sCurrentInternalLogLength > MAX_SIZE) {
				// Closing on the handler lets lines already queued to the old writer finish before
				// it closes.
				final OutputStreamWriter oldWriter = sInternalWriter;
				sInternalWriter = null;
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							oldWriter.close();
						} catch (final IOException e) {
						}
					}
				});
			} else {
				return;
			}
		}
		final File logsFileDir = getLogsFileDir();
		if (logsFileDir == null) {
			return;
		}
		File logFile = null;
		final SharedPreferences sp = sContext.getSharedPreferences(LOG_PREFERENCES, 0);
		// Defaults to 0, so the first run writes to log_agent.
		int idx = sp.getInt(KEY_CURRENT_LOG_FILE_IDX, 0);
		// Two internal log files are used in turn
		if (idx == 0) {
			logFile = new File(logsFileDir, INNER_LOG_FILE_NAME);
		} else {
			logFile = new File(logsFileDir, INNER_LOG_FILE_NAME + "1");
		}
		try {
			final long length = logFile.length();
			// Checks the file on disk, so a file left over 1 MB by an earlier run is rotated when
			// it is opened again.
			if (length > MAX_SIZE) {
				// zip log in another thread
				final File file = logFile;
				// Example: idx 1 with log_agent1 at 1.2 MB gives (1+1) % 2 = 0, so writing moves
				// to log_agent while log_agent1 is zipped and deleted.
				idx++;
				idx = idx % 2;
				// commit stores the index synchronously, so the next start opens the new file.
				sp.edit().putInt(KEY_CURRENT_LOG_FILE_IDX, idx).commit();
				if (idx == 0) {
					logFile = new File(logsFileDir, INNER_LOG_FILE_NAME);
				} else {
					logFile = new File(logsFileDir, INNER_LOG_FILE_NAME + "1");
				}
				// Runs after any writes still queued for the old file, because the handler keeps
				// post order.
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						zip(file);
						file.delete();
					}
				});
				// The new file counts from zero even if it holds data; its real size is checked
				// only at the next reopen.
				sCurrentInternalLogLength = 0;
			} else {
				sCurrentInternalLogLength = length;
			}
			// Append mode keeps earlier content across restarts.
			sInternalWriter = new OutputStreamWriter(new FileOutputStream(logFile, true));
			try {
				sInternalWriter.write("\n\n\n<+>" + "+++++++ NEW INSTANCE ++++++++" + "\n\n\n ");
				sInternalWriter.flush();
			} catch (final IOException e) {
				Log.e(TAG, "log file open failed == null");
			}
		} catch (final FileNotFoundException e) {
			Log.e(TAG, "log file open failed");
		}
		if (sInternalWriter == null) {
			Log.e(TAG, "log file open failed == null");
		}
	}

	/**
	 * Creates filesDir/logs on demand. Returns null before setContext or when mkdir fails, and
	 * every caller then does nothing.
	 */
	private static File getLogsFileDir() {
		if (sContext == null) {
			return null;
		}
		final File fileDir = new File(sContext.getFilesDir(), LOGS_DIR_NAME);
		final boolean exists = fileDir.exists();
		if (!exists) {
			final boolean mkdir = fileDir.mkdir();
			if (!mkdir) {
				Log.e(TAG, "fail to create logs fileDir");
				return null;
			}
		}
		return fileDir;
	}

	private static void zip(final File logFile) {
		try {
			final File filesDir = getLogsFileDir();
			if (filesDir == null) {
				return;
			}
			final SharedPreferences sp = sContext.getSharedPreferences(LOG_PREFERENCES, 0);
			int idx = sp.getInt(KEY_CURRENT_ZIP_LOG_IDX, 0);

			final File zipFile = new File(filesDir, ZIPPED_LOG_FILE_NAME + "_" + idx);
			if (zipFile.exists()) {
				zipFile.delete();
			}

			idx++;
			// Example: idx 9 becomes 10 % 10 = 0, so the next archive overwrites zipagent_0.
			idx = idx % (LOGS_NUMBER_LIMIT);

			// The index advances before the archive is written, so a failed zip still moves on to
			// the next slot.
			sp.edit().putInt(KEY_CURRENT_ZIP_LOG_IDX, idx).commit();

			FileOutputStream dest;
			dest = new FileOutputStream(zipFile);
			final ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
			try {
				addFileToZip(logFile, out);
			} finally {
				out.close();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private static final int BUFFER = 4096;

	/**
	 * Adds the file as one entry named by its base name, copied in 4096-byte chunks; the caller
	 * closes the zip stream.
	 */
	private static void addFileToZip(final File file, final ZipOutputStream out) throws Exception {
		final byte data[] = new byte[BUFFER];
		final FileInputStream fis = new FileInputStream(file);
		final BufferedInputStream bis = new BufferedInputStream(fis, BUFFER);
		try {
			final ZipEntry entry = new ZipEntry(file.getName());
			out.putNextEntry(entry);
			int count;
			while ((count = bis.read(data, 0, BUFFER)) != -1) {
				out.write(data, 0, count);
			}
		} finally {
			bis.close();
		}
	}

	/**
	 * Masking, timestamping and I/O all run on the handler thread. The writer is captured now, so
	 * swapping sInternalWriter later does not redirect this line.
	 */
	private static void writeToWritter(final String line, OutputStreamWriter writter,
			final boolean filtered) {
		if (sHandler == null) {
			return;
		}
		if (writter == null) {
			return;
		}
		final OutputStreamWriter wr = writter;
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					String msg;
					if (filtered) {
						msg = masking(line);
					} else {
						msg = line;
					}
					// The timestamp is the time of writing, not of the log call.
					final long time = System.currentTimeMillis();
					final SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd-HH:mm.ss.SSS",
							Locale.getDefault());
					final String date = format.format(new Date(time));
					wr.write("\n<<<" + date + ">>>" + msg);
					wr.flush();
				} catch (final IOException e) {
				}
			}
		});
	}

	/**
	 * Field names whose values masking hides, matched case-sensitively.
	 */
	private static final String[] FILTERS = {"keyword", "codeWord", "pan", "cvv2", "firstname",
			"surname", "second_name", "patronymic", "mobilePin", "middle_name", "fromPan", "fromCvv",
			"expYear", "expMonth", "holderName", "accountNumber", "expireDate"};
	/**
	 * Value shapes matched right after a field name: a JSON value object, a JSON string, key=value
	 * before a closing brace, and key=value before a comma. REPLACEMENTS is index-aligned with
	 * these.
	 */
	private static final String[] PATTERNS = {"\",\"value\":\".*?\"", "\":\".*?\"", "=.*?\\}",
			"=.*?," };
	private static final String[] REPLACEMENTS = {"\",\"value\":\"???\"", "\":\"???\"", "=???\\}",
			"=???," };

	private static String masking(final String line) {
		// Everything from card_profile to the end of its line is replaced first. Example:
		// "pan":"1234" then becomes "pan":"???" through the second pattern.
		String s = line.replaceAll("card_profile.*", "card_profile={???}");
		for (final String value : FILTERS) {
			for (int i = 0; i < PATTERNS.length; i++) {
				s = s.replaceAll(value + PATTERNS[i], value + REPLACEMENTS[i]);
			}
		}
		return s;
	}

	/**
	 * Always goes to the internal file; only with logsEnabled is it also sent to logcat and the
	 * debug file through the private e.
	 */
	public static void e(final String CLASS_TAG, final String message) {
		openInternalLogFile();
		String s = "[" + CLASS_TAG + "] : " + message;
		writeToWritter(s, sInternalWriter, true);
		synchronized (Logger.class) {
			sCurrentInternalLogLength += s.length();
		}
		if (MWConfig.getInstance().logsEnabled()) {
			openDebugLogFile();
			e("[" + CLASS_TAG + "] : " + message);
		}
	}

	public static void d(final String CLASS_TAG, final String message, final Object... args) {
		openInternalLogFile();
		String s = message;
		// Formats only when args are given, so a message containing % with no args is written
		// unchanged.
		if (args != null && args.length != 0) {
			s = String.format(message, args);
		}
		final String taggedMessage = "[" + CLASS_TAG + "] : " + s;
		writeToWritter(taggedMessage, sInternalWriter, true);
		synchronized (Logger.class) {
			sCurrentInternalLogLength += taggedMessage.length();
		}
		if (MWConfig.getInstance().logsEnabled()) {
			openDebugLogFile();
			debugln("[" + CLASS_TAG + "] : " + s);
		}
	}

	/**
	 * Bypasses the internal file and the logsEnabled check, writing to logcat and the debug file
	 * only.
	 */
	public static void e(final int type, final String CLASS_TAG, final String message) {
		openDebugLogFile();
		e("[" + CLASS_TAG + "] : " + message);
	}

	public static void d(final int type, final String CLASS_TAG, final String message) {
		openDebugLogFile();
		debugln("[" + CLASS_TAG + "] : " + message);
	}

	private static void addNewLine(final String line) {
		writeToWritter(line, sDebugWriter, true);
	}

	/**
	 * Writes to logcat with a banner, and the same banner and message to the debug file.
	 */
	private static void e(final String message) {
		Log.e(TAG, "ERROR : " + message);
		Log.e(TAG, "");
		Log.e(TAG, "=== ERROR ========================");
		Log.e(TAG, message);
		addNewLine("\n" + "=== ERROR ========================" + "\n" + message + "\n");
	}

	private static void debugln(final String message) {
		Log.d(TAG, message);
		addNewLine(message);
	}

	/**
	 * Each frame goes through d as method:class, so it reaches the internal file as well.
	 */
	public static void printStackTrace() {
		final StackTraceElement ste[] = Thread.currentThread().getStackTrace();
		for (int i = 0; i != ste.length; i++) {
			d(TAG, "ste:" + ste[i].getMethodName() + ":" + ste[i].getClassName());
		}
	}

	public static void printStackTrace(final Throwable ex) {
		final StackTraceElement[] stackTraceElements = ex.getStackTrace();
		// If getMessage() returns null, string concatenation writes the text null.
		final StringBuilder sb = new StringBuilder(ex.getMessage() + "\n");
		for (final StackTraceElement elem : stackTraceElements) {
			sb.append(elem.toString());
			sb.append("\n");
		}
		e(TAG, sb.toString());
		ex.printStackTrace();
	}

}
