/*
 * Holds one rectification record and its list of signatures in public fields that callers read and
 * write directly. Rectification and Sing are inner classes, not static ones, so each instance
 * carries a hidden reference to its enclosing object. Java serialization of a Rectification
 * therefore also writes the RectificationById that encloses it.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

public class RectificationById implements Serializable {

    public Rectification rectification;
    /**
     * An instance can only be created from an enclosing object, as in outer.new Rectification().
     */
    public class Rectification implements Serializable {
        public String unitName;
        public String insert_time ;//1461569522
        public String individual_acceptan_task_id ;//96
        public String floor_name ;//地上1
        public String individual_acceptan_rectification_id ;//1
        public String rectification_type ;//0
        public String unit_name ;
        public String unit_id ;
        public String measures ;
        public String user_pic ;
        public String quality_comment ;//质量问题
        public String rectification_comment ;//整改回复
        public String user_id ;//1
        public String rectification_time ;//1461570383
        public String results_comment ;//验收结果
        public String project_name ;
        public String room_code ;//109
        public String project_group_name ;
        public List<Sing> signs ;
        public String user_name;

        /**
         * Created the same way from a Rectification, as in rectification.new Sing().
         */
        public class Sing implements Serializable {
            public String insert_time;//1461569627
            public String sign_type;//1
            public String unit_id ;
            public String signature ;
            public String user_name;
            public String user_id ;//20
            public String unit_name ;
        }
    }
}
