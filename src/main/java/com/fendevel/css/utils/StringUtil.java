/*
 * String emptiness and digit checks, and a helper that takes a file name from a URL.
 */
package com.fendevel.css.utils;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 是否全是数字（空串返回 false）
     */
    public static boolean isAllInteger(String str) {
        return str != null && str.matches("[0-9]+");
    }

    /**
     * 取网址最后一个 "/" 后面的文件名，去掉 "?" 后的参数
     */
    public static String getHtmlName(String url) {
        // url must not be null; without "/", lastIndexOf gives -1 and the whole string is kept,
        // while "a/b.html?x=1" gives "b.html".
        String name = url.substring(url.lastIndexOf("/") + 1);
        int index = name.indexOf("?");
        return index >= 0 ? name.substring(0, index) : name;
    }
}
