/*
 * One row per circuit for the energy table: the device id and name, the item measured, and two
 * figures held as strings.
 */
package com.ai.bss.terminal.command.dto;

/**
 * One circuit of the energy table: mean power and energy over the span.
 */
public class EnergyTableVO {

    /**
     * Kept as a string, like the resourceId filter of TerminalCommandDto.
     */
    private String resourceId;

    private String resourceName;

    private String itemName;

    /**
     * avgValue and itemValue are strings, so whoever sets them fixes the rounding and the units;
     * nothing here parses or checks them.
     */
    private String avgValue;

    private String itemValue;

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

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getAvgValue() {
        return avgValue;
    }

    public void setAvgValue(String avgValue) {
        this.avgValue = avgValue;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }
}
