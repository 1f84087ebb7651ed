package com.fendevel.css.bean;

import java.io.Serializable;

/**
 * Oa表格的未读数量统计
 * 
 */
public class BackCountBean implements Serializable {

	/**
	 * Public counters start at 0, so a count that was never assigned reads as no unread items.
	 */
	public int sm;// 收文
	public int extraTask;// 临时任务
	public int appConst;// 工地通告
	public int accident;// 安全事故
	public int compAcc;// 行政事故
	public int houseDelivery;// 房屋交付
	public int userLog;// 工作日志
	public int monthlyPrice;// 月度造价
	public int notice;// 安全通知
	public int inspection;// 行政巡查
	public int extraNotice;// 指定通告
	public int meeting;// 会议工作
	public int individual;// 我的工作
	public int actualMeasure;// 实测实量
	public int task;// 基表任务
	public int rm;// 来文

}
