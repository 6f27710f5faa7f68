package com.ai.bss.terminal.command.dto;

/**
 * The number of commands under one time label.
 */
public class DatabaseCommandDTO {

    private long count;

    private String xData;

    /**
     * There are no setters, so both values are fixed when the object is built.
     */
    public DatabaseCommandDTO(long count, String xData) {
        this.count = count;
        this.xData = xData;
    }

    public long getCount() {
        return count;
    }

    public String getXData() {
        return xData;
    }
}
