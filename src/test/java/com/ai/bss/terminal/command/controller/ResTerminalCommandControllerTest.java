/*
 * Drives the command endpoints end to end: saveTerminalCommand sends to devices of MQTT, Modbus,
 * HTTP, JT808, OPC UA and IEC 104 products through the gateway stub and keeps a record per device,
 * and the paging, detail, update and hourly count endpoints read records back. setUp seeds
 * products, their message specs, devices of customers 91 and 92 and a master device with one
 * member, and clears every record of a tc- device. Records saved while the request runs are
 * checked at once, while those the asynchronous send saves are awaited with eventually and told
 * apart by sentWith. Status 3 shows as success and 4 as failure.
 */
package com.ai.bss.terminal.command.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ai.bss.terminal.command.ServiceTestBase;
import com.ai.bss.terminal.command.dto.TerminalCommandMsgDto;
import com.ai.bss.terminal.command.service.TerminalCommandProcessService;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

public class ResTerminalCommandControllerTest extends ServiceTestBase {

    private static final String URL = "/dmp/terminalCommand/";

    @Autowired
    private TerminalCommandProcessService terminalCommandProcessService;

    @Autowired
    private StringRedisTemplate redis;

    @Before
    public void setUp() {
        // Where a product has a BASE_PATH, its records show that address; 9200 and 9201 differ
        // only in DATA_EXCHANGE_PROTOCOL, and the Modbus tests expect the first to send a binary
        // layout and the second to fail.
        jdbc.update("REPLACE INTO res_resource_spec (SPEC_ID, SPEC_NAME, PHYSICAL_PROTOCOL, DATA_EXCHANGE_PROTOCOL, BASE_PATH) VALUES "
                + "(9100, 'TC网关', 'mqtt', '701002001', NULL), (9200, 'TCModbus', 'modbus', '701002002', NULL), "
                + "(9201, 'TCModbus文本', 'modbus', '701002001', NULL), (9300, 'TCHttp', 'http', '701002001', 'http://127.0.0.1:18080/http/device'), "
                + "(9101, 'TC成员', 'mqtt', '701002001', NULL), (9310, 'TCJT808', 'jt808', '701002001', NULL), "
                + "(9320, 'TCOPCUA', 'opcua', '701002001', 'http://127.0.0.1:18080/dmp/opcua?msg='), (9330, 'TCIEC104', 'iec104', '701002001', NULL), "
                + "(9340, 'TC文本', 'http', '701002001', 'http://127.0.0.1:18080/health')");
        // A command picks its message spec by topic within the device's product, so topic switch
        // resolves to 91001 for tc-master and to 91011 for tc-member.
        jdbc.update("REPLACE INTO res_message_spec (SPEC_ID, SPEC_NAME, MESSAGE_TOPIC, RESOURCE_SPEC_ID) VALUES "
                + "(91001, '开关', 'switch', 9100), (92001, '写寄存器', '06', 9200), (92011, '写文本', '06', 9201), (93001, '开关', 'switch', 9300), "
                + "(91011, '成员开关', 'switch', 9101), (93101, '定位', 'locate', 9310), (93201, '读点位', 'read', 9320), (93301, '读点位', 'read', 9330), (93401, '开关', 'switch', 9340)");
        // Delete then insert leaves one relation row however often the tests run.
        jdbc.update("DELETE FROM bus_spec_relation WHERE SPEC_ID = 91001");
        jdbc.update("INSERT INTO bus_spec_relation (SPEC_ID, REL_SPEC_ID) VALUES (91001, 91001)");
        // The master is named in RESOURCE_ID and its member in REL_RESOURCE_ID.
        jdbc.update("REPLACE INTO res_terminal_rel VALUES ('tc-master', 'tc-member')");
        // Spec 92001 is parsed by metadata tc-modbus06, whose segments give addr and fc one byte
        // each and reg and val two.
        jdbc.update("REPLACE INTO res_message_parsing VALUES (92001, 'tc-modbus06')");
        jdbc.update("REPLACE INTO ai_metadata VALUES ('tc-modbus06', '{\"segments\":[{\"fieldName\":\"addr\",\"length\":1},"
                + "{\"fieldName\":\"fc\",\"length\":1},{\"fieldName\":\"reg\",\"length\":2},{\"fieldName\":\"val\",\"length\":2}]}')");
        // tc-offline is offline and tc-other-customer belongs to customer 92, for the refusal
        // cases; tc-opcua is stored offline too, yet its command is still expected to be sent.
        jdbc.update("REPLACE INTO res_terminal (RESOURCE_ID, RESOURCE_NAME, SPEC_ID, CUSTOMER_ID, MGMT_STATE, RESOURCE_STATE, IP, PORT) VALUES "
                + "('tc-dev1', '设备1', 9100, 91, 'enable', 'online', NULL, NULL), ('tc-modbus', 'Modbus设备', 9200, 91, 'enable', 'online', '10.0.0.2', '502'), "
                + "('tc-modbus-text', 'Modbus文本设备', 9201, 91, 'enable', 'online', '10.0.0.3', '502'), ('tc-http', 'HTTP设备', 9300, 91, 'enable', 'online', NULL, NULL), "
                + "('tc-offline', '离线设备', 9100, 91, 'enable', 'offline', NULL, NULL), ('tc-other-customer', '他人设备', 9100, 92, 'enable', 'online', NULL, NULL), "
                + "('tc-master', '主设备', 9100, 91, 'enable', 'online', NULL, NULL), ('tc-member', '成员设备', 9101, 91, 'enable', 'online', NULL, NULL), "
                + "('tc-jt808', 'JT808设备', 9310, 91, 'enable', 'online', NULL, NULL), ('tc-opcua', 'OPCUA设备', 9320, 91, 'enable', 'offline', NULL, NULL), "
                + "('tc-iec104', 'IEC104设备', 9330, 91, 'enable', 'online', NULL, NULL), ('tc-text', '文本设备', 9340, 91, 'enable', 'online', NULL, NULL)");
        // Delete then insert keeps exactly one url characteristic for tc-iec104 across runs.
        jdbc.update("DELETE FROM res_terminal_cha WHERE RESOURCE_ID = 'tc-iec104'");
        jdbc.update("INSERT INTO res_terminal_cha (RESOURCE_ID, CHA_SPEC_CODE, CHA_VALUE) VALUES ('tc-iec104', 'url', 'http://127.0.0.1:18080/dmp/iec104?msg=')");
        // Customer 91 is listed and 92 removed, so only tc-other-customer fails the permission
        // check.
        jdbc.update("REPLACE INTO op_customer_list VALUES (91)");
        jdbc.update("DELETE FROM op_customer_list WHERE CUSTOMER_ID = 92");
        // Every tc- record goes, tc-page and tc-count included, so newRecords starts empty and the
        // fixed ids inserted later do not collide.
        jdbc.update("DELETE FROM res_terminal_command WHERE RESOURCE_ID LIKE 'tc-%'");
    }

    /** The records of a device saved since the test began, newest first. */
    private List<Map<String, Object>> newRecords(String resourceId) {
        // Newest first by id; this holds as "since the test began" only because setUp cleared the
        // device's records.
        return jdbc.queryForList("select * from res_terminal_command where RESOURCE_ID = ? order by TERMINAL_COMMAND_ID desc", resourceId);
    }

    private boolean savedWith(String resourceId, String status, String detailPart) {
        List<Map<String, Object>> records = newRecords(resourceId);
        // Only the newest record is checked, so an earlier matching record does not count.
        return !records.isEmpty() && status.equals(records.get(0).get("COMMAND_STATUS"))
                && String.valueOf(records.get(0).get("DETAIL_INFO")).contains(detailPart);
    }

    /**
     * Whether the newest record was saved by the asynchronous send with the device server's
     * answer; the request's own record holds the input and output in one text.
     */
    private boolean sentWith(String resourceId, String status, String detailPart) {
        // The record saved during the request starts with "{ \"input\":", which this check rules
        // out.
        return savedWith(resourceId, status, detailPart)
                && !String.valueOf(newRecords(resourceId).get(0).get("DETAIL_INFO")).startsWith("{ \"input\":");
    }

    private JSONObject send(String resourceId, String topic, String detailInfo) throws Exception {
        Map<String, Object> command = new HashMap<>();
        command.put("resourceId", resourceId);
        command.put("topic", topic);
        command.put("detailInfo", detailInfo);
        // post serializes the map; here topic, not commandSpecId, picks the message spec.
        return post(URL + "saveTerminalCommand", command);
    }

    @Test
    public void sendsACommandToEachListedDeviceAndKeepsItsRecord() throws Exception {
        // Both ids in one comma-separated resourceId are sent to.
        assertTrue(send("tc-dev1,tc-http", "switch", "{\"on\":1}").getBooleanValue("success"));

        // Each device's server answered X_RESULTCODE 0, after which the record holds the sent message.
        assertTrue(eventually(() -> sentWith("tc-dev1", "3", "{\"on\":1}")));
        // tc-http's record holds its product's BASE_PATH.
        assertTrue(eventually(() -> sentWith("tc-http", "3", "http://127.0.0.1:18080/http/device")));
        Map<String, Object> record = newRecords("tc-dev1").get(0);
        assertEquals("switch", record.get("TOPIC"));
        // The column comes back as a Long, so the expected value is written 9100L.
        assertEquals(9100L, record.get("RESOURCE_SPEC_ID"));
        assertEquals("TC网关", record.get("RESOURCE_SPEC_NAME"));
    }

    @Test
    public void sendsJt808OpcUaAndIec104CommandsThroughTheirServers() throws Exception {
        send("tc-jt808", "locate", "{\"interval\":30}");
        send("tc-opcua", "read", "{\"node\":\"ns=2;s=T\"}");
        send("tc-iec104", "read", "{\"ioa\":1}");

        assertTrue(eventually(() -> sentWith("tc-jt808", "3", "{\"interval\":30}")));
        assertTrue(eventually(() -> sentWith("tc-opcua", "3", "http://127.0.0.1:18080/dmp/opcua?msg=")));
        // without a basePath of its product, the device's url characteristic names its server
        assertTrue(eventually(() -> sentWith("tc-iec104", "3", "http://127.0.0.1:18080/dmp/iec104?msg=")));
    }

    @Test
    public void savesACommandWhoseServerAnswersPlainTextAsFailed() throws Exception {
        // The server behind the /health path answers plain text rather than a JSON result, so the
        // record is failed with status 4 and holds that text.
        send("tc-text", "switch", "{\"on\":1}");

        assertTrue(eventually(() -> sentWith("tc-text", "4", "ok")));
    }

    @Test
    public void sendsTheCommandOfADeviceToItsMembersAndOnlyRecordsItForTheDevice() throws Exception {
        // The member is found through res_terminal_rel and gets its own record.
        send("tc-master", "switch", "{\"on\":9}");

        assertTrue(eventually(() -> sentWith("tc-member", "3", "{\"on\":9}")));
        // The member's record takes its own product's switch spec 91011, its name and spec name,
        // not the master's.
        assertEquals(91011L, newRecords("tc-member").get(0).get("COMMAND_SPEC_ID"));
        assertEquals("成员设备", newRecords("tc-member").get(0).get("RESOURCE_NAME"));
        assertEquals("成员开关", newRecords("tc-member").get(0).get("COMMAND_SPEC_NAME"));
        // The master's record is the one saved during the request, with its input and the output
        // OK, and keeps spec 91001.
        assertTrue(savedWith("tc-master", "3", "\"output\":\"OK\""));
        assertEquals(91001L, newRecords("tc-master").get(0).get("COMMAND_SPEC_ID"));
    }

    @Test
    public void sendsModbusCommandsAsTheBinaryLayoutOfTheirMessage() throws Exception {
        // commandSpecId names the spec directly instead of a topic.
        post(URL + "saveTerminalCommand", "{\"resourceId\":\"tc-modbus\",\"commandSpecId\":92001,"
                + "\"detailInfo\":\"{\\\"addr\\\":1,\\\"fc\\\":6,\\\"reg\\\":16,\\\"val\\\":255}\"}");

        // No waiting: the Modbus send is recorded before the response. The segments turn addr 1
        // into 01, fc 6 into 06, reg 16 into 0010 and val 255 into 00FF.
        assertTrue(savedWith("tc-modbus", "3", "0106001000FF"));
    }

    @Test
    public void savesAModbusCommandTheDeviceRefusedAsFailed() throws Exception {
        // The device's answer carries X_RESULTCODE -1, so the record is saved with status 4, again
        // without waiting.
        send("tc-modbus-text", "06", "{\"on\":1}");

        assertTrue(savedWith("tc-modbus-text", "4", "\"X_RESULTCODE\":\"-1\""));
    }

    @Test
    public void refusesCommandsTheChecksReject() throws Exception {
        // In turn: no such device, an offline device, a topic with no spec on the product, and a
        // customer missing from op_customer_list.
        String[][] cases = {
                {"tc-none", "switch", "设备为空！"},
                {"tc-offline", "switch", "设备不在线"},
                {"tc-dev1", "nosuch", "messageTopic或commandSpecId不正确！"},
                {"tc-other-customer", "switch", "没有操作该设备的权限"}};
        for (String[] c : cases) {
            JSONObject result = send(c[0], c[1], "{}");
            assertFalse(result.getBooleanValue("success"));
            assertEquals(c[2], result.getString("message"));
            // A refused command leaves no record.
            assertTrue(newRecords(c[0]).isEmpty());
        }
    }

    @Test
    public void pushesThroughTheDmpServerWhoseAddressRedisHolds() throws Exception {
        // Fields are read and set on the target behind any Spring proxy, since a proxy's own
        // fields are not the ones the service reads.
        Object process = AopTestUtils.getTargetObject(terminalCommandProcessService);
        Object mgmtUrl = ReflectionTestUtils.getField(process, "dmpMgmtServiceUrl");
        // The flag is a String field, hence "true"; with it set, the send looks the DMP server's
        // address up in Redis.
        ReflectionTestUtils.setField(process, "dmpMgmtServiceUrlFromRedis", "true");
        try {
            // The key mqttclient:check: plus the client id holds host and port of the server to
            // push through, here the gateway stub.
            redis.opsForValue().set("mqttclient:check:tc-dev1", "127.0.0.1:18080");
            send("tc-dev1", "switch", "{\"on\":2}");
            assertTrue(eventually(() -> sentWith("tc-dev1", "3", "{\"on\":2}")));
            // the push leaves the configured server's address alone
            assertEquals(mgmtUrl, ReflectionTestUtils.getField(process, "dmpMgmtServiceUrl"));

            // the failures, as the sending answers them
            TerminalCommandMsgDto message = new TerminalCommandMsgDto();
            message.setClient_id("tc-dev1");
            message.setTopic("switch");
            // Port 1 of the local host gets the push-failed answer.
            redis.opsForValue().set("mqttclient:check:tc-dev1", "127.0.0.1:1");
            assertEquals("客户端:tc-dev1实时推送失败。", terminalCommandProcessService.sendCommandToDevice(message, "mqtt"));
            // With the key gone, the answer says the client's connection info does not exist.
            redis.delete("mqttclient:check:tc-dev1");
            assertEquals("客户端client_id[tc-dev1]连接信息不存在", terminalCommandProcessService.sendCommandToDevice(message, "mqtt"));
        } finally {
            // The application context is cached and shared with later tests, so the flag must go
            // back to false.
            ReflectionTestUtils.setField(process, "dmpMgmtServiceUrlFromRedis", "false");
        }
    }

    /** Three records of customer 93, an hour apart, the newest an hour ago. */
    private long insertRecordsToPage() {
        // An hour is 3600_000 ms: the records sit three, two and one hour before now, with ids
        // 990001 to 990003, statuses 3, 4, 3 and details alpha, beta, alpha beta.
        long now = System.currentTimeMillis();
        String sql = "INSERT INTO res_terminal_command (TERMINAL_COMMAND_ID, COMMAND_SPEC_ID, COMMAND_TIME, CUSTOMER_ID, "
                + "COMMAND_STATUS, DETAIL_INFO, RESOURCE_ID, RESOURCE_SPEC_ID) VALUES (?, ?, ?, 93, ?, ?, 'tc-page', 9100)";
        // Only the middle record has status 4 and spec 91002.
        jdbc.update(sql, 990001, 91001, new Timestamp(now - 3 * 3600_000), "3", "alpha");
        jdbc.update(sql, 990002, 91002, new Timestamp(now - 2 * 3600_000), "4", "beta");
        jdbc.update(sql, 990003, 91001, new Timestamp(now - 3600_000), "3", "alpha beta");
        return now;
    }

    private JSONObject page(int pageNumber, int pageSize, String businessParams) throws Exception {
        return post(URL + "findTerminalCommandForPage",
                "{\"pageNumber\":" + pageNumber + ",\"pageSize\":" + pageSize + ",\"businessParams\":" + businessParams + "}");
    }

    private static String ids(JSONObject result) {
        return column(result, "terminalCommandId");
    }

    @Test
    public void pagesRecordsNewestFirstWithTheirStatusText() throws Exception {
        insertRecordsToPage();

        // Pages of two, newest first: 990003 and 990002, then 990001 alone on page 2.
        JSONObject first = page(1, 2, "{\"customerId\":93}");
        assertEquals(3L, first.getLongValue("total"));
        assertEquals("990003,990002", ids(first));
        // Status 3 shows as success and 4 as failure; the second row's text is read through
        // eventStateDisplay.
        assertEquals("成功", first.getJSONArray("data").getJSONObject(0).getString("commandStatusDisplay"));
        assertEquals("失败", first.getJSONArray("data").getJSONObject(1).getString("eventStateDisplay"));
        assertNotNull(first.getJSONArray("data").getJSONObject(0).getString("commandTimeStr"));
        assertEquals("990001", ids(page(2, 2, "{\"customerId\":93}")));
    }

    @Test
    public void filtersThePageByEachGivenField() throws Exception {
        long now = insertRecordsToPage();
        // start falls 150 minutes back, between the oldest and middle records, and end 30 minutes
        // back, after the newest.
        String start = format("yyyy-MM-dd HH:mm:ss", now - 150 * 60_000);
        String end = format("yyyy-MM-dd HH:mm:ss", now - 30 * 60_000);

        assertEquals("990002", ids(page(1, 10, "{\"customerId\":93,\"terminalCommandId\":\"990002\"}")));
        assertEquals("990002", ids(page(1, 10, "{\"customerId\":93,\"commandStatus\":4}")));
        assertEquals("990002", ids(page(1, 10, "{\"customerId\":93,\"commandSpecId\":91002}")));
        // detailInfo matches as a fragment: both "alpha beta" and "alpha" hold alpha.
        assertEquals("990003,990001", ids(page(1, 10, "{\"customerId\":93,\"detailInfo\":\"alpha\"}")));
        // The range keeps the records two and one hour back.
        assertEquals("990003,990002", ids(page(1, 10, "{\"customerId\":93,\"startTime\":\"" + start + "\",\"endTime\":\"" + end + "\"}")));
        // A startTime without endTime applies no range: 990001, before start, still shows.
        assertEquals("990003,990002,990001", ids(page(1, 10, "{\"customerId\":93,\"startTime\":\"" + start + "\"}")));
        // "c-pa" is a fragment of the records' resource id tc-page, and all three match.
        assertEquals("990003,990002,990001", ids(page(1, 10, "{\"customerId\":93,\"resourceName\":\"c-pa\",\"resourceSpecId\":9100}")));
        // No record belongs to tc-dev1.
        assertEquals("", ids(page(1, 10, "{\"customerId\":93,\"resourceId\":\"tc-dev1\"}")));
    }

    @Test
    public void refusesToPageADeviceOfAnotherProduct() throws Exception {
        // tc-dev1 belongs to product 9100, not 9200, so the page is refused.
        JSONObject result = page(1, 10, "{\"resourceId\":\"tc-dev1\",\"resourceSpecId\":9200}");

        assertFalse(result.getBooleanValue("success"));
        assertEquals("设备ID不属于所选产品", result.getString("message"));
    }

    @Test
    public void updatesTheStatusOfARecord() throws Exception {
        insertRecordsToPage();

        // commandStatus is sent as the text "1".
        assertTrue(post(URL + "updateResTerminalCommand", "{\"terminalCommandId\":990001,\"commandStatus\":\"1\"}").getBooleanValue("success"));

        Map<String, Object> record = jdbc.queryForMap("select * from res_terminal_command where TERMINAL_COMMAND_ID = 990001");
        assertEquals("1", record.get("COMMAND_STATUS"));
        // The update stamps COMMAND_STATUS_TIME and leaves the detail as it was.
        assertNotNull(record.get("COMMAND_STATUS_TIME"));
        assertEquals("alpha", record.get("DETAIL_INFO"));
    }

    @Test
    public void showsARecordWithItsStatusText() throws Exception {
        insertRecordsToPage();

        JSONObject record = post(URL + "findTerminalCommandDetail", "{\"terminalCommandId\":\"990002\"}").getJSONObject("data");

        assertEquals("tc-page", record.getString("resourceId"));
        assertEquals("失败", record.getString("commandStatusDisplay"));

        // An unknown id still answers success, with no data.
        JSONObject unknown = post(URL + "findTerminalCommandDetail", "{\"terminalCommandId\":\"990099\"}");
        assertTrue(unknown.getBooleanValue("success"));
        assertNull(unknown.get("data"));
    }

    @Test
    public void countsTheCommandsOfEachHour() throws Exception {
        String sql = "INSERT INTO res_terminal_command (TERMINAL_COMMAND_ID, COMMAND_TIME, RESOURCE_SPEC_ID, RESOURCE_ID) VALUES (?, ?, 9901, 'tc-count')";
        // 10:15 and 10:45 fall in the 10:00 hour, counted 2, and 11:05 in the 11:00 hour, counted
        // 1; setUp's tc- delete removes these between runs.
        jdbc.update(sql, 990101, "2026-01-05 10:15:00");
        jdbc.update(sql, 990102, "2026-01-05 10:45:00");
        jdbc.update(sql, 990103, "2026-01-05 11:05:00");

        JSONArray counts = post(URL + "statiscTerminalCommand", "{\"resourceSpecId\":9901}").getJSONArray("data");
        Map<String, Long> byHour = new HashMap<>();
        for (int i = 0; i < counts.size(); i++) {
            byHour.put(counts.getJSONObject(i).getString("commandTime"), counts.getJSONObject(i).getLong("commandCount"));
        }
        assertEquals(2, byHour.size());
        assertEquals(Long.valueOf(2), byHour.get("2026-01-05 10:00:00"));
        assertEquals(Long.valueOf(1), byHour.get("2026-01-05 11:00:00"));

        // From 10:30 to 12:00 only 10:45 and 11:05 fall in, one in each of two hours.
        JSONObject between = post(URL + "statiscTerminalCommand",
                "{\"resourceSpecId\":9901,\"startTime\":\"2026-01-05 10:30:00\",\"endTime\":\"2026-01-05 12:00:00\"}");
        assertEquals(2, between.getJSONArray("data").size());
    }

    @Test
    public void refusesCountsAskedWithSqlInTheirValues() throws Exception {
        // The quotes in the value are refused before any query, with a message naming resourceId.
        JSONObject result = post(URL + "statiscTerminalCommand", "{\"resourceId\":\"x' or '1'='1\"}");

        assertFalse(result.getBooleanValue("success"));
        assertEquals("参数resourceId含有非法字符", result.getString("message"));
    }
}
