/*
 * Holds one monthly measurement approval record: creator, contractor and project, year and month,
 * title and description, approval stage, three time fields and a reply flag. It also carries two
 * attachment lists, one for review files and one for reply files. The lists are stored as given,
 * without copying, so changes through the caller's list show up here and the reverse; either may
 * be null. Numbers are plain ints with no range checks, so a missing value reads as 0. toString
 * includes both lists, printing each attachment through its own toString.
 */
package com.fendevel.css.bean;

import java.util.List;

/**
 * 
 * @类描述：月度计量审批实体详情
 * 
 */
public class MonthlyMtDetailsInfoMeasurement {

    /** 月度计量审批id */
    private int measurement_id;

    /**
     * 审核附件
     * */
    private List<MonthlyMtDetailsInfoFiles> files;

    /** 状态：0 监理、1 分管经理、2 总经理 */
    private int status;

    // 创建时间
    private int insert_time;

    /** 承包商id */
    private int unit_id;

    /** 工作情况描述 */
    private String content;

    /** 完成工程量填报 */
    private String title;

    /**
     * 回复附件
     * */
    private List<MonthlyMtDetailsInfoReplyFiles> replyFiles;

    /** 包类型 */
    private int package_type;

    // 承包商
    private String unit_name;

    /** 项目ID */
    private int project_id;

    // 月份
    private int month;

    // 创建者id
    private int create_user;

    // 年份
    private int year;

    /** 审核时间 */
    private int audit_time;

    /** 回复时间 */
    private int reply_time;

    /** 是否已答复：0否；1是 */
    private int is_reply;

    public MonthlyMtDetailsInfoMeasurement() {
        super();
    }

    /**
     * The seventeen arguments follow declaration order exactly: files is second and replyFiles
     * eighth. Because many neighbours are ints, a misplaced id or time compiles silently. Building
     * through the no-argument constructor and the named setters avoids depending on this order.
     */
    public MonthlyMtDetailsInfoMeasurement(int measurement_id, List<MonthlyMtDetailsInfoFiles> files, int status, int insert_time, int unit_id, String content, String title, List<MonthlyMtDetailsInfoReplyFiles> replyFiles, int package_type, String unit_name, int project_id, int month, int create_user, int year, int audit_time, int reply_time, int is_reply) {
        super();
        this.measurement_id = measurement_id;
        this.files = files;
        this.status = status;
        this.insert_time = insert_time;
        this.unit_id = unit_id;
        this.content = content;
        this.title = title;
        this.replyFiles = replyFiles;
        this.package_type = package_type;
        this.unit_name = unit_name;
        this.project_id = project_id;
        this.month = month;
        this.create_user = create_user;
        this.year = year;
        this.audit_time = audit_time;
        this.reply_time = reply_time;
        this.is_reply = is_reply;
    }

    public int getMeasurement_id() {
        return measurement_id;
    }

    public void setMeasurement_id(int measurement_id) {
        this.measurement_id = measurement_id;
    }

    /**
     * Returns the stored list itself, so adding to or removing from the result changes this
     * record.
     */
    public List<MonthlyMtDetailsInfoFiles> getFiles() {
        return files;
    }

    public void setFiles(List<MonthlyMtDetailsInfoFiles> files) {
        this.files = files;
    }

    /**
     * An int with no check, so values outside the listed stage codes are kept as given.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getInsert_time() {
        return insert_time;
    }

    public void setInsert_time(int insert_time) {
        this.insert_time = insert_time;
    }

    public int getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(int unit_id) {
        this.unit_id = unit_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<MonthlyMtDetailsInfoReplyFiles> getReplyFiles() {
        return replyFiles;
    }

    public void setReplyFiles(List<MonthlyMtDetailsInfoReplyFiles> replyFiles) {
        this.replyFiles = replyFiles;
    }

    public int getPackage_type() {
        return package_type;
    }

    public void setPackage_type(int package_type) {
        this.package_type = package_type;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public int getProject_id() {
        return project_id;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public int getMonth() {
        return month;
    }

    /**
     * Month and year are separate ints with no range check; nothing ties them to insert_time.
     */
    public void setMonth(int month) {
        this.month = month;
    }

    public int getCreate_user() {
        return create_user;
    }

    public void setCreate_user(int create_user) {
        this.create_user = create_user;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * audit_time and reply_time are ints like insert_time and default to 0 when never set, which
     * cannot be told apart from a stored 0.
     */
    public int getAudit_time() {
        return audit_time;
    }

    public void setAudit_time(int audit_time) {
        this.audit_time = audit_time;
    }

    public int getReply_time() {
        return reply_time;
    }

    public void setReply_time(int reply_time) {
        this.reply_time = reply_time;
    }

    /**
     * Independent of reply_time; setting one never changes the other.
     */
    public int getIs_reply() {
        return is_reply;
    }

    public void setIs_reply(int is_reply) {
        this.is_reply = is_reply;
    }

    @Override
    public String toString() {
        return "MonthlyMtDetailsInfoMeasurement [measurement_id=" + measurement_id + ", files=" + files + ", status=" + status + ", insert_time=" + insert_time + ", unit_id=" + unit_id + ", content=" + content + ", title=" + title + ", replyFiles=" + replyFiles + ", package_type=" + package_type + ", unit_name=" + unit_name + ", project_id=" + project_id + ", month=" + month + ", create_user=" + create_user + ", year=" + year + ", audit_time=" + audit_time + ", reply_time=" + reply_time + ", is_reply=" + is_reply + "]";
    }

}
