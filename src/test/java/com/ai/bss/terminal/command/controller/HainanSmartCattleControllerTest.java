/*
 * Drives the cattle-farm statistics endpoints for farm 137, seeding groups and devices in MariaDB
 * and uploads in the es_terminal_event index. An upload lists tags with a Motion value, and the
 * tests expect a tag at Motion 0 to count as an anomaly, uploads of vice devices to be left out of
 * the event and anomaly counts, and group counts to use only a group's newest upload. upload,
 * command and groupsWithoutMainDevicesOrTags add to what setUp seeds, and every expected number is
 * traced from those seeds.
 */
package com.ai.bss.terminal.command.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ai.bss.terminal.command.ServiceTestBase;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.elasticsearch.index.query.QueryBuilders;
import org.junit.Before;
import org.junit.Test;

public class HainanSmartCattleControllerTest extends ServiceTestBase {

    private static final String URL = "/dmp/smartcattl/";

    /**
     * Spec ids of the three products; countTerminalBySpec reports them under the codes main, vice
     * and tag.
     */
    private static final long MAIN = 57700009101L;

    private static final long VICE = 57700009161L;

    private static final long TAG = 57700009156L;

    /**
     * Two seconds before the test instance is built, so records stamped with it already lie in the
     * past when the service reads its clock.
     */
    private final long now = System.currentTimeMillis() - 2000;

    /**
     * Groups 1371 (code G1: main sc-M1, vice sc-V1, tags sc-T1..3) and 1372 (no code: main sc-M2,
     * tag sc-T4) under the farm 137, and no events.
     */
    @Before
    public void setUp() throws Exception {
        // Events of every earlier test are removed, so each test sees only its own uploads.
        deleteDocs("es_terminal_event", QueryBuilders.matchAllQuery());
        // Relations go first, as their subquery finds the farm's groups through the res_group rows
        // the next line deletes.
        jdbc.update("DELETE FROM res_terminal_group_rel WHERE GROUP_ID IN (SELECT GROUP_ID FROM res_group WHERE UP_GROUP_ID = 137)");
        jdbc.update("DELETE FROM res_group WHERE UP_GROUP_ID = 137");
        jdbc.update("DELETE FROM res_terminal_command WHERE RESOURCE_ID LIKE 'sc-%'");
        jdbc.update("INSERT INTO res_group VALUES (1371, 'G1', '一号牛舍', 137), (1372, NULL, '二号牛舍', 137)");
        // Each entry is resource id, spec id and group id: group 1371 gets one main, one vice and
        // three tags, group 1372 one main and one tag.
        Object[][] terminals = {{"sc-M1", MAIN, 1371}, {"sc-V1", VICE, 1371}, {"sc-T1", TAG, 1371}, {"sc-T2", TAG, 1371},
                {"sc-T3", TAG, 1371}, {"sc-M2", MAIN, 1372}, {"sc-T4", TAG, 1372}};
        for (Object[] t : terminals) {
            // TERMINAL_SN is "SN-" plus the id, e.g. SN-sc-T2, which the tagCode filter matches
            // later.
            jdbc.update("REPLACE INTO res_terminal (RESOURCE_ID, TERMINAL_SN, RESOURCE_NAME, SPEC_ID) VALUES (?, ?, ?, ?)",
                    t[0], "SN-" + t[0], "牛" + t[0], t[1]);
            jdbc.update("INSERT INTO res_terminal_group_rel VALUES (?, ?)", t[2], t[0]);
        }
    }

    /**
     * An upload of a main device; tags are pairs of tag id and Motion, each written as the
     * escaped JSON the devices send.
     */
    private void upload(String id, long specId, String resourceId, long time, Object... tags) throws Exception {
        // Each \\\" writes a backslash and a quote, so detailInfo holds JSON escaped once more,
        // e.g. Addr and Motion for each tag pair inside the data array.
        StringBuilder detail = new StringBuilder("{\\\"data\\\":[");
        for (int i = 0; i < tags.length; i += 2) {
            detail.append(i == 0 ? "" : ",").append("{\\\"value\\\":{\\\"Addr\\\":\\\"").append(tags[i])
                    .append("\\\",\\\"Motion\\\":").append(tags[i + 1]).append(",\\\"Power\\\":90},\\\"time\\\":1}");
        }
        Map<String, Object> source = new HashMap<>();
        // The spec id is stored as a string.
        source.put("resourceSpecId", String.valueOf(specId));
        source.put("resourceId", resourceId);
        source.put("messageType", "uploadInfo");
        source.put("eventTime", time);
        source.put("eventTimeStr", format("yyyy-MM-dd HH:mm:ss", time));
        source.put("detailInfo", detail.append("]}").toString());
        // The document id is the event id the anomaly endpoints answer with.
        index("es_terminal_event", id, source);
    }

    private void command(long id, String resourceId) {
        // Every command is stamped now, inside the current hour, day and year.
        jdbc.update("INSERT INTO res_terminal_command (TERMINAL_COMMAND_ID, COMMAND_TIME, RESOURCE_ID) VALUES (?, ?, ?)",
                id, new Timestamp(now), resourceId);
    }

    private static String last(JSONArray list) {
        // The last bucket is the current one; an empty list gives index -1 and throws.
        return list.getString(list.size() - 1);
    }

    @Test
    public void countsThisYearsEventsAndCommandsPerMonth() throws Exception {
        upload("sc-e1", MAIN, "sc-M1", now, "sc-T1", 1);
        command(990201, "sc-M1");
        command(990202, "sc-T1");

        JSONObject line = get(URL + "countCurrentYearCommand").getJSONObject("data");

        // Months run from January to the current one, so in March there are three keys and the
        // last is "03".
        assertEquals(Integer.parseInt(format("MM", now)), line.getJSONArray("keys").size());
        assertEquals(format("MM", now), last(line.getJSONArray("keys")));
        // "even" and "command" are the answer's own keys; both commands count although one names a
        // tag.
        assertEquals("1", last(line.getJSONObject("values").getJSONArray("even")));
        assertEquals("2", last(line.getJSONObject("values").getJSONArray("command")));
    }

    @Test
    public void countsTodaysEventsAndCommandsPerHour() throws Exception {
        // The vice upload at the same moment is not counted: the hour shows one event.
        upload("sc-e1", MAIN, "sc-M1", now, "sc-T1", 1);
        upload("sc-e2", VICE, "sc-V1", now, "sc-T1", 1);
        command(990201, "sc-M1");

        JSONObject line = get(URL + "countCurrentDayCommand").getJSONObject("data");

        // Hour keys read like "09:00".
        assertEquals(format("HH", now) + ":00", last(line.getJSONArray("keys")));
        assertEquals("1", last(line.getJSONObject("values").getJSONArray("even")));
        assertEquals("1", last(line.getJSONObject("values").getJSONArray("command")));
    }

    /** Groups 1373 (code G3: tag sc-T5, no main device) and 1374 (vice sc-V2 only). */
    private void groupsWithoutMainDevicesOrTags() {
        // Values are id, code, name and farm.
        jdbc.update("INSERT INTO res_group VALUES (1373, 'G3', '三号牛舍', 137), (1374, 'G4', '四号牛舍', 137)");
        jdbc.update("REPLACE INTO res_terminal (RESOURCE_ID, SPEC_ID) VALUES ('sc-T5', ?), ('sc-V2', ?)", TAG, VICE);
        jdbc.update("INSERT INTO res_terminal_group_rel VALUES (1373, 'sc-T5'), (1374, 'sc-V2')");
    }

    @Test
    public void countsTheFarmsDevicesBySpec() throws Exception {
        // Only setUp's seeds exist here: sc-M1 and sc-M2 main, sc-V1 vice and four tags.
        JSONArray counts = get(URL + "countTerminalBySpec").getJSONArray("data");

        Map<String, Long> byCode = new HashMap<>();
        for (int i = 0; i < counts.size(); i++) {
            byCode.put(counts.getJSONObject(i).getString("code"), counts.getJSONObject(i).getLong("num"));
        }
        assertEquals(3, byCode.size());
        assertEquals(Long.valueOf(2), byCode.get("main"));
        assertEquals(Long.valueOf(1), byCode.get("vice"));
        assertEquals(Long.valueOf(4), byCode.get("tag"));
    }

    @Test
    public void countsEachGroupsDevicesAndTheAnomaliesOfItsNewestUpload() throws Exception {
        // Group 1371's newest upload has only sc-T1 at Motion 0, so it shows 1 anomaly and 3 - 1 =
        // 2 normal tags; the older upload with three anomalies is ignored.
        upload("sc-e1", MAIN, "sc-M1", now - 60000, "sc-T1", 0, "sc-T2", 0, "sc-T3", 0);
        upload("sc-e2", MAIN, "sc-M1", now, "sc-T1", 0, "sc-T2", 1, "sc-T3", 1);

        JSONArray groups = get(URL + "countTerminalByGroup").getJSONArray("data");

        assertEquals(2, groups.size());
        for (int i = 0; i < groups.size(); i++) {
            JSONObject group = groups.getJSONObject(i);
            // Group 1372 has no upload, so its one tag counts as normal and none as anomalous.
            boolean first = group.getLongValue("groupId") == 1371;
            assertEquals(1, group.getIntValue("main"));
            assertEquals(first ? 3 : 1, group.getIntValue("tag"));
            assertEquals(first ? 1 : 0, group.getIntValue("mrwmaNum"));
            assertEquals(first ? 2 : 1, group.getIntValue("normalNum"));
        }
    }

    @Test
    public void countsNoAnomaliesForAGroupWithoutMainDevicesOrTags() throws Exception {
        groupsWithoutMainDevicesOrTags();
        // Two anomalous tags give 1371 two anomalies and one normal tag; 1372 and 1373 each have
        // one tag and no anomaly, and 1374, with only a vice device, has no tags at all.
        upload("sc-e1", MAIN, "sc-M1", now, "sc-T1", 0, "sc-T2", 0);

        JSONArray groups = get(URL + "countTerminalByGroup").getJSONArray("data");

        assertEquals(4, groups.size());
        for (int i = 0; i < groups.size(); i++) {
            JSONObject group = groups.getJSONObject(i);
            long id = group.getLongValue("groupId");
            assertEquals(id == 1371 ? 2 : 0, group.getIntValue("mrwmaNum"));
            assertEquals(id == 1374 ? 0 : 1, group.getIntValue("normalNum"));
        }
    }

    @Test
    public void countsAnomalousUploadsPerBucketOfTheChosenSpan() throws Exception {
        // Only sc-e1 counts: it comes from a main device and has tags at Motion 0, while sc-e2 has
        // none and sc-e3 comes from a vice device.
        upload("sc-e1", MAIN, "sc-M1", now, "sc-T1", 0, "sc-T2", 0);
        upload("sc-e2", MAIN, "sc-M2", now, "sc-T4", 1);
        upload("sc-e3", VICE, "sc-V1", now, "sc-T1", 0);

        for (String timeType : new String[]{"year", "month", "day"}) {
            JSONObject counts = get(URL + "countAnomaly", "timeType", timeType).getJSONObject("data");
            JSONArray values = counts.getJSONArray("valueList");
            assertEquals(timeType, "1", last(values));
            // The sum stays 1 although sc-e1 has two anomalous tags, so uploads are counted, not
            // tags.
            assertEquals(timeType, 1, values.stream().mapToLong(v -> ((Number) v).longValue()).sum());
        }
        // The day's keys run from hour 0 to the current hour, e.g. 15 keys during hour 14.
        assertEquals(Integer.parseInt(format("HH", now)) + 1,
                get(URL + "countAnomaly", "timeType", "day").getJSONObject("data").getJSONArray("keyList").size());

        // Without timeType the endpoint answers failure.
        JSONObject missing = get(URL + "countAnomaly");
        assertFalse(missing.getBooleanValue("success"));
        assertEquals("查询当日异常数量失败", missing.getString("message"));
    }

    @Test
    public void listsTheTagsOfTheNewestAnomalousUploads() throws Exception {
        // sc-e1 has sc-T1 anomalous; sc-e2, a minute newer, has sc-T4 anomalous and sc-T1 normal.
        upload("sc-e1", MAIN, "sc-M1", now - 60000, "sc-T1", 0);
        upload("sc-e2", MAIN, "sc-M2", now, "sc-T4", 0, "sc-T1", 1);

        JSONArray newest = get(URL + "queryLatestAnomaly", "num", 1).getJSONArray("data");
        assertEquals(1, newest.size());
        assertEquals("sc-T4", newest.getJSONObject(0).getString("tagId"));
        // For group 1372, whose code is NULL, groupCode answers its id.
        assertEquals("1372", newest.getJSONObject(0).getString("groupCode"));
        assertEquals("sc-e2", newest.getJSONObject(0).getString("eventId"));

        JSONArray both = get(URL + "queryLatestAnomaly", "num", 5).getJSONArray("data");
        assertEquals(2, both.size());
        // The older upload's tag comes second, with that upload's time.
        assertEquals("sc-T1", both.getJSONObject(1).getString("tagId"));
        assertEquals(format("yyyy-MM-dd HH:mm:ss", now - 60000), both.getJSONObject(1).getString("eventTime"));
    }

    @Test
    public void pagesTheGroupsFillingThePagesRowsFromTheirNewestUpload() throws Exception {
        // sc-T1 is anomalous and sc-T2 not; the upload names two of the group's three tags.
        upload("sc-e1", MAIN, "sc-M1", now, "sc-T1", 0, "sc-T2", 1);

        JSONObject page = post(URL + "queryPageGroupList", "{\"pageNumber\":1,\"pageSize\":1,\"businessParams\":{}}");

        assertEquals(2, page.getIntValue("total"));
        JSONObject g1 = page.getJSONArray("data").getJSONObject(0);
        assertEquals("G1", g1.getString("groupCode"));
        assertEquals(3, g1.getIntValue("tagTotalNum"));
        assertEquals(3, g1.getIntValue("cattleTotalNum"));
        // The two tags in the upload count as online, the group's third tag does not.
        assertEquals(2, g1.getIntValue("tagOnLineNum"));
        assertEquals(1, g1.getIntValue("mrwmaNum"));
        assertEquals("sc-e1", g1.getString("eventId"));
        // The second group, 1372, has no upload and gets no cattle count.
        assertNull(page.getJSONArray("data").getJSONObject(1).get("cattleTotalNum"));
    }

    @Test
    public void pagesTheGroupsWhoseCodeOrNameMatches() throws Exception {
        groupsWithoutMainDevicesOrTags();
        upload("sc-e1", MAIN, "sc-M1", now, "sc-T1", 0);

        // "3" is matched as part of the code, so only G3 answers.
        JSONObject byCode = post(URL + "queryPageGroupList", "{\"businessParams\":{\"groupCode\":\"3\"}}");
        assertEquals(1, byCode.getIntValue("total"));
        JSONObject g3 = byCode.getJSONArray("data").getJSONObject(0);
        assertEquals("G3", g3.getString("groupCode"));
        // G3 has a tag but no main device and so no upload: zero anomalies and no eventId.
        assertEquals(0, g3.getIntValue("mrwmaNum"));
        assertNull(g3.get("eventId"));
        // A fragment of group 1371's name finds it alone.
        assertEquals("1371", column(post(URL + "queryPageGroupList", "{\"businessParams\":{\"groupName\":\"一号\"}}"), "groupId"));
    }

    /**
     * Pages hold two tags each.
     */
    private JSONObject anomalies(int pageNumber, String businessParams) throws Exception {
        return post(URL + "queryPageLatestAnomalyByGroup",
                "{\"pageNumber\":" + pageNumber + ",\"pageSize\":2,\"businessParams\":" + businessParams + "}");
    }

    private static String tags(JSONObject page) {
        return column(page, "tagId");
    }

    @Test
    public void pagesTheAnomalousTagsOfAnUpload() throws Exception {
        // sc-e1 has three anomalous tags; the newer sc-e2 has only sc-T3.
        upload("sc-e1", MAIN, "sc-M1", now - 60000, "sc-T1", 0, "sc-T2", 0, "sc-T3", 0);
        upload("sc-e2", MAIN, "sc-M1", now, "sc-T3", 0, "sc-T2", 1);

        // Without eventId the newest upload is used, giving sc-T3 alone at that upload's time.
        JSONObject newest = anomalies(1, "{}");
        assertEquals(1, newest.getIntValue("total"));
        assertEquals("sc-T3", tags(newest));
        assertEquals(format("yyyy-MM-dd HH:mm:ss", now), newest.getJSONArray("data").getJSONObject(0).getString("eventTime"));

        // With eventId sc-e1, its three tags fill page 1 with two and page 2 with one.
        assertEquals("sc-T1,sc-T2", tags(anomalies(1, "{\"eventId\":\"sc-e1\"}")));
        assertEquals("sc-T3", tags(anomalies(2, "{\"eventId\":\"sc-e1\"}")));
        // tagCode is matched against TERMINAL_SN, so SN-sc-T2 narrows the list to sc-T2.
        assertEquals("sc-T2", tags(anomalies(1, "{\"eventId\":\"sc-e1\",\"tagCode\":\"SN-sc-T2\"}")));
    }

    @Test
    public void answersNoTagsForAnUnknownUploadOrAPagePastTheEnd() throws Exception {
        upload("sc-e1", MAIN, "sc-M1", now, "sc-T1", 0, "sc-T2", 0);

        // An unknown event gives no rows, and column turns the empty data into "".
        JSONObject unknown = anomalies(1, "{\"eventId\":\"no-such-event\"}");
        assertEquals(0, unknown.getIntValue("total"));
        assertEquals("", tags(unknown));

        // Page 5 of two tags at two per page is past the end, yet total still counts both.
        JSONObject past = anomalies(5, "{\"eventId\":\"sc-e1\"}");
        assertEquals(2, past.getIntValue("total"));
        assertEquals("", tags(past));
    }
}
