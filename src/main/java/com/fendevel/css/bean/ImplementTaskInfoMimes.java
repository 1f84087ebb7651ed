/*
 * Holds one attachment of a quality-inspection item: its name, upload time, uploader, URL, type
 * code, the ids linking it to its item and task, whether it passed, and whether it appears in the
 * on-site reply. Every field is a String. Values are set either all at once through the
 * nine-argument constructor or one by one through setters, and read back through getters, with
 * nothing checked or converted on the way in. toString renders all nine fields in declaration
 * order and shows unset ones as null.
 */
package com.fendevel.css.bean;

/**
 * 
 * @类描述：质检环节详情（质检内容明细）
 * 
 */
public class ImplementTaskInfoMimes {

    private String name;

    /**
     * The time is kept as text, so a caller that needs a time value must parse it; the class never
     * interprets it.
     */
    private String insert_time;

    private String user_id;

    /** 附件Url */
    private String mime;

    /** 质检内容id */
    private String house_delivery_task_mime_id;

    /**
     * 1 文件,2 图片 ,3语音,4 录像 , 5 拍照
     * */
    private String type;

    /**
     * 'false 不合格 true合格'
     * */
    private String checked;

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
    public ImplementTaskInfoMimes() {
        super();
    }

    /**
     * Arguments follow declaration order, so checked comes just before house_delivery_task_id;
     * since all nine are Strings, swapping any two compiles without complaint.
     */
    public ImplementTaskInfoMimes(String name, String insert_time, String user_id, String mime, String house_delivery_task_mime_id, String type, String checked, String house_delivery_task_id, String is_reply) {
        super();
        this.name = name;
        this.insert_time = insert_time;
        this.user_id = user_id;
        this.mime = mime;
        this.house_delivery_task_mime_id = house_delivery_task_mime_id;
        this.type = type;
        this.checked = checked;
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

    /**
     * Returns raw text rather than a boolean, so test it with a string comparison such as
     * "true".equals(getChecked()), which also yields false when the field is null.
     */
    public String getChecked() {
        return checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }

    public String getHouse_delivery_task_id() {
        return house_delivery_task_id;
    }

    public void setHouse_delivery_task_id(String house_delivery_task_id) {
        this.house_delivery_task_id = house_delivery_task_id;
    }

    public String getIs_reply() {
        return is_reply;
    }

    public void setIs_reply(String is_reply) {
        this.is_reply = is_reply;
    }

    @Override
    public String toString() {
        return "ImplementTaskInfoMimes [name=" + name + ", insert_time=" + insert_time + ", user_id=" + user_id + ", mime=" + mime + ", house_delivery_task_mime_id=" + house_delivery_task_mime_id + ", type=" + type + ", checked=" + checked + ", house_delivery_task_id=" + house_delivery_task_id + ", is_reply=" + is_reply + "]";
    }

}
