/*
 * Wraps a list of items. On each item isCheck defaults to false, so a freshly built item reads as
 * unchecked until code sets it.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class PatrolItemListBean implements Serializable {

    public List<PatrolItemBean> items;

    public static class PatrolItemBean implements Serializable {
        public String patrol_third_theme_id;
        public String number;
        public String patrol_third_item_id;
        public String item_name;
        public String score;
        public boolean isCheck;
    }
}
