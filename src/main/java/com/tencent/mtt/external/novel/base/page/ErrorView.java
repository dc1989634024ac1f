/*
 * Builds a vertical, centred error panel: a tip text and, when showRetry is set, a retry button
 * under it that calls the caller's listener. Everything is set up in the constructor; afterwards
 * only the content offset can change.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;

import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.TextItemView;
import com.tencent.mtt.uifw2.base.ui.widget.WidgetConstants;

/**
 * Error content of a page: a centred tip and, when asked, a retry button. With showSetting, tapping the
 * tip opens the system's network settings.
 */
public class ErrorView extends QBLinearLayout {

    public ErrorView(Context context, boolean showRetry, View.OnClickListener onclick, String errorTip,
            String retryTip, int retryBtnBgId, boolean showSetting) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        TextItemView tipView = new TextItemView(context);
        tipView.setGravity(Gravity.CENTER);
        tipView.setText(errorTip);
        if (showSetting) {
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    // NEW_TASK is needed because the view's context need not be an activity, and
                    // Android refuses to start an activity from a non-activity context without
                    // this flag.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            });
        }
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Without showRetry, the onclick listener, retryTip and retryBtnBgId are ignored.
        if (showRetry) {
            TextItemView retryView = new TextItemView(context);
            retryView.setGravity(Gravity.CENTER);
            retryView.setText(retryTip);
            // Only the first of the four background ids is given; the other three are
            // WidgetConstants.NONE.
            retryView.setBackgroundIds(retryBtnBgId, WidgetConstants.NONE, WidgetConstants.NONE, WidgetConstants.NONE);
            retryView.setOnClickListener(onclick);
            addView(retryView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Shifts the content by the offset.
     */
    public void setContentOffset(int x, int y) {
        // The offset becomes left and top padding, which replaces any earlier padding and sets
        // right and bottom to 0. For example, (0, 120) moves the centred content down within the
        // smaller area.
        setPadding(x, y, 0, 0);
    }
}
