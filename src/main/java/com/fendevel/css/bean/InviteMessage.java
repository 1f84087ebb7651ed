/*
 * Holds one friend invite row: the row ID, the other party's user name and a status. The database
 * stores that status as its ordinal. InviteMessgeDao writes and reads these objects, and
 * AddresslistPager counts the BEINVITEED ones for its badge.
 */
package com.fendevel.css.bean;

/**
 * 一条好友邀请消息，存在本地数据库（InviteMessgeDao）里。
 */
public class InviteMessage {

    /** 数据库中的行 ID */
    private int id;
    /** 对方的用户名（环信 ID） */
    private String from;
    /**
     * Must be non-null when saved, since saveMessage stores status.ordinal().
     */
    private InviteMesageStatus status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public InviteMesageStatus getStatus() {
        return status;
    }

    public void setStatus(InviteMesageStatus status) {
        this.status = status;
    }

    /**
     * 数据库里存的是 ordinal()，所以已有常量的顺序不能改。
     */
    public enum InviteMesageStatus {
        /** 别人请求加自己为好友 */
        BEINVITEED,
        /** 对方拒绝了自己的请求 */
        BEREFUSED,
        /** 对方同意了自己的请求 */
        BEAGREED,
        /** 别人申请 */
        BEAPPLYED,
        /** 我已经同意 */
        AGREED,
        /** 我已经拒绝 */
        REFUSED
    }
}
