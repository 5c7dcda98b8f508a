/*
 * Lists unpaid orders, each showing the order number, pay amount, the first 16 characters of the
 * creation time and a marker for category-2 orders. Each row has two actions. Cancel posts a
 * CANCEL status change and removes the row once the server confirms. Continue-pay opens a payment
 * screen chosen by the order category. The cancel path casts the context to MyOrderActivity for
 * its loading dialog, so the adapter must be hosted by that activity.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.activity.MyOrderActivity;
import com.briravia.caigou.activity.PayDemandFailedActivity;
import com.briravia.caigou.activity.PayFailedActivity;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.Order;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @描述:未支付
 */
public class UnPaidAdapter extends BaseAdapter {

    private List<Order> dataList;
    private Context context;
    private LayoutInflater inflater;
    private View.OnClickListener cancelOrderListener;
    private View.OnClickListener continuePayListener;

    public void setCancelOrderListener(View.OnClickListener cancelOrderListener) {
        this.cancelOrderListener = cancelOrderListener;
    }

    public void setContinuePayListener(View.OnClickListener continuePayListener) {
        this.continuePayListener = continuePayListener;
    }

    public UnPaidAdapter(Context context, List<Order> dataList) {
        this.dataList = dataList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows; the other methods assume a non-null list.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_unpaid, null);
            holder = new ViewHolder();
            holder.tv_order_no = (TextView) convertView.findViewById(R.id.tv_order_no);
            holder.tv_pay_amount = (TextView) convertView.findViewById(R.id.tv_pay_amount);
            holder.tv_pay_time = (TextView) convertView.findViewById(R.id.tv_pay_time);
            holder.tv_cancel_order = (TextView) convertView.findViewById(R.id.tv_cancel_order);
            holder.tv_continue_pay = (TextView) convertView.findViewById(R.id.tv_continue_pay);
            holder.iv_demand_order = (ImageView) convertView.findViewById(R.id.iv_demand_order);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_order_no.setText(dataList.get(position).getOrderNo());
        holder.tv_pay_amount.setText("" + NumberUitls.kp2Num(dataList.get(position).getPayAmount()));
        // Requires createdTime to be at least 16 characters long, otherwise subSequence throws.
        holder.tv_pay_time.setText(dataList.get(position).getCreatedTime().subSequence(0, 16));
        // Category 2 shows the marker. Other categories use INVISIBLE rather than GONE, so the
        // marker's space is kept and rows stay aligned.
        if (dataList.get(position).getOrderCategory() == 2) {
            holder.iv_demand_order.setVisibility(View.VISIBLE);
        } else {
            holder.iv_demand_order.setVisibility(View.INVISIBLE);
        }
        //取消订单
        holder.tv_cancel_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeOrderState(position);
            }
        });
        //继续支付
        holder.tv_continue_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Category 1 opens PayFailedActivity and category 2 opens PayDemandFailedActivity,
                // both passing the order id as UNPAID_ORDER_ID; any other category does nothing.
                if (dataList.get(position).getOrderCategory() == 1) {
                    Intent intent = new Intent(context, PayFailedActivity.class);
                    intent.putExtra("UNPAID_ORDER_ID", dataList.get(position).getId());
                    context.startActivity(intent);
                } else if (dataList.get(position).getOrderCategory() == 2) {
                    Intent intent = new Intent(context, PayDemandFailedActivity.class);
                    intent.putExtra("UNPAID_ORDER_ID", dataList.get(position).getId());
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /*
   点击取消订单
   */
    private void changeOrderState(int position) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(context).getInt("USER_ID"));
        map.put("orderStatus", "CANCEL");
        map.put("orderId", dataList.get(position).getId());
        ((MyOrderActivity) context).showLoadingDialog("正在取消");
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().changeOrderState(map);
        call.enqueue(new Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                ((MyOrderActivity) context).hideDialog();
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        // Removes by the index captured when cancel was tapped, then notifies the
                        // list so the remaining rows rebind.
                        dataList.remove(position);
                        notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {
                ((MyOrderActivity) context).hideDialog();
            }
        });
    }

    private class ViewHolder {
        TextView tv_order_no;
        TextView tv_pay_amount;
        TextView tv_pay_time;
        TextView tv_cancel_order;
        TextView tv_continue_pay;
        ImageView iv_demand_order;
    }
}
