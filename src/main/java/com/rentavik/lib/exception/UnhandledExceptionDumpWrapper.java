/*
 * Uncaught exception handler tied to one IAdaptorController, held only through a weak reference,
 * so the handler does not keep it alive. It logs a header, the controller's toString tagged with
 * its view id, and a closing line; once the controller is collected it does nothing. The exception
 * is not passed on to any other handler.
 */
package com.rentavik.lib.exception;

import com.rentavik.lib.component.IAdaptorController;
import com.rentavik.lib.util.LoggerExt;

import java.lang.ref.WeakReference;

public final class UnhandledExceptionDumpWrapper implements Thread.UncaughtExceptionHandler {

	private static final LoggerExt LOG = LoggerExt.getInstance();
	private final WeakReference mToDump;

	public UnhandledExceptionDumpWrapper(final IAdaptorController toDump) {
		mToDump = new WeakReference(toDump);
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable throwable) {
		IAdaptorController dump = (IAdaptorController) mToDump.get();
		if (dump != null) {
			LOG.logError("ComponentDumper",
					"Current component state will be printed below. It DOES NOT "
							+ "mean that Rentavik caused this uncaught exception it just dumps "
							+ "current component state to make it easier to find the "
							+ "cause of this exception if it is caused by Rentavik code.");

			LOG.logError(dump.getViewId(), dump.toString());
			LOG.logError("ComponentDumper", "Dump finished.");
		}
	}

	/**
	 * Every instance hashes to 1 and equals any other wrapper whatever its controller, so a
	 * hash-based collection keeps at most one of them.
	 */
	@Override
	public final int hashCode() {
		return 1;
	}

	@Override
	public final boolean equals(Object obj) {
		return obj instanceof UnhandledExceptionDumpWrapper;
	}
}
