/*
 * Renders the third-level categories of one second-level category as icon-and-name cells and
 * reports taps through ClassifyItemCallback. Classify2Adapter creates it with the child list, the
 * parent's id and the host prefix, then supplies the listener through setCallback; a tap sends
 * that parent id together with the tapped GoodsCategory3.
 */
package com.briravia.caigou.adapter.classify;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.bean.category.GoodsCategory3;

import java.util.List;

/**
 * 三级分类Adapter
 */
public class Classify3Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<GoodsCategory3> datas;
    ClassifyItemCallback callback;
    /**
     * Parent second-level id, fixed per adapter and sent with every tap in place of any id from
     * the tapped item.
     */
    int mCategory2id;
    /**
     * Prefix joined to each item's icon path to form the image address.
     */
    String hostString;
    //添加回调接口
    public void setCallback(ClassifyItemCallback callback){
        this.callback = callback;
    }

    /**
     * Stores the list by reference; getItemCount reports 0 while it is null.
     */
    public Classify3Adapter(List<GoodsCategory3> datas, Context context,int category2id,String hostString) {
        this.datas = datas;
        this.context = context;
        this.mCategory2id = category2id;
        this.hostString = hostString;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_classify3_, parent, false);
        return new MyVh(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyVh vh = (MyVh) holder;
        final GoodsCategory3 goodsCategory3 = datas.get(position);

        //显示数据
        vh.name_tv.setText(goodsCategory3.getName());
        // No remote image load starts unless both the icon path and the host prefix are non-empty;
        // otherwise, or if a load fails, Glide shows icon_default.
        if (!TextUtils.isEmpty(goodsCategory3.getIcon()) && !TextUtils.isEmpty(hostString)){
            // Plain concatenation with no separator added: prefix "h/" and icon "a.png" load
            // "h/a.png", so one side must carry the slash.
            Glide.with(context)
                    .load(hostString + goodsCategory3.getIcon())
                    .dontAnimate()
                    .error(R.mipmap.icon_default)
                    .into(vh.icon_iv);
        } else {
            Glide.with(context)
                    .load(R.mipmap.icon_default)
                    .into(vh.icon_iv);
        }

        //表示点击三级分类项，在后台传递Category2的ID
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is replaced on each bind, so a recycled cell reports its current
                // item; callback is read at tap time without a null check, so setCallback must
                // have run before any tap.
                callback.classClickItem(mCategory2id,goodsCategory3);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    class MyVh extends RecyclerView.ViewHolder {
        TextView name_tv;
        ImageView icon_iv;
        public MyVh(View itemView) {
            super(itemView);
            name_tv = itemView.findViewById(R.id.name_tv);
            icon_iv = itemView.findViewById(R.id.icon_iv);
        }
    }
}
