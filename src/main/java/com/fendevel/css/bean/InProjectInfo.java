/*
 * Top level of the in-construction project response: a numeric errcode and an InProjectMsg body,
 * with getters and setters.
 */
package com.fendevel.css.bean;

/**
 * 在建工程列表：msg 中有分页数据和项目组。
 */
public class InProjectInfo {

    private int errcode;
    private InProjectMsg msg;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public InProjectMsg getMsg() {
        return msg;
    }

    public void setMsg(InProjectMsg msg) {
        this.msg = msg;
    }
}
