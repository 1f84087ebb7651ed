/*
 * Holds one file entry in public fields. type and is_reply are ints; every other value is a
 * String.
 */
package com.fendevel.css.bean;

import java.io.Serializable;

public class ReplyFile implements Serializable {
    public String name;
    public String mime;
    public String insert_time;
    public String user_id;
    public String unit_id;
    public String extra_notice_mime_id;
    public String extra_notice_id;
    public int type;
    public int is_reply;
}
