/*
 * Wraps a list of project entries, each carrying ids, names, location, people and score as
 * strings, plus an isCheck flag.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class ProjectListBean implements Serializable {

    public List<ProjectBean> groups;
    public static class ProjectBean implements Serializable {
        public String project_group_id;
        public String name;
        public String system;
        public String img1;//项目图片
        public String street;
        public String design_unit;//设计单位
        public String basicinfo;//基本信息
        public String insert_time;
        public String start_time;//开工时间
        public String last_score;//最后一次评分
        public String project_number;//项目编码
        public String unit_name;
        public String pro_name;
        public String city_name;
        public String district_name;
        public String duty_user;//负责人
        public String duty_phone;//负责人电话
        public String unit_id;
        /**
         * Both coordinates are strings. Double.parseDouble throws NumberFormatException on empty
         * or non-numeric text and NullPointerException on null.
         */
        public String loc_lon;//项目坐标
        public String loc_lat;//项目坐标
        public String other_info;//其他信息
        public String  status;


        /**
         * Defaults to false, so each project starts unchecked.
         */
        public boolean isCheck;

    }
}
