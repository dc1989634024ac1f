/*
 * Reply struct declaring no fields; only its type tells it apart.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class GetOfferAppSignRsp extends JceStruct {
}
