/*
 * Mirrors one day's weather for a project as a nested Serializable chain: weather, then content,
 * then result, then today. Content.toString turns that chain into one display string, and returns
 * an empty string when result or today is missing.
 */
package com.fendevel.css.qhjbean;

import java.io.Serializable;

/**
 * Func: 某项目某天的天气（接口返回的 msg 部分），没有天气信息时 weather 为 null。
 */

public class WeatherLogBean implements Serializable {

    public Weather weather;

    public static class Weather implements Serializable {
        public Content content;
    }

    public static class Content implements Serializable {
        public Result result;

        /**
         * 巡检日志直接把 content 当文字显示，所以这里给出当天的天气、风力和温度。
         */
        @Override
        public String toString() {
            if (result == null || result.today == null) {
                return "";
            }
            return result.today.toString();
        }
    }

    public static class Result implements Serializable {
        public Today today;
    }

    public static class Today implements Serializable {
        public String weather;
        public String wind;
        public String temperature;

        @Override
        public String toString() {
            // Joins the three fields with no separator. A null field prints as the text "null":
            // weather "晴", wind null and temperature "20℃" give "晴null20℃".
            return weather + wind + temperature;
        }
    }
}
