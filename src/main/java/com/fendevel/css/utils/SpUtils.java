/*
 * Wraps one private SharedPreferences file under a fixed name and stores every value as a string:
 * a String as-is, any other object as Gson JSON. getInstance builds a new lightweight wrapper on
 * each call, and the application Context is used so no Activity is held.
 */
package com.fendevel.css.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * SharedPreferences 工具类。所有值都按字符串保存：String 原样保存，其它对象转成 JSON 保存，
 * 所以 "userinfo" 这类对象读出来就是 JSON 字符串。
 */
public class SpUtils {

    /*签名*/
    public static final String SIGNATURE = "signature";
    /*崩溃信息，下次启动时上传*/
    public static final String ERR_MSG = "err_msg";
    public static final String ERR_CODE = "err_code";
    public static final String ERR_TYPE = "err_type";
    /*当前项目所属单位*/
    public static final String OtherUnitInfo = "other_unit_info";

    private static final String SP_NAME = "dhyt_config";
    private SharedPreferences sp;

    private SpUtils(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 系统本身会缓存同名的 SharedPreferences，这里每次包装一下即可
     */
    public static SpUtils getInstance(Context context) {
        return new SpUtils(context);
    }

    /**
     * 保存；value 为 null 时删除这个键
     */
    public void save(String key, Object value) {
        if (value == null) {
            remove(key);
            return;
        }
        String str = value instanceof String ? (String) value : new Gson().toJson(value);
        // commit writes synchronously and blocks until the write finishes; save("k", 5) stores
        // "5", and a list is stored as its JSON array.
        sp.edit().putString(key, str).commit();
    }

    public String get(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public String getString(String key, String defValue) {
        return get(key, defValue);
    }

    public void remove(String key) {
        sp.edit().remove(key).commit();
    }

    public void clear() {
        sp.edit().clear().commit();
    }
}
