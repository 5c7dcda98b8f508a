package com.briravia.caigou.bean;

/**
 * Paging block of an ExampleList: page size and total count.
 */
public class Page {

    private int pageSize;
    private int total;

    public int getPageSize() {
        return pageSize;
    }

    public int getTotal() {
        return total;
    }
}
