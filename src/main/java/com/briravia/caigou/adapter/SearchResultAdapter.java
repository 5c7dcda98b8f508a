/*
 * Binds a list of Goods to search-result rows and routes each row's button taps to order screens
 * or a cart callback. getView inflates a row once, caches its views in a ViewHolder stored as the
 * row's tag, then refills them on every bind from dataList at that position. A row without an
 * activity shows the cart icon and the sale price. A row with an activity hides the icon and shows
 * a labelled button: types 1, 2 and 3 open the promotion, group and advance order screens, passing
 * the Goods as the "goods" extra. Cart taps check the stored IS_VIP flag first: members reach the
 * AddCartCallback, others are sent to JoinVipActivity.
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
import com.briravia.caigou.activity.JoinVipActivity;
import com.briravia.caigou.activity.SureAdvanceOrderActivity;
import com.briravia.caigou.activity.SureGroupOrderActivity;
import com.briravia.caigou.activity.SurePromotionOrderActivity;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter{
    /**
     * Holds the caller's list reference rather than a copy, so every bind reads whatever the list
     * contains at that moment.
     */
    private List<Goods> dataList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null, in which case a member's cart tap does nothing.
     */
    private AddCartCallback callback;
    public SearchResultAdapter(Context context, List<Goods> dataList, AddCartCallback callback) {
        this.dataList = dataList;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the ListView never asks getItem or getView to index
        // into it.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever items are inserted or removed ahead
        // of a row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // child views are looked up once.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_search_result, null);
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
            convertView.setTag(holder);
        }else{
            // A recycled row already carries its holder as its tag, so no lookups are needed.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_goods_name.setText(dataList.get(position).getGoodsName());
        // The origin is shown with the suffix "产" appended, and units are joined directly, e.g.
        // unitPcs 10 with unitPcsName "斤" gives "10斤".
        holder.tv_original.setText(dataList.get(position).getOriginal()+"产");
        holder.tv_shops_name.setText(dataList.get(position).getShopName());
        holder.tv_unitPcs.setText(dataList.get(position).getUnitPcs()+dataList.get(position).getUnitPcsName());
        holder.tv_unitName.setText("/"+dataList.get(position).getUnitName());
        // The resize query on the icon URL asks the image host for a copy 200 pixels wide, so the
        // list does not load full-size pictures.
        Glide.with(context).load(dataList.get(position).getGoodsIcon()+"?x-oss-process=image/resize,w_200").into(holder.iv_goods_pic);
        // A missing sales value counts as zero: null, an empty string and the literal text "null"
        // all show "0" plus the unit name. Otherwise the value is shown as-is, e.g. "12" with unit
        // "箱" gives "12箱".
        if(dataList.get(position).getGoodsSales()== null || dataList.get(position).getGoodsSales().equals("") || dataList.get(position).getGoodsSales().equals("null")){
            holder.tv_total_amount.setText("0"+dataList.get(position).getUnitName());
        }else{
            holder.tv_total_amount.setText(dataList.get(position).getGoodsSales()+dataList.get(position).getUnitName());
        }
        // No activity object means an ordinary item: the activity views are hidden, the cart icon
        // is shown, and the price comes from the regular sale price.
        if(dataList.get(position).getGoodsActivity() == null || dataList.get(position).getGoodsActivity().equals("") || dataList.get(position).getGoodsActivity().equals("null")){
            holder.tv_exercise_type.setVisibility(View.GONE);
            holder.tv_exercise_btn.setVisibility(View.GONE);
            holder.iv_shop_car.setVisibility(View.VISIBLE);
            holder.tv_goods_price.setText("¥ "+ NumberUitls.kp2Num(dataList.get(position).getSalePrice()));
        }else{
            // With an activity present, the cart icon is hidden and the activity price replaces
            // the sale price.
            holder.tv_exercise_type.setVisibility(View.VISIBLE);
            holder.tv_exercise_btn.setVisibility(View.VISIBLE);
            holder.iv_shop_car.setVisibility(View.GONE);
            if(dataList.get(position).getGoodsActivity().getActivityType() == 1){
                holder.tv_exercise_type.setText("促销");
                holder.tv_exercise_type.setBackgroundResource(R.drawable.bg_promotion_tip);
                holder.tv_goods_price.setText("¥ "+NumberUitls.kp2Num(dataList.get(position).getGoodsActivity().getGoodsPrice()));
                holder.tv_exercise_btn.setText("立即抢购");
                holder.tv_exercise_btn.setBackgroundResource(R.drawable.bg_promotion);
                // The listener reads dataList at tap time rather than at bind time, so it sends
                // whatever item is at this position when the button is pressed.
                holder.tv_exercise_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SurePromotionOrderActivity.class);
                        intent.putExtra("goods",dataList.get(position));
                        context.startActivity(intent);
                    }
                });
            }else if(dataList.get(position).getGoodsActivity().getActivityType() == 2){
                holder.tv_exercise_type.setText("团购");
                holder.tv_exercise_type.setBackgroundResource(R.drawable.bg_group_tip);
                holder.tv_exercise_btn.setText("立即参团");
                holder.tv_exercise_btn.setBackgroundResource(R.drawable.bg_group);
                holder.tv_goods_price.setText("¥ "+NumberUitls.kp2Num(dataList.get(position).getGoodsActivity().getGoodsPrice()));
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
                // For a presale, the button shows the deposit from getFrontMoney, while the price
                // field shows the activity price.
                holder.tv_exercise_btn.setText("预付¥"+NumberUitls.kp2Num(dataList.get(position).getGoodsActivity().getFrontMoney()));
                holder.tv_exercise_btn.setBackgroundResource(R.drawable.bg_advance);
                holder.tv_goods_price.setText("¥ "+NumberUitls.kp2Num(dataList.get(position).getGoodsActivity().getGoodsPrice()));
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
        // This listener is attached on every bind, even when the icon is hidden, replacing the one
        // from the row's previous item.
        holder.iv_shop_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the stored IS_VIP flag decides the path. Non-members get JoinVipActivity
                // with isFromMain set to true instead of a cart add.
                if(PropertyConfig.getInstance(context).getBoolean("IS_VIP")){
                    if(callback != null){
                        // The callback receives the icon view itself and the row position, and the
                        // caller decides what to do with them.
                        callback.addAction(holder.iv_shop_car,position);
                    }
                }else{
                    Intent intent = new Intent(context,JoinVipActivity.class);
                    intent.putExtra("isFromMain",true);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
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
        ImageView iv_shop_car;
    }
    /**
     * Implemented by the screen that owns the list. It is called with the tapped cart icon and its
     * row position.
     */
    public interface AddCartCallback{
        void addAction(View view,int position);
    }
}
