// Stand-in for the archiver plug-in's entry interface (the replacement works on zip files).
package com.tencent.mtt.external.archiver;

import java.util.List;

public interface IMttArchiver {
    /**
     * 8 when the archive is open and its entries can be listed.
     */
    int openFile();

    void closeFile();

    List<IMttArchiver> childrens();

    String getPath();

    String getLongName();

    String getShortName();

    boolean isDirectory();

    /**
     * 0 on success.
     */
    int extract(String dstDir);

    long getTimer();

    long size();
}
