package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

/**
 * Func: 公告详情bean
 */

public class AnnouncementBean implements Serializable{

    /**
     "announcement": {
     "title": "123",
     "content": "先容",
     "insert_time": "2017-08-31 09:33:50.700",
     "level": "1",
     "user_id": "4d4de7dfdbf311e6979d00219b722371",
     "unit_id": "edbe3e69dad311e6979d00219b722371",
     "push_all": "1",
     "push_project_group": "",
     "announcement_id": "672148bec0b14b549dcea87bf1ac0e5c",
     "pg_names": "",
     "mimes": [
     {
     "announcement_id": "672148bec0b14b549dcea87bf1ac0e5c",
     "announcement_mime_id": "03b6cd09824d448b89d9c2e563f31468",
     "type": "xlsx",
     "user_id": "0f3fb971cc834a3d8384293f886b36c1",
     "mime": "71c96b418f6c4900bc6678eac0dc7403.xlsx:",
     "name": "71c96b418f6c4900bc6678eac0dc7403.xlsx",
     "insert_time": "2017-08-31 09:34:32.023"
     }
     ]
     }
     */

    public AnnounceDetailBean announcement;

    /**
     * Full announcement. unit_name and user_name are absent from the sample, so expect them unset.
     */
    public static class AnnounceDetailBean implements Serializable{
        public String title;//公告标题
        public String content;//公告摘要
        public String insert_time;//插入时间
        public String level;//公告等级
        public String user_id;//创建人id
        public String unit_id;//所属单位id
        /**
         * The sample sends "1" together with an empty push_project_group and an empty pg_names.
         */
        public String push_all;//是否全体推送
        /**
         * Both id and name sit in one string joined by "/", so split before use.
         */
        public String push_project_group;//推送工程项目组id和名字 用"/"拼接
        public String announcement_id;//公告id
        public String unit_name;//所属单位名称
        public String user_name;//创建人名字
        public String pg_names;//工程项目组的名字(根据public String push_project_group转化而来)
        /**
         * Attachments may be office files, not only images; the sample type is "xlsx".
         */
        public List<MineBean> mimes;//图片列表数组

        public static class MineBean implements Serializable{
            public String announcement_id;//公告id
            public String announcement_mime_id;//当前图片id
            public String type;//图片后缀类型
            public String user_id;//创建人id
            /**
             * The sample path after the colon is empty, so splitting can yield a blank path.
             */
            public String mime;//名称和路径  名称:/路径
            public String name;//路径名称
            public String insert_time;//插入时间
        }
    }
}
