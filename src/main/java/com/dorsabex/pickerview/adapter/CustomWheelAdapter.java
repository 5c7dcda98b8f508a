package com.dorsabex.pickerview.adapter;

/**
 * 滚轮适配器的接口
 */

public interface CustomWheelAdapter<T> {
    /**
     * 获取items的数量
     * @return 数量
     */
    int getItemsCount();

    /**
     * 获取Item的内容
     * @param index item的索引
     * @return item的内容或null
     */
    T getItem(int index);
    
    /**
     * 获取 item的索引
     * @param o Item的内容
     * @return 索引或-1
     */
    int indexOf(T o);
}
