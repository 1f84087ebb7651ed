// Stand-in for Hikvision netsdk's ExceptionCallBack (no published artifact): device exception reports.
package com.hikvision.netsdk;

public interface ExceptionCallBack {
    void fExceptionCallBack(int iType, int iUserID, int iHandle);
}
