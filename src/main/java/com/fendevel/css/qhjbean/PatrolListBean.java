/*
 * Holds one page of patrol summaries. The int paging counters default to 0, the patrols list
 * starts null, and the summary fields are strings.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class PatrolListBean implements Serializable {

    public int totalRecorder;
    public int totalPage;
    public int curPage;
    public List<PatrolBean> patrols;

    public static class PatrolBean implements Serializable {
        public String deadline;
        public String need_replay;
        public String patrol_third_id;
        public String status;
        public String create_user;
        public String patrol_number;
        public String manager_names;
    }
}
