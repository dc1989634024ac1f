/*
 * Declares how report steps are written to a trail, how a result code is set and how the trail is
 * read back.
 */
package com.tencent.mtt.external.novel.base.report.sink;

/**
 * The step trail of one quality report: numbered steps with their values, read back as the
 * report's extra message.
 */
public interface ReportSink {
    String getMessage(int base_offset);

    void reportWithCode(int base_offset, int error_code, Object... msgs);

    void report(int base_offset, Object... msgs);

    void setResultCode(Integer errorCode);
}
