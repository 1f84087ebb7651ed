/*
 * Validates a 15- or 18-character identity number in stages: length, digits, region prefix, birth
 * date and, for 18 characters, a weighted checksum. It returns "YES" or the message of the first
 * stage that fails. The order matters, because the substring calls rely on the length and digit
 * checks having passed.
 */
package com.fendevel.css.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号校验（15 位或 18 位）
 */
public class IDCardUtils {

    /*18 位号码前 17 位的加权因子*/
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /*校验码，下标为加权和除以 11 的余数*/
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    /*省级行政区代码*/
    private static final String AREA_CODES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,"
            + "50,51,52,53,54,61,62,63,64,65,71,81,82,91,";

    /**
     * 校验身份证号，有效返回 "YES"，否则返回错误原因
     */
    public String IDCardValidate(String idCard) {
        if (idCard == null) {
            return "身份证号码不能为空";
        }
        // Upper-casing lets a lowercase x check character match 'X'.
        String id = idCard.trim().toUpperCase();
        if (id.length() != 15 && id.length() != 18) {
            return "身份证号码长度应该为15位或18位";
        }
        String body = id.length() == 18 ? id.substring(0, 17) : id;
        if (!body.matches("[0-9]+")) {
            return "身份证15位号码都应为数字；18位号码除最后一位外，都应为数字";
        }
        // Wrapping the two-digit prefix in commas makes it match only whole entries of the list.
        if (!AREA_CODES.contains("," + body.substring(0, 2) + ",")) {
            return "身份证地区编码错误";
        }
        // 15 位号码的出生年份只有两位，按 19xx 算
        String birthday = id.length() == 18 ? body.substring(6, 14) : "19" + body.substring(6, 12);
        if (!isValidBirthday(birthday)) {
            return "身份证生日无效";
        }
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (body.charAt(i) - '0') * WEIGHTS[i];
            }
            // Each of the first 17 digits is multiplied by its weight; a sum of 97, for instance,
            // gives 97 % 11 = 9, so the last character must be '3'.
            if (CHECK_CODES[sum % 11] != id.charAt(17)) {
                return "身份证无效，不是合法的身份证号码";
            }
        }
        return "YES";
    }

    /*yyyyMMdd 是真实存在的日期，且不晚于今天、不早于 1900 年*/
    private boolean isValidBirthday(String birthday) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects impossible dates such as 19900230 instead of rolling them
        // into March.
        format.setLenient(false);
        try {
            Date date = format.parse(birthday);
            return date.before(new Date()) && Integer.parseInt(birthday.substring(0, 4)) >= 1900;
        } catch (ParseException e) {
            return false;
        }
    }
}
