/*
 * Binds one shop section of an order list: shop name, an order-type badge chosen by orderCategory,
 * a status label, a horizontal strip of the section's goods and a line with the total item count
 * and subtotal. The subtotal is computed on each bind by summing the goods' counts and parsed
 * amounts instead of being read from the record. getCurState maps the section's status string to
 * its label.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.OrderListSecondBean;
import com.briravia.caigou.utils.NumberUitls;

import java.util.List;

public class OrderListSecondAdapter extends BaseAdapter {
    private Context context;
    private List<OrderListSecondBean> dataList;
    private LayoutInflater inflater;
    /**
     * Shared by every row; the values 2 to 5 each select a badge and any other value hides it.
     */
    private int orderCategory;

    public OrderListSecondAdapter(Context context, List<OrderListSecondBean> dataList, int orderCategory) {
        this.context = context;
        this.dataList = dataList;
        this.orderCategory = orderCategory;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of throwing.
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
        ViewHolder holder = null;
        // Child views are looked up only when no recycled view is offered; otherwise the holder in
        // the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_order_common_second, null);
            holder = new ViewHolder();
            holder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
            holder.recycle = (RecyclerView) convertView.findViewById(R.id.recycle);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.iv_type_order = (ImageView) convertView.findViewById(R.id.iv_type_order);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_shop_name.setText(dataList.get(position).getShopName());

        // Example: 3 shows icon_order_promotion, while 1 or 0 falls through to INVISIBLE, which
        // keeps the badge's space in the layout unlike GONE.
        if (orderCategory == 2) {
            holder.iv_type_order.setVisibility(View.VISIBLE);
            holder.iv_type_order.setImageResource(R.mipmap.icon_demand_order);
        } else if (orderCategory == 3) {
            holder.iv_type_order.setVisibility(View.VISIBLE);
            holder.iv_type_order.setImageResource(R.mipmap.icon_order_promotion);
        } else if (orderCategory == 4) {
            holder.iv_type_order.setVisibility(View.VISIBLE);
            holder.iv_type_order.setImageResource(R.mipmap.icon_order_group);
        } else if (orderCategory == 5) {
            holder.iv_type_order.setVisibility(View.VISIBLE);
            holder.iv_type_order.setImageResource(R.mipmap.icon_order_advance);
        } else {
            holder.iv_type_order.setVisibility(View.INVISIBLE);
        }

        //状态
        getCurState(holder.tv_order_state, position);

        //商品列表

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recycle.setLayoutManager(linearLayoutManager);
        // The nested strip is made non-focusable, non-clickable and disabled so it is not treated
        // as an interactive control of its own.
        holder.recycle.setFocusable(false);
        holder.recycle.setClickable(false);
        holder.recycle.setPressed(false);
        holder.recycle.setEnabled(false);

        OrderListThirdAdapter orderListThirdAdapter = new OrderListThirdAdapter(context, dataList.get(position).getList());
        holder.recycle.setAdapter(orderListThirdAdapter);

        //总价格、数量
        int total_number = 0;
        // Boxed total that is replaced at each step; a null list from getList() throws in the
        // loop. Example: counts 2 and 3 with amounts "10.5" and "4" give total_number 5 and
        // total_price 14.5.
        Double total_price = 0.00;
        for (int i = 0; i < dataList.get(position).getList().size(); i++) {
            total_number += dataList.get(position).getList().get(i).getGoodsCount();
            double r = total_price;
            // The amount arrives as a string; a null value makes parseDouble throw
            // NullPointerException and a non-numeric one NumberFormatException.
            total_price = r + Double.parseDouble(dataList.get(position).getList().get(i).getGoodsAmount());
        }

        holder.tv_price.setText("共" + total_number + "件商品, 小计 ¥ " + NumberUitls.kp2Num(total_price));
        return convertView;
    }

    private class ViewHolder {
        TextView tv_shop_name, tv_order_state, tv_price;
        RecyclerView recycle;
        ImageView iv_type_order;
    }

    /**
     * Eight status strings map to labels; an unknown or null status gives an empty label, which
     * also clears text left on a recycled row.
     */
    private void getCurState(TextView tv, int position) {
        if ("COMPLETED".equals(dataList.get(position).getStatus())) {
            tv.setText("交易已完成");
        } else if ("USER_UNPAYMENT".equals(dataList.get(position).getStatus())) {
            tv.setText("待付款");
        } else if ("MERCHANT_UNDELIVERY".equals(dataList.get(position).getStatus())) {
            tv.setText("待发货");
        } else if ("USER_UNRECEIPT".equals(dataList.get(position).getStatus())) {
            tv.setText("待收货");
        } else if ("RECEIPT".equals(dataList.get(position).getStatus())) {
            tv.setText("已收货");
        } else if ("CANCEL".equals(dataList.get(position).getStatus())) {
            tv.setText("订单已取消");
        } else if ("CLOSED".equals(dataList.get(position).getStatus())) {
            tv.setText("订单已关闭");
        } else if ("DEPOSIT_UNPAYMENT".equals(dataList.get(position).getStatus())) {
            tv.setText("待支付定金");
        } else {
            tv.setText("");
        }
    }
}
