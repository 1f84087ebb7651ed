/*
 * Top level of a bid detail response: a numeric errcode plus an InfoMsg body, with a getter and a
 * setter for each.
 */
package com.fendevel.css.bean;

/**
 * 竞标项目详情：msg 中有竞标信息、竞标公司和投标文件。
 */
public class BidDetailsInfo {

    private int errcode;
    private InfoMsg msg;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public InfoMsg getMsg() {
        return msg;
    }

    public void setMsg(InfoMsg msg) {
        this.msg = msg;
    }
}
