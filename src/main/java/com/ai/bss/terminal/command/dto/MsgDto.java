/*
 * The fields and accessors use snake case, so a mapper that works from bean properties reads and
 * writes keys such as command_id and data_type as they stand.
 */
package com.ai.bss.terminal.command.dto;

/**
 * The command inside a message to a device.
 */
public class MsgDto {

    private String command_id;

    private String command_content;

    /**
     * data_type is free text; nothing here limits it to known values.
     */
    private String data_type;

    public String getCommand_id() {
        return command_id;
    }

    public void setCommand_id(String command_id) {
        this.command_id = command_id;
    }

    public String getCommand_content() {
        return command_content;
    }

    public void setCommand_content(String command_content) {
        this.command_content = command_content;
    }

    public String getData_type() {
        return data_type;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }
}
