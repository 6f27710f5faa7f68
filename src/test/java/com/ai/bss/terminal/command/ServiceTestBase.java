/*
 * Base class for the end-to-end tests. It boots the application context behind a mock MVC front
 * and gives subclasses a JdbcTemplate to seed tables and the Elasticsearch client to seed events.
 * Requests go through post or get into call, which parses each response body into a fastjson
 * object whatever its status, so tests read success, message and data the same way for passing and
 * refused calls. Index writes and deletes refresh at once, so a search the service makes straight
 * after sees them, and eventually polls for results the service writes asynchronously.
 */
package com.ai.bss.terminal.command;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * Runs the whole service against the MariaDB, Redis, Elasticsearch and device gateway that
 * stubs/start.sh starts, and calls it through its controllers. The DMP server's keystore folder
 * is set to one of the tests' own.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(properties = "dmp.server.ca.path=/tmp/terminal-command/keystore/")
@AutoConfigureMockMvc
public abstract class ServiceTestBase {

    @Autowired
    protected MockMvc mockMvc;

    @Autowired
    protected JdbcTemplate jdbc;

    @Autowired
    protected RestHighLevelClient es;

    protected JSONObject post(String url, Object body) throws Exception {
        // A String body goes out unchanged, so tests can post hand-written JSON; any other object,
        // such as a Map, is serialized by fastjson first.
        return call(MockMvcRequestBuilders.post(url).contentType(MediaType.APPLICATION_JSON)
                .content(body instanceof String ? (String) body : JSON.toJSONString(body)));
    }

    protected JSONObject get(String url, Object... params) throws Exception {
        MockHttpServletRequestBuilder request = MockMvcRequestBuilders.get(url);
        // params alternate name and value, e.g. get(url, "num", 1) adds num=1; each value passes
        // through String.valueOf, and an odd count reads past the end of the array.
        for (int i = 0; i < params.length; i += 2) {
            request.param((String) params[i], String.valueOf(params[i + 1]));
        }
        return call(request);
    }

    private JSONObject call(MockHttpServletRequestBuilder request) throws Exception {
        // No status is checked, so a refused request still returns the service's JSON answer for
        // the test to inspect.
        return JSON.parseObject(mockMvc.perform(request).andReturn().getResponse().getContentAsString());
    }

    protected void index(String index, String id, Map<String, Object> source) throws Exception {
        // IMMEDIATE refresh makes the document searchable as soon as the call returns.
        es.index(new IndexRequest(index).id(id).source(source).setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE),
                RequestOptions.DEFAULT);
    }

    /** Deletes the matching documents; the node has no delete-by-query. */
    protected void deleteDocs(String index, QueryBuilder query) throws Exception {
        // At most 10000 hits are fetched, so at most that many documents go in one call.
        SearchHit[] hits = es.search(new SearchRequest(index).source(new SearchSourceBuilder().query(query).size(10000)),
                RequestOptions.DEFAULT).getHits().getHits();
        // An empty bulk request fails the client's validation, so nothing is sent when no document
        // matches.
        if (hits.length > 0) {
            BulkRequest bulk = new BulkRequest().setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE);
            for (SearchHit hit : hits) {
                bulk.add(new DeleteRequest(index, hit.getId()));
            }
            es.bulk(bulk, RequestOptions.DEFAULT);
        }
    }

    /** The given field of each row of the answer's data, joined by commas. */
    protected static String column(JSONObject result, String field) {
        JSONArray rows = result.getJSONArray("data");
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < rows.size(); i++) {
            // Rows 990003 and 990002 give "990003,990002"; an empty array gives "" and a missing
            // field appends "null".
            values.append(i == 0 ? "" : ",").append(rows.getJSONObject(i).getString(field));
        }
        return values.toString();
    }

    protected static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** Waits up to ten seconds for work the service finishes asynchronously. */
    protected static boolean eventually(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each 100 ms sleep, so one already true returns at once;
        // after 100 failed checks the answer is false.
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
