/*
 * Holds a list of cameras, each with an id, a sequence number, a description and its creator.
 * Cameras is a non-static inner class, so creating one needs an enclosing MonitorCamerasResult
 * instance.
 */
package com.fendevel.css.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 实时监控获取摄像头列表
 * */
public class MonitorCamerasResult implements Serializable {

    public List<Cameras> cameras;

    public class Cameras implements Serializable {

        /** 摄像头编号 */
        public String camera_id;

        /** 摄像头序号 */
        public int number;

        /** 摄像头描述 */
        public String comment;

        /** 创建者 */
        public String create_user;

    }

}
