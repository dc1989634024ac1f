/*
 * Holds ReaderParams, the values a reader was opened with, as one mutable object whose text form
 * lists them in field order.
 */
package com.tencent.mtt.external.novel.base.engine;

/**
 * Reader helpers.
 */
public class NovelReaderHelper {
    /**
     * The parameters a reader was last opened with.
     */
    public static class ReaderParams {
        public String bookPath = "";
        public int bookType;
        public int gotoChapter;
        public int startChapter;
        public int scrMode;
        public String fontFlag = "";
        public boolean payFlag;

        @Override
        public String toString() {
            // Example: empty path, type 1, chapters 3 and 0, mode 0, empty flag and paid give
            // ReaderParams[,1,3,0,0,,true].
            return "ReaderParams[" + bookPath + "," + bookType + "," + gotoChapter + "," + startChapter + "," + scrMode + "," + fontFlag + "," + payFlag + "]";
        }
    }
}
