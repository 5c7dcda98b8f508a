/*
 * Lists platform coupons for selection against one goods price and reports a tap on a row's check
 * area to a CheckBoxInterface listener. getView fills each row from a Coupon and compares the
 * parsed goodsPrice with the coupon's use amount to show either the check area or a tip. A tap
 * writes the selection into the Coupon, so later binds redraw the checkbox from it.
 * setCheckBoxInterface has to be called before any row is tapped.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.Coupon;
import com.briravia.caigou.utils.CheckBoxInterface;
import com.briravia.caigou.utils.NumberUitls;

import java.util.List;

/**
 * 选择平台优惠券
 */

public class CouponPlatformAdapter extends BaseAdapter {
    private List<Coupon> dataList;

    private Context context;
    private CheckBoxInterface checkBoxInterface;
    private LayoutInflater inflater;
    private int curPos;
    /**
     * Kept as text and parsed with Double.parseDouble on every bind, so it must hold a number;
     * null or non-numeric text throws.
     */
    private String goodsPrice;

    public CouponPlatformAdapter(Context context, List<Coupon> dataList, String goodsPrice) {
        this.context = context;
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
        this.goodsPrice = goodsPrice;
    }

    public void setCheckBoxInterface(CheckBoxInterface checkBoxInterface) {
        this.checkBoxInterface = checkBoxInterface;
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
            convertView = inflater.inflate(R.layout.item_platform_coupon, null);
            holder = new ViewHolder();
            holder.tv_coupon_condition = (TextView) convertView.findViewById(R.id.tv_coupon_condition);
            holder.tv_coupon_use_time = (TextView) convertView.findViewById(R.id.tv_coupon_use_time);
            holder.rel_check = (RelativeLayout) convertView.findViewById(R.id.rel_check);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Coupon bean = dataList.get(position);
        // The checkbox is redrawn from the bean's flag on every bind, because a recycled row would
        // otherwise show the previous coupon's check state.
        if (bean.isChecked()) {
            holder.checkbox.setChecked(true);
        } else {
            holder.checkbox.setChecked(false);
        }

        // For example, goodsPrice "80" against a use amount of 100 hides the check area and shows
        // the tip. At "100" or more the check area shows, since equality counts as reaching the
        // threshold.
        if (Double.parseDouble(goodsPrice) >= bean.getUseAmount()) {
            holder.rel_check.setVisibility(View.VISIBLE);
            holder.tv_tip.setVisibility(View.GONE);
        } else {
            holder.rel_check.setVisibility(View.GONE);
            holder.tv_tip.setVisibility(View.VISIBLE);
        }


        holder.tv_coupon_condition.setText("满" + NumberUitls.kp0Num(bean.getUseAmount()) + "元可用，最多抵扣" + NumberUitls.kp0Num(bean.getAmount()) + "元");
        holder.tv_coupon_use_time.setText(getUseTime(bean.getEndTime()) + "前使用有效");

        holder.rel_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap only ever checks, never unchecks, and this adapter never clears the flag
                // on other coupons. The true value is stored in the bean and then sent with the
                // position to checkPlatformStatus.
                holder.checkbox.setChecked(true);
                bean.setChecked(holder.checkbox.isChecked());
                checkBoxInterface.checkPlatformStatus(position, holder.checkbox.isChecked());
            }
        });
        return convertView;
    }

    /**
     * Keeps the first 16 characters and swaps "-" for "/", so "yyyy-MM-dd HH:mm:ss" becomes
     * "yyyy/MM/dd HH:mm". A null or shorter end time throws.
     */
    private String getUseTime(String pattern) {
        return pattern.substring(0, 16).replaceAll("-", "/");
    }

    private class ViewHolder {
        TextView tv_coupon_condition;  //优惠券使用条件
        TextView tv_coupon_use_time;  //优惠券使用时间
        RelativeLayout rel_check;
        CheckBox checkbox;
        TextView tv_tip;   //未达到使用条件时显示提示语句
    }
}
