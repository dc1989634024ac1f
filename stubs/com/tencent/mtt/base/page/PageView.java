// Stand-in for the browser's page view type: a page, which also takes the clicks of its title bar.
package com.tencent.mtt.base.page;

import android.content.Context;
import android.view.View;

public interface PageView extends View.OnClickListener {
    Context getContext();
}
