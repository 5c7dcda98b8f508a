/*
 * Binds a list of goods to rows of a RecyclerView, one row per item using a single layout.
 * onCreateViewHolder inflates the row and CustomViewHolder looks up its views once.
 * onBindViewHolder then fills them from the item at that position. Ordinary goods show a sale
 * price and a cart icon, and a tap on that icon goes to the optional AddCartCallback. Activity
 * goods instead show a badge and a button that opens one of three order-confirmation screens, with
 * the goods object passed as an intent extra.
 */
package com.briravia.caigou.recycle;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.briravia.caigou.R;
import com.briravia.caigou.activity.SureAdvanceOrderActivity;
import com.briravia.caigou.activity.SureGroupOrderActivity;
import com.briravia.caigou.activity.SurePromotionOrderActivity;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.utils.NumberUitls;

import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list reference is kept exactly as passed in, and it is the only source for every row and
     * for the item count.
     */
    private List<Goods> dataList;
    private Context context;
    private Integer mgCatId;
    /**
     * This may be null; the cart click checks for null before calling it.
     */
    private RecyclerAdapter.AddCartCallback callback;
    /**
     * This is the only view type the adapter reports, so onCreateViewHolder ignores viewType.
     */
    private static final int TYPE_ITEM = 1;


    public RecyclerAdapter(Context context, List<Goods> dataList, Integer mgCatId, RecyclerAdapter.AddCartCallback callback) {
        this.context = context;
        this.dataList = dataList;
        this.mgCatId = mgCatId;
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_goods_list, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final CustomViewHolder holder = (CustomViewHolder) viewHolder;
        // Appends a resize query (w_250) to the icon URL, and Glide caches the result on disk
        // under every strategy.
        Glide.with(context).load(dataList.get(position).getGoodsIcon()+"?x-oss-process=image/resize,w_250").diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.iv_goods_pic);
        holder.tv_goods_name.setText(dataList.get(position).getGoodsName());
        // A content type of "1" is a plain item: the badge and button are hidden and the cart icon
        // and sale price are shown.
        if ("1".equals(dataList.get(position).getContentType())) {
            holder.tv_exercise_type.setVisibility(View.GONE);
            holder.tv_exercise_btn.setVisibility(View.GONE);
            holder.iv_shop_car.setVisibility(View.VISIBLE);
            holder.tv_goods_price.setText(NumberUitls.kp2Num(dataList.get(position).getSalePrice().doubleValue()));
        } else if ("3".equals(dataList.get(position).getContentType())) {
            holder.tv_exercise_type.setVisibility(View.VISIBLE);
            holder.tv_exercise_btn.setVisibility(View.VISIBLE);
            holder.iv_shop_car.setVisibility(View.GONE);
            // Activity type 1 is a promotion, 2 a group buy and 3 a presale. Each sets its own
            // badge text, background and order screen.
            if (dataList.get(position).getGoodsActivity().getActivityType() == 1) {
                holder.tv_exercise_type.setText("促销");
                holder.tv_exercise_type.setBackgroundResource(R.drawable.bg_promotion_tip);
                holder.tv_exercise_btn.setText("立即抢购");
                holder.tv_exercise_btn.setBackgroundResource(R.drawable.bg_promotion);
                holder.tv_goods_price.setText(NumberUitls.kp2Num(dataList.get(position).getGoodsActivity().getGoodsPrice().doubleValue()));
                holder.tv_exercise_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SurePromotionOrderActivity.class);
                        // Putting a Goods object in an extra requires Goods to be Serializable or
                        // Parcelable.
                        intent.putExtra("goods", dataList.get(position));
                        context.startActivity(intent);
                    }
                });
            } else if (dataList.get(position).getGoodsActivity().getActivityType() == 2) {
                holder.tv_exercise_type.setText("团购");
                holder.tv_exercise_type.setBackgroundResource(R.drawable.bg_group_tip);
                holder.tv_exercise_btn.setText("立即参团");
                holder.tv_exercise_btn.setBackgroundResource(R.drawable.bg_group);
                holder.tv_goods_price.setText(NumberUitls.kp2Num(dataList.get(position).getGoodsActivity().getGoodsPrice().doubleValue()));
                holder.tv_exercise_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SureGroupOrderActivity.class);
                        intent.putExtra("goods", dataList.get(position));
                        context.startActivity(intent);
                    }
                });
            } else if (dataList.get(position).getGoodsActivity().getActivityType() == 3) {
                holder.tv_exercise_type.setText("预售");
                holder.tv_exercise_type.setBackgroundResource(R.drawable.bg_advance_tip);
                // For a presale, the button shows the deposit (front money) after a yen sign and a
                // non-breaking space, rather than a buy label.
                holder.tv_exercise_btn.setText("预付\u00a5" + NumberUitls.kp2Num(dataList.get(position).getGoodsActivity().getFrontMoney()));
                holder.tv_exercise_btn.setBackgroundResource(R.drawable.bg_advance);
                holder.tv_goods_price.setText(NumberUitls.kp2Num(dataList.get(position).getGoodsActivity().getGoodsPrice().doubleValue()));
                holder.tv_exercise_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SureAdvanceOrderActivity.class);
                        intent.putExtra("goods", dataList.get(position));
                        context.startActivity(intent);
                    }
                });
            }
        }
        // INVISIBLE keeps the video marker's space in the layout, so the row does not shift when
        // the marker is hidden.
        if (dataList.get(position).getHasResource() == 0) {
            holder.iv_has_video.setVisibility(View.INVISIBLE);
        } else {
            holder.iv_has_video.setVisibility(View.VISIBLE);
        }

        holder.tv_sale_num.setText(dataList.get(position).getMonthSales() + dataList.get(position).getUnitName());
        //商品单位name
        holder.tv_unitName.setText("/" + dataList.get(position).getUnitName());
        //产地
        holder.tv_original.setText(dataList.get(position).getOriginal() + "产");
        // A name that is null, the literal text "null", or empty falls back to 斤. For example,
        // unitPcs 5 with an empty name shows "5斤".
        if (dataList.get(position).getUnitPcsName() != null && !(dataList.get(position).getUnitPcsName().equals("null")) && !(dataList.get(position).getUnitPcsName().equals(""))) {
//            商品规格名称
            holder.tv_unitPcs.setText(dataList.get(position).getUnitPcs() + dataList.get(position).getUnitPcsName());
        } else {
            holder.tv_unitPcs.setText(dataList.get(position).getUnitPcs() + "斤");
        }
        holder.tv_shops_name.setText(dataList.get(position).getShopName());
        // The tip shows when stock is 0 or below the minimum order amount. Stock 3 with a minimum
        // of 5 shows it, and stock 0 shows it even if the minimum is 0.
        if (dataList.get(position).getMallStock() == 0 || dataList.get(position).getMallStock() < dataList.get(position).getMinAmount()) {
            holder.tv_goods_stock_tip_text.setVisibility(View.VISIBLE);
        } else {
            holder.tv_goods_stock_tip_text.setVisibility(View.GONE);
        }
        holder.iv_shop_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Passes the cart icon view together with the bound row position to the host.
                    callback.addAction(holder.iv_shop_car,position);
                }
            }

        });

    }

    //统计数量
    public int getBasicItemCount() {
        // A null list gives a count of 0, so an adapter built without data shows no rows instead
        // of throwing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return getBasicItemCount();
    }

    //创建类 CustomViewHolder
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        /**
         * These fields are filled once per inflated row and reused each time the holder is bound
         * again.
         */
        TextView tv_exercise_type, tv_goods_name, tv_goods_price, tv_unitName, tv_original, tv_unitPcs, tv_shops_name, tv_sale_num, tv_exercise_btn;
        ImageView iv_shop_car, iv_goods_pic, iv_has_video;

        TextView tv_goods_stock_tip_text;


        public CustomViewHolder(View convertView) {
            super(convertView);
            tv_exercise_type = convertView.findViewById(R.id.tv_exercise_type);
            tv_goods_name = convertView.findViewById(R.id.tv_goods_name);
            tv_goods_price = convertView.findViewById(R.id.tv_goods_price);
            tv_unitName = convertView.findViewById(R.id.tv_unitName);
            tv_original = convertView.findViewById(R.id.tv_original);
            tv_unitPcs = convertView.findViewById(R.id.tv_unitPcs);
            tv_shops_name = convertView.findViewById(R.id.tv_shops_name);
            tv_sale_num = convertView.findViewById(R.id.tv_sale_num);
            tv_exercise_btn = convertView.findViewById(R.id.tv_exercise_btn);
            iv_shop_car = convertView.findViewById(R.id.iv_shop_car);
            iv_goods_pic = convertView.findViewById(R.id.iv_goods_pic);
            iv_has_video = convertView.findViewById(R.id.iv_has_video);

            // The view id for this field is goods_stock_tip_text, which differs from the field
            // name.
            tv_goods_stock_tip_text = convertView.findViewById(R.id.goods_stock_tip_text);


        }
    }
    /**
     * Implemented by the host to react to a cart tap; it receives the tapped view and the row
     * position.
     */
    public interface AddCartCallback {
        void addAction(View v,int i);
    }
}
