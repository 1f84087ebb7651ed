/*
 * Converts text to upper-case pinyin without tones or spaces, using one ICU Transliterator created
 * on first use.
 */
package com.fendevel.css.utils;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音（通讯录按首字母分组用）
 */
public class PinYinUtils {

    private static Transliterator transliterator;

    /**
     * 转成不带声调、不带空格的大写拼音，例如 "张三" → "ZHANGSAN"；非汉字原样保留（字母转大写）
     */
    public static synchronized String getPinYin(String text) {
        if (text == null) {
            return "";
        }
        // Because the method is synchronized, the instance is created once and is never used by
        // two threads at the same time.
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(text).replace(" ", "").toUpperCase();
    }
}
