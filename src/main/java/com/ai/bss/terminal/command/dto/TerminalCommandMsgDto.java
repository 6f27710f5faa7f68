/*
 * Carries one command to a device server as a plain bean: eight fields, each null until set, with
 * no checks or defaults. Because the accessors keep the snake_case names, such as getClient_id, a
 * bean-based serializer emits keys like client_id.
 */
package com.ai.bss.terminal.command.dto;

/**
 * The message handed to a device server.
 */
public class TerminalCommandMsgDto {

    private String client_id;

    /**
     * The type is Object, so any payload fits here, and its shape is up to whoever serializes the
     * bean.
     */
    private Object msg;

    private String serial_number;

    /**
     * This is text here, while TerminalCommand holds dataType as an Integer, so copying one into
     * the other needs a conversion.
     */
    private String data_type;

    private String topic;

    private String httpUrl;

    private String ip;

    /**
     * The port is text, not a number, and nothing checks its range.
     */
    private String port;

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public Object getMsg() {
        return msg;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public String getData_type() {
        return data_type;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }
}
