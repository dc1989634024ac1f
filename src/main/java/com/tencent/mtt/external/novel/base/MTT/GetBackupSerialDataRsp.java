/*
 * Reply struct that declares no fields beyond what it inherits from JceStruct.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class GetBackupSerialDataRsp extends JceStruct {
}
