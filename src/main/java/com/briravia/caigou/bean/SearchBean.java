/*
 * Holds the text of one search suggestion.
 */
package com.briravia.caigou.bean;

/**
 * Search suggestion.
 */
public class SearchBean {

    private String name;

    public String getName() {
        return name;
    }
}
