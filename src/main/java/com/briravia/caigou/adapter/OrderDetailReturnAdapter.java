/*
 * Binds one goods line of an order's shop section: name, unit price, origin, spec, count and
 * picture, plus a refund area. The area is shown only when payType is 1, and its label and tap
 * target follow the item's refund status. An item with an existing refund opens the refund detail
 * screen by its refund record id, while an item with no recognised refund status offers a refund
 * request that opens the return form with the merchant id and the item's details. Views are
 * recycled through a ViewHolder in the tag, so every bind resets text, listeners, visibility and
 * image.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.activity.RefundDetailActivity;
import com.briravia.caigou.activity.ReturnGoodsActivity;
import com.briravia.caigou.bean.OrderDetailThirdBean;
import com.briravia.caigou.utils.NumberUitls;

import java.util.List;

public class OrderDetailReturnAdapter extends BaseAdapter {
    private Context context;
    private List<OrderDetailThirdBean> dataList;
    private LayoutInflater inflater;
    /**
     * Only the value 1 makes the refund area visible; any other value hides it for every row.
     */
    private int payType;//退货入口显示标识
    private String status;
    /**
     * One value shared by all rows of this adapter, sent as orderMerchantId whenever a refund
     * request is started.
     */
    private int merchantId;

    public OrderDetailReturnAdapter(Context context, List<OrderDetailThirdBean> dataList, int merchantId, String status, int payType) {
        this.context = context;
        this.dataList = dataList;
        this.merchantId = merchantId;
        this.status = status;
        this.payType = payType;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of throwing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, unrelated to the record's own getItemId().
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are looked up only when no recycled view is offered; otherwise the holder in
        // the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_order_shop_goods_return, null);
            holder = new ViewHolder();

            holder.tv_good_name = (TextView) convertView.findViewById(R.id.tv_good_name);
            holder.tv_single_price = (TextView) convertView.findViewById(R.id.tv_single_price);
            holder.tv_origin = (TextView) convertView.findViewById(R.id.tv_origin);
            holder.tv_unit_pcs = (TextView) convertView.findViewById(R.id.tv_unit_pcs);
            holder.tv_good_num = (TextView) convertView.findViewById(R.id.tv_good_num);
            holder.iv_good_pic = (ImageView) convertView.findViewById(R.id.iv_good_pic);
            holder.tv_return = (TextView) convertView.findViewById(R.id.tv_return);
            holder.rel_return = (RelativeLayout) convertView.findViewById(R.id.rel_return);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_good_name.setText(dataList.get(position).getGoodsName());
        // The price is unboxed with doubleValue, so a null price throws; the yuan sign and a space
        // come before the formatted number.
        holder.tv_single_price.setText("¥ " + NumberUitls.kp2Num(dataList.get(position).getGoodsPrice().doubleValue()));
        holder.tv_origin.setText(dataList.get(position).getOriginal());
        // Count and unit name are joined with no separator, e.g. unit pcs 12 and unit name "kg"
        // give "规格: 12kg".
        holder.tv_unit_pcs.setText("规格: " + dataList.get(position).getUnitPcs() + dataList.get(position).getUnitPcsName());
        // The count gets an X prefix, e.g. 3 shows as X3.
        holder.tv_good_num.setText("X" + dataList.get(position).getGoodsCount());

        //退款入口仅在 payType 为 1 时显示
        if (payType == 1) {
            holder.rel_return.setVisibility(View.VISIBLE);
        } else {
            holder.rel_return.setVisibility(View.GONE);
        }

        //是否已申请退款或退款已经结束
        if ("REFUND_SUBMIT".equals(dataList.get(position).getItemStatus())) {
            holder.tv_return.setText("审核中");
            holder.tv_return.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, RefundDetailActivity.class);
                    // The listener reads the record at click time through the captured position.
                    intent.putExtra("refundId", dataList.get(position).getRefundRecordId());
                    context.startActivity(intent);
                }
            });
        } else if ("REFUND_PASS".equals(dataList.get(position).getItemStatus())) {
            holder.tv_return.setText("已同意");
            holder.tv_return.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, RefundDetailActivity.class);
                    intent.putExtra("refundId", dataList.get(position).getRefundRecordId());
                    context.startActivity(intent);
                }
            });
        } else if ("REFUND_OPERATED".equals(dataList.get(position).getItemStatus())) {
            holder.tv_return.setText("已同意");
            holder.tv_return.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, RefundDetailActivity.class);
                    intent.putExtra("refundId", dataList.get(position).getRefundRecordId());
                    context.startActivity(intent);
                }
            });
        } else if ("REFUND_REFUSE".equals(dataList.get(position).getItemStatus())) {
            holder.tv_return.setText("已拒绝");
            holder.tv_return.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, RefundDetailActivity.class);
                    intent.putExtra("refundId", dataList.get(position).getRefundRecordId());
                    context.startActivity(intent);
                }
            });
        } else if ("REFUND_REFUND".equals(dataList.get(position).getItemStatus())) {
            holder.tv_return.setText("已退款");
            holder.tv_return.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, RefundDetailActivity.class);
                    intent.putExtra("refundId", dataList.get(position).getRefundRecordId());
                    context.startActivity(intent);
                }
            });
        } else if ("REFUND_CLOSED".equals(dataList.get(position).getItemStatus())) {
            holder.tv_return.setText("已关闭");
            holder.tv_return.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, RefundDetailActivity.class);
                    intent.putExtra("refundId", dataList.get(position).getRefundRecordId());
                    context.startActivity(intent);
                }
            });
        } else {
            // Any other item status, null included, is treated as no refund yet and offers a
            // refund request.
            holder.tv_return.setText("申请退款");
            holder.tv_return.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //确认退货信息
                    Intent intent = new Intent(context, ReturnGoodsActivity.class);
                    // The return form takes its input as a Bundle: merchant id, the record's own
                    // getItemId() as orderItemId, and the goods name, icon and origin.
                    Bundle bundle = new Bundle();
                    bundle.putInt("orderMerchantId", merchantId);
                    bundle.putInt("orderItemId", dataList.get(position).getItemId());
                    bundle.putString("goodsName", dataList.get(position).getGoodsName());
                    bundle.putString("goodsIcon", dataList.get(position).getGoodsIcon());
                    bundle.putString("original", dataList.get(position).getOriginal());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }

        //displayImage
        if (!TextUtils.isEmpty(dataList.get(position).getGoodsIcon())) {
            // Appends a resize parameter of width 250 to the icon URL.
            Glide.with(context).load(dataList.get(position).getGoodsIcon() + "?x-oss-process=image/resize,w_250").into(holder.iv_good_pic);
        } else {
            // Loading null into the view makes Glide clear it, so a recycled row does not keep the
            // previous item's picture.
            Glide.with(context).load((String) null).into(holder.iv_good_pic);
        }

        return convertView;
    }

    /**
     * Caches one row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        TextView tv_good_name, tv_single_price, tv_origin, tv_unit_pcs, tv_good_num, tv_return;
        ImageView iv_good_pic;
        RelativeLayout rel_return;
    }
}
