/*
 * Reply struct with no fields beyond its base.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class reportUserReadActionRsp extends JceStruct {
}
