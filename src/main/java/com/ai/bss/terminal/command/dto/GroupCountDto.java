/*
 * Holds one device count with the spec it belongs to and, when set, the id and name of a group;
 * all fields are boxed or strings and may be null.
 */
package com.ai.bss.terminal.command.dto;

/**
 * The number of devices of one spec, in one group when groupId is set.
 */
public class GroupCountDto {

    private Long specId;

    /**
     * A missing count stays null rather than 0, so a reader adding counts must check for null.
     */
    private Long terminalNum;

    private Long groupId;

    private String groupName;

    public Long getSpecId() {
        return specId;
    }

    public void setSpecId(Long specId) {
        this.specId = specId;
    }

    public Long getTerminalNum() {
        return terminalNum;
    }

    public void setTerminalNum(Long terminalNum) {
        this.terminalNum = terminalNum;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
