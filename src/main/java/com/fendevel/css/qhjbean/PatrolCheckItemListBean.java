/*
 * Wraps a list of check items, each naming itself and carrying a patrol_theme_id; the list starts
 * null.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class PatrolCheckItemListBean implements Serializable {

    public List<PatrolItemBean> items;

    public static class PatrolItemBean implements Serializable {
        public String patrol_item_id;
        public String item_name;
        public String item_comment;
        public String patrol_theme_id;
    }
}
