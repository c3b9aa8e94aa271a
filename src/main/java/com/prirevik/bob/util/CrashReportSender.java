/*
 * Receives crash reports from the ACRA library and forwards them as ErrorReportMessage objects
 * through a NetworkProvider. Until setReporter supplies a provider, send keeps the raw reports in
 * a queue. setReporter then passes each queued report back through send and drops it from the
 * queue once send returns. setUserId sets the text placed in the message field of every later
 * report.
 */
package com.prirevik.bob.util;

import android.util.Log;

import com.prirevik.bob.auth.ErrorReportMessage;
import com.prirevik.bob.auth.Platform;
import com.prirevik.bob.network.NetworkProvider;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.acra.CrashReportData;
import org.acra.ReportField;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

/**
 * Crash reports that arrive before a NetworkProvider is set are queued and sent once setReporter is
 * called.
 */
public class CrashReportSender implements ReportSender {
    private static final String logTag = CrashReportSender.class.getName();

    private NetworkProvider reporter;
    /**
     * Holds raw CrashReportData that arrived while no provider was set; only setReporter removes
     * entries.
     */
    private List pendingReports = new LinkedList();
    private String userId = "";

    @Override
    public void send(CrashReportData report) {
        if (this.reporter != null) {
            ErrorReportMessage rep = new ErrorReportMessage();
            // The message field carries the id from setUserId, which is the empty string until
            // that is called.
            rep.message = this.userId;
            rep.platform = Platform.ANDROID;
            rep.timestamp.setTime(System.currentTimeMillis());
            Set<? extends Map.Entry<ReportField, ?>> details = report.entrySet();
            // Each ACRA field is copied under its enum constant name, so ReportField.STACK_TRACE
            // becomes the key "STACK_TRACE".
            for (Map.Entry<ReportField, ?> current : details) {
                rep.details.put(current.getKey().name(), current.getValue());
            }
            this.reporter.sendMessage(rep);
        } else {
            this.pendingReports.add(report);
        }
    }

    public final void setReporter(NetworkProvider currentReporter) {
        this.reporter = currentReporter;

        Iterator i = this.pendingReports.iterator();

        while (i.hasNext()) {
            CrashReportData report = (CrashReportData) i.next();
            try {
                // never taken; lets the checked exception be caught below
                if (false) {
                    throw (ReportSenderException) null;
                }
                send(report);
                // Removal goes through the iterator so the loop's traversal of the same list stays
                // valid.
                i.remove();
            } catch (ReportSenderException rse) {
                Log.w(CrashReportSender.logTag, "Failed to send pre-network crash reports", rse);
            }
        }
    }

    public final void setUserId(String id) {
        this.userId = id;
    }
}
