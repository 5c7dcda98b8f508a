/*
 * Lists coupons with a checkbox each and passes a tap on a row's check area to a CheckBoxInterface
 * listener. getView builds or reuses a ViewHolder, redraws the checkbox from the Coupon's checked
 * flag, and fills the amount, condition and end time. It then sets a click handler that stores the
 * selection in the Coupon before calling checkStatus. No price is compared here, so every row's
 * check area stays visible as laid out.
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
 * 选择可用优惠券
 */

public class CouponUsefulAdapter extends BaseAdapter {
    private List<Coupon> dataList;

    private Context context;
    private CheckBoxInterface checkBoxInterface;
    private LayoutInflater inflater;
    private int curPos;

    public CouponUsefulAdapter(Context context, List<Coupon> dataList) {
        this.context = context;
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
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
            convertView = inflater.inflate(R.layout.item_useful_coupon, null);
            holder = new ViewHolder();
            holder.tv_coupon_amount = (TextView) convertView.findViewById(R.id.tv_coupon_amount);
            holder.tv_coupon_condition = (TextView) convertView.findViewById(R.id.tv_coupon_condition);
            holder.tv_coupon_use_time = (TextView) convertView.findViewById(R.id.tv_coupon_use_time);
            holder.rel_check = (RelativeLayout) convertView.findViewById(R.id.rel_check);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Coupon bean = dataList.get(position);
        // Redrawn from the bean on each bind so that a reused row does not show the previous
        // coupon's check state.
        if (bean.isChecked()) {
            holder.checkbox.setChecked(true);
        } else {
            holder.checkbox.setChecked(false);
        }

        holder.tv_coupon_amount.setText(NumberUitls.kp0Num(bean.getAmount()));
        // The condition reads "满X减Y" (spend at least X, get Y off), with both numbers formatted by
        // NumberUitls.kp0Num.
        holder.tv_coupon_condition.setText("满" + NumberUitls.kp0Num(bean.getUseAmount()) + "减" + NumberUitls.kp0Num(bean.getAmount()));
        holder.tv_coupon_use_time.setText(getUseTime(bean.getEndTime()) + "前使用有效");

        holder.rel_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always sets checked to true and never toggles. The bean keeps the flag for later
                // redraws, and checkStatus receives the position and true. checkBoxInterface must
                // have been set first, or this call throws NullPointerException.
                holder.checkbox.setChecked(true);
                bean.setChecked(holder.checkbox.isChecked());
                checkBoxInterface.checkStatus(position, holder.checkbox.isChecked());
            }
        });
        return convertView;
    }

    /**
     * Takes the first 16 characters and changes "-" to "/", so "yyyy-MM-dd HH:mm:ss" becomes
     * "yyyy/MM/dd HH:mm". A null or shorter end time throws.
     */
    private String getUseTime(String pattern) {
        return pattern.substring(0, 16).replaceAll("-", "/");
    }

    private class ViewHolder {
        TextView tv_coupon_amount;  //优惠券面额
        TextView tv_coupon_condition;  //优惠券使用条件
        TextView tv_coupon_use_time;  //优惠券使用时间
        RelativeLayout rel_check;
        CheckBox checkbox;
    }
}
