// Stand-in for the reader plug-in's engine interface.
package com.tencent.mtt.external.reader;

import android.app.Activity;
import android.widget.FrameLayout;

public interface IReader {
    int doAction(int action, Object param, Object result);

    void setActivity(Activity activity);

    void setRootView(FrameLayout rootView);

    void setLibsPath(String libsPath, String dataPath);

    void setListener(IReaderCallbackListener listener);

    void toFinish();
}
