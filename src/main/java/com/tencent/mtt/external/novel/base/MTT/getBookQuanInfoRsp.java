/*
 * Reply struct with nothing but the inherited encoding.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class getBookQuanInfoRsp extends JceStruct {
}
