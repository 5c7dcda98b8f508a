package com.dorsabex.pickerview.model;

/**
 * pickerview 数据接口
 */

public interface CustomIPickerViewData {
    /**
     * 返回pickerview的文本
     */
    String getPickerViewText();
}
