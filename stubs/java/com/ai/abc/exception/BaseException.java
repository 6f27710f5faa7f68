/*
 * Stand-in for the maker's general library (com.ai.abc), which no registry serves: the business
 * exception of the platform, an unchecked exception with an optional error code.
 */
package com.ai.abc.exception;

public class BaseException extends RuntimeException {

    private String code;

    public BaseException(String message) {
        super(message);
    }

    public BaseException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
