package com.fendevel.css.utils;

/**
 * 用户职务级别（SpUtils 里的 "level"，登录时保存，与 user 的 level 相同）
 */
public class UserTypeConstants {

    /*建设管理单位（unit_type 19）的部长*/
    public static final String LEVEL_MINISTER = "2";
    /*监管单位（unit_type 18）的站长：本单位最高一级*/
    public static final String LEVEL_MANAGER = "1";
}
