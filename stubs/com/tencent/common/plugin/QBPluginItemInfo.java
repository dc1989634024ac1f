// Stand-in for the browser's plug-in description record.
package com.tencent.common.plugin;

public class QBPluginItemInfo {
    public String mVersion;
    public String mUnzipDir;
    public String mInstallDir;
}
