package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

/**
 * Func: 服务现场列表
 */

public class LocalLightListBean implements Serializable{
/*{
    "highlights":[
    {
        "img":"32364772d39eda711662f3f5ab8c4bcb.jpg:/app/demoTest/SMSRemindList.png",
        "is_private":"1",
        "insert_time":"2017-05-19",
        "title":"扬尘",
        "status":"0",
        "kind":"高领客圈",
        "highlight_id":"4ee58c8ca435418387bcb8eda3370ef4"
    },
    {
        "img":"814dc8df1239e4d99d28ff44d92a6be3.png:/app",
        "is_private":"1",
        "insert_time":"2017-05-15",
        "title":"今天下雨",
        "status":"0",
        "kind":"安全",
        "highlight_id":"34500ea16c404cd98e26e0ca12aa637f"
    },
    {
        "img":"7e5f73dc7e16c97dccf2b3c9d0c228c8.png:/app/demoTest",
        "is_private":"1",
        "insert_time":"2017-05-11",
        "title":"开发旅游集团",
        "status":"0",
        "kind":"",
        "highlight_id":"177a7cd341ad4ef5b0ed953f57aca2e6"
    }
    ],
    "totalRecorder":10,
        "totalPage":9,
        "curPage":1
}*/

    public List<LocalLightBean> highlights;

    /**
     * Paging counters, kept as sent; do not derive the page count from the record count.
     */
    public int totalRecorder;

    public int totalPage;

    public int curPage;

    /**
     * One service-site entry.
     */
    public static class LocalLightBean implements Serializable{

        /**
         * Name, a colon, then a path. In the sample the path can be a bare folder such as "/app".
         */
        public String img;//服务现场图片
        /**
         * A string flag; the sample sends "1" for every entry.
         */
        public String is_private;//是否私密
        public String insert_time;//插入时间
        public String title;//服务现场标题
        /**
         * A string code; compare as "0" and so on.
         */
        public String status;//0为待发送，1.……
        /**
         * Can be an empty string, as in the third sample entry.
         */
        public String kind;//服务现场类型
        public String highlight_id;//服务现场id
    }
}
