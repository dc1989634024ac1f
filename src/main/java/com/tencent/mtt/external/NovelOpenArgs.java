/*
 * Three constant animation resource ids from the generated R class, one each for entering, exiting
 * and a quick exit.
 */
package com.tencent.mtt.external;

/**
 * Window animations of the novel content activity.
 */
public class NovelOpenArgs {
    public static final int enterAnim = R.anim.novel_open_enter;
    public static final int exitAnim = R.anim.novel_open_exit;
    public static final int quickExitAnim = R.anim.novel_quick_exit;
}
