/*
 * Serializable holder of six public String fields, with no constructor or methods of its own.
 */
package com.fendevel.css.bean;

import java.io.Serializable;

public class LastCheckedCode implements Serializable {

    public String assgin_checked;

    public String last_checked_code_id;

    public String project_id;

    public String self_execute_checked;

    public String self_grap_checked;

    public String user_id;

}
