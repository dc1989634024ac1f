/*
 * Reader settings: version, read mode, font size, background style, line spacing, brightness as a
 * string, page turn mode and orientation.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class UserConfig extends JceStruct {
    public String version = "";
    public int readMode;
    public int fontSize;
    public int backgroundStyle;
    public int lineSpacing;
    public String brightness = "";
    public int pageTurnMode;
    public int orientation;
}
