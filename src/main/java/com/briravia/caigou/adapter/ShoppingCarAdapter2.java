/*
 * Shows one cart row per shop in a ListView, with the shop's goods in a nested CustomListView
 * driven by a VerticalAdapter, a subtotal of the checked goods, and a coupon banner when the shop
 * has coupons. The shop's normal checkbox is recomputed from its goods on each bind, and the edit
 * checkbox mirrors the CartInfo's edit flag. Clicks toggle the box, store the flag in the shared
 * CartInfo and forward it to the ICheckBoxInterface, which must be set before a row is clicked.
 * One coupon listener serves all rows and can read the row position from the banner's tag.
 * setCurrentState switches between normal and edit mode by rebinding all rows.
 */
package com.briravia.caigou.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.bean.CartInfo;
import com.briravia.caigou.bean.Coupon;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.utils.ICheckBoxInterface;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.weight.CustomListView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class ShoppingCarAdapter2 extends BaseAdapter {
    /**
     * Held by reference, so the CartInfo flags set here are seen by the list's owner.
     */
    private List<CartInfo> datalist;
    private LayoutInflater inflater;
    private Activity context;
    private ICheckBoxInterface checkBoxInterface;
    private boolean isEdit = false;
    /**
     * Shared by every row's coupon banner. It can read the row position from the banner's tag,
     * which is set at the end of getView.
     */
    private View.OnClickListener couponListener;

    public ShoppingCarAdapter2(Activity context, List<CartInfo> dataList) {
        this.context = context;
        datalist = dataList;
        inflater = LayoutInflater.from(context);
    }

    public void setCouponListener(View.OnClickListener couponListener) {
        this.couponListener = couponListener;
    }

    public void setCheckBoxInterface(ICheckBoxInterface checkBoxListener) {
        this.checkBoxInterface = checkBoxListener;
    }

    @Override public int getCount() {
        return datalist == null ? 0 : datalist.size();
    }

    @Override public Object getItem(int position) {
        return datalist.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent. The holder in the tag lets recycled views skip the view
            // lookups.
            convertView = inflater.inflate(R.layout.item_shopping_car2, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_shop_head = (CircleImageView) convertView.findViewById(R.id.iv_shop_head);
            viewHolder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
            viewHolder.tv_shop_type_num = (TextView) convertView.findViewById(R.id.tv_shop_type_num);
            viewHolder.custom_list = (CustomListView) convertView.findViewById(R.id.custom_list);
            viewHolder.tv_subtotal = (TextView) convertView.findViewById(R.id.tv_subtotal);
            viewHolder.rel_check_shop2 = (RelativeLayout) convertView.findViewById(R.id.rel_check_shop2);
            viewHolder.rel_check_shop2_edit = (RelativeLayout) convertView.findViewById(R.id.rel_check_shop2_edit);
            viewHolder.check_shop2 = (CheckBox) convertView.findViewById(R.id.check_shop2);
            viewHolder.check_shop2_edit = (CheckBox) convertView.findViewById(R.id.check_shop2_edit);
            viewHolder.linear_coupon = (LinearLayout) convertView.findViewById(R.id.linear_coupon);
            viewHolder.view_line = convertView.findViewById(R.id.view_line);
            viewHolder.tv_coupon_tip = (TextView) convertView.findViewById(R.id.tv_coupon_tip);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (!TextUtils.isEmpty(datalist.get(position).getShopIcon())) {
            // The icon is loaded only when there is both an icon and an activity; without an
            // icon the image is cleared.
            if (context != null)
                Glide.with(context).load(datalist.get(position).getShopIcon()).into(viewHolder.iv_shop_head);
        } else {
            // Cancels any pending load and empties the image, so a recycled row neither keeps nor
            // later receives the previous shop's icon.
            Glide.clear(viewHolder.iv_shop_head);
            viewHolder.iv_shop_head.setImageDrawable(null);
        }
        // A new goods adapter on every bind keeps a recycled row from showing another shop's
        // goods. It gets this row's position, the edit flag and this adapter.
        VerticalAdapter mAdapter = new VerticalAdapter(context);
        mAdapter.addAll(datalist.get(position).getGoodses(), position, isEdit, this);
        viewHolder.custom_list.setAdapter(mAdapter);
        mAdapter.setCheckBoxInterface(checkBoxInterface);
        final CartInfo cartInfo = datalist.get(position);
        if (cartInfo != null) {
            viewHolder.tv_shop_name.setText(cartInfo.getShopName());
            viewHolder.tv_shop_type_num.setText(cartInfo.getShopGoodsCount() + "种商品");
            // Needs a non-null coupon list. Only the first coupon is described.
            if(cartInfo.getCouponVos().size()>0){
                viewHolder.linear_coupon.setVisibility(View.VISIBLE);
                viewHolder.view_line.setVisibility(View.VISIBLE);
                // Builds a line saying that buying goods for the threshold amount from this shop
                // gives a coupon of the stated amount. Both amounts are formatted by
                // NumberUitls.kp0Num.
                viewHolder.tv_coupon_tip.setText("购买该店铺"+NumberUitls.kp0Num(cartInfo.getCouponVos().get(0).getReceiceAmount())+"元的商品，赠送一张"+NumberUitls.kp0Num(cartInfo.getCouponVos().get(0).getAmount())+"元优惠券");
            }else {
                viewHolder.linear_coupon.setVisibility(View.GONE);
                viewHolder.view_line.setVisibility(View.GONE);
            }
            // Set even when the banner is hidden, so a hidden banner keeps the same listener.
            viewHolder.linear_coupon.setOnClickListener(couponListener);
            // The shop flag is re-derived from its goods on each bind and overrides the stored
            // value.
            if (isShopChecked(cartInfo)) {
                cartInfo.setChoosed(true);
            } else {
                cartInfo.setChoosed(false);
            }
            if (isEdit) {
                viewHolder.rel_check_shop2.setVisibility(View.GONE);
                viewHolder.rel_check_shop2_edit.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rel_check_shop2.setVisibility(View.VISIBLE);
                viewHolder.rel_check_shop2_edit.setVisibility(View.GONE);
            }
            // Only checked goods count. Each line is count × sale price rounded to two decimals.
            Double totalMoney = 0.0;
            for (int i = 0; i < datalist.get(position).getGoodses().size(); i++) {
                if (datalist.get(position).getGoodses().get(i).isGoodChecked()) {
                    totalMoney += calculateMoney(datalist.get(position).getGoodses().get(i).getCount(), datalist.get(position).getGoodses().get(i).getSalePrice());
                }
            }
            viewHolder.tv_subtotal.setText(NumberUitls.kp2Num(totalMoney));
            // Replaced on every bind and captures this bind's cartInfo and position, so a recycled
            // view acts on its current shop.
            viewHolder.rel_check_shop2.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The click is on the surrounding layout, so the box is flipped by hand before
                    // its state is read.
                    if (viewHolder.check_shop2.isChecked()) {
                        viewHolder.check_shop2.setChecked(false);
                    } else {
                        viewHolder.check_shop2.setChecked(true);
                    }
                    cartInfo.setChoosed(viewHolder.check_shop2.isChecked());
                    checkBoxInterface.checkGroup(position, viewHolder.check_shop2.isChecked());// 暴露组选接口
                }
            });
            // Shows the derived flag. setChecked does not trigger the layout's click listener.
            viewHolder.check_shop2.setChecked(cartInfo.isChoosed());
            viewHolder.rel_check_shop2_edit.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (viewHolder.check_shop2_edit.isChecked()) {
                        viewHolder.check_shop2_edit.setChecked(false);
                    } else {
                        viewHolder.check_shop2_edit.setChecked(true);
                    }
                    cartInfo.setEditChoosed(viewHolder.check_shop2_edit.isChecked());
                    checkBoxInterface.checkEditGroup(position, viewHolder.check_shop2_edit.isChecked());// 暴露组选接口
                }
            });
            // The edit flag comes straight from the CartInfo and is not derived from the goods.
            viewHolder.check_shop2_edit.setChecked(cartInfo.isEditChoosed());
        }
        // Set outside the null check, so the banner always carries the current position for the
        // shared coupon listener.
        viewHolder.linear_coupon.setTag(position);
        return convertView;
    }


    static class ViewHolder {
        CircleImageView iv_shop_head;
        TextView tv_shop_name;
        TextView tv_shop_type_num;
        CustomListView custom_list;
        TextView tv_subtotal;
        CheckBox check_shop2;
        CheckBox check_shop2_edit;
        RelativeLayout rel_check_shop2;
        RelativeLayout rel_check_shop2_edit;
        LinearLayout linear_coupon;
        View view_line;
        TextView tv_coupon_tip;
    }


    /**
     * Rebinds every row, so each row shows the strip for the new mode and a goods adapter built
     * with the new flag.
     */
    public void setCurrentState(boolean ischanged) {
        isEdit = ischanged;
        ShoppingCarAdapter2.this.notifyDataSetChanged();
    }

    /**
     * Rounds count × price to two decimals with '.' as separator in any locale, then parses it
     * back. For example, 3 × 1.25 gives "3.75", which becomes 3.75. A null argument throws on
     * unboxing.
     */
    public static Double calculateMoney(Integer count, Double price) {
        DecimalFormat dformat = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
        return Double.parseDouble(dformat.format(count * price));
    }

    /**
     * Skips goods whose status is not "IN" and returns false at the first unchecked "IN" good. It
     * returns true only when at least one "IN" good exists and all are checked. An empty list
     * gives false because 0 equals the size 0.
     */
    private boolean isShopChecked(CartInfo cartInfo) {
        boolean isChecked = false;
        int excepStatus = 0;
        for (Goods goods : cartInfo.getGoodses()) {
            if (!goods.getStatus().equals("IN")) {
                excepStatus++;
                continue;
            }
            if (!goods.isGoodChecked()) {
                return isChecked;
            }
        }
        if (excepStatus != cartInfo.getGoodses().size()) {
            isChecked = true;
        }
        return isChecked;
    }

}
