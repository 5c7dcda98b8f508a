/*
 * A horizontal, tappable strip of goods categories inflated into this LinearLayout. The category
 * list is owned here and handed to GoodClassifyAdapter at construction. setData refills that same
 * list, setCurPos passes the highlighted index to the adapter, and taps are forwarded by position
 * to an optional OnItemCategoryClickListener.
 */
package com.briravia.caigou.weight.SmoothListView;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.briravia.caigou.R;
import com.briravia.caigou.adapter.GoodClassifyAdapter;
import com.briravia.caigou.bean.MarketGoodsCategory;
import com.briravia.caigou.weight.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class FilterView extends LinearLayout {
    private HorizontalListView list_classify;
    private List<MarketGoodsCategory> typeList = new ArrayList<>();
    private GoodClassifyAdapter typeAdapter;
    private OnItemCategoryClickListener onItemCategoryClickListener;
    private Context mContext;
    private Activity mActivity;

    /**
     * Only the attribute-set constructors exist, so the view is built from XML layouts, and each
     * constructor runs init once.
     */
    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // With this as root, the layout is attached to the FilterView and inflate returns this, so
        // the lookup below searches the new children.
        View view = inflater.inflate(R.layout.view_filter_layout, this);
        list_classify = (HorizontalListView) view.findViewById(R.id.list_classify);
        typeAdapter = new GoodClassifyAdapter(context, typeList);
        list_classify.setAdapter(typeAdapter);
        initView();
        initListener();
    }

    private void initView() {

    }

    private void initListener() {
        list_classify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps made before a listener is set are dropped; the raw adapter position is
                // passed on, so index 0 is the first category.
                if (onItemCategoryClickListener != null) {
                    onItemCategoryClickListener.onItemCategoryClick(position);
                }
            }
        });

    }

    /**
     * Copies the elements into the owned list, so later changes to the caller's list are not seen,
     * and a null argument throws on addAll. An empty result sets the adapter again instead of
     * notifying it.
     */
    public void setData(List<MarketGoodsCategory> typeList) {
        this.typeList.clear();
        this.typeList.addAll(typeList);
        if (this.typeList.size() > 0) {
            typeAdapter.notifyDataSetChanged();
        } else {
            list_classify.setAdapter(typeAdapter);
        }
    }

    public void setCurPos(int position) {
        typeAdapter.setCurPos(position);
    }


    public void setOnItemCategoryClickListener(OnItemCategoryClickListener onItemCategoryClickListener) {
        this.onItemCategoryClickListener = onItemCategoryClickListener;
    }

    public interface OnItemCategoryClickListener {
        void onItemCategoryClick(int position);
    }
}
