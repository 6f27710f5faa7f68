/*
 * Pairs an hour label with the number of commands in that hour; the label is a string, so whoever
 * fills it sets its format.
 */
package com.ai.bss.terminal.command.dto;

/**
 * The number of commands in one hour.
 */
public class CommandTimeStatiscDto {

    private String commandTime;

    private Long commandCount;

    public String getCommandTime() {
        return commandTime;
    }

    public void setCommandTime(String commandTime) {
        this.commandTime = commandTime;
    }

    public Long getCommandCount() {
        return commandCount;
    }

    public void setCommandCount(Long commandCount) {
        this.commandCount = commandCount;
    }
}
