/*
 * Sends tagged diagnostic text to Android logcat and, when a writer is set, to a timestamped
 * stream. The public e and d methods add the caller's tag as "[TAG] : " and pass the text to
 * private helpers. Those helpers write to logcat after a stack-based caller check and append to
 * the stream through writeToExt. The two-string error method also reports each message to
 * SeApiValidator as a validation result, whatever the enable flag says. All state is static: the
 * enable flag, the writer and the fixed logcat tag.
 */
package ru.cyvitec.mobilewallet.se.api.utils;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.cyvitec.mobilewallet.se.api.SeApiValidator;

public class Logger {

    // Set this constant true to print only errors
    private final static boolean isErrorsOnly = false;
    /**
     * Only writeToExt reads this; while it stays null, every stream write is skipped and output
     * goes to logcat only.
     */
    private static OutputStreamWriter mWriter = null;
    private static String TAG = "SEInstanceVAlidator";

    /**
     * Only the two tag-and-message entry points check this flag, and printStackTrace() checks it
     * through d; the int-typed overloads and printStackTrace(Throwable) log whether it is set or
     * not.
     */
    private static boolean sIsLogEnabled = false;

    public static void setLogsEnabled(boolean logsEnabled) {
        sIsLogEnabled = logsEnabled;
    }

    /* ------------------------------------------- */
    /* ----------       E rror        ------------ */
    /* ------------------------------------------- */

    public static void e(String CLASS_TAG, String message) {
        // This runs before the enabled check, so the validation result is recorded even while
        // logging is off.
        SeApiValidator.updateValidationResult(CLASS_TAG, message);
        if (sIsLogEnabled) {
            e("[" + CLASS_TAG + "] : " + message);
        }
    }

    /* ------------------------------------------- */
    /* ----------       D ebug        ------------ */
    /* ------------------------------------------- */

    public static void d(String CLASS_TAG, String message, Object... args) {
        if (sIsLogEnabled) {
            // The message is formatted only when args are given, so a message such as "50% done"
            // passed alone is printed as it is and is not parsed as a format string.
            debugln("[" + CLASS_TAG + "] : " +
                    ((args == null || args.length == 0) ? message : String.format(message, args)));
        }
    }

    /* ------------------------------------------- */
    /* ---------       E rrorLine        --------- */
    /* ------------------------------------------- */

    public static void e(int type, String CLASS_TAG, String message) {
        // The type argument is not read and sIsLogEnabled is not checked, so this overload always
        // logs; the debug overload below behaves the same way.
        e("[" + CLASS_TAG + "] : " + message);
    }

    /* ------------------------------------------- */
    /* ---------       D ebugLine        --------- */
    /* ------------------------------------------- */

    public static void d(int type, String CLASS_TAG, String message) {
        debugln("[" + CLASS_TAG + "] : " + message);
    }

    /* ------------------------------------------- */
    /* --------       Dub Helpers        --------- */
    /* ------------------------------------------- */

    private static void addNewLine(String line) {
        if (!isErrorsOnly) {
            writeToExt(line);
        }
    }

    private static void writeToExt(String line) {
        try {
            if (mWriter != null) {
                long time = System.currentTimeMillis();
                // A new formatter is made on each call, so no SimpleDateFormat, which is not
                // thread-safe, is shared between threads; the pattern gives a two-digit year,
                // month and day, then hours:minutes.seconds.millis.
                SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd-HH:mm.ss.SSS", Locale.getDefault());
                String curDTStr = sdf.format(new Date(time));
                // Each entry starts on a new line with its timestamp inside <<< >>>. Flushing at
                // once keeps the stream up to date, and the IOException below is swallowed so that
                // logging never throws to callers.
                mWriter.write("\n<<<" + curDTStr + ">>>" + line);
                mWriter.flush();
            }
        } catch (IOException ignored) {
        }
    }

    private static void addLine(String line) {
        if (!isErrorsOnly) {
            writeToExt(line);
        }
    }

    private static void e(String message) {
        // Only the logcat copy depends on the caller check; the stream copy below is written
        // either way.
        if (checkCallPackage()) {
            Log.e(TAG, "ERROR : " + message);
            Log.e(TAG, "");
            Log.e(TAG, "=== ERROR ========================");
            Log.e(TAG, message);
        }
        addNewLine("\n=== ERROR ========================\n" + message + "\n");
    }

    private static void debug(String message) {
        if (!isErrorsOnly) {
            Log.d(TAG, message);
            addLine(message);
        }
    }

    private static void debugln(String message) {
        if (checkCallPackage()) {
            Log.d(TAG, message);
        }
        addNewLine(message);
    }

    /**
     * Walks the current stack to the first frame outside Logger that follows a Logger frame, which
     * is the code that called into Logger. It loads that class and asks checkPackage about its
     * package. Frames before the first Logger frame, such as getStackTrace's own, are passed over,
     * and a frame whose class cannot be loaded is skipped so the search goes on. Returns true
     * unless checkPackage rejects the caller.
     */
    private static boolean checkCallPackage() {
        boolean isEntryDefined = false;
        String className = Logger.class.getName();
        boolean res = true;
        final StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        for (StackTraceElement trace : traces) {
            try {
                if (!isEntryDefined) {
                    // startsWith also matches nested and anonymous classes of Logger, because
                    // their names begin with Logger's name.
                    if (trace.getClassName().startsWith(className)) {
                        isEntryDefined = true;
                    }
                } else {
                    if (!trace.getClassName().startsWith(className)) {
                        Class<?> cl = Class.forName(trace.getClassName());
                        if (!checkPackage(cl.getPackage().getName())) {
                            res = false;
                            break;
                        }
                        break;
                    }
                }
            } catch (ClassNotFoundException e) {
                continue;
            }
        }
        return res;
    }

    private static boolean checkPackage(String pak) {
        return true;
    }

    public static void printStackTrace() {
        // The output also contains the frames of getStackTrace and of this method; each line goes
        // through d, so nothing appears while logging is disabled.
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        for (int i = 0; i != ste.length; i++) {
            d(TAG, "ste:" + ste[i].getMethodName() + ":" + ste[i].getClassName());
        }
    }

    public static void printStackTrace(Throwable ex) {
        final StackTraceElement[] stackTraceElements = ex.getStackTrace();

        // A null message becomes the text "null" through string concatenation.
        StringBuilder sb = new StringBuilder(ex.getMessage() + "\n");

        for (StackTraceElement elem : stackTraceElements) {
            sb.append(elem.toString()).append("\n");
        }

        Log.e(TAG, sb.toString());
        // This also prints the standard Java trace to System.err, in addition to the single logcat
        // entry built above.
        ex.printStackTrace();
    }

}
