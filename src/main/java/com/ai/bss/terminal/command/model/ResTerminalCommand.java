/*
 * Maps one row of res_terminal_command for JPA. The stored fields come from and go to columns. The
 * @Transient fields are never written and are null on every loaded entity until a caller fills
 * them for display. toJSONString turns the whole bean into fastjson text.
 */
package com.ai.bss.terminal.command.model;

import com.alibaba.fastjson.JSON;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * The record of a command sent to a device. commandId reads the command id as text, for
 * the like filter of the page query.
 */
@Entity
@Table(name = "res_terminal_command")
public class ResTerminalCommand {

    /**
     * There is no generator, so terminalCommandId must be set before saving. Spring Data's save
     * treats an entity whose id is not null as existing and merges it, so reusing an id overwrites
     * that row.
     */
    @Id
    @Column(name = "terminal_command_id")
    private Long terminalCommandId;

    /**
     * This maps the same column a second time. Marking it neither insertable nor updatable lets
     * JPA accept the duplicate mapping and write the column only from terminalCommandId. The value
     * is set only when a row is loaded, so it stays null on an entity built in memory. It has no
     * accessor, so only entity-model paths such as criteria queries reach it.
     */
    @Column(name = "terminal_command_id", insertable = false, updatable = false)
    private String commandId;

    private Long commandSpecId;

    private String commandSpecName;

    private Timestamp commandTime;

    private Long customerId;

    private String customerName;

    private String commandStatus;

    private Timestamp commandStatusTime;

    private String detailInfo;

    private String topic;

    private String resourceId;

    private String resourceName;

    private Long resourceSpecId;

    private String resourceSpecName;

    /**
     * Display fields start here: they are not stored and must be set again after every load.
     */
    @Transient
    private String commandStatusDisplay;

    @Transient
    private String commandTimeStr;

    @Transient
    private String eventState;

    @Transient
    private String eventStateDisplay;

    /**
     * The event time is transient, so this entity never stores the event state and time; a caller
     * has to supply them.
     */
    @Transient
    private Timestamp eventTime;

    @Transient
    private String eventTimeStr;

    /**
     * fastjson reads through getters, so the transient fields appear in the output and commandId,
     * which has no getter, does not. By default the Timestamps come out as epoch milliseconds.
     */
    public String toJSONString() {
        return JSON.toJSONString(this);
    }

    public Long getTerminalCommandId() {
        return terminalCommandId;
    }

    public void setTerminalCommandId(Long terminalCommandId) {
        this.terminalCommandId = terminalCommandId;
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

    public Timestamp getCommandTime() {
        return commandTime;
    }

    public void setCommandTime(Timestamp commandTime) {
        this.commandTime = commandTime;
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

    public String getCommandStatus() {
        return commandStatus;
    }

    public void setCommandStatus(String commandStatus) {
        this.commandStatus = commandStatus;
    }

    public Timestamp getCommandStatusTime() {
        return commandStatusTime;
    }

    public void setCommandStatusTime(Timestamp commandStatusTime) {
        this.commandStatusTime = commandStatusTime;
    }

    public String getDetailInfo() {
        return detailInfo;
    }

    public void setDetailInfo(String detailInfo) {
        this.detailInfo = detailInfo;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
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

    public String getCommandStatusDisplay() {
        return commandStatusDisplay;
    }

    public void setCommandStatusDisplay(String commandStatusDisplay) {
        this.commandStatusDisplay = commandStatusDisplay;
    }

    public String getCommandTimeStr() {
        return commandTimeStr;
    }

    public void setCommandTimeStr(String commandTimeStr) {
        this.commandTimeStr = commandTimeStr;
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
}
