/*
 * Shows coupons as read-only rows. getView inflates or reuses a row, caches its three text views
 * in a ViewHolder tag, and fills the amount, condition and end time from each Coupon. There is no
 * checkbox and no click handling, so nothing is reported back to the caller.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.Coupon;
import com.briravia.caigou.utils.NumberUitls;

import java.util.List;

/**
 * 不可用优惠券
 */

public class CouponUselessAdapter extends BaseAdapter {
    private List<Coupon> dataList;

    private Context context;
    private LayoutInflater inflater;
    private int curPos;

    public CouponUselessAdapter(Context context, List<Coupon> dataList) {
        this.context = context;
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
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
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_useless_coupon, null);
            holder = new ViewHolder();
            holder.tv_coupon_amount = (TextView) convertView.findViewById(R.id.tv_coupon_amount);
            holder.tv_coupon_condition = (TextView) convertView.findViewById(R.id.tv_coupon_condition);
            holder.tv_coupon_use_time = (TextView) convertView.findViewById(R.id.tv_coupon_use_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every bind resets all three texts, so a recycled row carries nothing over from the
        // coupon it showed before.
        final Coupon bean = dataList.get(position);

        holder.tv_coupon_amount.setText(NumberUitls.kp0Num(bean.getAmount()));
        // Reads "满X减Y" (spend at least X, take Y off), with both numbers formatted by
        // NumberUitls.kp0Num.
        holder.tv_coupon_condition.setText("满" + NumberUitls.kp0Num(bean.getUseAmount()) + "减" + NumberUitls.kp0Num(bean.getAmount()));
        holder.tv_coupon_use_time.setText(getUseTime(bean.getEndTime()) + "前使用有效");
        return convertView;
    }

    /**
     * Keeps the first 16 characters with "-" turned into "/", so "yyyy-MM-dd HH:mm:ss" becomes
     * "yyyy/MM/dd HH:mm". A null end time, or one shorter than 16 characters, throws.
     */
    private String getUseTime(String pattern) {
        return pattern.substring(0, 16).replaceAll("-", "/");
    }

    private class ViewHolder {
        TextView tv_coupon_amount;  //优惠券面额
        TextView tv_coupon_condition;  //优惠券使用条件
        TextView tv_coupon_use_time;  //优惠券使用时间
    }
}
