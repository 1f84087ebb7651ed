/*
 * Holds four string fields about one unit manager; none is initialized, so each reads null until
 * set.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;

public class PersonalManageBean implements Serializable {

    public String unit_manager_id;
    public String attendance_on;
    public String authority;
    public String unit_manager_name;

}
