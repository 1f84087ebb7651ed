/*
 * Holds the users listed for site logs, each with an id, a name and an avatar path.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

/**
 * Func: 工地日志人员列表bean
 */

public class ConstructionLogListBean implements Serializable{
    /*
    {
     "users":[
     {
         "user_id":"0a9f08f4659111e6ac6306135e5a9038",
             "name":"",
             "user_pic":"/localLight_1/报告/参建方（员）/参建单位人员/20170609L40151553.jpg"
     }
     ]
    }*/

    public List<UserBean> users;

    public static class UserBean implements Serializable{
        public String user_id;//用户id
        public String name;//用户名字
        /**
         * The sample value is a path starting with "/", not a full address, so it must be joined
         * to a base before loading.
         */
        public String user_pic;//用户头像
    }
}
