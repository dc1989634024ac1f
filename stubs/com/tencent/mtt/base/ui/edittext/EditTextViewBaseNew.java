// Stand-in for the browser's base edit text.
package com.tencent.mtt.base.ui.edittext;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextViewBaseNew extends EditText {
    public interface OnEditorActionListener {
        boolean onEditorAction(EditTextViewBaseNew view, int actionId, KeyEvent event);
    }

    public EditTextViewBaseNew(Context context) {
        super(context);
    }

    public void setOnEditorActionListener(final OnEditorActionListener listener) {
        super.setOnEditorActionListener((view, actionId, event) -> listener.onEditorAction(this, actionId, event));
    }
}
