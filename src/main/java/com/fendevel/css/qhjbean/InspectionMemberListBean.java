package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

/**
 * Func: 选择催办人时的bean
 */

public class InspectionMemberListBean implements Serializable{

    /**
     * users : [{"user_type_name":"","user_pic":"","user_type_id":"","user_name":"ceshi2","user_id":"5fb2ef1e82cf49b28e3deff2c81c77da"}]
     */

    public List<InspectionMemberBean> users;

    /**
     * One user offered for selection. The sample sends empty strings for type and picture.
     */
    public static class InspectionMemberBean implements Serializable{
        /**
         * user_type_name :
         * user_pic :
         * user_type_id :
         * user_name : ceshi2
         * user_id : 5fb2ef1e82cf49b28e3deff2c81c77da
         */

        public String user_type_name;//用户类型名称
        public String user_pic;//用户图片
        public String user_type_id;//用户类型id
        public String user_name;//用户名称
        public String user_id;//用户id
        /**
         * Not in the response; it starts false after parsing and holds the local selection.
         */
        public boolean isCheck;
    }
}
