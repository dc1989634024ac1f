/*
 * Wraps one chapter's Anchor, as listed in the chapter replies' serials.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class BookSerial extends JceStruct {
    public Anchor anchor;
}
