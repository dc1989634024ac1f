/*
 * Reply struct with a single boolean paid flag.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class getCpBookPayInfoResp extends JceStruct {
    public boolean paid;
}
