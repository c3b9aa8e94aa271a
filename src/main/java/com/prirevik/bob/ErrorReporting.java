/*
 * Application subclass that sets up crash reporting when the process starts. The ACRA annotation
 * runs reporting silently and limits each report to the listed fields. onCreate initialises ACRA,
 * routes its reports through a CrashReportSender, and installs a default uncaught-exception
 * handler that logs each crash before handing it to ACRA's ErrorReporter.
 */
package com.prirevik.bob;

import android.app.Application;
import android.util.Log;

import com.prirevik.bob.util.CrashReportSender;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "",
				mode = ReportingInteractionMode.SILENT,
				customReportContent =
			{
					ReportField.USER_COMMENT,
					ReportField.APP_VERSION_CODE,
					ReportField.CUSTOM_DATA,
					ReportField.ANDROID_VERSION,
					ReportField.PHONE_MODEL,
					ReportField.BRAND,
					ReportField.PRODUCT,
					ReportField.TOTAL_MEM_SIZE,
					ReportField.AVAILABLE_MEM_SIZE,
					ReportField.STACK_TRACE,
					ReportField.DISPLAY,
					ReportField.USER_APP_START_DATE,
					ReportField.USER_CRASH_DATE
			}
		   )
public class ErrorReporting extends Application {
    // Log tag taken from the ErrorReporter class name.
    static final String errorTag = ErrorReporter.class.getName();
    public CrashReportSender reportSender;
    
	@Override
	public void onCreate() {
        ACRA.init(this);
    	reportSender = new CrashReportSender();
        ErrorReporter.getInstance().setReportSender(reportSender);

        
        // Install a listener to log any uncaught exceptions before passing them to ACRA.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Log.e(errorTag, "UncaughtExcpetion", ex);
		    	// Forwarding is needed because this handler, installed after ACRA.init, replaces
		    	// any default handler set earlier; without this call, crashes would be logged but
		    	// not reported.
		    	ErrorReporter.getInstance().uncaughtException(thread, ex);
			}

		});
			
		
		super.onCreate();
	}
	
}
