/*
 * Wraps a list of types, each with an id, name, number and kind held as strings; the list starts
 * null.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class PatrolTypeListBean implements Serializable {

    public List<PatrolTypeBean> types;

    public static class PatrolTypeBean implements Serializable {
        public String patrol_third_type_id;
        public String type_name;
        public String number;
        public String kind;
    }
}
