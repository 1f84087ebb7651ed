/*
 * Holds one log entry: its id, the year, month and day it belongs to, its text, its file count and
 * its status code. The date is split into three ints with no range check, so month 13 or day 0 is
 * accepted as given. Building a real date from these fields is left to the caller. The
 * seven-argument constructor follows declaration order, which is not calendar order.
 */
package com.fendevel.css.bean;

/**
 * 
 * @类描述：日志内容
 * 
 */
public class JournalListInfoLogs {

    /**
     * 月份
     * */
    private int month;

    /**
     * 日志ID
     * */
    private int user_log_id;

    /**
     * 年份
     * */
    private int year;

    /**
     * 日志内容
     * */
    private String log_content;

    /**
     * 文件数量
     * */
    private int file_count;

    /**
     * 日期
     * */
    private int day;

    /**
     * 日志状态/状态 1保存 2提交 3驳回 4待审批 5审批通过 6抄送 7已阅
     * */
    private int log_status;

    public JournalListInfoLogs() {
        super();
    }

    /**
     * Arguments run month, user_log_id, year, log_content, file_count, day, log_status. Because
     * most are ints, passing year, month and day in calendar order compiles but fills the wrong
     * fields.
     */
    public JournalListInfoLogs(int month, int user_log_id, int year, String log_content, int file_count, int day, int log_status) {
        super();
        this.month = month;
        this.user_log_id = user_log_id;
        this.year = year;
        this.log_content = log_content;
        this.file_count = file_count;
        this.day = day;
        this.log_status = log_status;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getUser_log_id() {
        return user_log_id;
    }

    public void setUser_log_id(int user_log_id) {
        this.user_log_id = user_log_id;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getLog_content() {
        return log_content;
    }

    public void setLog_content(String log_content) {
        this.log_content = log_content;
    }

    public int getFile_count() {
        return file_count;
    }

    public void setFile_count(int file_count) {
        this.file_count = file_count;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getLog_status() {
        return log_status;
    }

    public void setLog_status(int log_status) {
        this.log_status = log_status;
    }

    @Override
    public String toString() {
        return "JournalListInfoLogs [month=" + month + ", user_log_id=" + user_log_id + ", year=" + year + ", log_content=" + log_content + ", file_count=" + file_count + ", day=" + day + ", log_status=" + log_status + "]";
    }

}
