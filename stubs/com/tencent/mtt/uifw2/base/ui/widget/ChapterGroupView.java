// Stand-in for the UI framework's single-choice list: rows of text, the chosen one marked with a check icon.
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.mtt.base.nativepage.TitleBarMetrics;
import com.tencent.mtt.base.res.ResourceUtils;

import java.util.ArrayList;

public class ChapterGroupView extends QBLinearLayout {
    public interface ChapterGroupListener {
        void onItemSelected(int index);
    }

    public static class Item extends RelativeLayout {
        public TextItemView textView;
        ImageView checkView;

        Item(Context context) {
            super(context);
            int margin = TitleBarMetrics.HEIGHT / 3;
            textView = new TextItemView(context);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, TitleBarMetrics.HEIGHT);
            textParams.leftMargin = margin;
            addView(textView, textParams);
            checkView = new ImageView(context);
            LayoutParams checkParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            checkParams.addRule(ALIGN_PARENT_RIGHT);
            checkParams.addRule(CENTER_VERTICAL);
            checkParams.rightMargin = margin;
            addView(checkView, checkParams);
        }

        public void setItemBackgroundIds(int normal, int normalColor, int pressed, int pressedColor) {
            setBackground(QBViewResource.states(normal, normalColor, pressed, pressedColor, WidgetConstants.NONE, 255));
        }
    }

    private ChapterGroupListener listener;
    private ArrayList<Item> items = new ArrayList<Item>();
    private int checkIconId = android.R.drawable.checkbox_on_background;

    public ChapterGroupView(Context context, ChapterGroupListener listener) {
        super(context);
        setOrientation(VERTICAL);
        this.listener = listener;
    }

    public void setCheckIcon(int drawableId) {
        checkIconId = drawableId;
        for (Item item : items)
            item.checkView.setImageDrawable(ResourceUtils.getDrawable(drawableId));
    }

    public void addItem(String text) {
        final int index = items.size();
        Item item = new Item(getContext());
        item.textView.setText(text);
        item.checkView.setImageDrawable(ResourceUtils.getDrawable(checkIconId));
        item.checkView.setVisibility(INVISIBLE);
        item.setOnClickListener(v -> {
            setSelectedIndex(index);
            listener.onItemSelected(index);
        });
        items.add(item);
        addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public Item getItem(int index) {
        return items.get(index);
    }

    public void setSelectedIndex(int index) {
        for (int i = 0; i < items.size(); i++)
            items.get(i).checkView.setVisibility(i == index ? VISIBLE : INVISIBLE);
    }

    public void setBackgroundDrawableId(int drawableId) {
        setBackgroundIds(drawableId, WidgetConstants.NONE);
    }
}
