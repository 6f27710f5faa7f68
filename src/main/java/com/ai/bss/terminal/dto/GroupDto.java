/*
 * Two optional text filters, each null unless set.
 */
package com.ai.bss.terminal.dto;

/**
 * Filters of the group page.
 */
public class GroupDto {

    private String groupCode;

    private String groupName;

    public String getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
