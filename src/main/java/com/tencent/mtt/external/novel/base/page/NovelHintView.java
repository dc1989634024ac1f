/*
 * Builds a fixed-size hint label for the novel pages and pins it to the top-right corner of a
 * frame layout. The constructor stores the context and skin id before calling initViews, which
 * creates one centered, padded text view with a skinned background that fills this linear layout;
 * attachTo then sizes this view from layoutWidth and layoutHeight and adds it to the given parent.
 */
package com.tencent.mtt.external.novel.base.page;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.R;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBSkinTextView;

public class NovelHintView extends QBLinearLayout {
    private QBSkinTextView hintText;
    /**
     * Width and height come from dimension resources when the instance is created but are only
     * applied in attachTo, so a change to these fields takes effect on the next attach.
     */
    protected int layoutWidth = ResourceUtils.getDimensionPixelSize(R.dimen.novel_hintview_layoutwidth);
    protected int layoutHeight = ResourceUtils.getDimensionPixelSize(R.dimen.novel_hintview_height);
    protected Context context;

    private int skinId;

    public NovelHintView(Context context, int skinId) {
        super(context);
        this.context = context;
        this.skinId = skinId;
        // Must run after context and skinId are assigned, because initViews reads both fields.
        initViews();

    }

    void initViews() {
        hintText = new QBSkinTextView(context);
        hintText.setGravity(Gravity.CENTER);
        hintText.setTextSize(ResourceUtils.getDimensionPixelOffset(R.dimen.textsize_30));
        hintText.setTextColorRes(R.color.novel_reading_seekbar_text_color);
        hintText.setText(ResourceUtils.getString(R.string.novel_hintview_text));
        hintText.setBackgroundRes(R.drawable.novel_text_view_bg, skinId);
        // Match-parent size with weight 1 makes the text cover the whole area of this layout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        int paddingHorizon = ResourceUtils.getDimensionPixelSize(R.dimen.novel_common_margin_leftright);
        hintText.setPadding(paddingHorizon, 0, paddingHorizon, 0);
        hintText.setLayoutParams(layoutParams);
        this.addView(hintText);
    }

    public void attachTo(QBFrameLayout parent) {
        int hintViewTop = ResourceUtils.getDimensionPixelSize(R.dimen.novel_hintview_layout_top);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutWidth,
                layoutHeight);
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        params.rightMargin = 0;
        params.topMargin = hintViewTop;
        this.setLayoutParams(params);
        parent.addView(this);
    }
}
