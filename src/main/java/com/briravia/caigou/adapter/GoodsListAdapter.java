/*
 * Binds a list of Goods into ListView rows showing picture, name, price, unit, origin, shop, sales
 * and stock, with the row's controls chosen by the item's content type. getView reuses recycled
 * rows through a ViewHolder kept in the view tag, then rewrites the fields from dataList at that
 * position. Content type "1" rows show a cart icon whose click goes to the AddCartCallback.
 * Content type "3" rows instead show an activity tag and an action button that opens the
 * promotion, group or advance order screen, passing the Goods as a Serializable extra under
 * "goods".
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

import java.io.Serializable;
import java.util.List;

public class GoodsListAdapter extends BaseAdapter {
    /**
     * Backing list, kept by reference. getCount treats null as empty, but getItem and getView
     * index it directly.
     */
    private List<Goods> dataList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Receives cart-icon clicks. It may be null, in which case the icon click does nothing.
     */
    private AddCartCallback callback;

    private Integer mgCatId;

    /**
     * Implemented by the host to react to a cart-icon tap. It receives the tapped icon view and
     * the row's position in dataList.
     */
    public interface AddCartCallback {
        void addAction(View mView, int position);
    }

    public GoodsListAdapter(Context context, List<Goods> data, Integer mgCatId, AddCartCallback callback) {
        this.dataList = data;
        this.context = context;
        this.mgCatId = mgCatId;
        this.callback = callback;
        // Built once from the constructor's context and reused for every new row.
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
        // Ids are plain positions, so an item's id changes when items before it are added or
        // removed.
        return i;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup del) {
        final ViewHolder holder;

        // A null view means there is no recycled row. The layout is inflated and its child views
        // are cached in a holder so later binds skip findViewById.
        if (view == null) {
            // Inflated without a parent, so the root's layout attributes are not resolved against
            // the ListView here.
            view = inflater.inflate(R.layout.item_goods_list, null);
            holder = new ViewHolder();
            holder.tv_exercise_type = (TextView) view.findViewById(R.id.tv_exercise_type);
            holder.tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
            holder.tv_goods_price = (TextView) view.findViewById(R.id.tv_goods_price);
            holder.tv_unitName = (TextView) view.findViewById(R.id.tv_unitName);
            holder.tv_original = (TextView) view.findViewById(R.id.tv_original);
            holder.tv_unitPcs = (TextView) view.findViewById(R.id.tv_unitPcs);
            holder.tv_shops_name = (TextView) view.findViewById(R.id.tv_shops_name);
            holder.tv_sale_num = (TextView) view.findViewById(R.id.tv_sale_num);
            holder.tv_exercise_btn = (TextView) view.findViewById(R.id.tv_exercise_btn);
            holder.iv_shop_car = (ImageView) view.findViewById(R.id.iv_shop_car);
            holder.iv_goods_pic = (ImageView) view.findViewById(R.id.iv_goods_pic);
            holder.iv_has_video = (ImageView) view.findViewById(R.id.iv_has_video);
            holder.goods_stock_tip_text = (TextView) view.findViewById(R.id.goods_stock_tip_text);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A fixed resize query string is appended to the icon URL before Glide loads it. A
        // recycled row gets its picture reloaded on every bind.
        Glide.with(context).load(dataList.get(position).getGoodsIcon() + "?x-oss-process=image/resize,w_250").into(holder.iv_goods_pic);
        holder.tv_goods_name.setText(dataList.get(position).getGoodsName());
        // Content type "1" is an ordinary item. It shows the cart icon, hides the activity tag and
        // button, and is priced by salePrice.
        if ("1".equals(dataList.get(position).getContentType())) {
            holder.tv_exercise_type.setVisibility(View.GONE);
            holder.tv_exercise_btn.setVisibility(View.GONE);
            holder.iv_shop_car.setVisibility(View.VISIBLE);
            holder.tv_goods_price.setText(NumberUitls.kp2Num(dataList.get(position).getSalePrice()));
        } else if ("3".equals(dataList.get(position).getContentType())) {
            // Content type "3" carries a goods activity whose activityType picks the label,
            // backgrounds, price and order screen: 1 promotion, 2 group buy, 3 advance sale. The
            // price shown is the activity's goods price, not salePrice.
            holder.tv_exercise_type.setVisibility(View.VISIBLE);
            holder.tv_exercise_btn.setVisibility(View.VISIBLE);
            holder.iv_shop_car.setVisibility(View.GONE);
            if (dataList.get(position).getGoodsActivity().getActivityType() == 1) {
                holder.tv_exercise_type.setText("促销");
                holder.tv_exercise_type.setBackgroundResource(R.drawable.bg_promotion_tip);
                holder.tv_exercise_btn.setText("立即抢购");
                holder.tv_exercise_btn.setBackgroundResource(R.drawable.bg_promotion);
                holder.tv_goods_price.setText(NumberUitls.kp2Num(dataList.get(position).getGoodsActivity().getGoodsPrice()));
                // Listeners are set again on each bind because the row may be recycled. Each
                // listener captures the final position, so a click opens the order screen for the
                // item bound last.
                holder.tv_exercise_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SurePromotionOrderActivity.class);
                        // Goods is cast to Serializable so it can travel as an Intent extra.
                        intent.putExtra("goods", (Serializable) dataList.get(position));
                        context.startActivity(intent);
                    }
                });
            } else if (dataList.get(position).getGoodsActivity().getActivityType() == 2) {
                holder.tv_exercise_type.setText("团购");
                holder.tv_exercise_type.setBackgroundResource(R.drawable.bg_group_tip);
                holder.tv_exercise_btn.setText("立即参团");
                holder.tv_exercise_btn.setBackgroundResource(R.drawable.bg_group);
                holder.tv_goods_price.setText(NumberUitls.kp2Num(dataList.get(position).getGoodsActivity().getGoodsPrice()));
                holder.tv_exercise_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SureGroupOrderActivity.class);
                        intent.putExtra("goods", (Serializable) dataList.get(position));
                        context.startActivity(intent);
                    }
                });
            } else if (dataList.get(position).getGoodsActivity().getActivityType() == 3) {
                holder.tv_exercise_type.setText("预售");
                holder.tv_exercise_type.setBackgroundResource(R.drawable.bg_advance_tip);
                // For an advance sale, the button shows the front money after a currency sign. The
                // price field still shows the activity goods price.
                holder.tv_exercise_btn.setText("预付¥" + NumberUitls.kp2Num(dataList.get(position).getGoodsActivity().getFrontMoney()));
                holder.tv_exercise_btn.setBackgroundResource(R.drawable.bg_advance);
                holder.tv_goods_price.setText(NumberUitls.kp2Num(dataList.get(position).getGoodsActivity().getGoodsPrice()));
                holder.tv_exercise_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SureAdvanceOrderActivity.class);
                        intent.putExtra("goods", (Serializable) dataList.get(position));
                        context.startActivity(intent);
                    }
                });
            }
        }
        // hasResource 0 hides the video mark with INVISIBLE, which keeps its space so the row does
        // not reflow. Any other value shows the mark.
        if (dataList.get(position).getHasResource() == 0) {
            holder.iv_has_video.setVisibility(View.INVISIBLE);
        } else {
            holder.iv_has_video.setVisibility(View.VISIBLE);
        }
        //销量
        holder.tv_sale_num.setText(dataList.get(position).getGoodsSales() + dataList.get(position).getUnitName());
        //单位
        holder.tv_unitName.setText("/" + dataList.get(position).getUnitName());
        //产地
        holder.tv_original.setText(dataList.get(position).getOriginal() + "产");
        // Falls back to the unit "斤" when the piece unit name is null, the literal text "null" or
        // empty. For example, unitPcs 5 with a null name shows "5斤", and with the name "箱" it
        // shows "5箱".
        if (dataList.get(position).getUnitPcsName() == null || dataList.get(position).getUnitPcsName().equals("null") || dataList.get(position).getUnitPcsName().equals("")) {
            holder.tv_unitPcs.setText(dataList.get(position).getUnitPcs() + "斤");
        } else {
            holder.tv_unitPcs.setText(dataList.get(position).getUnitPcs() + dataList.get(position).getUnitPcsName());
        }
        holder.tv_shops_name.setText(dataList.get(position).getShopName());
        // Stock of zero or below shows the stock tip. Positive stock removes it with GONE, which a
        // recycled row needs.
        if (dataList.get(position).getMallStock() <= 0){
            holder.goods_stock_tip_text.setVisibility(View.VISIBLE);
        }else {
            holder.goods_stock_tip_text.setVisibility(View.GONE);
        }
        // Reports the cart icon and this row's position, so the host can look up the Goods in its
        // own list at that index.
        holder.iv_shop_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.addAction(holder.iv_shop_car, position);
                }
            }
        });
        return view;
    }

    /**
     * Caches one row's child views. It is attached as the row's tag when the row is first
     * inflated.
     */
    private class ViewHolder {
        TextView tv_exercise_type;
        TextView tv_goods_price;
        TextView tv_goods_name;
        TextView tv_unitName;
        TextView tv_original;
        TextView tv_unitPcs;
        TextView tv_shops_name;
        TextView tv_sale_num;
        TextView tv_exercise_btn;
        ImageView iv_shop_car;
        ImageView iv_goods_pic;
        ImageView iv_has_video;
        TextView goods_stock_tip_text;
    }
}
