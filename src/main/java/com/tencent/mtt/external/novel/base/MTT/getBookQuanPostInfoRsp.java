/*
 * Reply struct that declares no fields of its own.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class getBookQuanPostInfoRsp extends JceStruct {
}
