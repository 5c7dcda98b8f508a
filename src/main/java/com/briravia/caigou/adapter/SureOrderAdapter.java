/*
 * Builds the order-confirmation list with one row per CartInfo (a shop), showing the shop name,
 * its checked goods in a nested list, an item count, a subtotal, a coupon line and an editable
 * remark. Each bind recomputes count and subtotal from the checked goods, may pick a coupon and
 * store it on the CartInfo, then calls SureOrderActivity.changeCouponPrice, so the context must be
 * that activity. Text typed into a remark field is written back to whichever CartInfo the field's
 * tag currently points to. The chat area looks up the shop's RongIM account and opens a private
 * chat with it.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.activity.SureOrderActivity;
import com.briravia.caigou.bean.CartInfo;
import com.briravia.caigou.bean.Coupon;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.bean.RongYunInfo;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.ChatBaseUtil;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.weight.CustomListView;

import io.rong.imkit.RongIM;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SureOrderAdapter extends BaseAdapter {

    private List<CartInfo> dataList;
    private Context context;
    private LayoutInflater inflater;
    private View.OnClickListener couponListener;

    /**
     * Must be called before the first rows are inflated, because each ViewHolder attaches this
     * listener once in its constructor; rows created earlier keep whatever was set then, including
     * null. The listener can identify the shop from the position tag put on the coupon area during
     * each bind.
     */
    public void setCouponListener(View.OnClickListener couponListener) {
        this.couponListener = couponListener;
    }

    public SureOrderAdapter(Context context, List<CartInfo> dataList) {
        this.context = context;
        this.dataList = dataList;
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sure_order_common, null);
            // The position given here is only used as the remark field's tag. That tag is set
            // again on every bind.
            holder = new ViewHolder(convertView, position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CartInfo bean = dataList.get(position);
        // The tag is updated before setText because setText fires TextSwitcher; it then writes
        // this row's own remark back to itself, not into the item the reused row showed before.
        holder.edit_remakes.setTag(position);
        holder.edit_remakes.setText(bean.getRemark());
        holder.tv_shop_name.setText(bean.getShopName());
        //聊天
        holder.linear_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getShopRY(dataList.get(position).getShopId());
            }
        });
        // 根据条件筛选出选中状态的商品
        Double totalMoney = 0.0;
        int totalCount = 0;
        List<Goods> goodList = new ArrayList<Goods>();
        // Only goods with isGoodChecked count toward the totals, and each line's money is rounded
        // by calculateMoney before it is summed. For example, checked lines of 2 × 3.5 and 1 ×
        // 0.99 give a count of 3 and a subtotal of 7.99.
        for (int i = 0; i < dataList.get(position).getGoodses().size(); i++) {
            if (dataList.get(position).getGoodses().get(i).isGoodChecked()) {
                goodList.add(dataList.get(position).getGoodses().get(i));
                totalCount += dataList.get(position).getGoodses().get(i).getCount();
                totalMoney += calculateMoney(dataList.get(position).getGoodses().get(i).getCount(),
                        dataList.get(position).getGoodses().get(i).getSalePrice());
            }
        }

        //选择用哪张优惠券,若有，则更新价格
        if (bean.getUsefulCoupons().size() > 0) {
            // A coupon already stored on the CartInfo takes priority and is subtracted from the
            // subtotal without rechecking its threshold.
            if (bean.getCurCoupon() != null) {
                holder.tv_coupon_tip.setText("已优惠" + NumberUitls.kp0Num(bean.getCurCoupon().getAmount()) + "元");
                holder.tv_price.setText("共" + totalCount + "件商品， 小计¥" + NumberUitls.kp2Num(totalMoney - bean.getCurCoupon().getAmount()));
                holder.tv_have_use_coupon_tip.setVisibility(View.VISIBLE);
            } else {
                // Picks the coupon with the largest amount whose useAmount is at most the
                // subtotal; because of >=, a tie goes to the later coupon. Example with a subtotal
                // of 50 and coupons (30, 5), (60, 10), (40, 8): the first qualifies at 5, the
                // second is skipped since 50 < 60, the third raises the amount to 8. The third
                // coupon is stored and the subtotal shows 42.00. Later binds take the
                // stored-coupon branch.
                if (bean.isUseCoupon()) {
                    //优惠金额
                    Double amount = 0.0;
                    for (int i = 0; i < bean.getUsefulCoupons().size(); i++) {
                        if (totalMoney >= bean.getUsefulCoupons().get(i).getUseAmount()) {
                            if (bean.getUsefulCoupons().get(i).getAmount() >= amount) {
                                amount = bean.getUsefulCoupons().get(i).getAmount();
                                // A coupon worth zero is never stored, so the row keeps showing
                                // that no coupon is usable.
                                if (amount > 0) {
                                    bean.setCurCoupon(bean.getUsefulCoupons().get(i));
                                }
                            }
                        }
                    }
                    if (amount > 0) {
                        holder.tv_coupon_tip.setText("已优惠" + NumberUitls.kp0Num(amount) + "元");
                        holder.tv_price.setText("共" + totalCount + "件商品， 小计¥" + NumberUitls.kp2Num(totalMoney - amount));
                        holder.tv_have_use_coupon_tip.setVisibility(View.VISIBLE);
                    } else {
                        holder.tv_coupon_tip.setText("无优惠券可用");
                        holder.tv_price.setText("共" + totalCount + "件商品， 小计¥" + NumberUitls.kp2Num(totalMoney - amount));
                        holder.tv_have_use_coupon_tip.setVisibility(View.GONE);
                    }
                } else {
                    // When isUseCoupon is false, no coupon is applied and the full subtotal is
                    // shown.
                    holder.tv_coupon_tip.setText("立即使用");
                    holder.tv_price.setText("共" + totalCount + "件商品， 小计¥" + NumberUitls.kp2Num(totalMoney));
                    holder.tv_have_use_coupon_tip.setVisibility(View.GONE);
                }
            }
        } else {
            holder.tv_coupon_tip.setText("无优惠券可用");
            holder.tv_price.setText("共" + totalCount + "件商品， 小计¥" + NumberUitls.kp2Num(totalMoney));
            holder.tv_have_use_coupon_tip.setVisibility(View.GONE);
        }
        ((SureOrderActivity) context).changeCouponPrice();
        // A new nested adapter is made on each bind, holding only the checked goods gathered
        // above.
        OrderShopGoodsAdapter shopGoodsAdapter = new OrderShopGoodsAdapter(context, goodList);
        holder.cust_list.setAdapter(shopGoodsAdapter);
        holder.linear_coupon.setTag(position);
        return convertView;
    }

    /**
     * Rounds count × price to two decimals by formatting and parsing back. Locale.US symbols keep
     * '.' as the decimal separator, so parseDouble accepts the text under locales that use a
     * comma. Example: 3 × 0.333 gives 0.999, formatted as "1.00", which returns 1.0. A null count
     * or price throws on unboxing.
     */
    public static Double calculateMoney(Integer count, Double price) {
        DecimalFormat dformat = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.parseDouble(dformat.format(count * price));

    }

    /**
     * Runs asynchronously. When the server answers with code 0, it stores the shop account's user
     * id, phone, nick and head through ChatBaseUtil, then starts a RongIM private chat. A nonzero
     * code shows the server message as a toast; unsuccessful HTTP responses and network failures
     * are ignored without feedback.
     */
    private void getShopRY(Integer shopId) {
        Map<String, Object> map = new HashMap<>();
        map.put("shopId", shopId);
        Call<Example<RongYunInfo>> call = HttpMethods.getInstance().getGitHubService().getShopRY(map);
        call.enqueue(new Callback<Example<RongYunInfo>>() {
            @Override
            public void onResponse(Call<Example<RongYunInfo>> call, Response<Example<RongYunInfo>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        RongYunInfo info = response.body().getData();
                        ChatBaseUtil.addPhoneToSqlite(context, info.getUserId(), info.getPhone(), info.getNick(), info.getHead());
                        RongIM.getInstance().startPrivateChat(context, info.getUserId(), info.getNick());
                    } else {
                        MyUtil.Tosi(context, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<RongYunInfo>> call, Throwable t) {
            }
        });
    }

    /**
     * One watcher is made per holder. It reads the field's tag on every change, so the same
     * watcher follows the holder as it is reused for different positions.
     */
    class TextSwitcher implements TextWatcher {

        private ViewHolder mHolder;

        public TextSwitcher(ViewHolder mHolder) {
            this.mHolder = mHolder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The tag must already be an Integer when text first changes; the holder's constructor
            // sets it before adding the watcher.
            int textFieldID = (Integer) mHolder.edit_remakes.getTag();
            dataList.get(textFieldID).setRemark(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private class ViewHolder {
        TextView tv_shop_name;
        LinearLayout linear_chat;
        TextView tv_price;
        CustomListView cust_list;
        TextView tv_coupon_tip;
        TextView tv_have_use_coupon_tip;
        EditText edit_remakes;
        LinearLayout linear_coupon;

        public ViewHolder(View view, int position) {
            tv_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
            linear_chat = (LinearLayout) view.findViewById(R.id.linear_chat);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            cust_list = (CustomListView) view.findViewById(R.id.cust_list);
            tv_coupon_tip = (TextView) view.findViewById(R.id.tv_coupon_tip);
            tv_have_use_coupon_tip = (TextView) view.findViewById(R.id.tv_have_use_coupon_tip);
            edit_remakes = (EditText) view.findViewById(R.id.edit_remakes);
            edit_remakes.setTag(position);
            edit_remakes.addTextChangedListener(new TextSwitcher(this));
            // Clears the hint while the field has focus and restores it when focus leaves.
            edit_remakes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        edit_remakes.setHint("");
                    } else {
                        edit_remakes.setHint("请输入备注");
                    }
                }
            });
            linear_coupon = (LinearLayout) view.findViewById(R.id.linear_coupon);
            linear_coupon.setOnClickListener(couponListener);
        }
    }
}
