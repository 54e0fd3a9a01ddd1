package com.sytanix.hainan.utils;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class Validator {

    /** 手机号: 11 digits starting with 1 and a second digit from 3 to 9. */
    private static final String REGEX_MOBILE = "^1[3-9]\\d{9}$";

    /** 身份证号: 15 digits, or 17 digits and a check digit or X. */
    private static final String REGEX_ID_CARD = "(^\\d{15}$)|(^\\d{17}([0-9]|X|x)$)";

    private static final String REGEX_EMAIL = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";

    public static boolean isMobile(String mobile) {
        return mobile != null && Pattern.matches(REGEX_MOBILE, mobile);
    }

    public static boolean isIDCard(String idCard) {
        return idCard != null && Pattern.matches(REGEX_ID_CARD, idCard);
    }

    public static boolean isEmail(String email) {
        return email != null && Pattern.matches(REGEX_EMAIL, email);
    }
}
