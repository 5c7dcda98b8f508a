package com.briravia.caigou.bean;

import java.util.List;

/**
 * Root of the bundled region JSON (provinces).
 */
public class Root {

    private List<Result> result;

    public List<Result> getResult() {
        return result;
    }
}
