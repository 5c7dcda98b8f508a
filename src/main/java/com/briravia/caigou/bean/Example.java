package com.briravia.caigou.bean;

/**
 * Reply of every single-object request: code (0 = success), message (shown to the user on
 * failure) and data.
 */
public class Example<T> {

    private Integer code;
    private String message;
    private T data;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
