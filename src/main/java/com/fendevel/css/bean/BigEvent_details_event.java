package com.fendevel.css.bean;

/**
 * 大事记详情中的事件，BigEvent_details_msg 持有它。目前没有代码读取它的字段。
 */
public class BigEvent_details_event {
}
