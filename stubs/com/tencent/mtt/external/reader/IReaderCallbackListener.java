// Stand-in for the reader plug-in's callback interface.
package com.tencent.mtt.external.reader;

public interface IReaderCallbackListener {
    void callbackAction(int action, Object param, Object result);

    void notifyScrollThumbRatio(float ratio);

    void onScaleBegin(float scale);

    void onScaleEnd(float scale);

    void onScroll(float offset);

    void onScrollBegin(float offset);

    void onScrollEnd(float offset);

    void onSingleTap(int x, int y);

    void openBookFailed();
}
