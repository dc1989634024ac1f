/*
 * Reader settings behind one interface: setters for font size, background, line spacing,
 * brightness, page turning and orientation, getters for config values, and flags for fetching and
 * uploading the user's config.
 */
package com.tencent.mtt.external.novel.base.engine;

/**
 * The reader settings that are kept in step with the user's config on the server.
 */
public interface SerialConfig {
	void setFontSize(int fontSize);

	void setBackgroundStyle(int backgroundStyle);

	void setLineSpacing(int lineSpacing);

	void setBrightness(int brightness);

	void setPageTurnMode(int pageTurnMode);

	void setOrientation(int orientation);

	boolean isNeedRequestUserConf();

	void setNeedRequestUserConf(boolean need);

	boolean needUploadConfig();

	int getConfigVersion();

	int getReadMode();

	int getTheme();

	int getFontLevel();

	int getPageMode();

	int getLineSpacing();
}
