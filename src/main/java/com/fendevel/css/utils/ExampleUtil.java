/*
 * Checks that a string is non-null, non-empty and made only of the characters the pattern allows.
 */
package com.fendevel.css.utils;

import java.util.regex.Pattern;

/**
 * 极光推送别名和标签的检查
 */
public class ExampleUtil {

    /*只能是字母、数字、下划线、汉字和 @!#$&*+=.|*/
    private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_@!#$&*+=.|]+$");

    public static boolean isValidTagAndAlias(String s) {
        return s != null && TAG_ALIAS.matcher(s).matches();
    }
}
