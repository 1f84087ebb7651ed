/*
 * Wraps a list of people with id, picture and name strings and an isCheck flag starting false;
 * this is a separate type from PatrolDetailBean.ThirdPersonBean.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class ThirdPersonListBean implements Serializable {

    public List<ThirdPersonBean> users;

    public static class ThirdPersonBean implements Serializable {
        public String user_id;
        public String user_pic;
        public String name;
        public boolean isCheck;
    }
}
