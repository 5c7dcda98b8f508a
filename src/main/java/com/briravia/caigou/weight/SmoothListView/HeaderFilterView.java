package com.briravia.caigou.weight.SmoothListView;

import android.content.Context;
import android.widget.ListView;

import com.briravia.caigou.bean.MarketGoodsCategory;

import java.util.List;

/**
 * List header holding a FilterView (the category tabs) that scrolls with the list. fillView adds
 * it; setData and getFilterView need fillView to have run first.
 */
public class HeaderFilterView extends AbsHeaderView<Object> {
    private FilterView filterView;

    public HeaderFilterView(Context mActivity) {
        super(mActivity);
    }

    @Override
    protected void getView(Object data, ListView parent) {
        filterView = new FilterView(mActivity, null);
        parent.addHeaderView(filterView);
    }

    public void setData(List<MarketGoodsCategory> list) {
        filterView.setData(list);
    }

    public FilterView getFilterView() {
        return filterView;
    }
}
