/*
 * Wraps a list of patrol types, each with an id, name, number and kind held as strings; the list
 * starts null.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class PatrolCheckTypeListBean implements Serializable {

    public List<PatrolTypeBean> patrolTypes;

    public static class PatrolTypeBean implements Serializable {
        public String patrol_type_id;
        public String patrol_type_name;
        public String number;
        public String kind;
    }
}
