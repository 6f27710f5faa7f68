package com.ai.bss.terminal.dto;

import java.util.Date;

/**
 * The id and value of a device resource, and when it was operated.
 */
public class ResourceOperationResultDto {

    private String id;

    /**
     * The value is text whatever the resource type. operationTime is a java.util.Date, not the
     * Timestamp the entities use.
     */
    private String value;

    private Date operationTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Date getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(Date operationTime) {
        this.operationTime = operationTime;
    }
}
