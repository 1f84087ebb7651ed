package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class HandClapDetailBean implements Serializable{
    /**
     "title": "测试报告",
     "create_user": "0bd8178a5ded438cb7bb452f41c3e6d1",
     "create_user_name": "3i手机",
     "insert_time": "2017-05-19",
     "status": "1",
     "method": "1",
     "accept_user": "ff2664561d4111e6b61900219b722371",
     "arts_user": "",
        */
    public String inc_shoot_id;//巡检报告單id
    /**
     * The sample's method and arts_user keys have no field here, so their values are not kept.
     */
    public String project_group_id;//工程项目组id
    public String sum;//图片总数
    public String accept_time;//受理页上传时间
    public String accept_user_name;//受理页上传人名字
    public String accept_user;//受理页上传人ID
    public String create_user;//创建人ID
    public String create_user_name;//创建人名字
    public String insert_time;//插入时间
    /**
     * A string code; compare as "0", "1" or "2".
     */
    public String status;//状态,0 未处理,1已受理,2已回复
    public String title;//标题
    /**
     * Images of several kinds share this list; tell them apart by MimeBean.type.
     */
    public List<MimeBean> mimes;


    /**
     * A separate type from HandClapListBean.HandClapBean.MimeBean, although the fields match.
     */
    public static class MimeBean implements Serializable {
        public String inc_shoot_id;//巡检报告單id
        public String inc_shoot_mime_id;//图片id
        public String type;//图片类型(非sys_pic就是提报或者)
        /**
         * Name, a colon, then the server path.
         */
        public String mime;//图片路径和名称拼接
        public String mime_name;//图片名称
        public String insert_time;//插入时间
    }
}
