/*
 * Stand-in for the maker's general library (com.ai.ipu.common), which no registry serves: a form
 * POST through unirest-java.
 */
package com.ai.ipu.common.http;

import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;

import java.util.Map;

public class UnirestUtil {

    public static String requestByPost(String url, Map<String, Object> params) throws UnirestException {
        return Unirest.post(url).fields(params).asString().getBody();
    }
}
