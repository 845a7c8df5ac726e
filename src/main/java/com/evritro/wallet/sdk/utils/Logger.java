/*
 * Keeps two logs for the SDK. Each tagged e or d call masks sensitive fields and appends a
 * timestamped line to an internal file under the app's files directory. The external debug file
 * and logcat get the unmasked text, but only after setLogsEnabled(true). File writes, closes and
 * archiving are posted to one handler thread created by setContext, so they run in call order off
 * the caller's thread. The internal log alternates between two files once one passes about 1 MB,
 * and the full one is zipped into a ring of ten archives whose indexes are kept in
 * SharedPreferences.
 */
package com.evritro.wallet.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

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

    /**
     * Gates only the external debug file and logcat output; the internal file log is written
     * either way.
     */
    private static boolean sIsLogEnabled = false;

    public static final String LOGGER_LOCATION = "sdk";

    private static final String DEBUG_LOG_FILE_NAME = "mwsdk_log.txt";
    private static final String INNER_LOG_FILE_NAME = "log_sdk";
    private static final String ZIPPED_LOG_FILE_NAME = "zipsdk";
    private static final String LOGS_DIR_NAME = "logs";

    /**
     * Chunk size in bytes, used both for copying a log into a zip entry and for the input stream
     * buffer.
     */
    private static final int BUFFER = 4096; // 4KB
    /**
     * Rotation threshold of 1,048,576, compared against both the on-disk file length and the
     * running character count.
     */
    private static final long MAX_SIZE = 1 * 1024 * 1024; // 1 MB
    private static final String LOG_PREFERENCES = "log_prefs";
    private static final String KEY_CURRENT_LOG_FILE_IDX = "current_sdk_log_idx";
    /**
     * These SharedPreferences keys keep, across process restarts, which internal file is current
     * (0 or 1) and the next archive slot (0 to 9).
     */
    private static final String KEY_CURRENT_ZIP_LOG_IDX = "current_sdk_zip_log_idx";

    /**
     * Number of archive slots in the zip ring; slot indexes wrap modulo this value.
     */
    private static final int LOGS_NUMBER_LIMIT = 10;
    private static Context sContext;

    /**
     * Opened lazily by openDebugLogFile and then kept; sInternalWriter, by contrast, is replaced
     * on each rotation.
     */
    private static OutputStreamWriter sDebugWriter;
    private static OutputStreamWriter sInternalWriter;
    /**
     * Estimated size of the current internal file. It starts from the file's length when opened,
     * grows by each queued line's character count, and is guarded by the Logger class lock.
     */
    private static long sCurrentInternalLogLength;

    private static String TAG = "MWSDK";

    /**
     * Each filter is paired with each pattern, so a key is masked in JSON value objects, in JSON
     * pairs, and in key=value text ending in a brace or comma.
     */
    private static final String[] FILTERS = { "keyword", "codeWord", "pan", "cvv2", "firstname", "surname",
            "second_name", "patronymic", "mobilePin", "middle_name", "fromPan", "fromCvv", "expYear", "expMonth" };
    /**
     * PATTERNS[i] pairs with REPLACEMENTS[i]; the lazy .*? stops at the first closing quote, brace
     * or comma.
     */
    private static final String[] PATTERNS = { "\",\"value\":\".*?\"", "\":\".*?\"", "=.*?\\}", "=.*?," };
    private static final String[] REPLACEMENTS = { "\",\"value\":\"???\"", "\":\"???\"", "=???\\}", "=???," };

    /**
     * @param enabled - allow writting logs on external storage.
     */
    public static void setLogsEnabled(boolean enabled) {
        sIsLogEnabled = enabled;
    }

    // debugging with local file
    public static void removeLogFile() {
        // Removes the file only while no writer is open on it in this process.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && sDebugWriter == null) {
            File root = Environment.getExternalStorageDirectory();
            File logFile = new File(root, DEBUG_LOG_FILE_NAME);
            if (logFile.exists())
                logFile.delete();
        }
    }

    /**
     * Deletes every file whose name starts with the zip prefix, which covers the ring archives and
     * any archive made by getLogsArchive; the live log_sdk files stay.
     */
    public static void removeInternalLogFiles() {
        if (sContext != null) {
            File filesDir = getLogsFileDir();

            if (filesDir != null) {
                String[] files = filesDir.list();
                if (files != null) {
                    for (String fName : files) {
                        if (fName.startsWith(ZIPPED_LOG_FILE_NAME)) {
                            File file = new File(filesDir, fName);
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Zips every file listed in the logs directory, current logs and earlier archives alike, into
     * one archive named by the zip prefix plus install. The listing is taken before the archive's
     * stream is opened. Runs on the caller's thread, not the logger thread.
     */
    public static void getLogsArchive(String install) {

        File filesDir = getLogsFileDir();

        if (filesDir != null) {
            File arch = new File(filesDir, ZIPPED_LOG_FILE_NAME + install);
            File[] logs = filesDir.listFiles();

            if (logs != null && logs.length != 0) {
                try {
                    FileOutputStream dest = new FileOutputStream(arch);
                    ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));

                    try {
                        for (File log : logs) {
                            addFileToZip(log, out);
                        }
                    } finally {
                        // Closing the zip stream also closes the buffered and file streams beneath
                        // it.
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Internal logging does nothing until this runs, because openInternalLogFile and
     * writeToWritter need sHandler. Each call starts another logger thread and replaces the
     * handler.
     */
    public static void setContext(Context context) {
        sContext = context;

        HandlerThread inner = new HandlerThread("logger");
        inner.start();
        sHandler = new Handler(inner.getLooper());

        openInternalLogFile();
    }

    private static void openDebugLogFile() {

        // Opens at most once; later calls see a non-null writer and skip this block.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && sDebugWriter == null) {

            File root = Environment.getExternalStorageDirectory();
            File logFile = new File(root, DEBUG_LOG_FILE_NAME);

            try {
                // Opens in append mode so output from earlier runs is kept, with a banner marking
                // this start.
                sDebugWriter = new OutputStreamWriter(new FileOutputStream(logFile, true));
                try {
                    sDebugWriter.write("\n\n\n<+>+++++++ NEW INSTANCE ++++++++\n\n\n ");
                    sDebugWriter.flush();
                } catch (IOException e) {
                    Log.e(TAG, "log file open failed == null");
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "log file open failed");
            }

            if (sDebugWriter == null)
                Log.e(TAG, "log file open failed == null");
        }
    }

    /**
     * Synchronized so concurrent loggers do not both rotate or open writers. Returns early while
     * the current writer's counted size is at or under MAX_SIZE.
     */
    private static synchronized void openInternalLogFile() {
        if (sHandler != null) {
            if (sInternalWriter != null) {
                // Past the limit the writer is detached so a new one is chosen below; lines
                // already posted keep writing to the old writer they captured.
                if (sCurrentInternalLogLength > MAX_SIZE) {
                    final OutputStreamWriter oldWriter = sInternalWriter;
                    sInternalWriter = null;
                    // Closed on the logger thread, after the writes already queued for it.
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                oldWriter.close();
                            } catch (IOException e) {
                                // ignore
                            }
                        }
                    });
                } else {
                    return;
                }
            }

            File filesDir = getLogsFileDir();
            if (filesDir != null) {
                File log;
                File newLog;
                SharedPreferences prefs = sContext.getSharedPreferences(LOG_PREFERENCES, 0);
                // A missing preference defaults to 0, so the first run writes to log_sdk.
                int pos = prefs.getInt(KEY_CURRENT_LOG_FILE_IDX, 0);

                // two log files alternate: "log_sdk" and "log_sdk1"
                if (pos == 0)
                    newLog = log = new File(filesDir, INNER_LOG_FILE_NAME);
                else
                    newLog = log = new File(filesDir, INNER_LOG_FILE_NAME + "1");

                try {
                    long length = log.length();

                    // Uses the real file length. If queued writes have not yet reached disk, the
                    // same file is reopened and the count restarts from its length. Example:
                    // log_sdk at 1,100,000 bytes with pos 0 flips pos to 1, archives log_sdk and
                    // continues in log_sdk1.
                    if (length > MAX_SIZE) {
                        pos++;
                        pos = pos % 2;
                        prefs.edit().putInt(KEY_CURRENT_LOG_FILE_IDX, pos).commit();

                        if (pos == 0)
                            newLog = new File(filesDir, INNER_LOG_FILE_NAME);
                        else
                            newLog = new File(filesDir, INNER_LOG_FILE_NAME + "1");

                        final File file = log;
                        // Posted after the close task queued above, so the old file is closed
                        // before it is zipped and deleted.
                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                zip(file);
                                file.delete();
                            }
                        });
                        // The count restarts at zero for the newly selected file.
                        sCurrentInternalLogLength = 0;
                    } else {
                        sCurrentInternalLogLength = length;
                    }

                    sInternalWriter = new OutputStreamWriter(new FileOutputStream(newLog, true));

                    try {
                        sInternalWriter.write("\n\n\n<+>+++++++ NEW INSTANCE ++++++++\n\n\n ");
                        sInternalWriter.flush();
                    } catch (IOException e) {
                        Log.e(TAG, "log file open failed == null");
                    }
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "log file open failed");
                }

                if (sInternalWriter == null)
                    Log.e(TAG, "log file open failed == null");
            }
        }
    }

    /**
     * Returns the logs folder under the app's internal files directory, creating it on first use.
     * Returns null when no context is set or the folder cannot be made.
     */
    private static File getLogsFileDir() {
        if (sContext != null) {
            File filesDir = new File(sContext.getFilesDir(), LOGS_DIR_NAME);
            if (!filesDir.exists() && !filesDir.mkdir()) {
                Log.e(TAG, "fail to create logs fileDir");
                filesDir = null;
            }

            return filesDir;
        }

        return null;
    }

    /**
     * Runs on the logger thread. Writes the log into the slot named zipsdk_ plus the stored index,
     * replacing that slot, then advances the index modulo 10. Example: index 9 writes zipsdk_9 and
     * stores 0, so the ring holds at most ten rotated archives.
     */
    private static void zip(File log) {
        try {
            File filesDir = getLogsFileDir();

            if (filesDir != null) {
                SharedPreferences prefs = sContext.getSharedPreferences(LOG_PREFERENCES, 0);
                int pos = prefs.getInt(KEY_CURRENT_ZIP_LOG_IDX, 0);
                File arch = new File(filesDir, ZIPPED_LOG_FILE_NAME + "_" + pos);

                if (arch.exists())
                    arch.delete();

                pos++;
                pos = pos % LOGS_NUMBER_LIMIT;
                // The index is saved before the archive is written, so a failed write still moves
                // on to the next slot.
                prefs.edit().putInt(KEY_CURRENT_ZIP_LOG_IDX, pos).commit();

                FileOutputStream dest = new FileOutputStream(arch);
                ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));

                addFileToZip(log, out);

                out.close();
            } else {
                Log.e(TAG, "no log files dir detected");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one entry named after the file's bare name and copies its bytes. Closes only the input,
     * leaving the zip stream open for more entries.
     */
    private static void addFileToZip(File log, ZipOutputStream out) throws Exception {
        final byte[] data = new byte[BUFFER];

        FileInputStream fis = new FileInputStream(log);
        BufferedInputStream bis = new BufferedInputStream(fis, BUFFER);

        try {
            ZipEntry ze = new ZipEntry(log.getName());
            out.putNextEntry(ze);

            int count;
            while ((count = bis.read(data, 0, BUFFER)) != -1) {
                out.write(data, 0, count);
            }
        } finally {
            bis.close();
        }
    }

    private static Handler sHandler;

    /**
     * Captures the writer passed in, so a line posted before rotation still goes to the file it
     * was meant for. Masking and the timestamp happen on the logger thread, so the time shown is
     * when the task runs.
     */
    private static void writeToWritter(final String line, final OutputStreamWriter writter, final boolean filtered) {
        if (sHandler != null && writter != null) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        String msg = line;
                        if (filtered)
                            msg = masking(line);

                        long cTime = System.currentTimeMillis();
                        SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd-HH:mm.ss.SSS", Locale.getDefault());
                        String dateTime = sdf.format(new Date(cTime));
                        writter.write("\n<<<" + dateTime + ">>>" + msg);
                        writter.flush();

                    } catch (IOException e) {
                        // ignore
                    }
                }
            });
        }
    }

    /**
     * Example: {"pan":"4111","cvv2":"123"} becomes {"pan":"???","cvv2":"???"}, and pan=4111,
     * becomes pan=???,. Filters are used as regex prefixes and match case-sensitively.
     */
    private static String masking(String log) {
        for (String filter : FILTERS) {
            for (int i = 0; i < PATTERNS.length; i++) {
                log = log.replaceAll(filter + PATTERNS[i], filter + REPLACEMENTS[i]);
            }
        }

        return log;
    }

    /**
     * Writes to the internal log even when logging is disabled. The masked text goes there, while
     * logcat and the debug file, when enabled, get the raw text.
     */
    public static void e(String CLASS_TAG, String log) {
        openInternalLogFile();

        String taggedLog = "[" + CLASS_TAG + "] : " + log;
        writeToWritter(taggedLog, sInternalWriter, true);
        synchronized (Logger.class) {
            // Adds characters, not encoded bytes, so the count only estimates the file size.
            sCurrentInternalLogLength += taggedLog.length();
        }

        if (sIsLogEnabled) {
            openDebugLogFile();

            // A single-argument call resolves to the private e(String), which writes the error
            // banner to logcat and the debug file.
            Logger.e("[" + CLASS_TAG + "] : " + log);
        }
    }

    public static void d(String CLASS_TAG, String log, Object... params) {
        openInternalLogFile();

        String formattedLog;
        if (params != null && params.length != 0) {
            // Formatting applies only when params are given, so a message containing % with no
            // params is written unchanged.
            formattedLog = String.format(log, params);
        } else {
            formattedLog = log;
        }

        String taggedLog = "[" + CLASS_TAG + "] : " + formattedLog;
        writeToWritter(taggedLog, sInternalWriter, true);
        synchronized (Logger.class) {
            sCurrentInternalLogLength += taggedLog.length();
        }

        if (sIsLogEnabled) {
            openDebugLogFile();

            debugln("[" + CLASS_TAG + "] : " + formattedLog);
        }
    }

    /**
     * Writes to logcat and the debug file only while logging is enabled; nothing
     * goes to the internal log.
     */
    public static void e(int type, String CLASS_TAG, String log) {
        if (sIsLogEnabled) {
            openDebugLogFile();

            Logger.e("[" + CLASS_TAG + "] : " + log);
        }
    }

    /**
     * Debug-level counterpart of the int-typed e overload: writes only to logcat and the debug
     * file, and only while logging is enabled.
     */
    public static void d(int type, String CLASS_TAG, String log) {
        if (sIsLogEnabled) {
            openDebugLogFile();

            debugln("[" + CLASS_TAG + "] : " + log);
        }
    }

    /**
     * Posts to the debug writer unmasked; nothing is written if the debug file could not be
     * opened.
     */
    private static void addNewLine(String line) {
        writeToWritter(line, sDebugWriter, false);
    }

    /**
     * Writes to logcat twice, once as an ERROR-prefixed line and once under a banner, and sends
     * the banner form to the debug file.
     */
    private static void e(String log) {
        Log.e(TAG, "ERROR : " + log);

        Log.e(TAG, "");
        Log.e(TAG, "=== ERROR ========================");
        Log.e(TAG, log);

        addNewLine("\n=== ERROR ========================\n" + log + "\n");
    }

    private static void debugln(String log) {
        Log.d(TAG, log);
        addNewLine(log);
    }

    /**
     * Logs each frame of the current thread's stack as method:class through d, so the frames reach
     * the internal log.
     */
    public static void printStackTrace() {
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        for (int i = 0; i != ste.length; i++) {
            d(TAG, "ste:" + ste[i].getMethodName() + ":" + ste[i].getClassName());
        }
    }

    /** Logs the stack trace of the Throwable passed */
    public static void printStackTrace(Throwable ex) {
        StackTraceElement[] stackTraceElements = ex.getStackTrace();
        // A null message becomes the text "null" through string concatenation.
        StringBuilder sb = new StringBuilder(ex.getMessage() + "\n");
        for (StackTraceElement elem : stackTraceElements)
            sb.append(elem.toString()).append("\n");

        Logger.e(TAG, sb.toString());

        // Also prints the trace to the standard error stream.
        ex.printStackTrace();
    }

}
