package com.ai.bss.infrastructure.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * The current time as yyyyMMddHHmmss, for file names.
     */
    public static String getCurFullDateString() {
        // The JVM's default time zone applies. A new formatter is built each call because
        // SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    public static long getMillis(Date date) {
        return date.getTime();
    }
}
