/*
 * Tests the dashboard endpoints that aggregate parsed uploads from es_terminal_event_data_parse
 * per day of the current month. They cover averaged environment and carbon values, a per-circuit
 * power line with its monthly sums, and a table of mean power and energy over a given span. Each
 * test writes its documents through data or power, calls one endpoint for one resourceId, and
 * reads series back with value, which picks the entry whose position matches a day's key. setUp
 * removes every document whose resourceId starts with ti- and seeds the ti-power terminal whose
 * name the table reports.
 */
package com.ai.bss.terminal.command.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ai.bss.terminal.command.ServiceTestBase;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.index.query.QueryBuilders;
import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

public class ThreeInOneP0ControllerTest extends ServiceTestBase {

    private static final String URL = "/threeInOne/";

    private final long now = System.currentTimeMillis() - 2000;

    @Before
    public void setUp() throws Exception {
        deleteDocs("es_terminal_event_data_parse", QueryBuilders.prefixQuery("resourceId", "ti-"));
        jdbc.update("REPLACE INTO res_terminal (RESOURCE_ID, RESOURCE_NAME, SPEC_ID) VALUES ('ti-power', '配电柜', 9600)");
    }

    /** A parsed upload; values are pairs of data point name and value. */
    private void data(String resourceId, long time, Object... values) throws Exception {
        index("es_terminal_event_data_parse", null, source(resourceId, time, values));
    }

    private Map<String, Object> source(String resourceId, long time, Object... values) {
        Map<String, Object> points = new HashMap<>();
        // Arguments alternate name and value, so ("temp", 10, "hum", 50) becomes {temp:{value:10},
        // hum:{value:50}}; an odd count throws at values[i + 1].
        for (int i = 0; i < values.length; i += 2) {
            points.put((String) values[i], new JSONObject().fluentPut("value", values[i + 1]));
        }
        Map<String, Object> source = new HashMap<>();
        source.put("resourceId", resourceId);
        source.put("eventTime", time);
        source.put("eventTimeStr", format("yyyy-MM-dd HH:mm:ss", time));
        source.put("dataPointValue", points);
        return source;
    }

    /** Six circuits: A1 and V1 as given, the others 1 A at 100 V. */
    private void power(long time, double a1, double v1) throws Exception {
        // The asserted powers are current times voltage: circuit 1 carries a1 × v1, and every
        // other circuit carries 1 × 100 = 100.
        data("ti-power", time, "A1", a1, "V1", v1, "A2", 1, "V2", 100, "A3", 1, "V3", 100, "A4", 1, "V4", 100,
                "A5", 1, "V5", 100, "A6", 1, "V6", 100);
    }

    private String value(JSONObject line, String series, long day) {
        return line.getJSONObject("values").getJSONArray(series)
                .getString(line.getJSONArray("keys").indexOf(format("yyyy-MM-dd", day)));
    }

    @Test
    public void averagesEachEnvironmentValuePerDayOfTheMonth() throws Exception {
        data("ti-env", now, "temp", 10, "hum", 50);
        data("ti-env", now - 1000, "temp", 20, "hum", 70);
        data("ti-env", now - 3 * 86400_000L, "temp", 30, "hum", 40);

        JSONObject line = get(URL + "environmentMonitor", "resourceId", "ti-env").getJSONObject("data");

        assertEquals(format("yyyy-MM-dd", now), line.getJSONArray("keys").getString(line.getJSONArray("keys").size() - 1));
        // Same-day documents are averaged: temp is (10 + 20) / 2 = 15.0 and hum is (50 + 70) / 2 =
        // 60.0.
        assertEquals("15.0", value(line, "temp", now));
        assertEquals("60.0", value(line, "hum", now));
        assertEquals("30.0", value(line, "temp", now - 3 * 86400_000L));
        // A day without documents reads "0" here but "0.0" in the power line.
        assertEquals("0", value(line, "temp", now - 86400_000L));
    }

    @Test
    public void averagesEachCarbonValuePerDayOfTheMonth() throws Exception {
        data("ti-carbon", now, "co2", 400);

        JSONObject line = get(URL + "carbonEmissionMonitor", "resourceId", "ti-carbon").getJSONObject("data");

        assertEquals("400.0", value(line, "co2", now));
    }

    @Test
    public void drawsTheDailyPowerOfEachCircuit() throws Exception {
        power(now - 60000, 1, 200);
        power(now, 3, 200);

        JSONObject line = get(URL + "energyConsumptionMonitorLine", "resourceId", "ti-power").getJSONObject("data");

        assertEquals(6, line.getJSONObject("values").size());
        // Circuit 1 at 200 V with 1 A and then 3 A averages 400.0 for the day; circuit 2 stays at
        // 100.0.
        assertEquals("400.0", value(line, "1号功率", now));
        assertEquals("100.0", value(line, "2号功率", now));
        assertEquals("0.0", value(line, "1号功率", now - 86400_000L));
    }

    @Test
    public void sumsTheMonthsDailyPowerOfEachCircuit() throws Exception {
        power(now, 2, 200);
        power(now - 2 * 86400_000L, 1, 100);

        JSONArray pie = get(URL + "energyConsumptionMonitor", "resourceId", "ti-power").getJSONArray("data");

        Map<String, String> slices = new HashMap<>();
        for (int i = 0; i < pie.size(); i++) {
            slices.put(pie.getJSONObject(i).getString("name"), pie.getJSONObject(i).getString("value"));
        }
        assertEquals(6, slices.size());
        // Two days back each circuit carries 100, so circuit 1 sums 400 + 100 = 500.0 and circuit
        // 6 sums 100 + 100 = 200.0.
        assertEquals("500.0", slices.get("1号功率"));
        assertEquals("200.0", slices.get("6号功率"));
    }

    @Test
    public void tablesTheMeanPowerAndEnergyOfEachCircuitOverTheSpan() throws Exception {
        power(now - 60000, 1, 200);
        power(now, 3, 200);

        JSONArray table = get(URL + "energyTable", "resourceId", "ti-power", "start", format("yyyy-MM-dd HH:mm:ss", now - 86400_000L),
                "end", format("yyyy-MM-dd HH:mm:ss", now + 86400_000L)).getJSONArray("data");

        assertEquals(6, table.size());
        JSONObject first = table.getJSONObject(0);
        assertEquals("配电柜", first.getString("resourceName"));
        assertEquals("区位1", first.getString("itemName"));
        // The asserted figures fit mean power in kW times the 60 seconds between the two
        // documents: 400 W gives 0.40 and 24.00, and circuit 2 at 100 W gives 0.10 and 6.00.
        assertEquals("0.40", first.getString("avgValue"));
        assertEquals("24.00", first.getString("itemValue"));
        assertEquals("0.10", table.getJSONObject(1).getString("avgValue"));
        assertEquals("6.00", table.getJSONObject(1).getString("itemValue"));

        // a span holding one document has no length; the span's times are read as UTC
        long utc = now - TimeZone.getDefault().getOffset(now);
        // Shifted to UTC, the start falls 30 seconds before now, which leaves out the document at
        // now - 60000 and keeps the one at now, where circuit 1 carries 3 × 200 W = 0.60 kW.
        JSONObject single = get(URL + "energyTable", "resourceId", "ti-power", "start", format("yyyy-MM-dd HH:mm:ss", utc - 30000),
                "end", format("yyyy-MM-dd HH:mm:ss", now + 86400_000L)).getJSONArray("data").getJSONObject(0);
        assertEquals("0.60", single.getString("avgValue"));
        assertEquals("0.00", single.getString("itemValue"));
    }

    @Test
    public void answersNoSeriesAndZeroPowerForAMonthWithoutDocuments() throws Exception {
        // A resource with no documents still gets keys up to today but no environment series,
        // while its power line still has six series of zeros.
        JSONObject environment = get(URL + "environmentMonitor", "resourceId", "ti-none").getJSONObject("data");
        assertEquals(format("yyyy-MM-dd", now), environment.getJSONArray("keys").getString(environment.getJSONArray("keys").size() - 1));
        assertTrue(environment.getJSONObject("values").isEmpty());

        JSONObject power = get(URL + "energyConsumptionMonitorLine", "resourceId", "ti-none").getJSONObject("data");
        assertEquals(6, power.getJSONObject("values").size());
        assertEquals("0.0", value(power, "1号功率", now));
    }

    @Test
    public void averagesMoreDocumentsThanOneSearchReturns() throws Exception {
        Map<String, Object> source = source("ti-many", now, "temp", 5);
        // The IMMEDIATE refresh makes the documents searchable before the endpoint is called.
        BulkRequest bulk = new BulkRequest().setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE);
        // The loop adds 10001 documents, one more than Elasticsearch's default result window of
        // 10000, all with temp 5 at now.
        for (int i = 0; i <= 10000; i++) {
            bulk.add(new IndexRequest("es_terminal_event_data_parse").source(source));
        }
        es.bulk(bulk, RequestOptions.DEFAULT);

        JSONObject line = get(URL + "environmentMonitor", "resourceId", "ti-many").getJSONObject("data");

        assertEquals("5.0", value(line, "temp", now));
    }

    @Test
    public void answersTheCauseOfABadSpanAndRefusesAMissingResource() throws Exception {
        JSONObject result = get(URL + "energyTable", "resourceId", "ti-power", "start", "not-a-date", "end", "2026-01-01 00:00:00");

        // The expected message is the table's error prefix followed by Elasticsearch's own
        // exception text for the unparseable start.
        assertTrue(result.getString("message").startsWith("能耗统计表格错误,Elasticsearch exception"));
        // Without a resourceId parameter the request is expected to fail with status 400.
        mockMvc.perform(MockMvcRequestBuilders.get(URL + "environmentMonitor")).andExpect(status().isBadRequest());
    }
}
