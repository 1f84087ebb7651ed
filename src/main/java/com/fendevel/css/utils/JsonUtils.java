package com.fendevel.css.utils;

import com.google.gson.Gson;

/**
 * JSON 解析
 */
public class JsonUtils {

    /**
     * 把 JSON 字符串解析成 clazz 的对象
     */
    public static <T> T ToGson(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }
}
