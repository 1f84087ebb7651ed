package com.fendevel.css.bean;

/**
 * 监理需求中的一个用户，SupervisorDemandInfoMsg 的列表元素。目前没有代码读取它的字段。
 */
public class SupervisorDemandInfoUsers {
}
