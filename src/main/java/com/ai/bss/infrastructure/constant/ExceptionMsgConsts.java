/*
 * Each method joins the given parameter name into a fixed Chinese message text; a null name shows
 * up as the word null.
 */
package com.ai.bss.infrastructure.constant;

/**
 * Texts of the common parameter errors.
 */
public class ExceptionMsgConsts {

    public static String paramNotNull(String name) {
        return name + "不能为空";
    }

    public static String paramNotPermissions(String name) {
        return "没有操作该" + name + "的权限";
    }

    public static String paramNotExist(String name) {
        return name + "不存在";
    }
}
