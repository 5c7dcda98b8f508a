/*
 * Binds a shop's Goods list to rows and routes activity-button taps to order screens and cart taps
 * to a callback. getView inflates each row once, stores a ViewHolder as its tag and refills it
 * from dataList on every bind. Rows without an activity show the cart icon and the sale price.
 * Rows with activity type 1, 2 or 3 show a labelled button that opens the promotion, group or
 * advance order screen, with the Goods passed as the "goods" extra. Unlike the search list, cart
 * taps go straight to the callback with no membership check.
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

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.activity.SureAdvanceOrderActivity;
import com.briravia.caigou.activity.SureGroupOrderActivity;
import com.briravia.caigou.activity.SurePromotionOrderActivity;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.utils.NumberUitls;

import java.util.List;

public class ShopGoodListAdapter extends BaseAdapter{
    /**
     * Stores the caller's list reference, so binds read its current contents.
     */
    private List<Goods> dataList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Optional: when null, cart taps are ignored.
     */
    private AddCartCallback callback;
    public ShopGoodListAdapter(Context context, List<Goods> dataList, AddCartCallback callback) {
        this.dataList = dataList;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, which keeps the other methods from indexing into it.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so it does not follow an item once the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Reuses a recycled row when one is offered. Otherwise it inflates the layout and caches
        // every child view in a new holder.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_shop_goods, null);
            holder = new ViewHolder();
            holder.iv_goods_pic = (ImageView) convertView.findViewById(R.id.iv_goods_pic);
            holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.tv_original = (TextView) convertView.findViewById(R.id.tv_original);
            holder.tv_shops_name = (TextView) convertView.findViewById(R.id.tv_shops_name);
            holder.tv_unitPcs = (TextView) convertView.findViewById(R.id.tv_unitPcs);
            holder.tv_unitName = (TextView) convertView.findViewById(R.id.tv_unitName);
            holder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
            holder.tv_total_amount = (TextView) convertView.findViewById(R.id.tv_total_amount);
            holder.iv_shop_car = (ImageView) convertView.findViewById(R.id.iv_shop_car);
            holder.tv_exercise_type = (TextView) convertView.findViewById(R.id.tv_exercise_type);
            holder.tv_exercise_btn = (TextView) convertView.findViewById(R.id.tv_exercise_btn);
            // tv_sale_num is bound below. tv_total_amount is looked up but never given text here.
            holder.tv_sale_num = (TextView) convertView.findViewById(R.id.tv_sale_num);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_goods_name.setText(dataList.get(position).getGoodsName());
        holder.tv_original.setText(dataList.get(position).getOriginal()+"产");
        holder.tv_shops_name.setText(dataList.get(position).getShopName());
        // Units are concatenated with no separator, e.g. 5 and "袋" become "5袋".
        holder.tv_unitPcs.setText(dataList.get(position).getUnitPcs()+dataList.get(position).getUnitPcsName());
        holder.tv_unitName.setText("/"+dataList.get(position).getUnitName());
        Glide.with(context).load(dataList.get(position).getGoodsIcon()+"?x-oss-process=image/resize,w_200").into(holder.iv_goods_pic);
        // The sales count is written as returned, followed by the unit name, with no fallback to
        // "0" for an empty value.
        holder.tv_sale_num.setText(dataList.get(position).getGoodsSales()+dataList.get(position).getUnitName());

        // A missing activity selects the plain layout: cart icon shown, activity views hidden,
        // sale price displayed without a "¥ " prefix.
        if(dataList.get(position).getGoodsActivity() == null || dataList.get(position).getGoodsActivity().equals("") || dataList.get(position).getGoodsActivity().equals("null")){
            holder.tv_exercise_type.setVisibility(View.GONE);
            holder.tv_exercise_btn.setVisibility(View.GONE);
            holder.iv_shop_car.setVisibility(View.VISIBLE);
            holder.tv_goods_price.setText(NumberUitls.kp2Num(dataList.get(position).getSalePrice()));
        }else{
            holder.tv_exercise_type.setVisibility(View.VISIBLE);
            holder.tv_exercise_btn.setVisibility(View.VISIBLE);
            // Rows with an activity hide the cart icon, so the only action offered is the activity
            // button.
            holder.iv_shop_car.setVisibility(View.GONE);
            if(dataList.get(position).getGoodsActivity().getActivityType() == 1){
                holder.tv_exercise_type.setText("促销");
                holder.tv_exercise_type.setBackgroundResource(R.drawable.bg_promotion_tip);
                holder.tv_goods_price.setText(NumberUitls.kp2Num(dataList.get(position).getGoodsActivity().getGoodsPrice()));
                holder.tv_exercise_btn.setText("立即抢购");
                holder.tv_exercise_btn.setBackgroundResource(R.drawable.bg_promotion);
                holder.tv_exercise_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SurePromotionOrderActivity.class);
                        // Looked up at tap time, so the extra reflects the list as it stands when
                        // the button is pressed.
                        intent.putExtra("goods",dataList.get(position));
                        context.startActivity(intent);
                    }
                });
            }else if(dataList.get(position).getGoodsActivity().getActivityType() == 2){
                holder.tv_exercise_type.setText("团购");
                holder.tv_exercise_type.setBackgroundResource(R.drawable.bg_group_tip);
                holder.tv_exercise_btn.setText("立即参团");
                holder.tv_exercise_btn.setBackgroundResource(R.drawable.bg_group);
                holder.tv_goods_price.setText(NumberUitls.kp2Num(dataList.get(position).getGoodsActivity().getGoodsPrice()));
                holder.tv_exercise_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SureGroupOrderActivity.class);
                        intent.putExtra("goods",dataList.get(position));
                        context.startActivity(intent);
                    }
                });
            }else if(dataList.get(position).getGoodsActivity().getActivityType() == 3){
                holder.tv_exercise_type.setText("预售");
                holder.tv_exercise_type.setBackgroundResource(R.drawable.bg_advance_tip);
                // The presale button carries the deposit amount after "预付¥", while the price field
                // shows the activity price.
                holder.tv_exercise_btn.setText("预付¥"+NumberUitls.kp2Num(dataList.get(position).getGoodsActivity().getFrontMoney()));
                holder.tv_exercise_btn.setBackgroundResource(R.drawable.bg_advance);
                holder.tv_goods_price.setText(NumberUitls.kp2Num(dataList.get(position).getGoodsActivity().getGoodsPrice()));
                holder.tv_exercise_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SureAdvanceOrderActivity.class);
                        intent.putExtra("goods",dataList.get(position));
                        context.startActivity(intent);
                    }
                });
            }
        }
        // Reattached on each bind so a recycled row never keeps the previous item's position.
        holder.iv_shop_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    // Passes the icon view and the position, leaving the cart action to the owner
                    // of the list.
                    callback.addAction(holder.iv_shop_car,position);
                }
            }
        });
        return convertView;
    }

    /**
     * Per-row cache of child views, created once per inflated row and read back through getTag.
     */
    private class ViewHolder{
        ImageView iv_goods_pic;
        TextView tv_goods_name;
        TextView tv_original;
        TextView tv_shops_name;
        TextView tv_unitPcs;
        TextView tv_unitName;
        TextView tv_goods_price;
        TextView tv_total_amount;
        TextView tv_exercise_type;
        TextView tv_exercise_btn;
        TextView tv_sale_num;
        ImageView iv_shop_car;
    }
    /**
     * Implemented by the screen hosting the list, and called with the tapped cart icon and its row
     * position.
     */
    public interface AddCartCallback{
        void addAction(View view,int position);
    }
}
