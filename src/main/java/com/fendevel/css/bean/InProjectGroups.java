/*
 * Plain holder for one project group: an int group ID and a name, each with a getter and setter.
 */
package com.fendevel.css.bean;

/**
 * 在建工程列表中的一个项目组
 */
public class InProjectGroups {

    private int project_group_id;
    private String name;

    public int getProject_group_id() {
        return project_group_id;
    }

    public void setProject_group_id(int project_group_id) {
        this.project_group_id = project_group_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
