// Stand-in for the browser's edit text view.
package com.tencent.mtt.base.ui.base;

import android.content.Context;

import com.tencent.mtt.base.ui.edittext.EditTextViewBaseNew;

public class MttEditTextViewNew extends EditTextViewBaseNew {
    /** Kept in step with the view by MttEditTextLayout.setMultiLine. */
    public boolean singleLine = true;

    public MttEditTextViewNew(Context context) {
        super(context);
    }
}
