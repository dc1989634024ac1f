/*
 * Reply struct that declares no fields at all.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class getSignInfoRsp extends JceStruct {
}
