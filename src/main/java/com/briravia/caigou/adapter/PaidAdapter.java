/*
 * A ListView adapter for paid orders. Each row shows the order number, the paid amount, the first
 * 16 characters of the creation time, a marker for category-2 orders, a status label or
 * confirm-receipt button, and the pay type. Row views are reused through a tagged ViewHolder. The
 * confirm button carries the row position as its tag and runs the listener given to
 * setSureGoodsListener, which can read that tag to find the order. That listener must be set
 * before rows are first created, because it is attached only when a row is inflated.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.Order;
import com.briravia.caigou.utils.NumberUitls;

import java.util.List;

public class PaidAdapter extends BaseAdapter {

    private List<Order> dataList;
    private LayoutInflater inflater;
    private View.OnClickListener sureGoodsListener;

    /**
     * Only rows inflated after this call get the listener, because recycled rows keep the one
     * attached at inflation.
     */
    public void setSureGoodsListener(View.OnClickListener sureGoodsListener) {
        this.sureGoodsListener = sureGoodsListener;
    }

    public PaidAdapter(Context context, List<Order> dataList) {
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row looks up its views once and caches them in the tag, while a recycled row reads
        // them back from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_paid, null);
            holder = new ViewHolder();
            holder.tv_order_no = (TextView) view.findViewById(R.id.tv_order_no);
            holder.tv_pay_amount = (TextView) view.findViewById(R.id.tv_pay_amount);
            holder.tv_pay_time = (TextView) view.findViewById(R.id.tv_pay_time);
            holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
            holder.tv_sure_good = (TextView) view.findViewById(R.id.tv_sure_good);
            holder.tv_pay_type = (TextView) view.findViewById(R.id.tv_pay_type);
            holder.iv_demand_order = (ImageView) view.findViewById(R.id.iv_demand_order);


            // The same listener instance goes on every row's button, so the button's tag is what
            // tells rows apart.
            holder.tv_sure_good.setOnClickListener(sureGoodsListener);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.tv_order_no.setText(dataList.get(i).getOrderNo());
        // The empty-string prefix turns kp2Num's result into text for setText.
        holder.tv_pay_amount.setText("" + NumberUitls.kp2Num(dataList.get(i).getPayAmount().doubleValue()));
        // subSequence(0, 16) keeps the first 16 characters. A shorter string throws
        // StringIndexOutOfBoundsException.
        holder.tv_pay_time.setText(dataList.get(i).getCreatedTime().subSequence(0, 16));

        // INVISIBLE rather than GONE keeps the marker's space, so rows line up whether or not the
        // order has category 2.
        if (dataList.get(i).getOrderCategory() == 2) {
            holder.iv_demand_order.setVisibility(View.VISIBLE);
        } else {
            holder.iv_demand_order.setVisibility(View.INVISIBLE);
        }

        // Statuses other than these three hide both the button and the label.
        if ("COMPLETED".equals(dataList.get(i).getStatus())) {
            holder.tv_sure_good.setVisibility(View.GONE);
            holder.tv_status.setVisibility(View.VISIBLE);
            holder.tv_status.setText("已完成");
            holder.tv_status.setTextColor(Color.parseColor("#43b02a"));
        } else if ("MERCHANT_UNDELIVERY".equals(dataList.get(i).getStatus())) {
            holder.tv_sure_good.setVisibility(View.GONE);
            holder.tv_status.setVisibility(View.VISIBLE);
            holder.tv_status.setText("待发货");
            holder.tv_status.setTextColor(Color.parseColor("#ff9800"));
        } else if ("USER_UNRECEIPT".equals(dataList.get(i).getStatus())) {
            // An order awaiting receipt shows only the confirm button, with no status label.
            holder.tv_sure_good.setVisibility(View.VISIBLE);
            holder.tv_status.setVisibility(View.GONE);
        } else {
            holder.tv_sure_good.setVisibility(View.GONE);
            holder.tv_status.setVisibility(View.GONE);
        }

        // Only pay types "1" and "2" set text. Any other value clears the text.
        if ("2".equals(dataList.get(i).getPayType())) {
            holder.tv_pay_type.setText("货到付款");
        } else if ("1".equals(dataList.get(i).getPayType())) {
            holder.tv_pay_type.setText("在线支付");
        } else {
            holder.tv_pay_type.setText("");
        }

        // The tag is refreshed on every bind, so a recycled button reports its current position to
        // the listener.
        holder.tv_sure_good.setTag(i);
        return view;
    }

    /**
     * Caches one row's views between binds. It is stored as the row view's tag.
     */
    private class ViewHolder {
        TextView tv_order_no;
        TextView tv_pay_amount;
        TextView tv_pay_time;
        TextView tv_status;
        TextView tv_sure_good;
        TextView tv_pay_type;
        ImageView iv_demand_order;
    }
}
