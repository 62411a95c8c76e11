/*
 * Validates user-entered text against per-field rules. isLegal picks a rule by tag and returns a
 * localized error message, or an empty string when the text passes. check turns that message into
 * a toast and a false result. The public methods fix the tag, and checkConfigurationNameIsLegal
 * returns the message instead of showing it.
 */
package com.talneno.gameplatform.util;

import android.content.Context;
import android.text.TextUtils;

import com.talneno.keyboardsetter.R;

public class CheckUtil {

    /**
     * Tags only select a rule in isLegal. Their values just need to be distinct.
     */
    private static final int PHONE = 1;

    private static final int PASSWORD = 2;

    private static final int CODE = 3;

    private static final int USER_NICK_NAME = 10;

    private static final int CONFIGURATION_NAME = 20;

    private static final int CONFIGURATION_TITLE = 21;

    private static final int CONFIGURATION_CONTENT = 22;

    public static boolean checkPhone(Context ctx, String phone) {
        return check(ctx, phone, PHONE);
    }

    public static boolean checkPassword(Context ctx, String password) {
        return check(ctx, password, PASSWORD);
    }

    public static boolean checkCode(Context ctx, String code) {
        return check(ctx, code, CODE);
    }

    public static boolean checkNickName(Context ctx, String nickName) {
        return check(ctx, nickName, USER_NICK_NAME);
    }

    public static boolean checkConfigurationName(Context ctx, String configurationName) {
        return check(ctx, configurationName, CONFIGURATION_NAME);
    }

    /**
     * Shows nothing. The caller gets the message, and an empty string means legal.
     */
    public static String checkConfigurationNameIsLegal(Context ctx, String configurationName) {
        return isLegal(ctx, configurationName, CONFIGURATION_NAME);
    }

    public static boolean checkConfigurationTitle(Context ctx, String configurationTitle) {
        return check(ctx, configurationTitle, CONFIGURATION_TITLE);
    }

    public static boolean checkConfigurationContent(Context ctx, String configurationContent) {
        return check(ctx, configurationContent, CONFIGURATION_CONTENT);
    }

    public static boolean checkPasswordSame(Context ctx, String passWord1, String passWord2) {
        // passWord1 is dereferenced, so it must not be null. A null passWord2 simply counts as
        // different.
        if (!passWord1.equals(passWord2)) {
            ToastUtil.showToast(ctx, ctx.getString(R.string.error_inconsistent_password));
            return false;
        }

        return true;
    }

    /**
     * Inverted sense: true means spaces were found and a toast was shown.
     */
    public static boolean checkContainSpaces(Context ctx, String checkString) {
        if (Utils.isContainSpaces(checkString)) {
            ToastUtil.showToast(ctx, ctx.getString(R.string.error_contain_spaces));
            return true;
        }

        return false;
    }

    private static String isLegal(Context ctx, String check, int tag) {
        // Spaces are rejected for every tag except configuration content, before any length rule.
        // So "ab cd" as a password gets the spaces error, not the length error.
        if (Utils.isContainSpaces(check) && tag != CONFIGURATION_CONTENT) {
            return ctx.getString(R.string.error_contain_spaces);
        }
        // Input that Utils.isEmptyString reports empty counts as length 0. Phone and code rules
        // therefore only require non-empty text.
        int length = Utils.isEmptyString(check) ? 0 : check.length();
        switch (tag) {
            case PHONE:
                if (length == 0) {
                    return ctx.getString(R.string.error_incorrect_phone_number_format);
                }
                break;
            case PASSWORD:
                // Bounds are inclusive: 8 and 14 characters pass, 7 and 15 fail.
                if (length < 8 || length > 14) {
                    return ctx.getString(R.string.error_incorrect_password_format);
                }
                break;
            case CODE:
                if (length == 0) {
                    return ctx.getString(R.string.error_incorrect_code_format);
                }
                break;
            case USER_NICK_NAME:
                // Nick name, configuration name and title all accept 2 to 18 characters inclusive.
                if (length < 2 || length > 18) {
                    return ctx.getString(R.string.error_incorrect_nick_name_format);
                }
                break;
            case CONFIGURATION_NAME:
                if (length < 2 || length > 18) {
                    return ctx.getString(R.string.error_incorrect_configuration_name_format);
                }
                break;
            case CONFIGURATION_TITLE:
                if (length < 2 || length > 18) {
                    return ctx.getString(R.string.error_incorrect_configuration_title_format);
                }
                break;
            case CONFIGURATION_CONTENT:
                // String.length() counts UTF-16 units, so characters outside the BMP count as two
                // toward the 2000 limit.
                if (length < 2 || length > 2000) {
                    return ctx.getString(R.string.error_incorrect_configuration_content_format);
                }
                break;
        }

        // Empty string is the success value. A tag with no case also ends here and passes.
        return "";
    }

    private static boolean check(Context ctx, String check, int tag) {
        String msg = isLegal(ctx, check, tag);
        // TextUtils.isEmpty treats the "" success value as legal.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.showToast(ctx, msg);
            return false;
        }

        return true;
    }

}
