/*
 * Binds a list of StoreGoods to item_push_goods rows in a RecyclerView, filling in the name,
 * origin, price with unit, and a thumbnail. Each row's "more" area forwards taps to the
 * ShowPopCallback given at construction. The callback receives the row's point_first image as an
 * anchor and the bound position, so the host decides what popup to show. The list is held by
 * reference, so the owner changes it and then notifies the adapter.
 */
package com.briravia.caigou.pushhand.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.pushhand.bean.StoreGoods;
import com.briravia.caigou.utils.NumberUitls;

import java.util.List;

public class GoodsAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder>{

    private Context context;
    private List<StoreGoods> dataList;

    /**
     * Optional; when it is null, taps on the more area do nothing.
     */
    private ShowPopCallback callback;

    public interface ShowPopCallback {
        void showPop(View view, int pos);
    }

    public GoodsAdapter(Context context, List<StoreGoods> dataList, ShowPopCallback callback) {
        this.context = context;
        this.dataList = dataList;
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_push_goods, parent, false);
        return new GoodsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final GoodsViewHolder holder = (GoodsViewHolder) viewHolder;
        final StoreGoods bean = dataList.get(position);

        holder.tv_good_name.setText(dataList.get(position).getGoodsName());

        String origin = bean.getOriginal();
        // The literal text "null" and the empty string are treated like a missing origin, and in
        // those cases tv_origin is cleared.
        if(origin != null && !origin.equals("null") && !origin.equals("")) {
            // Only the last character is checked: origin "X" is shown as "X产", while "X产" is shown
            // unchanged, so the suffix is never doubled.
            if( !"产".equals(origin.substring(origin.length() -1, origin.length())) ) {
                holder.tv_origin.setText(dataList.get(position).getOriginal() + "产");
            } else {
                holder.tv_origin.setText(dataList.get(position).getOriginal());
            }
        } else {
            holder.tv_origin.setText("");
        }

        // The price goes through NumberUitls.kp2Num before the yen sign is prefixed; the unit goes
        // in its own view as "/unit".
        holder.tv_sale_price.setText("¥" + NumberUitls.kp2Num(dataList.get(position).getSalePrice()));
        holder.tv_unit_name.setText("/" + dataList.get(position).getUnitName());

        // The appended query asks the image host for a version 200 pixels wide; the default icon
        // shows while loading and on failure.
        Glide.with(context).load(dataList.get(position).getGoodsIcon() + "?x-oss-process=image/resize,w_200")
                .error(R.mipmap.icon_default)
                .placeholder(R.mipmap.icon_default)
                .into(holder.iv_goods);

        holder.lin_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null) {
                    // The anchor passed is point_first rather than the tapped view, along with the
                    // position captured when the row was bound.
                    callback.showPop(holder.point_first, position);
                }
            }
        });
        holder.lin_more.setTag(position);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0: dataList.size();
    }

    /**
     * Each child view is looked up once, when the holder is created, so binding does not repeat
     * findViewById.
     */
    public class GoodsViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_goods;

        ImageView point_first;
        TextView tv_good_name, tv_origin, tv_sale_price, tv_unit_name;
        LinearLayout lin_more;

        public GoodsViewHolder(View convertView) {
            super(convertView);
            iv_goods = (ImageView) convertView.findViewById(R.id.iv_goods);
            tv_good_name = (TextView) convertView.findViewById(R.id.tv_good_name);
            tv_origin = (TextView) convertView.findViewById(R.id.tv_origin);
            tv_sale_price = (TextView) convertView.findViewById(R.id.tv_sale_price);
            tv_unit_name = (TextView) convertView.findViewById(R.id.tv_unit_name);
            lin_more = (LinearLayout) convertView.findViewById(R.id.lin_more);
            point_first = (ImageView) convertView.findViewById(R.id.point_first);
        }
    }
}
