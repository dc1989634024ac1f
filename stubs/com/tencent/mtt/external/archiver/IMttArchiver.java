// Stand-in for the archiver plug-in's entry interface (the replacement works on zip files).
package com.tencent.mtt.external.archiver;

public interface IMttArchiver {
    String getShortName();

    long size();
}
