/*
 * Plain holder for one bidding company: an int unit ID and a name, each with a getter and setter.
 */
package com.fendevel.css.bean;

/**
 * 竞标公司
 */
public class BidUnits {

    private int unit_id;// 单位ID
    private String name;// 单位名称

    public int getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(int unit_id) {
        this.unit_id = unit_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
