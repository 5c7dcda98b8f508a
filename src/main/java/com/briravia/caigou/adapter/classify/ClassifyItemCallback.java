/*
 * Receives taps on third-level category cells from Classify3Adapter.
 */
package com.briravia.caigou.adapter.classify;

import com.briravia.caigou.bean.category.GoodsCategory3;

/**
 * 分类项的点击事件监听，三级分类项要添加父级分类的ID
 */
public interface ClassifyItemCallback {
    void classClickItem(int id, GoodsCategory3 goodsCategory3);
}
