/*
 * Holds one page of patrol records together with paging counters; each record keeps all of its
 * fields as strings.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class PatrolCheckListBean implements Serializable {

    /**
     * The three int counters default to 0 when never set, so a zero total alone does not tell an
     * empty result from an unfilled object; patrols starts null.
     */
    public int totalRecorder;
    public int totalPage;
    public int curPage;
    public List<PatrolBean> patrols;

    public static class PatrolBean implements Serializable {

        public String score;
        public String patrol_number;
        public String month;
        public String create_user_id;
        public String deadline_time;
        public String day;
        public String year;
        public String arise_time;
        public String type;
        public String is_public;
        public String insert_time;
        public String manager_id;
        public String create_user_name;
        public String patrol_kind;
        public String status;
        public String manager_name;
        public String patrol_id;
    }
}
