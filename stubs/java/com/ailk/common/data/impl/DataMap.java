/*
 * Stand-in for the maker's general library (com.ailk.common), which no registry serves: a map of
 * named values whose text is its JSON.
 */
package com.ailk.common.data.impl;

import com.ailk.common.data.IData;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;

public class DataMap extends HashMap<String, Object> implements IData {

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
