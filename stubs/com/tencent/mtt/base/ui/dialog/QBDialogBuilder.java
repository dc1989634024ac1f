// Stand-in for the browser's dialog builder; the dialog opens over the current activity.
package com.tencent.mtt.base.ui.dialog;

import android.view.Gravity;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

public class QBDialogBuilder {
    private String title;
    private String message;
    private int messageGravity = Gravity.START;
    private String positiveText;
    private String negativeText;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessage(String message, int gravity) {
        this.message = message;
        this.messageGravity = gravity;
    }

    /** The button style is not modelled. */
    public void setPositiveButton(String text, int style) {
        positiveText = text;
    }

    public void setNegativeButton(String text, int style) {
        negativeText = text;
    }

    public QBDialog create() {
        return new QBDialog(FunctionWindowManager.getInstance().getCurrentActivity(), title, message, messageGravity,
                positiveText, negativeText);
    }
}
