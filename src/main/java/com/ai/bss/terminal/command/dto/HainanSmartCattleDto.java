/*
 * Flat bean whose fields are all optional: group fields, tag fields, four counts, and the id and
 * time of an event. An instance may fill any subset of them, and nothing links tagId to groupId.
 */
package com.ai.bss.terminal.command.dto;

/**
 * A cattle shed (group) or one of its tags, with the newest event read for it.
 */
public class HainanSmartCattleDto {

    /**
     * groupId is a Long but tagId a String, so code that moves ids between them must convert.
     */
    private Long groupId;

    private String groupCode;

    private String groupName;

    /**
     * tagId, tagCode and tagName are separate strings, and no check keeps them consistent.
     */
    private String tagId;

    private String tagCode;

    private String tagName;

    /**
     * The four counts are boxed, so an unset count is null rather than 0; summing them needs a
     * null check first, or unboxing throws NullPointerException.
     */
    private Integer tagTotalNum;

    private Integer cattleTotalNum;

    private Integer tagOnLineNum;

    private Integer mrwmaNum;

    /**
     * eventId and eventTime are kept as strings, so the time format is whatever the filler writes,
     * and nothing here parses or orders it.
     */
    private String eventId;

    private String eventTime;

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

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

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTagCode() {
        return tagCode;
    }

    public void setTagCode(String tagCode) {
        this.tagCode = tagCode;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public Integer getTagTotalNum() {
        return tagTotalNum;
    }

    public void setTagTotalNum(Integer tagTotalNum) {
        this.tagTotalNum = tagTotalNum;
    }

    public Integer getCattleTotalNum() {
        return cattleTotalNum;
    }

    public void setCattleTotalNum(Integer cattleTotalNum) {
        this.cattleTotalNum = cattleTotalNum;
    }

    public Integer getTagOnLineNum() {
        return tagOnLineNum;
    }

    public void setTagOnLineNum(Integer tagOnLineNum) {
        this.tagOnLineNum = tagOnLineNum;
    }

    public Integer getMrwmaNum() {
        return mrwmaNum;
    }

    public void setMrwmaNum(Integer mrwmaNum) {
        this.mrwmaNum = mrwmaNum;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }
}
