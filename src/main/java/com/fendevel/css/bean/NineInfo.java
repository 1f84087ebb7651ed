/*
 * Plain holder for one grid cell: an int id, an int drawable resource ID and a display name, each
 * with a getter and setter.
 */
package com.fendevel.css.bean;

/**
 * 项目管理九宫格中的一格：id 决定点击后打开的页面，image 为图标的 drawable 资源 ID，name 为图标下的名称。
 */
public class NineInfo {

    private int id;
    private int image;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
