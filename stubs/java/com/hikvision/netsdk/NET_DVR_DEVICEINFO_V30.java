// Stand-in for Hikvision netsdk's NET_DVR_DEVICEINFO_V30 (no published artifact): device information that
// NET_DVR_Login_V30 fills in.
package com.hikvision.netsdk;

public class NET_DVR_DEVICEINFO_V30 {
    /** 模拟通道个数 / 起始模拟通道号 */
    public byte byChanNum;
    public byte byStartChan;
    /** 数字(IP)通道个数低位 / 高位, 起始数字通道号 */
    public byte byIPChanNum;
    public byte byHighDChanNum;
    public byte byStartDChan;
}
