/*
 * Lists goods from a live show with name, origin, shop, pack size, unit price and a picture, plus
 * a cart icon. A click on the icon reads the IS_VIP flag from PropertyConfig. Non-members are sent
 * to JoinVipActivity. For members with a callback, the picture view and icon URL go to the
 * callback, and 800 ms later an add-to-cart request is queued. On success the new cart count goes
 * to the hosting ShowLiveGoodsActivity and the goods id is recorded through DataBaseUtil, so the
 * context must be that activity.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.activity.JoinVipActivity;
import com.briravia.caigou.activity.ShowLiveGoodsActivity;
import com.briravia.caigou.bean.CartNumBean;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.DataBaseUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShowLiveGoodAdapter extends BaseAdapter {

    private List<Goods> dataList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * May be null, and then a member's click does nothing at all.
     */
    private AddCartCallback callback;

    public ShowLiveGoodAdapter(Context context, List<Goods> dataList, AddCartCallback callback) {
        this.dataList = dataList;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.callback = callback;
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
            convertView = inflater.inflate(R.layout.item_show_live_goods, null);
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
        // Appends a suffix marking the text as the place of origin.
        holder.tv_original.setText(dataList.get(position).getOriginal()+"产");
        holder.tv_shops_name.setText(dataList.get(position).getShopName());
        // Joins the pack quantity and its unit name with no space between them.
        holder.tv_unitPcs.setText(dataList.get(position).getUnitPcs() + dataList.get(position).getUnitPcsName());
        holder.tv_goods_price.setText(NumberUitls.kp2Num(dataList.get(position).getSalePrice()));
        holder.tv_unitName.setText("/"+dataList.get(position).getUnitName());
        // Loaded on every bind with a resize query for a 200 px wide image, so a recycled view
        // gets a new request each time.
        Glide.with(context).load(dataList.get(position).getGoodsIcon() + "?x-oss-process=image/resize,w_200").into(holder.iv_goods_pic);
        holder.iv_shop_car.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (PropertyConfig.getInstance(context).getBoolean("IS_VIP")) {
                    if (callback != null) {
                        callback.addAction(holder.iv_goods_pic, dataList.get(position).getGoodsIcon());
                        // The Handler is made on the thread that handles the click, so the request
                        // is sent from that looper after the 800 ms delay. The item is read from
                        // dataList when the runnable runs, not at click time.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override public void run() {
                                addSingleGood(dataList.get(position).getAgentShopId(),
                                        dataList.get(position).getShopId(),
                                        dataList.get(position).getGoodsId(),
                                        dataList.get(position).getAgentGoodsId());
                            }
                        }, 800);
                    }
                } else {
                    Intent intent = new Intent(context, JoinVipActivity.class);
                    // Tells JoinVipActivity that it was opened from here with isFromMain set to
                    // true.
                    intent.putExtra("isFromMain",true);
                    context.startActivity(intent);
                }
            }
        });
        // Stores the row position on the cart icon.
        holder.iv_shop_car.setTag(position);
        return convertView;
    }

    public interface AddCartCallback {
        void addAction(View view, String imgUrl);
    }

    private class ViewHolder {
        TextView tv_goods_name;
        TextView tv_original;
        TextView tv_shops_name;
        TextView tv_unitPcs;
        TextView tv_unitName;
        TextView tv_goods_price;
        ImageView iv_goods_pic;
        ImageView iv_shop_car;
    }

    /**
     * Builds the request body from the stored user id, the given ids and a fixed addType of 1,
     * then queues it asynchronously. Retrofit on Android delivers the callbacks on the main
     * thread.
     */
    private void addSingleGood(Integer agentShopId, Integer shopId, final Integer goodsId, Integer agentGoodsId) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(context).getInt("USER_ID"));
        map.put("agentShopId", agentShopId);
        map.put("shopId", shopId);
        map.put("goodsId", goodsId);
        map.put("agentGoodsId", agentGoodsId);
        map.put("addType", 1);
        Call<Example<CartNumBean>> call = HttpMethods.getInstance().getGitHubService().addSingleGood(map);
        call.enqueue(new Callback<Example<CartNumBean>>() {
            @Override
            public void onResponse(Call<Example<CartNumBean>> call, Response<Example<CartNumBean>> response) {
                // Both an HTTP success and a body code of 0 are needed. Any other code is dropped
                // without a message.
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    CartNumBean bean = response.body().getData();
                    // The new cart count from the server is turned into a string for the
                    // activity's badge.
                    String cartNum = bean.getCartNum() + "";
                    ((ShowLiveGoodsActivity) context).changeCartNum(cartNum);
                    // The goods id is recorded locally only after the server has accepted the add.
                    DataBaseUtil.addCarToSqlite(context, goodsId);
                }
            }

            // On failure a short message is shown, and the cart count stays as it was.
            @Override
            public void onFailure(Call<Example<CartNumBean>> call, Throwable throwable) {
                Toast.makeText(context, "加入购物车失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
