/*
 * Shows a full-screen loading overlay for the novel reader: a full-size background image view,
 * with a centered horizontal row over it that holds an animated loading indicator and its text.
 * applyLoadingType stores the type, colors and skin in fields and picks the background color, the
 * row's icon and the background image from them. switchSkin later rebuilds the background color
 * from those stored fields. release stops the animation and drops the indicator, after which the
 * text and type calls have no effect.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.setting.skin.SkinManager;
import com.tencent.mtt.external.R;
import com.tencent.mtt.external.novel.base.util.NovelContext;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLoadingView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBScaleImageView;
import com.tencent.mtt.uifw2.base.ui.widget.WidgetConstants;

public class NovelLoadingView extends QBRelativeLayout {
    Context context = null;
    QBLoadingView loadingView = null;
    QBLinearLayout contentLayout = null;
    int iconSize = 0;
    int curSkin = -1;
    NovelContext novelContext;
    int loadingType = 0;


    public NovelLoadingView(Context context, NovelContext novelContext) {
        super(context);
        this.context = context;
        this.novelContext = novelContext;
        // Disabled yet clickable, the view still consumes touches, so taps on the loading screen
        // do not reach views beneath it.
        setEnabled(false);
        setClickable(true);


        int textSize = ResourceUtils.getDimensionPixelSize(R.dimen.novel_loading_text_h);
        iconSize = ResourceUtils.getDimensionPixelSize(R.dimen.novel_loading_icon_w);

        // The background image is added first and at full size, so the centered content row is
        // drawn over it.
        backgroundView = new QBScaleImageView(this.context);
        RelativeLayout.LayoutParams blp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.addView(backgroundView, blp);

        contentLayout = new QBLinearLayout(this.context);
        contentLayout.setOrientation(QBLinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER);
        LayoutParams clp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimensionPixelOffset(R.dimen.novel_loading_content_h));
        clp.leftMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.novel_reading_bottom_margin);
        clp.rightMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.novel_reading_bottom_margin);

        clp.addRule(CENTER_IN_PARENT);
        this.addView(contentLayout, clp);

        loadingView = new QBLoadingView(this.context, QBLoadingView.Type.DEFAULT, true);
        loadingView.setFontSize(textSize);
        loadingView.setLoadingIcon(ResourceUtils.getDrawable(R.drawable.novel_progress_bar));
        loadingView.setIconSize(iconSize);
        loadingView.setTextColorRes(R.color.multipage_text_color_selector);
        loadingView.setText(ResourceUtils.getString(R.string.loading));
        LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingParams.gravity = Gravity.CENTER;
        contentLayout.addView(loadingView, loadingParams);
        // The animation starts at construction; release is the matching call that stops it.
        loadingView.startLoading();


    }

    public void release() {
        if (loadingView != null) {
            loadingView.stopLoading();
            // Nulling the indicator also turns applyLoadingType and setLoadingText into no-ops
            // after release.
            loadingView = null;
        }
    }

    /**
     * Opaque white marks "no custom color": applyLoadingType and switchSkin fall back to resource
     * colors when a field holds this value.
     */
    int bgColor = 0xFFFFFFFF;
    int textColor = 0xFFFFFFFF;

    /**
     * 设置背景图片
     *
     * @param res
     */
    public void setBackgroundRes(int res) {
        if (backgroundView != null) {


            // A zero id clears the background image; the screen3_default resource is scaled to the
            // device screen, and any other resource is tiled.
            if (res != 0) {
                if (res == R.drawable.screen3_default) {
                    //竖屏
                    if (novelContext.getActivityHelper().getScreenOrientation(false) == 1) {
                        // In portrait the shorter screen side becomes the width: a 1080x1920
                        // screen gives a 1080x1920 drawable, while the landscape branch below
                        // gives 1920x1080.
                        Drawable screen = ResourceUtils.getScaledDrawable(res, Math.min(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight()), Math.max(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight()));
                        backgroundView.setBackgroundDrawable(screen);
                        backgroundView.setVisibility(View.VISIBLE);
                    }
                    //横屏
                    else {
                        Drawable d = ResourceUtils.getScaledDrawable(res, Math.max(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight()), Math.min(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight()));
                        backgroundView.setBackgroundDrawable(d);
                        backgroundView.setVisibility(View.VISIBLE);
                    }
                } else {
                    BitmapDrawable bmpD = new BitmapDrawable(context.getResources(), ResourceUtils.getBitmap(res));
                    // Repeating in both directions lets a small bitmap cover the whole view at any
                    // size.
                    bmpD.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
                    bmpD.setDither(true);
                    backgroundView.setBackgroundDrawable(bmpD);
                }
            } else {
                backgroundView.setBackgroundDrawable(null);
            }
        }
    }

    private QBScaleImageView backgroundView;

    public void setLoadingType(int type, String str, int bgColor, int textColor, int curSkin) {
        applyLoadingType(type, str, bgColor, textColor, curSkin, false);
    }

    /**
     * Does nothing unless both the indicator and the content row still exist. Type 0 is the plain
     * loading screen: the custom or default background color, plus a background image for skins 4
     * and 5 in day mode when isForceSkinDay is false. Type 1 uses the ad color, a left icon on the
     * content row and no background image. Any other type only updates the stored fields and the
     * text.
     */
    public void applyLoadingType(int type, String str, int bgColor, int textColor, int curSkin, boolean isForceSkinDay) {
        LogUtils.t(NovelLoadingView.class.getSimpleName(), "setLoadingType type:" + type + ",str:" + str + ",bgColor:"
                + bgColor + ",textColor:" + textColor + ",curSkin:" + curSkin);
        if (loadingView != null && contentLayout != null) {
            this.loadingType = type;
            this.bgColor = bgColor;
            this.textColor = textColor;
            this.curSkin = curSkin;

            if (this.loadingType == 0) {
                // For example bgColor 0xFF000000 is used as is, while 0xFFFFFFFF selects the
                // novel_loading_bg_color resource.
                setBackgroundColor(this.bgColor != 0xFFFFFFFF ? this.bgColor : ResourceUtils.getColor(R.color.novel_loading_bg_color));

                contentLayout.setBackgroundIds(WidgetConstants.NONE, WidgetConstants.NONE);
                if (SkinManager.getInstance().isNightMode() || isForceSkinDay) {

                } else {
                    if (this.curSkin == 4) {
                        setBackgroundRes(R.drawable.screen3_default);
                    } else if (this.curSkin == 5) {
                        setBackgroundRes(R.drawable.screen4_default);
                    } else {
                        contentLayout.setBackgroundIds(WidgetConstants.NONE, WidgetConstants.NONE);
                    }
                }
            } else if (this.loadingType == 1) {
                setBackgroundColor(ResourceUtils.getColor(R.color.novel_ad_loading_big_bg_color));
                contentLayout.setBackgroundIds(R.drawable.novel_ad_loading_left_icon, 0);
                setBackgroundRes(0);
            }

            // An empty or null text leaves the current label and its color untouched; the text
            // color is only reapplied together with new text.
            if (!TextUtils.isEmpty(str)) {
                loadingView.setText(str);
                if (this.textColor != 0xFFFFFFFF) {
                    loadingView.setTextColor(this.textColor);
                } else {
                    loadingView.setTextColorRes(R.color.multipage_text_color_selector);
                }
                // Asks the row to lay out again because the new label may change the indicator's
                // width.
                contentLayout.requestLayout();
            }
        }
    }

    /**
     * 设置加载内容
     *
     * @param str
     */

    public void setLoadingText(String str) {
        // Ignores empty text and calls made after release.
        if (!TextUtils.isEmpty(str)) {
            if (loadingView != null) {
                loadingView.setText(str);
            }
        }
    }

    @Override
    public void switchSkin() {
        // Rebuilds the background color from the stored type and color, since the skin change may
        // alter resource colors. Any type other than 0, including type 1, gets
        // novel_loading_other_bg_color here rather than the ad color that applyLoadingType sets.
        super.switchSkin();
        LogUtils.t(NovelLoadingView.class.getSimpleName(), "draw loading view");

        if (loadingType == 0 && bgColor == 0xFFFFFFFF) {
            setBackgroundColor(ResourceUtils.getColor(R.color.novel_loading_bg_color));
        } else if (loadingType == 0 && bgColor != 0xFFFFFFFF) {
            setBackgroundColor(bgColor);
        } else {
            setBackgroundColor(ResourceUtils.getColor(R.color.novel_loading_other_bg_color));
        }

        if (loadingView != null) {
            // Reloads the progress drawable so the indicator uses the current skin's resource.
            loadingView.setLoadingIcon(ResourceUtils.getDrawable(R.drawable.novel_progress_bar));
        }


        // postInvalidate queues a redraw and can be called from any thread.
        postInvalidate();
    }


}
