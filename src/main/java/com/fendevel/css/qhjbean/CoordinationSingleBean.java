package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

public class CoordinationSingleBean implements Serializable{
    /*
    {
     "coordination":{
     "coordination_id": "db9e6f04a3764df3a4f87c9fcb82b814",
     "insert_time": "2017-06-12",
     "status": "0",
     "project_group_id": "f9ca57fed1f411e6b8ca00163e0052c1",
     "project_group_name": "市公共租赁住房项目",
     "title": "待协调单标题",
     "from_unit_id": "6c9df825a35440fb9d1f11991e6fb767",
     "to_unit_id": "2432ac9beb3543ac9617366e9647a762",
     "content": "1175醇金醇金",
     "create_user": "4759f35893d711e6be7f00163e005128",
     "reply_user": "fb5614f679c111e6979d00219b722371",
     "mimes": [
     {
         "type": "png",
             "user_id": "926856a516894c00857764ab4bf4888d",
             "coordination_mime_id": "032aa03681d34c788b8d94d9c7344d15",
             "insert_time": "2017-06-13",
             "coordination_id": "db9e6f04a3764df3a4f87c9fcb82b814",
             "mime": "839cd9793bea11bd74ca273853ff409c.png:/localLight_0/待协调/20170613/839cd9793bea11bd74ca273853ff409c.png",
             "name": "839cd9793bea11bd74ca273853ff409c.png"
     },
     {
         "type": "png",
             "user_id": "926856a516894c00857764ab4bf4888d",
             "coordination_mime_id": "0ebc1f9643c84bb8a019c87558a8bfea",
             "insert_time": "2017-06-13",
             "coordination_id": "db9e6f04a3764df3a4f87c9fcb82b814",
             "mime": "839cd9793bea11bd74ca273853ff409c.png:/localLight_0/待协调/20170613/839cd9793bea11bd74ca273853ff409c.png",
             "name": "839cd9793bea11bd74ca273853ff409c.png"
     }
     ],
     "replyMimes": [
     {
         "type": "png",
             "user_id": "fb5614f679c111e6979d00219b722371",
             "coordination_mime_id": "132fce8f19e542b392802289e1b70c71",
             "insert_time": "2017-06-13",
             "coordination_id": "db9e6f04a3764df3a4f87c9fcb82b814",
             "mime": "839cd9793bea11bd74ca273853ff409c.png:/localLight_0/待协调/20170613/839cd9793bea11bd74ca273853ff409c.png",
             "name": "839cd9793bea11bd74ca273853ff409c.png"
     }
     ],
     "reply_time": "2017-06-13",
     "reply_content": "协调单回复测试"
     }
     }*/

    public CoordinationBean coordination;

    /**
     * Detail of one coordination: request attachments in mimes, reply attachments in replyMimes.
     */
    public static class CoordinationBean implements Serializable{
        public String title;//待协调标题
        public String content;//待协调内容
        /**
         * Date only, with no time part, in the sample.
         */
        public String insert_time;//插入时间
        public String status;//0未闭环  1 闭环
        public String project_group_id;//工程项目组id
        public String coordination_id;//待协调id
        public String from_unit_id;//发起单位id(给别的单位的)
        /**
         * from_unit_name, to_unit_name, create_user_name and reply_user_name do not appear in the
         * sample. Expect them unset when the response leaves them out.
         */
        public String from_unit_name;//发起单位名称
        public String to_unit_id;//被发起的单位(xxx单位要求.....)
        public String to_unit_name;//被发起的单位名称
        public String project_group_name;//工程项目组名字
        public String create_user;//发起人id
        public String create_user_name;//发起人名字
        public String reply_user;//回复人id
        public String reply_user_name;//回复人名字
        public String reply_time;//回复时间
        public String reply_content;//回复内容
        public List<MimeBean> mimes;//图片列表
        /**
         * Reply attachments, kept in a list separate from the request attachments in mimes.
         */
        public List<ReplyMimeBean> replyMimes;//回复图片列表

        /**
         * Same fields as MimeBean but a separate type, so a List<MimeBean> cannot be passed where
         * a List<ReplyMimeBean> is expected.
         */
        public static class ReplyMimeBean implements Serializable{
            public String coordination_id;//待协调id
            public String coordination_mime_id;//图片id
            /**
             * The sample value is lowercase "png"; compare without regard to case.
             */
            public String type;//图片后缀 PNG
            public String user_id;//创建人
            public String mime;//名称和路径  名称:/路径
            public String name;//名称
            public String insert_time;//插入时间
        }

        /**
         * The two sample request attachments share mime and name and differ only in
         * coordination_mime_id. Use that id to tell attachments apart.
         */
        public static class MimeBean implements Serializable{
            public String coordination_id;//待协调id
            public String coordination_mime_id;//图片id
            public String type;//图片后缀 PNG
            public String user_id;//创建人
            /**
             * Split at the colon to get the file name and the server path.
             */
            public String mime;//名称和路径  名称:/路径
            public String name;//名称
            public String insert_time;//插入时间
        }
    }
}
