/*
 * Holds three separate int counts, refuse, todeal and accept, each with its own getter and setter
 * and no link between them.
 */
package com.briravia.caigou.pushhand.bean;

/**
 * 历史请求数量统计相关实体类
 */
public class HistoryCountBean {

    /**
     * Primitive ints default to 0, so a count that was never set reads as zero rather than null.
     */
    private int refuse;
    private int todeal;
    private int accept;

    public int getRefuse() {
        return refuse;
    }

    public void setRefuse(int refuse) {
        this.refuse = refuse;
    }

    public int getTodeal() {
        return todeal;
    }

    public void setTodeal(int todeal) {
        this.todeal = todeal;
    }

    public int getAccept() {
        return accept;
    }

    public void setAccept(int accept) {
        this.accept = accept;
    }
}
