/*
 * Checks the toString text of each map value against one pattern and throws on the first match,
 * naming that key; null values are skipped.
 */
package com.ai.bss.infrastructure.util;

import com.ai.abc.exception.BaseException;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Rejects parameter values that carry SQL of their own.
 */
public class CheckSqlInjection {

    /**
     * The \b bounds make the words match only whole, so "order" passes but "x or y" is rejected;
     * quotes, semicolons and comment markers match anywhere.
     */
    private static final Pattern SQL_PATTERN = Pattern.compile(
            "'|\"|;|--|/\\*|\\*/|\\b(select|insert|update|delete|drop|truncate|alter|union|exec|or|and|sleep)\\b",
            Pattern.CASE_INSENSITIVE);

    public static void checkObject(Map<?, ?> params) {
        for (Map.Entry<?, ?> param : params.entrySet()) {
            if (param.getValue() != null && SQL_PATTERN.matcher(param.getValue().toString()).find()) {
                throw new BaseException("参数" + param.getKey() + "含有非法字符");
            }
        }
    }
}
