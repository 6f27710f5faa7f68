/*
 * A mutable bean with no checks. The fields overlap ResTerminalCommand's columns, and the event
 * fields match that entity's transient ones. It adds fields the entity lacks (createDate,
 * serialNumber, dataType, httpUrl, productKey, description, modbus), and the differing types need
 * converting when values move into the entity. Every reference field starts null and modbus starts
 * false.
 */
package com.ai.bss.terminal.command.model;

import java.sql.Timestamp;

/**
 * A command to send to a device, as the client posts it; the record kept of it is
 * ResTerminalCommand.
 */
public class TerminalCommand {

    /**
     * This is text here, while ResTerminalCommand keys on a Long, so filling the entity key needs
     * a numeric parse of this value.
     */
    private String terminalCommandId;

    /**
     * resourceId together with resourceSpecId matches the arguments of
     * TerminalRepository.findByResourceIdAndSpecId.
     */
    private String resourceId;

    private String resourceName;

    private Long resourceSpecId;

    private String resourceSpecName;

    private Long commandSpecId;

    private String commandSpecName;

    private Long customerId;

    private String customerName;

    /**
     * topic together with resourceSpecId matches the arguments of
     * TerminalMessageSpecService.findByMessageTopicAndResoureSpecId.
     */
    private String topic;

    private String detailInfo;

    /**
     * The event fields from here to eventTimeStr mirror the transient event fields of
     * ResTerminalCommand.
     */
    private String eventState;

    private String eventStateDisplay;

    private Timestamp eventTime;

    private String eventTimeStr;

    private Timestamp createDate;

    private String serialNumber;

    /**
     * An Integer that may be null, while TerminalCommandMsgDto.data_type is a String.
     */
    private Integer dataType;

    private String httpUrl;

    private String productKey;

    private String description;

    /**
     * A primitive, so it reads false unless set. The accessor is isModbus, which gives the bean
     * property the name modbus.
     */
    private boolean modbus;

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

    public String getResourceSpecName() {
        return resourceSpecName;
    }

    public void setResourceSpecName(String resourceSpecName) {
        this.resourceSpecName = resourceSpecName;
    }

    public Long getCommandSpecId() {
        return commandSpecId;
    }

    public void setCommandSpecId(Long commandSpecId) {
        this.commandSpecId = commandSpecId;
    }

    public String getCommandSpecName() {
        return commandSpecName;
    }

    public void setCommandSpecName(String commandSpecName) {
        this.commandSpecName = commandSpecName;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getDetailInfo() {
        return detailInfo;
    }

    public void setDetailInfo(String detailInfo) {
        this.detailInfo = detailInfo;
    }

    public String getEventState() {
        return eventState;
    }

    public void setEventState(String eventState) {
        this.eventState = eventState;
    }

    public String getEventStateDisplay() {
        return eventStateDisplay;
    }

    public void setEventStateDisplay(String eventStateDisplay) {
        this.eventStateDisplay = eventStateDisplay;
    }

    public Timestamp getEventTime() {
        return eventTime;
    }

    public void setEventTime(Timestamp eventTime) {
        this.eventTime = eventTime;
    }

    public String getEventTimeStr() {
        return eventTimeStr;
    }

    public void setEventTimeStr(String eventTimeStr) {
        this.eventTimeStr = eventTimeStr;
    }

    public Timestamp getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Timestamp createDate) {
        this.createDate = createDate;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public Integer getDataType() {
        return dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isModbus() {
        return modbus;
    }

    public void setModbus(boolean modbus) {
        this.modbus = modbus;
    }
}
