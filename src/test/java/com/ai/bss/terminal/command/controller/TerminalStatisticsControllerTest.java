/*
 * Checks that the statistics endpoints count uploads and commands in the bucket that holds the
 * current month or hour; uploads come from es_terminal_event documents and commands from
 * res_terminal_command rows. setUp empties the event index, indexes two uploadInfo events one
 * second apart and stores one command at the same moment. assertBucket then finds the bucket by
 * its label and compares its counts.
 */
package com.ai.bss.terminal.command.controller;

import static org.junit.Assert.assertEquals;

import com.ai.bss.terminal.command.ServiceTestBase;
import com.alibaba.fastjson.JSONObject;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.elasticsearch.index.query.QueryBuilders;
import org.junit.Before;
import org.junit.Test;

public class TerminalStatisticsControllerTest extends ServiceTestBase {

    /**
     * Set two seconds back so the events and the command all lie before the moment the endpoints
     * are called.
     */
    private final long now = System.currentTimeMillis() - 2000;

    @Before
    public void setUp() throws Exception {
        deleteDocs("es_terminal_event", QueryBuilders.matchAllQuery());
        for (int i = 0; i < 2; i++) {
            Map<String, Object> source = new HashMap<>();
            source.put("resourceId", "st-dev");
            source.put("messageType", "uploadInfo");
            source.put("eventTime", now - i * 1000);
            index("es_terminal_event", "st-e" + i, source);
        }
        // Other command rows may already fall in the same bucket, so assertBucket counts the table
        // rather than expecting one.
        jdbc.update("REPLACE INTO res_terminal_command (TERMINAL_COMMAND_ID, COMMAND_TIME, RESOURCE_ID) VALUES (990301, ?, 'st-dev')",
                new Timestamp(now));
    }

    /** Checks the bucket of the label: two uploads, and the commands stored between from and to. */
    private void assertBucket(JSONObject statistics, String label, String from, String to) {
        int i = statistics.getJSONArray("xdata").indexOf(label);
        // The range is half-open: from is included and to is excluded.
        long commands = jdbc.queryForObject("select count(1) from res_terminal_command where COMMAND_TIME >= ? and COMMAND_TIME < ?",
                Long.class, from, to);
        assertEquals(2L, statistics.getJSONArray("uploadData").getLongValue(i));
        assertEquals(commands, statistics.getJSONArray("downloadData").getLongValue(i));
        assertEquals(statistics.getJSONArray("xdata").size(), statistics.getJSONArray("downloadData").size());
    }

    @Test
    public void countsUploadsAndCommandsPerMonthOfTheYear() throws Exception {
        JSONObject statistics = get("/terminalStatistics/dataOfYear").getJSONObject("data");

        String month = format("yyyy-MM", now);
        // Builds next month's prefix: a month ending in 12 rolls over to 01 of the following year,
        // and any other month adds one and is zero-padded, so 03 becomes 04.
        String next = month.endsWith("12") ? (Integer.parseInt(month.substring(0, 4)) + 1) + "-01"
                : String.format("%s-%02d", month.substring(0, 4), Integer.parseInt(month.substring(5)) + 1);
        assertBucket(statistics, format("MM", now) + "月", month + "-01", next + "-01");
    }

    @Test
    public void countsUploadsAndCommandsPerHourOfTheDay() throws Exception {
        JSONObject statistics = get("/terminalStatistics/dataOfDay").getJSONObject("data");

        String hour = format("yyyy-MM-dd HH", now);
        // Adding an hour to now, rather than to the hour number, also rolls the day over after
        // 23:00.
        assertBucket(statistics, format("HH", now) + ":00", hour + ":00:00", format("yyyy-MM-dd HH", now + 3600_000) + ":00:00");
    }
}
