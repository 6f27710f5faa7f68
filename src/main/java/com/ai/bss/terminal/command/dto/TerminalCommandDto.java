/*
 * Holds the optional filters of a command query; every field is boxed or a string, so an unset
 * filter is null and can be told apart from 0.
 */
package com.ai.bss.terminal.command.dto;

/**
 * Filters of the command queries.
 */
public class TerminalCommandDto {

    /**
     * Kept as text, though the command id sequence of RedisCacheUtil yields Long values.
     */
    private String terminalCommandId;

    private String resourceId;

    private String resourceName;

    private Long resourceSpecId;

    private Long customerId;

    private Long commandSpecId;

    /**
     * The display text of a status sits under the characteristic spec
     * TerminalCommandConsts.COMMAND_STATUS_ID, and CharacteristicSpecValueService looks that text
     * up by a string value, so this number must be turned into text first.
     */
    private Integer commandStatus;

    private String detailInfo;

    /**
     * startTime and endTime are strings, so the caller sets their format and nothing here checks
     * it; a query must parse them or compare them as text.
     */
    private String startTime;

    private String endTime;

    public String getTerminalCommandId() {
        return terminalCommandId;
    }

    public void setTerminalCommandId(String terminalCommandId) {
        this.terminalCommandId = terminalCommandId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public Long getResourceSpecId() {
        return resourceSpecId;
    }

    public void setResourceSpecId(Long resourceSpecId) {
        this.resourceSpecId = resourceSpecId;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public Long getCommandSpecId() {
        return commandSpecId;
    }

    public void setCommandSpecId(Long commandSpecId) {
        this.commandSpecId = commandSpecId;
    }

    public Integer getCommandStatus() {
        return commandStatus;
    }

    public void setCommandStatus(Integer commandStatus) {
        this.commandStatus = commandStatus;
    }

    public String getDetailInfo() {
        return detailInfo;
    }

    public void setDetailInfo(String detailInfo) {
        this.detailInfo = detailInfo;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
