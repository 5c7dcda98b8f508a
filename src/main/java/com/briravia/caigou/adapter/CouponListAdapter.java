/*
 * Shows a list of UserCoupon rows in one of three layouts, chosen for the whole list by the
 * couponType passed to the constructor. getItemViewType turns that couponType into a view type.
 * getView uses the view type to inflate the matching layout, store the matching ViewHolder, and
 * pick which fields to bind. Within each layout, the coupon's own type picks the styling: 1 gets
 * the fixed "免邮" (free shipping) text with platform artwork, 2 gets a ¥ amount with shop artwork.
 * Only the type 1 layout has a status view, and tapping it opens either ZMainActivity or
 * ShopActivity, depending on the coupon.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.activity.ShopActivity;
import com.briravia.caigou.activity.ZMainActivity;
import com.briravia.caigou.bean.UserCoupon;
import com.briravia.caigou.utils.NumberUitls;

import java.util.List;

/**
 * 优惠券列表
 */

public class CouponListAdapter extends BaseAdapter {
    // view types run from 0 to 3, so the count must cover index 3
    int VIEW_TYPE = 4;

    /**
     * These are the values getItemViewType returns for couponType 1, 2 and 3; each one selects a
     * layout and a ViewHolder class in getView, and any other couponType gives 0.
     */
    int TYPE_1 = 1;
    int TYPE_2 = 2;
    int TYPE_3 = 3;

    /**
     * Rows to show. A null list makes getCount report 0, but getItem and getView index the list
     * directly.
     */
    private List<UserCoupon> dataList;
    /**
     * Set once at construction and never changed here, so every row shares one view type and one
     * layout.
     */
    private int couponType;

    private Context context;

    private LayoutInflater inflater;

    /**
     * Holds the caller's list object itself, so changes the caller makes to that list appear on
     * the next bind.
     */
    public CouponListAdapter(Context context, List<UserCoupon> dataList, int couponType) {
        this.dataList = dataList;
        this.couponType = couponType;
        this.context = context;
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

    /**
     * Position is ignored: couponType 1, 2 or 3 maps to the same number, anything else to 0.
     * ListView only recycles a convertView into a row of the same view type, so the tag cast in
     * getView meets the ViewHolder class that was created for that layout.
     */
    @Override
    public int getItemViewType(int position) {
        return couponType == 1 ? TYPE_1 : couponType == 2 ? TYPE_2 : couponType == 3 ? TYPE_3 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder1 viewHolder1 = null;
        ViewHolder2 viewHolder2 = null;
        ViewHolder3 viewHolder3 = null;

        // This one value has to drive three steps consistently: which layout is inflated, which
        // ViewHolder goes into the tag, and which holder is bound below.
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case 1:
                    // The type 1 layout is the only one with tv_coupon_status, so ViewHolder1 is
                    // the only holder that looks it up.
                    convertView = inflater.inflate(R.layout.item_coupon_can_use, null);
                    viewHolder1 = new ViewHolder1();
                    viewHolder1.tv_coupon_amount = (TextView) convertView.findViewById(R.id.tv_coupon_amount);
                    viewHolder1.tv_use_price = (TextView) convertView.findViewById(R.id.tv_use_price);
                    viewHolder1.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
                    viewHolder1.iv_coupon_type = (ImageView) convertView.findViewById(R.id.iv_coupon_type);
                    viewHolder1.tv_use_time = (TextView) convertView.findViewById(R.id.tv_use_time);
                    viewHolder1.tv_coupon_status = (TextView) convertView.findViewById(R.id.tv_coupon_status);
                    viewHolder1.rel_left_bg = (RelativeLayout) convertView.findViewById(R.id.rel_left_bg);
                    convertView.setTag(viewHolder1);
                    break;
                case 2:
                    convertView = inflater.inflate(R.layout.item_coupon_have_used, null);
                    viewHolder2 = new ViewHolder2();
                    viewHolder2.tv_coupon_amount = (TextView) convertView.findViewById(R.id.tv_coupon_amount);
                    viewHolder2.tv_use_price = (TextView) convertView.findViewById(R.id.tv_use_price);
                    viewHolder2.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
                    viewHolder2.iv_coupon_type = (ImageView) convertView.findViewById(R.id.iv_coupon_type);
                    viewHolder2.tv_use_time = (TextView) convertView.findViewById(R.id.tv_use_time);
                    viewHolder2.rel_left_bg = (RelativeLayout) convertView.findViewById(R.id.rel_left_bg);
                    convertView.setTag(viewHolder2);
                    break;
                case 3:
                    // The type 3 layout has no left background and no status view, so only five
                    // views are looked up here.
                    convertView = inflater.inflate(R.layout.item_coupon_useless, null);
                    viewHolder3 = new ViewHolder3();
                    viewHolder3.tv_coupon_amount = (TextView) convertView.findViewById(R.id.tv_coupon_amount);
                    viewHolder3.tv_use_price = (TextView) convertView.findViewById(R.id.tv_use_price);
                    viewHolder3.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
                    viewHolder3.iv_coupon_type = (ImageView) convertView.findViewById(R.id.iv_coupon_type);
                    viewHolder3.tv_use_time = (TextView) convertView.findViewById(R.id.tv_use_time);
                    convertView.setTag(viewHolder3);
                    break;
            }
        } else {
            // For a reused view, the tag stored when it was inflated is cast back to the holder
            // class matching this view type.
            switch (type) {
                case 1:
                    viewHolder1 = (ViewHolder1) convertView.getTag();
                    break;
                case 2:
                    viewHolder2 = (ViewHolder2) convertView.getTag();
                    break;
                case 3:
                    viewHolder3 = (ViewHolder3) convertView.getTag();
                    break;
            }
        }

        // Each bind below resets the condition, shop name and end date texts, so a recycled row
        // does not keep those from the coupon it showed before.
        UserCoupon bean = dataList.get(position);
        switch (type) {
            case 1:
                // The condition reads "满X元可用" (usable on orders of at least X yuan), where X is
                // the use amount formatted by NumberUitls.kp0Num.
                viewHolder1.tv_use_price.setText("满" + NumberUitls.kp0Num(bean.getUseAmount()) + "元可用");
                viewHolder1.tv_shop_name.setText(bean.getShopName());
                // The end time is cut to its date by getTime and followed by "前有效" (valid before).
                viewHolder1.tv_use_time.setText(getTime(bean.getEndTime()) + "前有效");
                // Coupon type 1 shows "免邮" instead of an amount, uses green platform styling, and
                // gets a status button that opens ZMainActivity.
                if (bean.getCouponType() == 1) {
                    viewHolder1.tv_coupon_amount.setText("免邮");
                    viewHolder1.rel_left_bg.setBackgroundResource(R.mipmap.icon_coupon_ptq);
                    viewHolder1.iv_coupon_type.setBackgroundResource(R.mipmap.icon_coupon_pt);
                    viewHolder1.tv_coupon_status.setTextColor(Color.parseColor("#43B02A"));
                    viewHolder1.tv_coupon_status.setBackgroundResource(R.drawable.bg_coupon_status_pt);
                    viewHolder1.tv_coupon_status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, ZMainActivity.class);
                            // isUsePlatformCoupon is sent as true for the receiving screen to
                            // read.
                            intent.putExtra("isUsePlatformCoupon", true);
                            context.startActivity(intent);
                        }
                    });

                } else if (bean.getCouponType() == 2) {
                    viewHolder1.tv_coupon_amount.setText("¥" + NumberUitls.kp0Num(bean.getAmount()));
                    viewHolder1.rel_left_bg.setBackgroundResource(R.mipmap.icon_coupon_shop_bg);
                    viewHolder1.iv_coupon_type.setBackgroundResource(R.mipmap.icon_coupon_shop);
                    viewHolder1.tv_coupon_status.setTextColor(Color.parseColor("#FF9800"));
                    viewHolder1.tv_coupon_status.setBackgroundResource(R.drawable.bg_coupon_status_shop);
                    viewHolder1.tv_coupon_status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, ShopActivity.class);
                            // bean is captured on each bind, and each bind of a type 1 or 2 coupon
                            // replaces the listener, so the shop id sent is that of the coupon now
                            // shown.
                            intent.putExtra("shopId", bean.getShopId());
                            context.startActivity(intent);
                        }
                    });
                }

                break;
            case 2:
                viewHolder2.tv_use_price.setText("满" + NumberUitls.kp0Num(bean.getUseAmount()) + "元可用");
                viewHolder2.tv_shop_name.setText(bean.getShopName());
                viewHolder2.tv_use_time.setText(getTime(bean.getEndTime()) + "前有效");

                // Uses the same artwork choice as the type 1 layout, but this layout has no status
                // view, so nothing here takes a click.
                if (bean.getCouponType() == 1) {
                    viewHolder2.rel_left_bg.setBackgroundResource(R.mipmap.icon_coupon_ptq);
                    viewHolder2.iv_coupon_type.setBackgroundResource(R.mipmap.icon_coupon_pt);
                    viewHolder2.tv_coupon_amount.setText("免邮");
                } else if (bean.getCouponType() == 2) {
                    viewHolder2.rel_left_bg.setBackgroundResource(R.mipmap.icon_coupon_shop_bg);
                    viewHolder2.iv_coupon_type.setBackgroundResource(R.mipmap.icon_coupon_shop);
                    viewHolder2.tv_coupon_amount.setText("¥" + NumberUitls.kp0Num(bean.getAmount()));
                }
                break;
            case 3:
                viewHolder3.tv_use_price.setText("满" + NumberUitls.kp0Num(bean.getUseAmount()) + "元可用");
                viewHolder3.tv_shop_name.setText(bean.getShopName());
                viewHolder3.tv_use_time.setText(getTime(bean.getEndTime()) + "前有效");
                // The type 3 layout swaps in gray icons for both coupon types and has no
                // background to change.
                if (bean.getCouponType() == 1) {
                    viewHolder3.iv_coupon_type.setBackgroundResource(R.mipmap.icon_coupon_pt_gray);
                    viewHolder3.tv_coupon_amount.setText("免邮");
                } else if (bean.getCouponType() == 2) {
                    viewHolder3.iv_coupon_type.setBackgroundResource(R.mipmap.icon_coupon_shop_gray);
                    viewHolder3.tv_coupon_amount.setText("¥" + NumberUitls.kp0Num(bean.getAmount()));
                }
                break;
        }
        return convertView;
    }

    /**
     * Turns timestamp text into a dotted date by keeping the first 10 characters and changing each
     * "-" to ".", so "yyyy-MM-dd HH:mm:ss" becomes "yyyy.MM.dd". Null, empty, or the literal
     * "null" give "". Any other text shorter than 10 characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private String getTime(String pattern) {
        if (pattern == null || pattern.equals("") || pattern.equals("null")) {
            return "";
        }
        return pattern.substring(0, 10).replaceAll("-", ".");
    }

    /**
     * Holder for the type 1 layout, kept as the row's tag so findViewById runs only once per
     * inflated view.
     */
    private class ViewHolder1 {
        TextView tv_coupon_amount;  //优惠券面额
        TextView tv_use_price;   //优惠券使用条件
        TextView tv_shop_name;  //店铺名称
        ImageView iv_coupon_type;  //优惠券类型
        TextView tv_use_time;   //使用时间
        TextView tv_coupon_status;  //优惠券状态
        RelativeLayout rel_left_bg;  //优惠卷背景
    }

    /**
     * Holder for the type 2 layout; it has the same views as ViewHolder1 except the status view.
     */
    private class ViewHolder2 {
        TextView tv_coupon_amount;  //优惠券面额
        TextView tv_use_price;   //优惠券使用条件
        TextView tv_shop_name;  //店铺名称
        ImageView iv_coupon_type;  //优惠券类型
        TextView tv_use_time;   //使用时间
        RelativeLayout rel_left_bg;  //优惠卷背景
    }

    /**
     * Holder for the type 3 layout; it has neither a background nor a status view.
     */
    private class ViewHolder3 {
        TextView tv_coupon_amount;  //优惠券面额
        TextView tv_use_price;   //优惠券使用条件
        TextView tv_shop_name;  //店铺名称
        ImageView iv_coupon_type;  //优惠券类型
        TextView tv_use_time;   //使用时间
    }
}
