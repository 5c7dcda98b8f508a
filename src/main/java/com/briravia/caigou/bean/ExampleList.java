package com.briravia.caigou.bean;

import java.util.List;

/**
 * Reply of every list request: code (0 = success), message, the rows in data and the paging
 * block page.
 */
public class ExampleList<T> {

    private int code;
    private String message;
    private List<T> data;
    private Page page;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<T> getData() {
        return data;
    }

    public Page getPage() {
        return page;
    }
}
