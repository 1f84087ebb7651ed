/*
 * Holds one page of project inspection users, with paging totals.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

/**
 * Func: 项目巡检人员列表
 */

public class InspectionLogListBean implements Serializable{

    /*{
     "user_type_name":"子公司",
     "unit_name":"test2",
     "user_name":"test2",
     "user_id":"4923a79b82c74515930f82dc77776343"
     "user_pic":""
     }*/
    public List<UserBean> users;

    public int totalRecorder;

    /**
     * Page count and current page as ints, used to decide whether another page can be requested.
     */
    public int totalPage;

    public int curPage;

    /**
     * user_type_name holds the user's role label, such as the sample's "子公司".
     */
    public static class UserBean implements Serializable{

        public String user_id;//用户id
        public String user_pic;//用户图片
        public String user_name;//用户名字
        public String unit_name;//用户所属单位名称
        public String user_type_name;//用户身份
    }
}
