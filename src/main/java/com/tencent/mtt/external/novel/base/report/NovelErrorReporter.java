/*
 * Collects one book's error code and detail through chained setters. report then logs them and
 * sends them with a result text as a novel_error stat event.
 */
package com.tencent.mtt.external.novel.base.report;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import java.util.HashMap;

/**
 * An error record of one book: an error code, a detail text and the result, sent to StatManager.
 */
public class NovelErrorReporter {
    private final String bookId;
    private Integer errorCode;
    private String detail;

    public NovelErrorReporter(String bookId) {
        this.bookId = bookId;
    }

    public NovelErrorReporter(NovelBookInfo book) {
        // Takes the book's id, so the book itself must not be null.
        this(book.bookId);
    }

    public NovelErrorReporter setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public NovelErrorReporter setDetail(String detail) {
        this.detail = detail;
        return this;
    }

    public void report(String result) {
        HashMap<String, String> values = new HashMap<String, String>();
        // Concatenating with an empty string turns null fields into the text null, so an unset
        // code or detail still appears in the event.
        values.put("book_id", "" + bookId);
        values.put("error_code", "" + errorCode);
        values.put("error_detail", "" + detail);
        values.put("result", "" + result);
        LogUtils.t("NovelErrorReporter", values.toString());
        StatManager.getInstance().statEvent("novel_error", values);
    }
}
