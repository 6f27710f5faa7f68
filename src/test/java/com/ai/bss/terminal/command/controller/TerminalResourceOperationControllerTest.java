/*
 * Posts read and write operations on LwM2M resource paths for a device, named by its IMEI, to the
 * operation endpoint, then checks both the JSON answer and the rows logged in
 * res_terminal_resource_operation. setUp seeds an lwm2m product spec and a terminal bound to it.
 * It also clears that IMEI's earlier operation rows, so each test counts only its own.
 */
package com.ai.bss.terminal.command.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.bss.terminal.command.ServiceTestBase;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class TerminalResourceOperationControllerTest extends ServiceTestBase {

    private static final String URL = "/dmp/terminalResourceOperation/operationTerminalResource";

    @Before
    public void setUp() {
        jdbc.update("REPLACE INTO res_resource_spec (SPEC_ID, SPEC_NAME, PHYSICAL_PROTOCOL) VALUES (9500, 'LwM2M产品', 'lwm2m')");
        jdbc.update("REPLACE INTO res_terminal (RESOURCE_ID, RESOURCE_NAME, SPEC_ID, IMEI) VALUES ('op-dev', 'LwM2M设备', 9500, 'op-imei')");
        // Without this delete, the count of two records in the read test would also include rows
        // left by earlier tests or runs.
        jdbc.update("DELETE FROM res_terminal_resource_operation WHERE IMEI = 'op-imei'");
    }

    private JSONObject operate(String imei, String url, String type, String value) throws Exception {
        // Example: operate("op-imei", "3/0/5", "W", "12") posts
        // {"endpoint":"op-imei","url":"3/0/5","operationType":"W","operationValue":{"id":"1","value":"12"}};
        // a null value leaves operationValue out altogether.
        return post(URL, "{\"endpoint\":\"" + imei + "\",\"url\":\"" + url + "\",\"operationType\":\"" + type + "\""
                + (value == null ? "" : ",\"operationValue\":{\"id\":\"1\",\"value\":\"" + value + "\"}") + "}");
    }

    @Test
    public void readsBackTheValueWrittenToAResource() throws Exception {
        String resource = "3/0/" + System.nanoTime() % 100000;

        assertTrue(operate("op-imei", resource, "W", "12").getBooleanValue("success"));
        // The read adds a leading slash that the write lacked, so the test also expects both forms
        // to reach the same resource; the value written as "12" comes back as "12.0".
        JSONObject read = operate("op-imei", "/" + resource, "R", null);

        assertEquals("12.0", read.getJSONObject("data").getString("value"));
        List<Map<String, Object>> records = jdbc.queryForList(
                "select * from res_terminal_resource_operation where IMEI = 'op-imei' order by OPERATION_ID");
        // Ordered by OPERATION_ID, the write's row comes first and the read's row second.
        assertEquals(2, records.size());
        assertEquals("W", records.get(0).get("ACTION"));
        assertEquals("12", records.get(0).get("ACTION_VALUE"));
        assertEquals("op-dev", records.get(1).get("DEVICE_ID"));
        assertEquals("1", records.get(1).get("ACTION_STATE"));
        assertEquals("12.0", records.get(1).get("ACTION_RESULT_DISPLAY"));
    }

    @Test
    public void refusesOperationsItCannotCarryOut() throws Exception {
        String[][] cases = {
                {"op-imei", "", "R", null, "参数不得为空!"},
                {"op-imei", "3/0/1", "", null, "参数不得为空!"},
                {"", "3/0/1", "R", null, "参数不得为空!"},
                {"no-such-imei", "3/0/1", "R", null, "设备不存在"},
                {"op-imei", "3/0/1", "W", "abc", "操作资源失败：操作值必须为数字"},
                // the device answers "success":false for a resource that was never written
                {"op-imei", "3/0/never" + System.nanoTime(), "R", null, "操作资源失败：操作资源失败"}};
        for (String[] c : cases) {
            JSONObject result = operate(c[0], c[1], c[2], c[3]);
            assertFalse(result.getBooleanValue("success"));
            assertEquals(c[4], result.getString("message"));
        }
    }
}
