// Stand-in for the browser's message dialog: title, message and a negative (id 101) and positive (id 100) button.
package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.base.ui.dialog.base.QBDialogBase;

public class QBDialog extends QBDialogBase {
    private View.OnClickListener buttonClickListener = v -> dismiss();

    QBDialog(Context context, String title, String message, int messageGravity, String positiveText,
            String negativeText) {
        super(context, 0);
        if (!TextUtils.isEmpty(title))
            setTitle(title);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setGravity(messageGravity);
        root.addView(messageView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        addButton(buttons, negativeText, 101);
        addButton(buttons, positiveText, 100);
        root.addView(buttons);
        setContentView(root);
    }

    private void addButton(LinearLayout buttons, String text, int id) {
        if (text == null)
            return;
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(v -> buttonClickListener.onClick(v));
        buttons.addView(button);
    }

    /** Receives the clicks of both buttons; without one, a click dismisses the dialog. */
    public void setOnButtonClickListener(View.OnClickListener listener) {
        buttonClickListener = listener;
    }
}
