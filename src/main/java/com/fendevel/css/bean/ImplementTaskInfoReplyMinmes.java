/*
 * Holds one attachment of a reply to a quality-inspection task. It has the same fields as the
 * inspection-item attachment except the pass/fail flag. All eight fields are Strings, stored
 * without checks, either through the eight-argument constructor or through the empty constructor
 * followed by setters. toString prints all eight in declaration order.
 */
package com.fendevel.css.bean;

/**
 * 
 * @类描述：质检环节详情（答复内容明细）
 * 
 */
public class ImplementTaskInfoReplyMinmes {

    private String name;

    private String insert_time;

    private String user_id;

    /** 附件Url */
    private String mime;

    /** 答复内容id */
    private String house_delivery_task_mime_id;

    /**
     * 1 文件,2 图片 ,3语音,4 录像 , 5 拍照
     * */
    private String type;

    /**
     * 质检id
     * */
    private String house_delivery_task_id;

    /**
     * '是否存在于现场答复:false否；true是'
     * 
     * */
    private String is_reply;

    /**
     * Leaves every field null until a setter runs.
     */
    public ImplementTaskInfoReplyMinmes() {
        super();
    }

    /**
     * The eight String arguments follow declaration order: house_delivery_task_id is seventh and
     * is_reply last. A swapped pair still compiles and quietly fills the wrong fields.
     */
    public ImplementTaskInfoReplyMinmes(String name, String insert_time, String user_id, String mime, String house_delivery_task_mime_id, String type, String house_delivery_task_id, String is_reply) {
        super();
        this.name = name;
        this.insert_time = insert_time;
        this.user_id = user_id;
        this.mime = mime;
        this.house_delivery_task_mime_id = house_delivery_task_mime_id;
        this.type = type;
        this.house_delivery_task_id = house_delivery_task_id;
        this.is_reply = is_reply;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInsert_time() {
        return insert_time;
    }

    public void setInsert_time(String insert_time) {
        this.insert_time = insert_time;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getHouse_delivery_task_mime_id() {
        return house_delivery_task_mime_id;
    }

    public void setHouse_delivery_task_mime_id(String house_delivery_task_mime_id) {
        this.house_delivery_task_mime_id = house_delivery_task_mime_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHouse_delivery_task_id() {
        return house_delivery_task_id;
    }

    public void setHouse_delivery_task_id(String house_delivery_task_id) {
        this.house_delivery_task_id = house_delivery_task_id;
    }

    /**
     * The flag is text, so compare it with "true".equals(...) rather than expecting a boolean;
     * that comparison gives false for null as well.
     */
    public String getIs_reply() {
        return is_reply;
    }

    public void setIs_reply(String is_reply) {
        this.is_reply = is_reply;
    }

    @Override
    public String toString() {
        return "ImplementTaskInfoReplyMinmes [name=" + name + ", insert_time=" + insert_time + ", user_id=" + user_id + ", mime=" + mime + ", house_delivery_task_mime_id=" + house_delivery_task_mime_id + ", type=" + type + ", house_delivery_task_id=" + house_delivery_task_id + ", is_reply=" + is_reply + "]";
    }

}
