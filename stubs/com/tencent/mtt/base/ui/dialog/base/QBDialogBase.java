// Stand-in for the browser's dialog base class.
package com.tencent.mtt.base.ui.dialog.base;

import android.app.Dialog;
import android.content.Context;

public class QBDialogBase extends Dialog {
    public QBDialogBase(Context context, int themeId) {
        super(context, themeId);
    }

    /** The browser's filter for dialogs shown over one another is not modelled: every dialog shows. */
    public void enableShowingFilter(boolean enable) {
    }
}
