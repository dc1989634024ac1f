// Stand-in for the browser's main activity.
package com.tencent.mtt;

public class MainActivity extends QbActivityBase {
}
