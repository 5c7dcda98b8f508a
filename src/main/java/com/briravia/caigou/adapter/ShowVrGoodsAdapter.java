/*
 * Binds a list of Goods into list rows, each showing the name, original, shop name, unit quantity
 * with its unit names, the sale price and a resized icon. Rows are reused through a ViewHolder
 * stored as the row view's tag, so the findViewById lookups run only when a row is first inflated.
 * Tapping a row's cart icon checks the stored IS_VIP flag at that moment. Members are passed on to
 * the caller's AddCartCallback, and everyone else is sent to the join-VIP screen.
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
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;

import java.util.List;

public class ShowVrGoodsAdapter extends BaseAdapter {

    private List<Goods> dataList;
    private Context context;
    /**
     * May be null; cart taps by members then do nothing.
     */
    private AddCartCallback callback;
    private LayoutInflater inflater;

    public ShowVrGoodsAdapter(Context context, List<Goods> dataList, AddCartCallback callback) {
        this.dataList = dataList;
        this.context = context;
        this.callback = callback;
        inflater = LayoutInflater.from(context);
    }


    /**
     * Called only for VIP users, with the row's picture view, the plain icon URL (without the
     * resize suffix) and the row position.
     */
    public interface AddCartCallback {
        public void addAction(View view, String imgPath, int position);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows; getItem and getView assume a non-null list once rows
        // exist.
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
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the root layout params from the XML are not
            // applied to the row.
            convertView = inflater.inflate(R.layout.item_show_vr_goods, null);
            holder = new ViewHolder();
            holder.iv_goods_pic = (ImageView) convertView.findViewById(R.id.iv_goods_pic);
            holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.tv_original = (TextView) convertView.findViewById(R.id.tv_original);
            holder.tv_shops_name = (TextView) convertView.findViewById(R.id.tv_shops_name);
            holder.tv_unitPcs = (TextView) convertView.findViewById(R.id.tv_unitPcs);
            holder.tv_unitName = (TextView) convertView.findViewById(R.id.tv_unitName);
            holder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
            holder.iv_shop_car = (ImageView) convertView.findViewById(R.id.iv_shop_car);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_goods_name.setText(dataList.get(position).getGoodsName());
        holder.tv_original.setText(dataList.get(position).getOriginal());
        holder.tv_shops_name.setText(dataList.get(position).getShopName());
        // Shows the unit quantity joined directly to its unit name, with no separator.
        holder.tv_unitPcs.setText((dataList.get(position).getUnitPcs() + dataList.get(position).getUnitPcsName()));
        holder.tv_goods_price.setText(NumberUitls.kp2Num(dataList.get(position).getSalePrice()));
        holder.tv_unitName.setText("/" + dataList.get(position).getUnitName());

        // Appends an image-processing query asking for a 200-pixel-wide copy, so the icon URL must
        // not already carry its own query string.
        Glide.with(context).
                load(dataList.get(position).getGoodsIcon() + "?x-oss-process=image/resize,w_200")
                .into(holder.iv_goods_pic);
        final ViewHolder finalHolder = holder;
        // The listener is replaced on every bind, so a reused row never reports the position of an
        // earlier item.
        holder.iv_shop_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read when the icon is tapped, not at bind time, so a change in
                // membership takes effect without rebinding the list.
                if (PropertyConfig.getInstance(context).getBoolean("IS_VIP")) {
                    if (callback != null) {
                        callback.addAction(finalHolder.iv_goods_pic, dataList.get(position).getGoodsIcon(), position);
                    }
                } else {
                    // Non-members are sent to JoinVipActivity with isFromMain set to true, and the
                    // callback is not invoked.
                    Intent intent = new Intent(context, JoinVipActivity.class);
                    intent.putExtra("isFromMain", true);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView iv_goods_pic;
        TextView tv_goods_name;
        TextView tv_original;
        TextView tv_shops_name;
        TextView tv_unitPcs;//单位数量
        TextView tv_goods_price;
        TextView tv_unitName;//单位
        ImageView iv_shop_car;
    }
}
