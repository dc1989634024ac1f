/*
 * Clears the shared quality records whenever the application state is anything but foreground.
 */
package com.tencent.mtt.external.novel.base.report;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

/**
 * Drops the quality records still open when the application leaves the foreground: their reading
 * has stopped, so their elapsed time no longer means anything.
 */
public class QualityReportHook implements FunctionWindowManager.ApplicationStateListener {
    @Override
    public void onApplicationState(FunctionWindowManager.WindowMode mode) {
        if (mode != FunctionWindowManager.WindowMode.FOREGROUND) {
            // Holds the list's own monitor, so the size logged and the clear see the same contents
            // when other code locks the list too.
            synchronized (QualityReport.sReports) {
                LogUtils.t(QualityReport.LOG_TAG, "application left the foreground, dropping " + QualityReport.sReports.size() + " records");
                QualityReport.sReports.clear();
            }
        }
    }
}
