/*
 * Stand-in for the maker's general library (com.ai.abc), which no registry serves: date-time text
 * to Timestamp.
 */
package com.ai.abc.util.datatype;

import java.sql.Timestamp;

public class TimestampUtils {

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" text.
     */
    public static Timestamp dateTimeStringToTimestamp(String dateTime) {
        return Timestamp.valueOf(dateTime);
    }
}
