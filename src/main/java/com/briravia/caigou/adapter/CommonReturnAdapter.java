/*
 * Adapter that fills one order card per OrderDetailSecondBean, each with shop name, status label,
 * item count, subtotal, coupon line and remark, plus a nested goods list. Each card's status
 * string, together with payType, decides which status text is shown and whether the refund and
 * confirm-receipt buttons appear; the refund button's label comes from the order's refund record.
 * The chat button fetches the shop's RongIM account over Retrofit and opens a private chat.
 * Confirm-receipt asks through a MyPopWindow, then hands the order's merchantId to the hosting
 * CommonWaitGetActivity. Call setPayType before rows are drawn, since status rendering and the
 * nested adapter both read it.
 */
package com.briravia.caigou.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.activity.CommonWaitGetActivity;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.OrderDetailSecondBean;
import com.briravia.caigou.bean.RongYunInfo;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.weight.CustomListView;
import com.briravia.caigou.weight.MyPopWindow;

import io.rong.imkit.RongIM;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity passed in must be a CommonWaitGetActivity, because the confirm-receipt handler
 * casts it to call changOrderState.
 */
public class CommonReturnAdapter extends BaseAdapter {
    private Activity context;
    private LayoutInflater inflater;
    private List<OrderDetailSecondBean> dataList ;

    public void setPayType(int payType) {
        this.payType = payType;
    }

    /**
     * Read during every getView; the values 1 and 2 are the only ones with their own branches in
     * setCurOrderStatus.
     */
    private int payType;

    public CommonReturnAdapter(Activity context, List<OrderDetailSecondBean> dataList) {
        this.context = context;
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives an empty adapter instead of throwing here; getItem and getView still
        // index dataList directly.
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
        ViewHolder holder = null;
        // Recycled rows keep their ViewHolder in the view tag, so every field below must be reset
        // on each bind or the previous order's values would show through.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_common_wait_pay,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_shop_name.setText(dataList.get(position).getShopName());
        setCurOrderStatus(holder.tv_order_status,holder.tv_submit_return,holder.tv_sure_goods,position);
        // Sums count and amount over the order's goods, e.g. items (2, 10.0) and (3, 5.5) give 5
        // items and 15.5; an empty goods list gives 0 and 0.0.
        Double totalMoney = 0.0;
        int totalCount = 0;
        for (int i =0;i<dataList.get(position).getList().size();i++){
            totalCount = totalCount+dataList.get(position).getList().get(i).getGoodsCount();
            totalMoney = totalMoney+dataList.get(position).getList().get(i).getGoodsAmount();
        }

        // The empty-string branch clears a remark left behind by a recycled row.
        if (!TextUtils.isEmpty(dataList.get(position).getRemark())){
            holder.tv_remakes.setText(dataList.get(position).getRemark());
        }else {
            holder.tv_remakes.setText("");
        }
        //如果有优惠劵
        OrderDetailSecondBean bean = dataList.get(position);
        // With a coupon, the subtotal has the coupon amount taken off before formatting, so the
        // 15.5 above with a 3.0 coupon becomes 12.5; the tip view is shown only in this case.
        if (bean.getUserCouponVo()!=null){
            holder.tv_coupon_type.setText("满"+NumberUitls.kp0Num(bean.getUserCouponVo().getUseAmount().doubleValue())+"减"+NumberUitls.kp0Num(bean.getUserCouponVo().getAmount().doubleValue()));
            holder.tv_price.setText("共"+totalCount+"件商品， 小计¥"+ NumberUitls.kp2Num(totalMoney - bean.getUserCouponVo().getAmount().doubleValue()));
            holder.tv_tip.setVisibility(View.VISIBLE);
        }else {
            holder.tv_coupon_type.setText("未使用优惠券");
            holder.tv_price.setText("共"+totalCount+"件商品， 小计¥"+NumberUitls.kp2Num(totalMoney));
            holder.tv_tip.setVisibility(View.GONE);
        }
        // Listeners are replaced on every bind so they capture this row's position rather than the
        // one the recycled view was first made for.
        holder.linear_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getShopRY(dataList.get(position).getShopId());
            }
        });
        holder.tv_sure_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MyPopWindow pop2 = new MyPopWindow(context, "确认收货？");
                pop2.setCancelOnclickListener(new MyPopWindow.onCancelOnclickListener() {
                    @Override
                    public void onCancelClick() {
                        pop2.dismiss();
                    }
                });
                pop2.setSureOnclickListener(new MyPopWindow.onSureOnclickListener() {
                    @Override
                    public void onSureClick() {
                        // The popup is dismissed before the state change is requested; the order's
                        // merchantId, not shopId, identifies it to the activity.
                        pop2.dismiss();
                        ((CommonWaitGetActivity)context).changOrderState(dataList.get(position).getMerchantId(),"COMPLETED");
                    }
                });
                pop2.showPopupWindow(v);
            }
        });
        // A new nested adapter is built on every bind, getting this order's goods, merchantId,
        // status and the current payType.
        OrderDetailReturnAdapter adapter = new OrderDetailReturnAdapter(context,dataList.get(position).getList(),dataList.get(position).getMerchantId(),dataList.get(position).getStatus(),payType);
        holder.cust_list.setAdapter(adapter);
        return convertView;
    }

    /**
     * Multiplies, rounds to two decimals with DecimalFormat's default half-even mode, then parses
     * back, e.g. 3 × 0.333 = 0.999 gives "1.00" and so 1.0; a null argument throws on unboxing.
     */
    public static Double calculateMoney(Integer count, Double price) {
        DecimalFormat dformat = new DecimalFormat("######0.00");
        return Double.parseDouble(dformat.format(count * price));
    }

    /**
     * Caches the row's child views once per inflated layout so later binds skip findViewById.
     */
    private class ViewHolder{
        TextView tv_shop_name ,tv_price,tv_remakes,tv_order_status,tv_coupon_type,tv_tip;
        LinearLayout linear_chat;
        CustomListView cust_list;
        TextView tv_sure_goods,tv_submit_return;

        public ViewHolder(View view){
            tv_shop_name = view.findViewById(R.id.tv_shop_name);
            linear_chat = view.findViewById(R.id.linear_chat);
            tv_price = view.findViewById(R.id.tv_price);
            cust_list = view.findViewById(R.id.cust_list);
            tv_remakes = view.findViewById(R.id.tv_remakes);
            tv_order_status = view.findViewById(R.id.tv_order_status);
            tv_coupon_type = view.findViewById(R.id.tv_coupon_type);
            tv_tip = view.findViewById(R.id.tv_tip);
            tv_submit_return = view.findViewById(R.id.tv_submit_return);
            tv_sure_goods = view.findViewById(R.id.tv_sure_goods);
        }
    }

    //获取店铺融云账号并发起私聊
    private void getShopRY(Integer shopId) {
        // The request carries only shopId; the reply holds the chat userId and nickname.
        Map<String, Object> map = new HashMap<>();
        map.put("shopId",shopId);
        Call<Example<RongYunInfo>> call = HttpMethods.getInstance().getGitHubService().getShopRY(map);
        call.enqueue(new Callback<Example<RongYunInfo>>() {
            @Override
            public void onResponse(Call<Example<RongYunInfo>> call, Response<Example<RongYunInfo>> response) {
                // Only an HTTP success with code 0 opens the chat; other codes toast the server's
                // message, while HTTP errors and network failures end silently.
                if (response.isSuccessful()){
                    if (response.body().getCode() == 0){
                        RongYunInfo info = response.body().getData();
                        RongIM.getInstance().startPrivateChat(context,info.getUserId(),info.getNick());
                    }else {
                        MyUtil.Tosi(context,response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<RongYunInfo>> call, Throwable t) {

            }
        });

    }
    
    /**
     * Maps the order status to a label; the refund button is decided by isCanReturn for COMPLETED,
     * RECEIPT and USER_UNRECEIPT, and for MERCHANT_UNDELIVERY only when payType is 1.
     * Confirm-receipt is visible only for USER_UNRECEIPT.
     */
    private void setCurOrderStatus(TextView tv , TextView tv_return,TextView tv_sure,int position){
        if("COMPLETED".equals(dataList.get(position).getStatus())){
            tv.setText("交易已完成");
            isCanReturn(tv_return ,position);
            tv_sure.setVisibility(View.GONE);
        }else if ("USER_UNPAYMENT".equals(dataList.get(position).getStatus())){
            tv.setText("待付款");
            tv_return.setVisibility(View.GONE);
            tv_sure.setVisibility(View.GONE);
        }else  if ("MERCHANT_UNDELIVERY".equals(dataList.get(position).getStatus())){
            tv.setText("待发货");
            // With MERCHANT_UNDELIVERY and a payType other than 1 or 2, the refund view's
            // visibility is not set here and stays as the recycled row had it.
            if (payType == 1){
                isCanReturn(tv_return ,position);
            }else if (payType == 2){
                    tv_return.setVisibility(View.GONE);
            }
            tv_sure.setVisibility(View.GONE);
        }else  if ("USER_UNRECEIPT".equals(dataList.get(position).getStatus())){
            tv.setText("待收货");
            if (payType == 1){
                isCanReturn(tv_return ,position);
            }else if (payType == 2){
                isCanReturn(tv_return ,position);
            }
            tv_sure.setVisibility(View.VISIBLE);
        }else  if ("RECEIPT".equals(dataList.get(position).getStatus())){
            tv.setText("已收货");
            isCanReturn(tv_return ,position);
            tv_sure.setVisibility(View.GONE);
        }else  if ("CANCEL".equals(dataList.get(position).getStatus())){
            tv.setText("订单已取消");
            tv_return.setVisibility(View.GONE);
            tv_sure.setVisibility(View.GONE);
        }else  if ("CLOSED".equals(dataList.get(position).getStatus())){
            tv.setText("订单已关闭");
            tv_return.setVisibility(View.GONE);
            tv_sure.setVisibility(View.GONE);
        }else  if ("DEPOSIT_UNPAYMENT".equals(dataList.get(position).getStatus())){
            tv.setText("待支付定金");
            tv_return.setVisibility(View.GONE);
            tv_sure.setVisibility(View.GONE);
        }
        else{
            // Unknown or null statuses clear the label and hide both buttons.
            tv.setText("");
            tv_return.setVisibility(View.GONE);
            tv_sure.setVisibility(View.GONE);
        }

    }

    //申请退款
    private void isCanReturn(TextView tv ,int p){
        // Needs a non-null refund record; a booleanrefund value other than 1 hides the button
        // whatever the refund status.
        if(dataList.get(p).getRefundOrderDetailVo().getBooleanrefund() == 1){
            if("REFUND_SUBMIT".equals(dataList.get(p).getRefundOrderDetailVo().getRefundStatus())){
                tv.setText("审核中");
            }else  if("REFUND_PASS".equals(dataList.get(p).getRefundOrderDetailVo().getRefundStatus())){
                tv.setText("已同意");
            }else  if("REFUND_OPERATED".equals(dataList.get(p).getRefundOrderDetailVo().getRefundStatus())){
                tv.setText("已同意");
            }else  if("REFUND_REFUSE".equals(dataList.get(p).getRefundOrderDetailVo().getRefundStatus())){
                tv.setText("已拒绝");
            }else  if("REFUND_REFUND".equals(dataList.get(p).getRefundOrderDetailVo().getRefundStatus())){
                tv.setText("已退款");
            }else  if("REFUND_CLOSED".equals(dataList.get(p).getRefundOrderDetailVo().getRefundStatus())){
                tv.setText("已关闭");
            }else{
                tv.setText("申请退款");

            }
            tv.setVisibility(View.VISIBLE);
        }else{
            tv.setVisibility(View.GONE);
        }

    }

}
