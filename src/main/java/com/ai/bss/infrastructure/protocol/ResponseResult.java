/*
 * No field has a setter, so the static factories fill them; every success result passes through
 * sucess(Object), which sets the flag and the fixed message.
 */
package com.ai.bss.infrastructure.protocol;

/**
 * The body every endpoint answers with: a success flag, a message, the data and, for pages, the
 * total number of rows.
 */
public class ResponseResult {

    private boolean success;

    private String message;

    private Object data;

    private Long total;

    public static ResponseResult sucess() {
        return sucess(null);
    }

    public static ResponseResult sucess(Object data) {
        ResponseResult result = new ResponseResult();
        result.success = true;
        result.message = "成功";
        result.data = data;
        return result;
    }

    /**
     * total is boxed, so only this overload sets it; results from the other factories carry a null
     * total.
     */
    public static ResponseResult sucess(long total, Object data) {
        ResponseResult result = sucess(data);
        result.total = total;
        return result;
    }

    /**
     * success keeps its default false and data stays null; only the message is set.
     */
    public static ResponseResult error(String message) {
        ResponseResult result = new ResponseResult();
        result.message = message;
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public Long getTotal() {
        return total;
    }
}
