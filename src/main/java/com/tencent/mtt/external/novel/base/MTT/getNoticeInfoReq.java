/*
 * Request struct with no fields; only its type is sent.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class getNoticeInfoReq extends JceStruct {
}
