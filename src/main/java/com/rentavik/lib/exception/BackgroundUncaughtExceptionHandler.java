/*
 * Handles an uncaught exception by calling the debug wrapper's logAll, then logging the thread
 * name, the exception message and the full stack trace. In debug mode it then hands the same
 * thread and throwable to a HeapFileDumpHandler, so the log lines are written before any heap dump
 * starts.
 */
package com.rentavik.lib.exception;

import android.util.Log;

import com.rentavik.lib.constants.Constants;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;
import com.rentavik.lib.util.Utils$DebugWrapper;

/**
 * {@link Thread.UncaughtExceptionHandler} that logs uncaught exceptions and, in debug mode,
 * passes them on to a heap dump handler.
 */
public final class BackgroundUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final static LoggerExt LOG = LoggerExt.getInstance();
	private static final String TAG = "BackgroundUncaughtExceptionHandler";
	private static final Utils$DebugWrapper DEBUG_WRAPPER = Utils$DebugWrapper.getDebugger(TAG);
	/**
	 * Stays null outside debug mode, which is how uncaughtException skips the heap dump step.
	 */
	private Thread.UncaughtExceptionHandler mHeapDumpHandler;

	public BackgroundUncaughtExceptionHandler() {
		if (Constants.IS_DEBUG_MODE) {
			mHeapDumpHandler = new HeapFileDumpHandler();
		}
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable throwable) {
		DEBUG_WRAPPER.logAll();
		logException(thread, throwable);
		if (mHeapDumpHandler != null) {
			mHeapDumpHandler.uncaughtException(thread, throwable);
		}
	}

	private void logException(Thread thread, Throwable throwable) {
		LOG.logError(TAG, "Unexpected problem on thread {0}: {1}", thread.getName(),
				throwable.getMessage());
		// The trace is logged as a second entry; getStackTraceString renders the whole chain of
		// causes as one string.
		LOG.logError(TAG, Log.getStackTraceString(throwable));
	}
}
