/*
 * Holds inspection statistics per inspection type, each with a count, a percentage, and breakdowns
 * by theme and by grade. name sits beside the list at the top level.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;
import java.util.List;

/**
 * Func: 巡检统计bean
 */

public class InspectionCountBean implements Serializable{
   /* {
        "statistics": [
        {
            "type_name": "日常巡检",
                "count_number": 3,
                "gradeLists": [],
            "typeLists": [
            {
                "theme_name": "扬尘地下",
                    "count_number": 349
            },
            {
                "theme_name": "5653453",
                    "count_number": 56546
            }
            ]
        }
        ],
        "name": ""
    }*/
    public List<InspectionStatisticBean> statistics;
    public String name;

    public static class InspectionStatisticBean implements Serializable{

        public String type_name;
        /**
         * Declared as a String although the sample sends a bare number such as 3.
         */
        public String count_number;
        /**
         * Absent from the sample, so it can be null.
         */
        public String percentage;
        public List<InspectionTypeBean> typeLists;
        /**
         * May be empty; the sample sends [] here.
         */
        public List<InspectionGradeBean> gradeLists;

        public static class InspectionTypeBean implements Serializable{
            public String theme_name;
            public String count_number;
        }

        public static class InspectionGradeBean implements Serializable{
            public String count_number;
            public String grade;
        }
    }
}
