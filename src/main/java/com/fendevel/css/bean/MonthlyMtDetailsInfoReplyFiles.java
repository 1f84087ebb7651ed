/*
 * Holds one reply attachment of a monthly measurement approval record, with the same eight fields
 * and types as the review-file attachment. Nothing in the fields themselves marks an instance as a
 * reply; that shows only in its class or in which list of MonthlyMtDetailsInfoMeasurement holds
 * it. Values come from the eight-argument constructor or the setters, without checks, and toString
 * prints all eight.
 */
package com.fendevel.css.bean;

/**
 * 
 * @类描述：月度计量审批答复附件
 * 
 */
public class MonthlyMtDetailsInfoReplyFiles {

    /** 月度计量审批id */
    private int measurement_id;

    /** 月度计量审批附件id */
    private int measurement_mime_id;

    // 附件名
    private String name;

    // 上传时间
    private int insert_time;

    /** 创建者id */
    private int user_id;

    // 文件Url
    private String mime;

    /** 附件类型:1 文件、2 图片、3 语音 、4 录像 5 拍照 */
    private int type;

    /** 是否已答复:0否；1是 */
    private int is_reply;

    /**
     * Leaves ints at 0 and strings null, so an empty instance reports type 0, which is not one of
     * the listed attachment types.
     */
    public MonthlyMtDetailsInfoReplyFiles() {
        super();
    }

    /**
     * Arguments follow declaration order. Six of the eight are ints (measurement_id,
     * measurement_mime_id, insert_time, user_id, type, is_reply), so a swap among them compiles
     * silently.
     */
    public MonthlyMtDetailsInfoReplyFiles(int measurement_id, int measurement_mime_id, String name, int insert_time, int user_id, String mime, int type, int is_reply) {
        super();
        this.measurement_id = measurement_id;
        this.measurement_mime_id = measurement_mime_id;
        this.name = name;
        this.insert_time = insert_time;
        this.user_id = user_id;
        this.mime = mime;
        this.type = type;
        this.is_reply = is_reply;
    }

    public int getMeasurement_id() {
        return measurement_id;
    }

    public void setMeasurement_id(int measurement_id) {
        this.measurement_id = measurement_id;
    }

    public int getMeasurement_mime_id() {
        return measurement_mime_id;
    }

    public void setMeasurement_mime_id(int measurement_mime_id) {
        this.measurement_mime_id = measurement_mime_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getInsert_time() {
        return insert_time;
    }

    public void setInsert_time(int insert_time) {
        this.insert_time = insert_time;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIs_reply() {
        return is_reply;
    }

    public void setIs_reply(int is_reply) {
        this.is_reply = is_reply;
    }

    @Override
    public String toString() {
        return "MonthlyMtDetailsInfoReplyFiles [measurement_id=" + measurement_id + ", measurement_mime_id=" + measurement_mime_id + ", name=" + name + ", insert_time=" + insert_time + ", user_id=" + user_id + ", mime=" + mime + ", type=" + type + ", is_reply=" + is_reply + "]";
    }

}
