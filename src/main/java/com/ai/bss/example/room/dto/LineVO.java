package com.ai.bss.example.room.dto;

import java.util.List;
import java.util.Map;

/**
 * A line chart: the x keys and one value list per series.
 */
public class LineVO {

    private List<String> keys;

    /**
     * Each series is keyed by its name and indexed like keys: element i is the value at
     * keys.get(i).
     */
    private Map<String, List<String>> values;

    public List<String> getKeys() {
        return keys;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    public Map<String, List<String>> getValues() {
        return values;
    }

    public void setValues(Map<String, List<String>> values) {
        this.values = values;
    }
}
