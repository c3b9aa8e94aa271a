/*
 * Writes an hprof heap dump to a fixed file at the external storage root when the uncaught
 * throwable, or its direct cause, is an OutOfMemoryError; other throwables return without action.
 * The dump is written only when Utils.canWriteToSDCard allows it, and an IOException from the dump
 * is logged as a warning, not rethrown.
 */
package com.rentavik.lib.exception;

import android.os.Debug;
import android.os.Environment;
import android.util.Log;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.IOException;

final class HeapFileDumpHandler implements Thread.UncaughtExceptionHandler {

	private static final LoggerExt LOG = LoggerExt.getInstance();
	private static final String TAG = "HeapFileDumpHandler";
	/**
	 * Resolved once, when the class loads, so every dump targets the same path.
	 */
	private static final String DUMP_FILE_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ "/rentavik_oom_dump.hprof";

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		try {
			boolean toDump = false;
			Throwable cause = ex.getCause();
			// Only one level of cause is checked, so an OutOfMemoryError wrapped twice produces no
			// dump.
			if (ex instanceof OutOfMemoryError || cause instanceof OutOfMemoryError) {
				toDump = true;
			}
			if (!toDump) {
				return;
			}
			if (Utils.canWriteToSDCard()) {
				Debug.dumpHprofData(DUMP_FILE_PATH);
			} else {
				LOG.logInfo(TAG,
						"Can not save heap dump file because SD card is not availale or it is "
								+ "read only.");
			}
		} catch (IOException e) {
			LOG.logWarning(TAG, "Can not save heap dump file");
			LOG.logWarning(TAG, Log.getStackTraceString(e));
		}
	}

}
