package com.rentavik.lib.util;

import android.util.Log;

import com.rentavik.lib.RentavikSdk;
import com.rentavik.lib.constants.Constants;
import com.rentavik.lib.feature.debug.IDebugBridge;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides consistent logic for logging messages to Android logcat.
 * 
 */
public final class LoggerExt {

    /**
     * To make logging consistent across all library classes we agreed to use
     * this tag for all log messages.
     */
    private static final String TAG = "Logger";

    /**
     * Indicate that this log level means no logging output is required at all.
     */
    public static final int NONE_LEVEL = 7;

    /**
     * Debug log level. Means that all messages passed to logger with log level
     * equal or higher than this will be taken into account. All others will be
     * ignored.
     */
    public static final int DEBUG_LEVEL = Log.DEBUG;

    /**
     * Info log level. Means that all messages passed to logger with log level
     * equal or higher than this will be taken into account. All others will be
     * ignored.
     */
    public static final int INFO_LEVEL = Log.INFO;

    /**
     * Warn log level. Means that all messages passed to logger with log level
     * equal or higher than this will be taken into account. All others will be
     * ignored.
     */
    public static final int WARN_LEVEL = Log.WARN;

    /**
     * Error log level. Means that all messages passed to logger with log level
     * equal or higher than this will be taken into account. All others will be
     * ignored.
     */
    public static final int ERROR_LEVEL = Log.ERROR;

    /**
     * It's enough to have only one instance of {@link LoggerExt} in the whole
     * process.
     */
    private static final LoggerExt INSTANCE = new LoggerExt();

    /**
     * The current log level. By default it is set to {@link #DEBUG_LEVEL}.
     */
    private static int sLogLevel = LoggerExt.DEBUG_LEVEL;

    /**
     * To make identification of Rentavik issues easier we will always insert lib
     * version to tag parameter.
     */
    private static final String SDK_VERSION;

    static {
        SDK_VERSION = "Rentavik SDK v." + Constants.SDK_VERSION;
    }

    /**
     * Holds pairs of log level, log level name. Is used to check whether
     * provided log level is one of predefined {NONE,DEBUG,INFO,WARN,ERROR}
     * levels.
     */
    private static final Map LOG_LEVEL_NAMES = new HashMap(10);

    static {
        LOG_LEVEL_NAMES.put(LoggerExt.NONE_LEVEL, "Logger.NONE_LEVEL");
        LOG_LEVEL_NAMES.put(LoggerExt.DEBUG_LEVEL, "Logger.DEBUG_LEVEL");
        LOG_LEVEL_NAMES.put(LoggerExt.INFO_LEVEL, "Logger.INFO_LEVEL");
        LOG_LEVEL_NAMES.put(LoggerExt.WARN_LEVEL, "Logger.WARN_LEVEL");
        LOG_LEVEL_NAMES.put(LoggerExt.ERROR_LEVEL, "Logger.ERROR_LEVEL");
    }

    /**
     * Default private constructor.
     */
    private LoggerExt() {
        // Make constructor private
    }

    /**
     * Method to log to logcat.
     * 
     * @param logLevel
     * @param tag
     * @param msg
     * @param args
     */
    private void log(int logLevel, String tag, String msg, Object... args) {
        // if message is null - ignore it
        // if message logLevel is not supported - ignore it
        if (msg == null || !fitsLogLevel(logLevel)) {
            return;
        }

        String actualMessage = msg;
        // if arguments has been passed - do inline arguments replace to the
        // message
        // if no arguments - use message as it is
        if (args.length != 0) {
            actualMessage = MessageFormat.format(msg, args);
        }

        actualMessage = new SimpleDateFormat("dd-MM-yy HH:mm:ss:SSS").format(new Date()) + ' ' + actualMessage;
        // modify tag to conform the rules
        String actualTag = SDK_VERSION + ' ' + tag;

        // make logging as readable as possible for Android
        switch (logLevel) {
            case DEBUG_LEVEL: {
                Log.d(actualTag, actualMessage);
                break;
            }
            case INFO_LEVEL: {
                Log.i(actualTag, actualMessage);
                break;
            }
            case WARN_LEVEL: {
                Log.w(actualTag, actualMessage);
                break;
            }
            default: {
                Log.e(actualTag, actualMessage);
                break;
            }
        }
    }

    /**
     * Method to check the need to log messages with specified log level
     * 
     * @param logLevel
     *            The message log level. {@link #DEBUG_LEVEL},
     *            {@link #INFO_LEVEL}, {@link #WARN_LEVEL} or
     *            {@link #ERROR_LEVEL}
     * @return <code>true</code> if current log level allows such messages log,
     *         <code>false</code> otherwise
     */
    private static boolean fitsLogLevel(int logLevel) {
        return logLevel >= sLogLevel;
    }

    /**
     * Log message with INFO level.
     * 
     * @param tag
     *            The tag of message
     * @param message
     *            The message as is.
     * @param args
     *            The inline arguments to replace them to the message.
     */
    public void logInfo(String tag, String message, Object... args) {
        log(LoggerExt.INFO_LEVEL, tag, message, args);
    }

    /**
     * Log <code>errorMsg</code> with error message.
     * 
     * @param tag
     *            user identifier.
     * @param errorMsg
     *            error message formatted using
     *            {@link MessageFormat#format(String, Object...)}.
     * @param errorParams
     *            parameters used to format error message.
     */
    public void logError(String tag, String errorMsg, Object... errorParams) {
        log(LoggerExt.ERROR_LEVEL, tag, errorMsg, errorParams);
    }

    /**
     * Log <code>debugMsg</code> with debug logging level and tag passed to this
     * method. Also mark logged message with timestamp.
     * 
     * @param tag
     *            user identifier.
     * @param debugMsg
     *            Message to log, formatted with
     *            {@link MessageFormat#format(String, Object...)} method.
     * @param debugParams
     *            Arguments to use for string formatting.
     */
    public void logDebug(String tag, String debugMsg, Object... debugParams) {
        log(LoggerExt.DEBUG_LEVEL, tag, debugMsg, debugParams);
    }

    /**
     * Log warning message to Android system log.
     * 
     * @param tag
     *            Identifier of the message.
     * @param warnMsg
     *            Warning message that will be logged to the Android system log.
     *            Message must be formatted with
     *            {@link MessageFormat#format(String, Object...)} method.
     * @param warnParams
     *            Params to format warn message.
     */
    public void logWarning(String tag, String warnMsg, Object... warnParams) {
        log(LoggerExt.WARN_LEVEL, tag, warnMsg, warnParams);
    }

    /**
     * Log stack trace of passed <code>throwable</code> as error to Android
     * system log.
     * 
     * @param throwable
     *            Throwable that must be logged to the Android system log.
     */
    public void logThrowable(String tag, Throwable throwable) {
        // using getStackTraceString(Throwable tr) to not lose precision when
        // tracing throwables
        this.logError(tag, Log.getStackTraceString(throwable));
    }

    /**
     * Get Logger instance.
     * 
     * @return The Logger instance.
     */
    public static LoggerExt getInstance() {
        return INSTANCE;
    }

    /**
     * Set log level for logger. Values from this range are supported:
     * {@link #NONE_LEVEL}, {@link #DEBUG_LEVEL}, {@link #INFO_LEVEL},
     * {@link #WARN_LEVEL} or {@link #ERROR_LEVEL}.
     * 
     * @param logLevel
     *            The log level that defined where to log messages. <code>
     *            If logLevel = NONE_LEVEL, then no messages will be logged.
     *            If logLevel = DEBUG_LEVEL, then notice level, info level, warning level or error level
     *            messages will be logged.
     *            If logLevel = INFO_LEVEL, then notice level, info level, warning level or error level
     *             messages will be logged.
     *            If logLevel = WARN_LEVEL, then warning level or error level messages will be logged. 
     *            If logLevel = ERROR_LEVEL, then only error level messages will be logged. </code>
     */
    public static void setLogLevel(int logLevel) {

        IDebugBridge debugBridge = RentavikSdk.getDebugBridge();
        if (debugBridge != null && debugBridge.isLoggingOverridden()) {
            logLevel = DEBUG_LEVEL;
            Log.d(TAG, "Could not change log level, it has been overriden to DEBUG_LEVEL using DebugBridge.");
        }
        sLogLevel = checkLogLevel(logLevel);
        Log.i(TAG, "Log level has been set to " + LOG_LEVEL_NAMES.get(sLogLevel));
    }

    /**
     * Check is provided log level value is one of predefined
     * {NONE,DEBUG,INFO,WARN,ERROR} levels.
     * 
     * @param logLevel
     *            The log level that defined where to log messages. <i>If
     *            logLevel = NONE_LEVEL, then no messages will be logged.
     *            </i><br>
     *            <i>If logLevel = DEBUG_LEVEL or INFO_LEVEL, then notice level,
     *            info level, warning level or error level messages will be
     *            logged.</i><br>
     *            <i>If logLevel = WARN_LEVEL, then warning level or error level
     *            messages will be logged. </i><br>
     *            <i>If logLevel = ERROR_LEVEL, then only error level messages
     *            will be logged. </i>
     */
    private static int checkLogLevel(int logLevel) {
        int actualLogLevel = logLevel;

        if (logLevel > NONE_LEVEL || logLevel < DEBUG_LEVEL) {
            // fall back to warn level for out-of-range values
            actualLogLevel = WARN_LEVEL;
            Log.w(TAG, "Provided log level " + logLevel + " is not NONE_LEVEL, DEBUG_LEVEL, INFO_LEVEL, "
                       + "WARN_LEVEL or ERROR_LEVEL. Skipped invalid log level. Log level has been set to WARN_LEVEL.");
        }
        return actualLogLevel;
    }

    /**
     * Gets the log level in which logger outputs messages to Android logcat.
     * <p>
     * <i>If logLevel = DEBUG_LEVEL, then all log messages will be logged.
     * </i><br>
     * <i>If logLevel = INFO_LEVEL, then notice level, info level, warning level
     * or error level messages will be logged.</i><br>
     * <i>If logLevel = WARN_LEVEL, then warning level or error level messages
     * will be logged. </i><br>
     * <i>If logLevel = ERROR_LEVEL, then only error level messages will be
     * logged. </i>
     * </p>
     * 
     * @return Log level to output, {@link #NONE_LEVEL} if no log output is required.
     */
    public static int getLogLevel() {
        return sLogLevel;
    }
}
