// Stand-in for the browser's edit box: an edit text in a frame that can draw a border.
package com.tencent.mtt.base.ui.base;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.tencent.mtt.base.res.ResourceUtils;

public class MttEditTextLayout extends FrameLayout {
    private MttEditTextViewNew editTextView;
    private boolean borderVisible = true;
    private int borderColorId = 0;

    public MttEditTextLayout(Context context) {
        super(context);
        editTextView = new MttEditTextViewNew(context);
        editTextView.setBackground(null);
        addView(editTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public MttEditTextViewNew getEditTextView() {
        return editTextView;
    }

    /** This stand-in has no clear button. */
    public void setClearButtonEnabled(boolean enabled) {
    }

    public void setHint(String hint) {
        editTextView.setHint(hint);
    }

    public void setTextSizePx(int px) {
        editTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setMultiLine(boolean multiLine) {
        editTextView.singleLine = !multiLine;
        editTextView.setSingleLine(!multiLine);
    }

    public void setTextColor(int color) {
        editTextView.setTextColor(color);
    }

    public void setHintTextColor(int color) {
        editTextView.setHintTextColor(color);
    }

    public Editable getText() {
        return editTextView.getText();
    }

    public void setBorderVisible(boolean visible) {
        borderVisible = visible;
        updateBorder();
    }

    /** The border is a 1 px line in the colour. */
    public void setBorderColorIds(int drawableId, int colorId) {
        borderColorId = colorId;
        updateBorder();
    }

    private void updateBorder() {
        GradientDrawable border = null;
        if (borderVisible && borderColorId != 0) {
            border = new GradientDrawable();
            border.setStroke(1, ResourceUtils.getColor(borderColorId));
        }
        setBackground(border);
    }
}
