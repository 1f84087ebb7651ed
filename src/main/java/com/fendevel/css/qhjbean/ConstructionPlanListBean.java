package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

/**
 * Func: 获取施工方案的bean
 */

public class ConstructionPlanListBean implements Serializable{
  /*  {
        "designs":[
        {
            "name": "2044142d571e462a9fdb8b0650cb2637.xlsx",
                "mime": "2044142d571e462a9fdb8b0650cb2637.xlsx:/1-10/综合/施工组织设计/20170705/20170705T144116338_4365.xlsx",
                "mime_type": "xlsx",
                "design_document_id": "1A3C43967DD75EDDE0530100007FA026",
                "folder_file": "/1-10/综合/施工组织设计/20170705/20170705T144116338_4365.xlsx"
        }
        ]
    }*/

    public List<ConstructionPlanBean> designs;

    public static class ConstructionPlanBean implements Serializable{
        public String name;//文件名
        /**
         * In the sample this is the file name, a colon, then the same path as folder_file.
         */
        public String mime;//文件名和文件路径 用"/"拼接
        /**
         * The sample id is uppercase hex, unlike the lowercase ids elsewhere; compare as given.
         */
        public String design_document_id;
        public String folder_file;//文件路径
        /**
         * The extension without a dot, for example "xlsx".
         */
        public String mime_type;//文件后缀
    }
}
