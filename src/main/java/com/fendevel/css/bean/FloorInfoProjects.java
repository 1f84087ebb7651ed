/*
 * Plain holder of a row type and a name, with getters and setters; type is an int, so an unset
 * value is 0, outside the 1 to 4 range listed on the class.
 */
package com.fendevel.css.bean;

/**
 * FloorListAdapter 的一行：name 为名称，type 1 到 4 分别显示 lt2、ql2、dx2、yl2 图标。
 */
public class FloorInfoProjects {

    private int type;
    private String name;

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
}
