/*
 * Holds a count series as two parallel lists: the value at each index of valueList belongs to the
 * key at the same index of keyList.
 */
package com.ai.bss.business.dto.websocket;

import java.util.List;

/**
 * Counts per key, in key order.
 */
public class StatiscticsMsgDto {

    private List<String> keyList;

    private List<Long> valueList;

    public List<String> getKeyList() {
        return keyList;
    }

    public void setKeyList(List<String> keyList) {
        this.keyList = keyList;
    }

    public List<Long> getValueList() {
        return valueList;
    }

    public void setValueList(List<Long> valueList) {
        this.valueList = valueList;
    }
}
