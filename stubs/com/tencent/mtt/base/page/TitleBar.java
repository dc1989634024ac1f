// Stand-in for the browser's page title bar: a row with a left button, a centre title and a right button.
package com.tencent.mtt.base.page;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.base.nativepage.TitleBarMetrics;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.resource.SkinSwitchable;
import com.tencent.mtt.uifw2.base.ui.widget.QBViewResource;
import com.tencent.mtt.uifw2.base.ui.widget.WidgetConstants;

public class TitleBar extends LinearLayout implements SkinSwitchable {
    public static final int LEFT_BUTTON_ICON = android.R.drawable.ic_media_previous;
    public static final int RIGHT_BUTTON_ICON = android.R.drawable.ic_menu_more;
    public static final int SHARE_ICON = android.R.drawable.ic_menu_share;
    public static final int SEARCH_ICON = android.R.drawable.ic_menu_search;
    public static final int SHARE_BUTTON_ID = 3;
    public static final int SEARCH_BUTTON_ID = 4;

    /** What the bar shows; a button's id is what its clicks report. */
    public static class Params {
        public int leftButtonId;
        public int rightButtonId;
        public int leftIconId;
        public String leftText;
        public String titleText;
        public String rightText;
    }

    /** A text with an optional icon on its left; the background colour shows while pressed. */
    public static class TitleButton extends TextView {
        private int iconId = WidgetConstants.NONE;

        public TitleButton(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            int padding = TitleBarMetrics.HEIGHT / 4;
            setPadding(padding, 0, padding, 0);
        }

        public void setColors(int textColorId, int backgroundColorId) {
            setTextColor(ResourceUtils.getColor(textColorId));
            setBackground(QBViewResource.states(WidgetConstants.NONE, WidgetConstants.NONE, WidgetConstants.NONE,
                    backgroundColorId, WidgetConstants.NONE, 255));
        }

        /** Sets the icon only when the button has none yet. */
        public void initIcon(int iconId, int colorId, int pressedIconId, int backgroundColorId) {
            if (this.iconId == WidgetConstants.NONE)
                setIcon(iconId, colorId, pressedIconId, backgroundColorId);
        }

        /** The icon tinted with the text colour. */
        public void setIcon(int iconId, int colorId, int pressedIconId, int backgroundColorId) {
            this.iconId = iconId;
            setCompoundDrawablesWithIntrinsicBounds(
                    QBViewResource.states(iconId, colorId, pressedIconId, colorId, WidgetConstants.NONE, 255), null,
                    null, null);
            setColors(colorId, backgroundColorId);
        }
    }

    public TitleButton leftButton;
    public TitleButton centerButton;
    public TitleButton rightButton;
    /** Script waiting to run on the current page. */
    public String pendingJs = null;
    private int barDrawableId = WidgetConstants.NONE;
    private int barColorId = WidgetConstants.NONE;

    public TitleBar(Context context, View.OnClickListener listener, Params params) {
        super(context);
        setOrientation(HORIZONTAL);
        setMinimumHeight(TitleBarMetrics.HEIGHT);
        leftButton = new TitleButton(context);
        leftButton.setId(params.leftButtonId);
        leftButton.setText(params.leftText);
        leftButton.iconId = params.leftIconId;
        leftButton.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getDrawable(params.leftIconId), null, null, null);
        leftButton.setOnClickListener(listener);
        addView(leftButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        centerButton = new TitleButton(context);
        centerButton.setText(params.titleText);
        centerButton.setSingleLine();
        centerButton.setEllipsize(TextUtils.TruncateAt.END);
        addView(centerButton, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        rightButton = new TitleButton(context);
        rightButton.setId(params.rightButtonId);
        rightButton.setText(params.rightText);
        rightButton.setVisibility(TextUtils.isEmpty(params.rightText) ? GONE : VISIBLE);
        rightButton.setOnClickListener(listener);
        addView(rightButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setBarBackground(int drawableId, int colorId) {
        barDrawableId = drawableId;
        barColorId = colorId;
        setBackground(QBViewResource.drawable(drawableId, colorId));
    }

    /** Shows the named right button; this bar has no named buttons, subclasses add them. */
    protected void setRightButton(String icon) {
        rightButton.setVisibility(GONE);
    }

    @Override
    public void switchSkin() {
        setBarBackground(barDrawableId, barColorId);
        QBViewResource.switchSkin(this);
    }
}
