/*
 * Wraps a list of project groups, each with an id, a name and an isCheck flag that starts false.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class RegisterProjectBean implements Serializable {

    public List<ProjectBean> projectGroupLists;

    public static class ProjectBean implements Serializable{

        public String project_group_id;
        public String name;
        public boolean isCheck;

    }
}
