/*
 * Sends HTTP requests with Apache HttpClient. The public methods build a GET, a form POST, a JSON
 * POST or a JSON PUT and pass it to execute. execute adds the headers, sends the request on a new
 * client and decodes the body as UTF-8. A response without an entity also yields an empty string,
 * and an IOException is logged with the URL.
 */
package com.ai.bss.infrastructure.util;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP calls to the device servers. Each returns the response body, or "" when the call fails.
 */
public class HttpServiceUtil {

    private static final Logger log = LoggerFactory.getLogger(HttpServiceUtil.class);

    public static String sendRequest(String url) {
        return sendGet(url, null);
    }

    public static String sendGet(String url, Map<String, String> headers) {
        // A malformed URL throws IllegalArgumentException in the HttpGet constructor, before the
        // catch in execute, so it reaches the caller.
        return execute(new HttpGet(url), headers);
    }

    /**
     * Posts the parameters as a form.
     */
    public static String sendPost(String url, Map<String, String> params, Charset charset) {
        HttpPost post = new HttpPost(url);
        // With null params the POST carries no body; a null charset falls back to UTF-8.
        if (params != null) {
            List<NameValuePair> pairs = new ArrayList<>();
            params.forEach((k, v) -> pairs.add(new BasicNameValuePair(k, v)));
            post.setEntity(new UrlEncodedFormEntity(pairs, charset == null ? StandardCharsets.UTF_8 : charset));
        }
        return execute(post, null);
    }

    /**
     * Posts the body as JSON.
     */
    public static String sendPost(String url, Object body, Charset charset, Map<String, String> headers) {
        return execute(withJson(new HttpPost(url), body, charset), headers);
    }

    /**
     * Puts the parameters as a JSON body.
     */
    public static String sendPut(String url, Map params, Map<String, String> headers) {
        // No charset is passed, so the JSON body is always UTF-8.
        return execute(withJson(new HttpPut(url), params, null), headers);
    }

    private static HttpRequestBase withJson(HttpEntityEnclosingRequestBase request, Object body, Charset charset) {
        // fastjson serializes the body, and the content type carries the chosen charset, e.g.
        // application/json; charset=UTF-8.
        request.setEntity(new StringEntity(JSON.toJSONString(body),
                ContentType.create("application/json", charset == null ? StandardCharsets.UTF_8 : charset)));
        return request;
    }

    private static String execute(HttpRequestBase request, Map<String, String> headers) {
        if (headers != null) {
            // The headers are added before sending; a null map adds none.
            headers.forEach(request::addHeader);
        }
        // Each call builds its own client and closes it together with the response, so connections
        // are not reused between calls.
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(request)) {
            // The status code is not checked, so an error status still returns its body text.
            return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            log.error("调用接口失败：" + request.getURI(), e);
            return "";
        }
    }
}
