/*
 * Wheel adapter for the consecutive integers from minValue to maxValue, both inclusive. Position i
 * holds minValue + i, and indexOf reverses this by subtracting. The constructor does not check the
 * bounds.
 */
package com.dorsabex.pickerview.adapter;

/**
 * 数字类型的滚轮适配器
 *
 */

public class CustomNumericWheelAdapter implements CustomWheelAdapter {
    
    /** 默认的最大值 */
    public static final int DEFAULT_MAX_VALUE = 9;

    /** 默认的最小值 */
    private static final int DEFAULT_MIN_VALUE = 0;
    
    // Values
    private int minValue;
    private int maxValue;

    /**
     * 默认的数字为0-9
     */
    public CustomNumericWheelAdapter() {
        this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }
    
    /**
     * 构造方法
     * @param minValue 最小值
     * @param maxValue 最大值
     */
    public CustomNumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }
    /**
     * 获取item的显示文本
     */
    @Override
    public Object getItem(int index) {
        // With bounds 5..9 the count is 5, so index 2 gives 7, while index 5 or -1 gives 0 rather
        // than null.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
                return value;
        }
        return 0;
    }

    /**
     * 获取items的数量
     */
    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    /**
     * 获取item的索引
     */
    @Override
    public int indexOf(Object o) {
        // A null or non-Integer argument fails the cast and returns -1. Range is not checked, so
        // 20 with minValue 5 returns 15.
        try {
            return (int)o - minValue;
        } catch (Exception e) {
            return -1;
        }
    }
    
}
