/*
 * Reply struct with no fields beyond the JceStruct base.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class getDownloadInfoRsp extends JceStruct {
}
