/*
 * Shows second-level categories in a RecyclerView, one row per GoodsCategory2 with its name and a
 * nested three-column grid of its children. Each bind builds a Classify3Adapter for that row from
 * the children, the row's id, the stored host prefix and the stored callback, so setHostStrng and
 * setCallback must run before rows are bound for their values to reach the grid.
 */
package com.briravia.caigou.adapter.classify;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.category.GoodsCategory2;

import java.util.List;

/**
 * 二级分类Adapter
 */
public class Classify2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<GoodsCategory2> datas;
    Context context;
    ClassifyItemCallback callback;
    /**
     * Icon URL prefix, passed unchanged to every nested grid built after it is set.
     */
    String hostStrng;
    public void setHostStrng(String hostStrng){
        this.hostStrng = hostStrng;
    }

    public void setCallback(ClassifyItemCallback callback){
        this.callback = callback;
    }

    /**
     * Keeps the caller's list by reference, so later edits to it show after a notify call.
     */
    public Classify2Adapter(List<GoodsCategory2> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_classify2_, parent, false);
        return new MyVh(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns MyVh for every view type.
        MyVh vh = (MyVh) holder;
        GoodsCategory2 goodsCategory2 = datas.get(position);
        vh.classify2_tv.setText(goodsCategory2.getName());
        //添加三级分类的Adapter
        Classify3Adapter classify3Adapter = new Classify3Adapter(goodsCategory2.getChildren(),context,goodsCategory2.getId(),hostStrng);
        classify3Adapter.setCallback(callback);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context,3);
        vh.classify2_rv.setLayoutManager(gridLayoutManager);
        vh.classify2_rv.setAdapter(classify3Adapter);

    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    class MyVh extends RecyclerView.ViewHolder {
        TextView classify2_tv;
        RecyclerView classify2_rv;

        public MyVh(View itemView) {
            super(itemView);
            classify2_tv = itemView.findViewById(R.id.classify2_tv);
            classify2_rv = itemView.findViewById(R.id.classify2_rv);
        }
    }
}
