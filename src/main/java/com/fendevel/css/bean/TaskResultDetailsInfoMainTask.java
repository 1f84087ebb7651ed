/*
 * Holds one main task as thirteen flat fields, nine ints and four Strings, set through setters
 * after the no-argument constructor or all together through the thirteen-argument constructor, and
 * printed in full by toString. Its field names match TaskDetailInfo's MainTaskEntity one for one,
 * with section_id as the only type difference.
 */
package com.fendevel.css.bean;

public class TaskResultDetailsInfoMainTask {

	private int is_finish;
    private int user_task_id;
    private int project_task_id;
    /**
     * insert_time and expected_end_time are ints, so a value needing more than 32 bits cannot be
     * held.
     */
    private int insert_time;
    private String code_tree_id;
    /**
     * A String here but Object in MainTaskEntity, so copying from that class needs a conversion,
     * and a non-String value there cannot be stored here without one.
     */
    private String section_id;
    private int type;
    private String name;
    private int project_id;
    private int user_id;
    private int expected_end_time;
    private String user_pic;
    private int task_finish;
	public TaskResultDetailsInfoMainTask() {
		super();
	}
	/**
	 * Parameters follow the field declaration order, and nine of the thirteen are ints, so the
	 * compiler cannot catch two ints passed in each other's place, for example project_id and
	 * user_id swapped.
	 */
	public TaskResultDetailsInfoMainTask(int is_finish, int user_task_id,
			int project_task_id, int insert_time, String code_tree_id,
			String section_id, int type, String name, int project_id,
			int user_id, int expected_end_time, String user_pic, int task_finish) {
		super();
		this.is_finish = is_finish;
		this.user_task_id = user_task_id;
		this.project_task_id = project_task_id;
		this.insert_time = insert_time;
		this.code_tree_id = code_tree_id;
		this.section_id = section_id;
		this.type = type;
		this.name = name;
		this.project_id = project_id;
		this.user_id = user_id;
		this.expected_end_time = expected_end_time;
		this.user_pic = user_pic;
		this.task_finish = task_finish;
	}
	public int getIs_finish() {
		return is_finish;
	}
	public void setIs_finish(int is_finish) {
		this.is_finish = is_finish;
	}
	public int getUser_task_id() {
		return user_task_id;
	}
	public void setUser_task_id(int user_task_id) {
		this.user_task_id = user_task_id;
	}
	public int getProject_task_id() {
		return project_task_id;
	}
	public void setProject_task_id(int project_task_id) {
		this.project_task_id = project_task_id;
	}
	public int getInsert_time() {
		return insert_time;
	}
	public void setInsert_time(int insert_time) {
		this.insert_time = insert_time;
	}
	public String getCode_tree_id() {
		return code_tree_id;
	}
	public void setCode_tree_id(String code_tree_id) {
		this.code_tree_id = code_tree_id;
	}
	public String getSection_id() {
		return section_id;
	}
	public void setSection_id(String section_id) {
		this.section_id = section_id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getProject_id() {
		return project_id;
	}
	public void setProject_id(int project_id) {
		this.project_id = project_id;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public int getExpected_end_time() {
		return expected_end_time;
	}
	public void setExpected_end_time(int expected_end_time) {
		this.expected_end_time = expected_end_time;
	}
	public String getUser_pic() {
		return user_pic;
	}
	public void setUser_pic(String user_pic) {
		this.user_pic = user_pic;
	}
	public int getTask_finish() {
		return task_finish;
	}
	public void setTask_finish(int task_finish) {
		this.task_finish = task_finish;
	}
	/**
	 * Prints fields in declaration order; a null String prints as null.
	 */
	@Override
	public String toString() {
		return "TaskResultDetailsInfoMainTask [is_finish=" + is_finish
				+ ", user_task_id=" + user_task_id + ", project_task_id="
				+ project_task_id + ", insert_time=" + insert_time
				+ ", code_tree_id=" + code_tree_id + ", section_id="
				+ section_id + ", type=" + type + ", name=" + name
				+ ", project_id=" + project_id + ", user_id=" + user_id
				+ ", expected_end_time=" + expected_end_time + ", user_pic="
				+ user_pic + ", task_finish=" + task_finish + "]";
	}
    
}
