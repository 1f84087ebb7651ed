/*
 * Holds project groups with their indent levels, in two lists: every group in projectGroups, and
 * the groups found by walking upward in projectUp.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class InspectionProjectGroup implements Serializable{

    /*{
     "projectGroup":[
     {
         "project_group_name":"jgsy",
             "project_group_id":"02c677f366ff4d119a3aa7b04e245b72",
             "level":"3"
     }
     ]
     "projectUp":[
     {
         "project_group_id":"02c677f366ff4d119a3aa7b04e245b72",
             "level":"3"
     }*/
    public List<ProjectGroupBean> projectGroups;//所有项目组列表
    public List<ProjectGroupBean> projectUp;//向上找的集合(找到的有用的信息,还需要和projectGroups取交集得出结果)
    public static class ProjectBean implements Serializable{
        public String project_group_id;//项目组id
        /**
         * Indent depth as a string; the sample value is "3".
         */
        public String level;//缩进级数
    }

    /**
     * level is a string depth; callers must parse it before using it to indent.
     */
    public static class ProjectGroupBean implements Serializable{
        public String project_group_name;//项目组名字
        public String project_group_id;//项目组id
        public String level;//缩进级数
    }
}
