/*
 * Catalogue entry of one chapter that is built from a server BookSerial or copied field by field,
 * and found in a list by serialId. Identity rests on serialId alone: equals and hashCode use
 * nothing else. Entries with the same serialId are therefore interchangeable in sets and maps,
 * whatever their other fields hold.
 */
package com.tencent.mtt.external.novel.base.model;

import com.tencent.mtt.external.novel.base.MTT.BookSerial;

import java.util.ArrayList;

/**
 * One chapter of a book's catalogue. Two entries are equal when they hold the same serialId. An
 * EPUB chapter also carries its path inside the book file.
 */
public class ChapterInfo implements java.io.Serializable {
    public String bookId;
    public int index;
    public int serialId;
    public int chapterId;
    public int contentId;
    public String serialName;
    public int contentSize;
    public String source;
    public String payToken;
    public String anchorInfo;
    public boolean isReading;
    /**
     * readStart and readEnd start at -1 rather than 0, so an unset range can be told apart from
     * one that begins at offset 0.
     */
    public int readStart = -1;
    public int readEnd = -1;
    public int state;
    public boolean available;
    public String epubPath;
    public boolean parsed;

    /**
     * A linear scan returns the first entry whose serialId matches. A null list, null entries and
     * no match all end in null, so callers must test the result.
     */
    public static ChapterInfo findBySerialId(int serialId, ArrayList<ChapterInfo> chapters) {
        if (chapters != null) {
            for (ChapterInfo chapter : chapters) {
                if (chapter != null && chapter.serialId == serialId) {
                    return chapter;
                }
            }
        }
        return null;
    }

    public static ChapterInfo fromSerial(BookSerial serial) {
        ChapterInfo chapter = new ChapterInfo();
        // fromSerial leaves index, bookId and the other fields at their defaults, because update
        // never sets them.
        chapter.update(serial);
        return chapter;
    }

    /**
     * Takes the ids, the name and the anchor info from the serial's anchor; index is kept.
     */
    public void update(BookSerial serial) {
        // A serial without an anchor leaves this entry untouched, so an entry built by fromSerial
        // from such a serial keeps serialId 0.
        if (serial.anchor != null) {
            serialId = serial.anchor.serialId;
            chapterId = serial.anchor.chapterId;
            serialName = serial.anchor.chapterName;
            anchorInfo = serial.anchor.info;
        }
    }

    public ChapterInfo copy() {
        // Shallow copy: every field is carried over and strings are shared by reference. A field
        // added to the class must be added here too, or copies will lose it.
        ChapterInfo chapter = new ChapterInfo();
        chapter.bookId = bookId;
        chapter.index = index;
        chapter.serialId = serialId;
        chapter.chapterId = chapterId;
        chapter.contentId = contentId;
        chapter.serialName = serialName;
        chapter.contentSize = contentSize;
        chapter.source = source;
        chapter.payToken = payToken;
        chapter.anchorInfo = anchorInfo;
        chapter.isReading = isReading;
        chapter.readStart = readStart;
        chapter.readEnd = readEnd;
        chapter.state = state;
        chapter.available = available;
        chapter.epubPath = epubPath;
        chapter.parsed = parsed;
        return chapter;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChapterInfo && ((ChapterInfo) o).serialId == serialId;
    }

    @Override
    public int hashCode() {
        // Returns serialId itself, which keeps it consistent with equals, e.g. serialId 57 hashes
        // to 57.
        return serialId;
    }

    @Override
    public String toString() {
        return "ChapterInfo{" + index + "," + serialId + "," + chapterId + "," + serialName + "}";
    }
}
