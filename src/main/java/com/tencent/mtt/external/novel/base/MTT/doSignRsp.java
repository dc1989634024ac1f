/*
 * Reply struct that declares no fields beyond those of JceStruct.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class doSignRsp extends JceStruct {
}
