/*
 * Carries a list of measuring-task nodes. Each node has its task id, name, leader id and leader
 * name, a status code, a pass flag held as text, a numeric pass rate and a confirm time. All are
 * public serializable fields with no methods.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 实测实量各节点数据信息
 * */
public class MeasureStatisticalNodeResult implements Serializable {

    public List<Node> nodes;

    public static class Node implements Serializable {

        /**
         * 节点信息
         * */
        public String actual_measure_task_id;

        /**
         * 节点名字
         * */
        public String name;

        /**
         * 负责人
         * */
        public String leader;

        /**
         * 负责人姓名
         * */
        public String leader_name;

        /**
         * 0: 未处理, 1: 已确认, 2: 已驳回
         * */
        public String task_status;

        /**
         * true 合格, false 不合格
         * */
        public String is_qualified;

        /**
         * 合格率
         * */
        public double qualified_rate;

        /**
         * 确认时间
         * */
        public long confirm_time;

    }
}
