/*
 * Reply struct that adds no fields to JceStruct.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class optBookRsp extends JceStruct {
}
