/*
 * Holds one invitation-to-bid record: project, unit, place, money, time and image fields, plus a
 * BidCompetitiveDemand with the counts the bid requires. It is filled either by the no-arg
 * constructor followed by setters, or in one step by the full constructor. Getters return what was
 * stored without change. toString prints each field in declaration order and hands the demand to
 * its own toString.
 */
package com.fendevel.css.bean;

/**
 * 邀请招标信息
 * 
 */
public class BidCompetitive {
	private String pro_name;// 项目编号
	/**
	 * budget is text, while total_price and unit_price are doubles, so comparing or summing them
	 * needs parsing first.
	 */
	private String budget;// 预算
	private String city_name;// 地区
	/**
	 * The unit ids in this class are plain ints that default to 0 when unset, so 0 cannot be told
	 * apart from a missing id.
	 */
	private int groupUnitId;// 建设单位id
	private String project_name;// 项目名称
	private int projectUnitId;// 项目执行单位的id

	private int cityUnitId;// 执行地市id
	private int status;// 状态
	private String street;// 地址
	private String project_image;// 项目图片
	private int is_open;// 是否开启
	private String cityUnitName;// 执行地市名称
	private String period;// 期限
	/**
	 * This is stored as a double, so decimal amounts may carry binary rounding; for example, 0.1 +
	 * 0.2 reads 0.30000000000000004.
	 */
	private double total_price;// 总金额
	private double unit_price;// 投标报名费
	/**
	 * The date and time fields are ints whose unit this class does not fix, and paired start and
	 * end values are never checked against each other.
	 */
	private int project_end_dt;// 结束的时间
	private int project_start_dt;// 开始的时间
	private String area;// 面积
	private String district_name;// 执行地市
	/**
	 * end_time is declared before start_time, and project_end_dt before project_start_dt; the full
	 * constructor keeps this end-before-start order.
	 */
	private int end_time;// 截标时间
	private int project_invitation_id;// 邀请招标id
	private String groupUnitName;// 建设单位名称
	private String project_plan;// 计划
	private int start_time;// 开标时间
	private int user_id;// 当前用户id
	private String projectUnitName;// 项目执行单位名称
	/**
	 * project_image, project_image1 and project_image2 are three independent fields, and nothing
	 * fills one from another.
	 */
	private String project_image1;// 项目图片
	private String project_image2;// 项目图片
	/**
	 * This may be null, because the full constructor and setDemand store whatever reference is
	 * passed; toString then prints demand=null.
	 */
	private BidCompetitiveDemand demand;// 投标需要的材料数量

	/**
	 * This constructor leaves every int at 0, both doubles at 0.0, and each String and the demand
	 * as null.
	 */
	public BidCompetitive() {
		super();
	}

	/**
	 * Takes all 29 fields in declaration order and assigns them without checks. Many neighbouring
	 * parameters share a type: pro_name, budget and city_name are all Strings, and total_price and
	 * unit_price are both doubles. A swapped argument therefore compiles silently and lands in the
	 * wrong field.
	 */
	public BidCompetitive(String pro_name, String budget, String city_name,
			int groupUnitId, String project_name, int projectUnitId,
			int cityUnitId, int status, String street, String project_image,
			int is_open, String cityUnitName, String period,
			double total_price, double unit_price, int project_end_dt,
			int project_start_dt, String area, String district_name,
			int end_time, int project_invitation_id, String groupUnitName,
			String project_plan, int start_time, int user_id,
			String projectUnitName, String project_image1,
			String project_image2, BidCompetitiveDemand demand) {
		super();
		this.pro_name = pro_name;
		this.budget = budget;
		this.city_name = city_name;
		this.groupUnitId = groupUnitId;
		this.project_name = project_name;
		this.projectUnitId = projectUnitId;
		this.cityUnitId = cityUnitId;
		this.status = status;
		this.street = street;
		this.project_image = project_image;
		this.is_open = is_open;
		this.cityUnitName = cityUnitName;
		this.period = period;
		this.total_price = total_price;
		this.unit_price = unit_price;
		this.project_end_dt = project_end_dt;
		this.project_start_dt = project_start_dt;
		this.area = area;
		this.district_name = district_name;
		this.end_time = end_time;
		this.project_invitation_id = project_invitation_id;
		this.groupUnitName = groupUnitName;
		this.project_plan = project_plan;
		this.start_time = start_time;
		this.user_id = user_id;
		this.projectUnitName = projectUnitName;
		this.project_image1 = project_image1;
		this.project_image2 = project_image2;
		// The demand object is kept by reference, so later changes made to it are also seen
		// through this bid.
		this.demand = demand;
	}

	public double getTotal_price() {
		return total_price;
	}

	public void setTotal_price(double total_price) {
		this.total_price = total_price;
	}

	public double getUnit_price() {
		return unit_price;
	}

	public void setUnit_price(double unit_price) {
		this.unit_price = unit_price;
	}

	public String getPro_name() {
		return pro_name;
	}

	public void setPro_name(String pro_name) {
		this.pro_name = pro_name;
	}

	public String getBudget() {
		return budget;
	}

	public void setBudget(String budget) {
		this.budget = budget;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public int getGroupUnitId() {
		return groupUnitId;
	}

	public void setGroupUnitId(int groupUnitId) {
		this.groupUnitId = groupUnitId;
	}

	public String getProject_name() {
		return project_name;
	}

	public void setProject_name(String project_name) {
		this.project_name = project_name;
	}

	public int getProjectUnitId() {
		return projectUnitId;
	}

	public void setProjectUnitId(int projectUnitId) {
		this.projectUnitId = projectUnitId;
	}

	public int getCityUnitId() {
		return cityUnitId;
	}

	public void setCityUnitId(int cityUnitId) {
		this.cityUnitId = cityUnitId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getProject_image() {
		return project_image;
	}

	public void setProject_image(String project_image) {
		this.project_image = project_image;
	}

	/**
	 * is_open is an int rather than a boolean, so any int, not just 0 or 1, can be stored.
	 */
	public int getIs_open() {
		return is_open;
	}

	public void setIs_open(int is_open) {
		this.is_open = is_open;
	}

	public String getCityUnitName() {
		return cityUnitName;
	}

	public void setCityUnitName(String cityUnitName) {
		this.cityUnitName = cityUnitName;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public int getProject_end_dt() {
		return project_end_dt;
	}

	public void setProject_end_dt(int project_end_dt) {
		this.project_end_dt = project_end_dt;
	}

	public int getProject_start_dt() {
		return project_start_dt;
	}

	public void setProject_start_dt(int project_start_dt) {
		this.project_start_dt = project_start_dt;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getDistrict_name() {
		return district_name;
	}

	public void setDistrict_name(String district_name) {
		this.district_name = district_name;
	}

	public int getEnd_time() {
		return end_time;
	}

	public void setEnd_time(int end_time) {
		this.end_time = end_time;
	}

	public int getProject_invitation_id() {
		return project_invitation_id;
	}

	public void setProject_invitation_id(int project_invitation_id) {
		this.project_invitation_id = project_invitation_id;
	}

	public String getGroupUnitName() {
		return groupUnitName;
	}

	public void setGroupUnitName(String groupUnitName) {
		this.groupUnitName = groupUnitName;
	}

	public String getProject_plan() {
		return project_plan;
	}

	public void setProject_plan(String project_plan) {
		this.project_plan = project_plan;
	}

	public int getStart_time() {
		return start_time;
	}

	public void setStart_time(int start_time) {
		this.start_time = start_time;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getProjectUnitName() {
		return projectUnitName;
	}

	public void setProjectUnitName(String projectUnitName) {
		this.projectUnitName = projectUnitName;
	}

	public String getProject_image1() {
		return project_image1;
	}

	public void setProject_image1(String project_image1) {
		this.project_image1 = project_image1;
	}

	public String getProject_image2() {
		return project_image2;
	}

	public void setProject_image2(String project_image2) {
		this.project_image2 = project_image2;
	}

	/**
	 * Returns the stored demand itself, so setters called on the returned object change this bid's
	 * data.
	 */
	public BidCompetitiveDemand getDemand() {
		return demand;
	}

	public void setDemand(BidCompetitiveDemand demand) {
		this.demand = demand;
	}

	/**
	 * Builds one line from all fields in declaration order. The demand is appended through its own
	 * toString, giving for example "..., demand=BidCompetitiveDemand [level=2, ...]]", or
	 * "demand=null" when it is unset. Doubles print in Java's default form, so a total_price of
	 * 1500 shows as 1500.0.
	 */
	@Override
	public String toString() {
		return "BidCompetitive [pro_name=" + pro_name + ", budget=" + budget
				+ ", city_name=" + city_name + ", groupUnitId=" + groupUnitId
				+ ", project_name=" + project_name + ", projectUnitId="
				+ projectUnitId + ", cityUnitId=" + cityUnitId + ", status="
				+ status + ", street=" + street + ", project_image="
				+ project_image + ", is_open=" + is_open + ", cityUnitName="
				+ cityUnitName + ", period=" + period + ", total_price="
				+ total_price + ", unit_price=" + unit_price
				+ ", project_end_dt=" + project_end_dt + ", project_start_dt="
				+ project_start_dt + ", area=" + area + ", district_name="
				+ district_name + ", end_time=" + end_time
				+ ", project_invitation_id=" + project_invitation_id
				+ ", groupUnitName=" + groupUnitName + ", project_plan="
				+ project_plan + ", start_time=" + start_time + ", user_id="
				+ user_id + ", projectUnitName=" + projectUnitName
				+ ", project_image1=" + project_image1 + ", project_image2="
				+ project_image2 + ", demand=" + demand + "]";
	}

}
