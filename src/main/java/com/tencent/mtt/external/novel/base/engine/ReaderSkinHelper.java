/*
 * Maps the reader's numbered read modes (2 to 7, with any other value taking defaults) to tints,
 * colors and icons, and pushes layout, font and skin settings into an IReader through numbered
 * doAction calls. configReaderSkin works out the effective mode from settings and the system night
 * flag, then builds a Bundle of colors and picks an optional background texture. After that it
 * sends the battery bitmap from getBatteryBitmap and a select-bar bitmap.
 * configBaseStabilityFeature sends margins from getMarginDimen plus the view size, and
 * configReaderFont sends the font path before delegating to configReaderFontSize. The battery
 * bitmap and the mode-4 texture are cached per instance until clearCache, while the image-icon
 * size is cached in a static field.
 */
package com.tencent.mtt.external.novel.base.engine;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.setting.skin.SkinManager;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.DimenRes;
import com.tencent.mtt.external.res.DrawableRes;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.external.reader.IReader;
import com.tencent.mtt.uifw2.base.ui.image.ImageUtil;
import com.tencent.mtt.uifw2.base.ui.widget.UITextView;

import java.io.File;

public class ReaderSkinHelper {

	/**
	 * Source of the settings, appType and layoutConfig read by the methods below.
	 */
	final NovelContext novelContext;

	public ReaderSkinHelper(NovelContext context) {
		novelContext = context;
	}

	/**
	 * Holds the battery bitmap for one mode only, the one recorded in cachedBatteryIndex.
	 */
	Bitmap cachedBatteryBitmap = null;

	/**
	 * Starts at -1 with a null bitmap, so the first getBatteryBitmap call always builds the
	 * bitmap.
	 */
	int cachedBatteryIndex = -1;

	/**
	 * Mode-4 background texture, reused by configReaderSkin while the target size in
	 * cachedSkinSize stays the same.
	 */
	Bitmap cachedSkinBitmap = null;

	Point cachedSkinSize = new Point(0, 0);

	/**
	 * Only setReaderMode changes this, and only when it is given a non-null reader.
	 */
	public int readerMode = 5;

	public int marginHeight = -1;

	public int viewHeight = -1;

	/**
	 * Drops both bitmaps but keeps cachedBatteryIndex and cachedSkinSize; the null checks in the
	 * cache tests still force a rebuild on the next call.
	 */
	public void clearCache() {
		cachedBatteryBitmap = null;
		cachedSkinBitmap = null;
	}

	/**
	 * 获取当前阅读器模式下的电池bitmap，根据阅读模式需要着色
	 */
	public Bitmap getBatteryBitmap(int readmode) {
		// A hit needs the same mode and a non-null bitmap. Calls with 3, 3 reuse the bitmap; calls
		// with 3, 4, 3 build it three times, because each miss replaces the single entry.
		if (cachedBatteryIndex == readmode && cachedBatteryBitmap != null) {
			return cachedBatteryBitmap;
		}
		Bitmap target = null;
		int tintColor = 0;
		switch (readmode) {
		case 2:
			tintColor = ColorRes.novel_icon_tint_night;
			break;
		case 3:
			tintColor = ColorRes.novel_icon_tint_mode3;
			break;
		case 4:
			tintColor = ColorRes.novel_icon_tint_mode4;
			break;
		case 5:
			tintColor = ColorRes.novel_icon_tint_mode5;
			break;
		case 6:
			tintColor = ColorRes.novel_icon_tint_mode6;
			break;
		case 7:
			tintColor = ColorRes.novel_icon_tint_mode7;
			break;
		default:
			break;
		}
		// tintColor holds a color resource id, and 0 means none; modes outside 2 to 7 keep 0 and
		// get the untinted bitmap.
		target = ResourceUtils.getBitmap(DrawableRes.novel_battery);
		target = tintColor != 0 ? ImageUtil.tintBitmap(target,
				ResourceUtils.getColor(tintColor)) : target;

		cachedBatteryBitmap = target;
		cachedBatteryIndex = readmode;
		return cachedBatteryBitmap;
	}

	/**
	 * 获取当前阅读器模式下的模式图标，根据阅读模式需要着色
	 */
	public Bitmap getModeIconBitmap(int readmode) {
		// Not cached: every call loads the icon and, for modes 2 to 7, tints a fresh bitmap.
		Bitmap bitmap = null;
		switch (readmode) {
		case 2:
			bitmap = ImageUtil.tintBitmap(ResourceUtils.getBitmap(DrawableRes.novel_mode_icon),
					ResourceUtils.getColor(ColorRes.novel_icon_tint_night));
			break;
		case 3:
			bitmap = ImageUtil.tintBitmap(ResourceUtils.getBitmap(DrawableRes.novel_mode_icon),
					ResourceUtils.getColor(ColorRes.novel_icon_tint_mode3));
			break;
		case 4:
			bitmap = ImageUtil.tintBitmap(ResourceUtils.getBitmap(DrawableRes.novel_mode_icon),
					ResourceUtils.getColor(ColorRes.novel_icon_tint_mode4));
			break;
		case 5:
			bitmap = ImageUtil.tintBitmap(ResourceUtils.getBitmap(DrawableRes.novel_mode_icon),
					ResourceUtils.getColor(ColorRes.novel_icon_tint_mode5));
			break;
		case 6:
			bitmap = ImageUtil.tintBitmap(ResourceUtils.getBitmap(DrawableRes.novel_mode_icon),
					ResourceUtils.getColor(ColorRes.novel_icon_tint_mode6));
			break;
		case 7:
			bitmap = ImageUtil.tintBitmap(ResourceUtils.getBitmap(DrawableRes.novel_mode_icon),
					ResourceUtils.getColor(ColorRes.novel_icon_tint_mode7));
			break;
		default:
			bitmap = ResourceUtils.getBitmap(DrawableRes.novel_mode_icon);
			break;
		}
		return bitmap;
	}

	/**
	 * 返回当前阅读器模式下的电池线颜色，根据阅读模式需要着色
	 */
	public int getTbColor(int readmode) {
		// Each mode reads its own color resource, and modes outside 2 to 7 fall back to the
		// default color.
		int tbcolor = 0;
		switch (readmode) {
		case 2:
			tbcolor = ResourceUtils.getColor(ColorRes.novel_tb_night);
			break;
		case 3:
			tbcolor = ResourceUtils.getColor(ColorRes.novel_tb_mode3);
			break;
		case 4:
			tbcolor = ResourceUtils.getColor(ColorRes.novel_tb_mode4);
			break;
		case 5:
			tbcolor = ResourceUtils.getColor(ColorRes.novel_tb_mode5);
			break;
		case 6:
			tbcolor = ResourceUtils.getColor(ColorRes.novel_tb_mode6);
			break;
		case 7:
			tbcolor = ResourceUtils.getColor(ColorRes.novel_tb_mode7);
			break;
		default:
			tbcolor = ResourceUtils.getColor(ColorRes.novel_tb_default);
			break;
		}
		return tbcolor;
	}

	public int getFontColor(int mode) {
		int textColor = 0;
		switch (mode) {
		case 2:
			textColor = ResourceUtils.getColor(ColorRes.novel_font_night);
			break;
		case 3:
			textColor = ResourceUtils.getColor(ColorRes.novel_font_mode3);
			break;
		case 4:
			textColor = ResourceUtils.getColor(ColorRes.novel_font_mode4);
			break;
		case 5:
			textColor = ResourceUtils.getColor(ColorRes.novel_font_mode5);
			break;
		case 6:
			textColor = ResourceUtils.getColor(ColorRes.novel_font_mode6);
			break;
		case 7:
			textColor = ResourceUtils.getColor(ColorRes.novel_font_mode7);
			break;
		default:
			textColor = ResourceUtils.getColor(ColorRes.novel_font_default);
			break;
		}
		return textColor;
	}

	/**
	 * getFontColor runs first, then system night mode replaces its result with the night font
	 * color, whatever the mode argument.
	 */
	public int getNightFontColor(int mode) {
		int textColor = getFontColor(mode);
		if ((SkinManager.getInstance().isNightMode()) && SkinManager.getInstance().isNightMode()) {
			textColor = ResourceUtils.getColor(ColorRes.novel_font_night);
		}

		return textColor;
	}

	public int getTextColor(int readmode) {
		int textColor = 0;
		switch (readmode) {
		case 2:
			textColor = ResourceUtils.getColor(ColorRes.novel_text_night);
			break;
		case 3:
			textColor = ResourceUtils.getColor(ColorRes.novel_text_mode3);
			break;
		case 4:
			textColor = ResourceUtils.getColor(ColorRes.novel_text_mode4);
			break;
		case 5:
			textColor = ResourceUtils.getColor(ColorRes.novel_text_mode5);
			break;
		case 6:
			textColor = ResourceUtils.getColor(ColorRes.novel_text_mode6);
			break;
		case 7:
			textColor = ResourceUtils.getColor(ColorRes.novel_text_mode7);
			break;
		default:
			textColor = ResourceUtils.getColor(ColorRes.novel_text_default);
			break;
		}
		return textColor;
	}

	public int getDefaultBgColorId(String pkName) {
		// System night mode wins over the saved read mode, so the night background is chosen even
		// if settings hold a day mode.
		if ((SkinManager.getInstance().isNightMode()) && SkinManager.getInstance().isNightMode()) {
			return ColorRes.novel_bg_night;
		}
		int mode = novelContext.settings.getReadMode();
		return getBgColorId(mode, pkName);
	}

	public int getDefaultBgColor(String pkName) {
		return ResourceUtils.getColor(getDefaultBgColorId(pkName));
	}

	public int getBgColorId(int readmode, String pkName) {
		boolean isSkinPdf = false;
		// Mode 2 skips the PDF check, so night keeps its dark background for PDF names too. An
		// empty name is never treated as PDF.
		if (!TextUtils.isEmpty(pkName) && readmode != 2) {
			isSkinPdf = NovelFileUtils.isPdfName(pkName);
		}
		if (isSkinPdf) {
			// Forcing mode 1 sends the switch to its default branch. For example, mode 4 with a
			// PDF name yields the default background, not the mode-4 one.
			readmode = 1;
		}

		int bgcolor = 0;
		switch (readmode) {
		case 2:
			bgcolor = ColorRes.novel_bg_night;
			break;
		case 3:
			bgcolor = ColorRes.novel_bg_mode3;
			break;
		case 4:
			bgcolor = ColorRes.novel_bg_mode4;
			break;
		case 5:
			bgcolor = ColorRes.novel_bg_mode5;
			break;
		case 6:
			bgcolor = ColorRes.novel_bg_mode6;
			break;
		case 7:
			bgcolor = ColorRes.novel_bg_mode7;
			break;
		default:
			// The default background depends on novelContext.appType: 0 gets one resource, any
			// other value gets the alternate.
			if (novelContext.appType == 0) {
				bgcolor = ColorRes.novel_bg_default;
			} else {
				bgcolor = ColorRes.novel_bg_default_alt;
			}
			break;
		}
		return bgcolor;
	}

	public int getBgColor(int readmode, String pkName) {
		return ResourceUtils.getColor(getBgColorId(readmode, pkName));

	}

	/**
	 * 正文配置及设置
	 * 
	 * @return margin in pixels for the given type (0 left, 1 right, 2 top, 3 bottom)
	 */
	public int getMarginDimen(int type, String pkName, int setMode) {

		// Only the left, right and bottom margins depend on the PDF flag, and only the top margin
		// depends on setMode. A type outside 0 to 3 returns 0.
		boolean isSkinPdf = NovelFileUtils.isPdfName(pkName);
		int marginDimen = 0;
		switch (type) {
		case 0:
			/* left margin */
			if (isSkinPdf) {
				marginDimen = ResourceUtils.getDimensionPixelSize(DimenRes.novel_margin_left_pdf);
			} else {
				marginDimen = ResourceUtils.getDimensionPixelSize(DimenRes.novel_margin_left);
			}
			break;
		case 1:
			/* right margin */
			if (isSkinPdf) {
				marginDimen = ResourceUtils.getDimensionPixelSize(DimenRes.novel_margin_right_pdf);
			} else {
				marginDimen = ResourceUtils.getDimensionPixelSize(DimenRes.novel_margin_right);
			}
			break;
		case 2:
			/* top margin */
			if (setMode == 7) {
				marginDimen = ResourceUtils.getDimensionPixelSize(DimenRes.novel_margin_top_vertical);
			} else {
				marginDimen = ResourceUtils.getDimensionPixelSize(DimenRes.novel_margin_top);
			}

			break;
		case 3:
			/* bottom margin */
			if (isSkinPdf) {
				marginDimen = ResourceUtils.getDimensionPixelSize(DimenRes.novel_margin_bottom_pdf);
			} else {
				marginDimen = ResourceUtils.getDimensionPixelSize(DimenRes.novel_margin_bottom);
			}
			break;

		}
		return marginDimen;
	}

	/**
	 * Returns the larger of a dimension resource and nLines text lines. For example, a 40px
	 * margin, a 30px line height and nLines 2 give max(40, 60) = 60. A throwaway UITextView on the
	 * app context measures the line height.
	 */
	public static int computeMinHeight(final int marginDimenId, final int textsize,
			int nLines) {
		int normalTopMargin = ResourceUtils
				.getDimensionPixelSize(marginDimenId);
		UITextView txView = new UITextView(ContextHolder.getAppContext());
		txView.setTextSize(textsize);
		int min = txView.getLineHeight() * nLines;
		return Math.max(normalTopMargin, min);
	}

	@SuppressLint("InlinedApi")
	public void applyAutoBrightness(Window win) {

		int mSdkVersion = DeviceUtils.getSdkVersion();
		// On SDK 8 and above, BRIGHTNESS_OVERRIDE_NONE is negative, not 0, so setWindowBrightness
		// applies it and hands brightness back to the system setting.
		if (mSdkVersion >= 8) {
			setWindowBrightness(win, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
		}
	}

	public void setWindowBrightness(Window win, float value) {
		// A value of 0 leaves the window untouched. Values above BRIGHTNESS_OVERRIDE_FULL are
		// clamped down to it, while negative values pass through unchanged.
		if (value != 0) {
			if (value > WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL)
				value = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
			LogUtils.t("NovelSkinUtils", "setWindowBrightness value = "+value);
			WindowManager.LayoutParams params = win.getAttributes();
			params.screenBrightness = value;
			win.setAttributes(params);
		}
	}

	public void setReaderMode(int index, IReader ireader) {
		if (ireader != null) {
			// Mode 7 sends action 23 with true. Every other mode sends 23 with false, then action
			// 21 with index minus 4, for example 5 becomes 1 and 4 becomes 0.
			if (index == 7) {
				ireader.doAction(23, true, null);
			} else {
				ireader.doAction(23, false, null);
				ireader.doAction(21, index - 4, null);
			}
			readerMode = index;
		}
	}

	static Point sCachedSize = null;

	/**
	 * Computed once per process from the image icon's intrinsic size, with a fallback drawable
	 * tried if the first is null. It stays 50x50 if no drawable loads or loading throws.
	 */
	public static Point getImageSize() {
		if (sCachedSize == null) {

			Point rSize = new Point(50, 50);

			try {
				Drawable d = ResourceUtils
						.getDrawable(DrawableRes.novel_image_icon);

				if (d == null)
					d = ResourceUtils.getDrawable(DrawableRes.novel_image_icon_fallback);

				if (d == null)
					d = ResourceUtils.getDrawable(DrawableRes.novel_image_icon_fallback);

				if (d != null) {
					rSize = new Point(d.getIntrinsicWidth(),
							d.getIntrinsicHeight());
				}
			} catch (Throwable e) {
			}

			sCachedSize = rSize;
		}
		// Returns a copy, so callers can change the Point without altering the shared cache.
		return new Point(sCachedSize);
	}

	public int configBaseStabilityFeature(IReader ireader, int viewHeight, boolean isPortraint,
                                          String key) {
		LogUtils.t("NovelSkinUtils",
				"configeBaseStabitilyFeature() height:" + viewHeight
						+ "|portrait:" + isPortraint);
		NovelSettings setting = novelContext.settings;
		LogUtils.t("NovelSkinUtils",
				"configeBaseStabitilyFeature() novelOri:"
						+ setting.getOrientation());
		int height = 0;
		int width = 0;

		// Portrait puts the shorter screen side in width, and landscape puts the longer side
		// there, whatever way the device reports its size.
		if (isPortraint) {
			width = Math.min(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight());
			height = Math.max(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight());
		} else {
			width = Math.max(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight());
			height = Math.min(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight());
		}
		LogUtils.t("NovelSkinUtils", "width:" + width + "|newHeight:" + height);
		// This is the parameter, not the field of the same name. A value of 0 or less derives the
		// height: for example 1920 minus a 60px status bar (when settings show it) plus the
		// layout's extra height of 0 gives 1860.
		if (viewHeight <= 0) {
			final boolean key_sub_display = setting.isStatusBarShow();
			if (key_sub_display) {
				height -= DeviceUtils.getStatusBarHeight();
			}

			height += novelContext.layoutConfig.getExtraHeight();
		} else {
			height = viewHeight;
		}
		final Bundle bundle = new Bundle();

		// key serves as the file name for PDF detection. The top margin is sent twice, with
		// setMode 4 for the normal value and 7 for the vertical one.
		bundle.putInt("left_margin", getMarginDimen(
				0, key, 0));
		bundle.putInt("top_margin",
				getMarginDimen(2, key, 4));
		bundle.putInt("top_margin_vertical",
				getMarginDimen(2, key, 7));
		bundle.putInt("right_margin", getMarginDimen(
				1, key, 0));
		bundle.putInt("bottom_margin", getMarginDimen(
				3, key, 0));

		bundle.putInt("view_width", width);
		bundle.putInt("view_height", height);

		LogUtils.t("NovelSkinUtils",
				"configeBaseStabitilyFeature() Bundle:" + bundle);

		// The height is still computed and returned when there is no reader to send the bundle to.
		if (ireader != null) {
			ireader.doAction(3, bundle, null);
		}

		return height;
	}

	public void configReaderFontSize(IReader ireader, int size) {
		if (ireader != null) {
			NovelSettings setting = novelContext.settings;
			String[] familyPkFonts = setting.getContentFontName();

			String familyName = null;
			// A family name is used only when entry 2 of the saved font array names an existing
			// file, in which case entry 1 supplies the name.
			if (familyPkFonts != null && familyPkFonts.length >= 3
					&& !TextUtils.isEmpty(familyPkFonts[2])) {
				File specialFontFile = new File(familyPkFonts[2]);
				if (specialFontFile.exists() && specialFontFile.isFile()) {
					familyName = familyPkFonts[1];
				}
			}

			float size_changed = 0.2f;
			// Level 8 maps to -0.4, 9 to -0.2, 10 to 0 and 12 to 0.4, and any other level, 11
			// included, gets +0.2.
			switch (size) {
			case 8:
				size_changed = -0.4f;
				break;
			case 9:
				size_changed = -0.2f;
				break;
			case 10:
				size_changed = 0.0f;
				break;
			case 12:
				size_changed = 0.4f;
				break;
			default:
				break;
			}

			float fontsize_added = 1.5f;
			if(TextUtils.isEmpty(familyName)){
				fontsize_added = 1.5f;
			}else{
				// Base 1.5, or 1.7 for a family name containing "siyuanheiti". For example, level
				// 9 with no custom font sends about 1.3, and level 12 with that family sends about
				// 2.1.
				if(familyName.contains("siyuanheiti")){
					fontsize_added = 1.7f;
				}
			}
			fontsize_added += size_changed;

			// The size goes to the reader as a string, not as a float.
			ireader.doAction(11,
					String.valueOf(fontsize_added), null);
		}
	}

	public void configReaderFont(IReader ireader) {
		LogUtils.t("NovelSkinUtils", "configReaderFont reader:" + ireader);
		if (ireader != null) {
			NovelSettings setting = novelContext.settings;
			String[] familyPkFonts = setting.getContentFontName();

			String familyPath = null;
			String packageName = null;
			if (familyPkFonts != null && familyPkFonts.length >= 3
					&& !TextUtils.isEmpty(familyPkFonts[2])) {
				File specialFontFile = new File(familyPkFonts[2]);
				if (specialFontFile.exists() && specialFontFile.isFile()) {
					familyPath = specialFontFile.getAbsolutePath();
					packageName = familyPkFonts[1];
				} else {
					setting.setContentFontName(null, null, null);
				}
			}
			LogUtils.t("NovelSkinUtils", "configReaderFont fontPath:"
					+ familyPath + ", fontPackageName:" + packageName);
			try {
				ireader.doAction(4, familyPath, null);
			} catch (Throwable t) {
				// If the reader throws on the font path, it is retried with null and the saved
				// font is cleared, so a bad font file does not persist.
				ireader.doAction(4, null, null);
				setting.setContentFontName(null, null, null);
			}

			try {
				// Runs after the font path is set, and any failure here is swallowed, so font
				// sizing never aborts configReaderFont.
				configReaderFontSize(ireader, novelContext.settings.getFontLevel());
			} catch (Throwable e1) {

			}
		}
	}

	public void configReaderSkin(IReader ireader, String pkName) {
		LogUtils.t("NovelSkinUtils", "configReaderSkin ireader:" + ireader);
		if (ireader == null) {
			return;
		}

		int readmode = this.novelContext.settings.getReadMode();
		final boolean is_sys_night = SkinManager.getInstance().isNightMode();
		// night read mode falls back to the last day mode when the system is not in night mode
		if (readmode == 2 && !SkinManager.getInstance().isNightMode()) {
			int mode = this.novelContext.settings.getLastDayReadMode();
			readmode = mode;
		}

		// System night mode always overrides, so the effective mode is 2 whenever the system is in
		// night mode.
		if ((readmode != 2) && (SkinManager.getInstance().isNightMode())) {
			readmode = 2;
		}

		int bgcolor = 0;
		bgcolor = getBgColor(readmode, pkName);
		int ttsHLColor = ResourceUtils.getColor(ColorRes.novel_tts_highlight);
		int tbcolor = 0;
		int textColor = 0;
		int selectColor = 0;
		int quanColor = 0;

		// When is_sys_night is true, readmode is already 2, so these night colors match what
		// getTbColor(2) and getFontColor(2) return. Only the select and quan colors switch
		// strictly on the day/night flag.
		if (is_sys_night) {
			tbcolor = ResourceUtils.getColor(ColorRes.novel_tb_night);
			textColor = ResourceUtils.getColor(ColorRes.novel_font_night);
			selectColor = ResourceUtils.getColor(ColorRes.novel_select_night);
			quanColor = ResourceUtils.getColor(ColorRes.novel_quan_night);
		} else {
			tbcolor = getTbColor(readmode);
			textColor = getFontColor(readmode);
			selectColor = ResourceUtils.getColor(ColorRes.novel_select_day);
			quanColor = ResourceUtils.getColor(ColorRes.novel_quan_day);
		}
		LogUtils.t("NovelSkinUtils", "configReaderSkin ... 47");
		Bundle param = new Bundle();

		// Combines app type and mode, for example appType 1 with mode 4 gives 24.
		param.putInt("skinID", novelContext.appType * 20 + readmode);
		param.putInt("tbColor", tbcolor);
		param.putInt("fontColor", textColor);
		param.putInt("bgColor", bgcolor);
		param.putInt("selectColor", selectColor);
		param.putInt("ttsHLColor", ttsHLColor);
		param.putInt("quanColor", quanColor);
		param.putBoolean("nightMode", is_sys_night);

		LogUtils.t("NovelSkinUtils", "configReaderSkin ... CHANGECOLOR ... 0");
		boolean isSkinPdf = NovelFileUtils.isPdfName(pkName);
		if ((readmode == 4) && !is_sys_night && !isSkinPdf) {
			Bitmap bitmap = null;
			int textureWidth, textureHeight;
			// The texture is sized longer side by shorter side and swapped when the orientation
			// setting is 1. For example, a 1080x1920 screen gives 1920x1080, or 1080x1920 after
			// the swap.
			textureWidth = Math.max(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight());
			textureHeight = Math.min(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight());
			if (novelContext.settings.getOrientation() == 1) {
				int temp = textureHeight;
				textureHeight = textureWidth;
				textureWidth = temp;
			}
			// Reuse needs both dimensions to match and a non-null bitmap. A size change rescales
			// the texture and replaces the cached one.
			if (textureWidth == cachedSkinSize.x && textureHeight == cachedSkinSize.y
					&& cachedSkinBitmap != null) {
				bitmap = cachedSkinBitmap;

			} else {
				bitmap = cachedSkinBitmap = ResourceUtils.getScaledBitmap(
						DrawableRes.novel_bg_mode4_texture, textureWidth, textureHeight);
				cachedSkinSize.x = textureWidth;
				cachedSkinSize.y = textureHeight;
			}
			LogUtils.t("NovelSkinUtils",
					"configReaderSkin ... CHANGECOLOR ... 1");
			ireader.doAction(15, param, bitmap);

		} else if (readmode == 5 && !is_sys_night
				&& !isSkinPdf) {
			Bitmap bitmap = null;
			// The mode-5 texture is loaded unscaled on every call and is not cached.
			bitmap = ResourceUtils
					.getBitmap(DrawableRes.novel_bg_mode5_texture);
			LogUtils.t("NovelSkinUtils",
					"configReaderSkin ... CHANGECOLOR ... 3");
			ireader.doAction(15, param, bitmap);

		} else {
			LogUtils.t("NovelSkinUtils",
					"configReaderSkin ... CHANGECOLOR ... 4");
			// Night, PDF names and every mode other than 4 and 5 send the colors with no texture.
			ireader.doAction(15, param, null);
		}
		LogUtils.t("NovelSkinUtils", "configReaderSkin ... SETBATTERYBG");
		// Goes through getBatteryBitmap, so repeated calls in the same mode reuse the cached
		// bitmap.
		ireader.doAction(16, null,
				getBatteryBitmap(readmode));
		LogUtils.t("NovelSkinUtils",
				"configReaderSkin ... SETSELECTBARBITMAP");
		// The select bar bitmap is scaled to the dimension resources on every call, using the
		// night drawable only when the system is in night mode.
		ireader.doAction(
				31,
				ResourceUtils.getScaledBitmap(is_sys_night ? DrawableRes.novel_select_bar_night
						: DrawableRes.novel_select_bar_day,
						ResourceUtils.getDimensionPixelSize(DimenRes.novel_select_bar_width),
						ResourceUtils.getDimensionPixelSize(DimenRes.novel_select_bar_height)),
				null);
		LogUtils.t("NovelSkinUtils", "configReaderSkin done");
	}
}
