// Stand-in for the browser's preference saver.
package com.tencent.mtt.base.utils;

import android.content.SharedPreferences;

public class PreferenceEditorUtils {
    public static void save(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
