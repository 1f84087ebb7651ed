/*
 * Reads the JSON saved under the "userinfo" key, parses it with Gson into UserInfo and returns its
 * nested user entity.
 */
package com.fendevel.css.utils;

import android.content.Context;

import com.fendevel.css.bean.UserInfo;

/**
 * 当前登录用户
 */
public class UserTools {

    /**
     * 登录时保存在 SP "userinfo" 里的用户信息；没有登录返回 null
     */
    public static UserInfo.MsgEntity.UserEntity getUser(Context context) {
        String json = SpUtils.getInstance(context).get("userinfo", null);
        if (json == null) {
            return null;
        }
        UserInfo userInfo = JsonUtils.ToGson(json, UserInfo.class);
        return userInfo.getMsg().getUser();
    }
}
