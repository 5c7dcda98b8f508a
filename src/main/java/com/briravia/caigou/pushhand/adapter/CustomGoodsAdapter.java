/*
 * Lists the sales order items of a custom order, one row per StorePurchaseOrderItem. Each row
 * shows the order number, goods name, origin, unit spec, unit price, count and thumbnail,
 * formatted the same way as the group rows of AnimatedListAdapter. Rows have no click handling.
 * Views are recycled through a ViewHolder kept in each row's tag.
 */
package com.briravia.caigou.pushhand.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.pushhand.bean.StorePurchaseOrderItem;
import com.briravia.caigou.utils.NumberUitls;

import java.util.List;

//定制单销售订单详情
public class CustomGoodsAdapter extends BaseAdapter {
    private Context context;
    private List<StorePurchaseOrderItem> dataList;
    private LayoutInflater inflater;

    public CustomGoodsAdapter(Context context, List<StorePurchaseOrderItem> dataList) {
        this.context = context;
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and caches views only for new rows. Recycled rows reuse the holder from their
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_push_total_custom, null);
            holder = new ViewHolder();
            holder.tv_order_no = convertView.findViewById(R.id.tv_order_no);
            holder.tv_good_name = convertView.findViewById(R.id.tv_good_name);
            holder.tv_origin = convertView.findViewById(R.id.tv_origin);
            holder.tv_unit_pcs = convertView.findViewById(R.id.tv_unit_pcs);
            holder.tv_single_price = convertView.findViewById(R.id.tv_single_price);
            holder.iv_goods_pic = convertView.findViewById(R.id.iv_goods_pic);
            holder.tv_count = convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StorePurchaseOrderItem bean = dataList.get(position);
        // A localized prefix from resources followed by the store order number.
        holder.tv_order_no.setText(context.getString(R.string.hand_goods_tip_56) + bean.getStoreOrderNo());
        holder.tv_good_name.setText(bean.getGoodsName());
        holder.tv_origin.setText(bean.getGoodsOriginal() + context.getString(R.string.hand_goods_tip_57));
        // The unit spec is pieces, piece name, "/", unit name; for example 6, "bottles" and "case"
        // give "6bottles/case".
        holder.tv_unit_pcs.setText(bean.getGoodsUnitPcs() + bean.getGoodsUnitPcsName() + "/" + bean.getGoodsUnitName());
        // The unit price is formatted by NumberUitls.kp2Num and followed by the unit name.
        holder.tv_single_price.setText("¥" + NumberUitls.kp2Num(bean.getGoodsPrice().doubleValue()) + "/" + bean.getGoodsUnitName());
        // The ordered quantity is shown with an "x" prefix, for example "x3".
        holder.tv_count.setText("x" + bean.getGoodsCount());
        // The query suffix requests a thumbnail resized to 150 pixels wide from the image host.
        Glide.with(context).load(bean.getGoodsIcon() + "?x-oss-process=image/resize,w_150").into(holder.iv_goods_pic);
        return convertView;
    }

    /**
     * Cached views of one item row, reused through the row's tag.
     */
    private class ViewHolder {
        TextView tv_order_no;
        TextView tv_good_name;
        TextView tv_origin;
        TextView tv_unit_pcs;
        TextView tv_single_price;
        ImageView iv_goods_pic;
        TextView tv_count;
    }
}
