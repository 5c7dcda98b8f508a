/*
 * Shows one after-sale refund request. init reads the refund id from the launching Intent, shows a
 * loading dialog and asks RefundHepler for the details, and the reply arrives in succDetail or
 * failDetail. On success the bean is stored in a field and setView fills the screen, with
 * setRefundStatus choosing which panels, stamp and buttons are visible for the refund status. The
 * click handlers and the ItemAdapter rows all read that stored bean, so none of them can act
 * before the reply arrives. From this screen the user can chat with the shop, apply again after a
 * refusal, or tap an evidence picture to see it full screen.
 */
package com.briravia.caigou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.RefundDetailBean;
import com.briravia.caigou.bean.RongYunInfo;
import com.briravia.caigou.helper.RefundHepler;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.weight.CustomListView;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RefundDetailActivity extends BaseActivity implements View.OnClickListener, RefundHepler.RefundDetailCallback {


    @ViewInject(R.id.linear_refund_count)
    LinearLayout linear_refund_count;
    @ViewInject(R.id.tv_refund_count)
    TextView tv_refund_count;
    @ViewInject(R.id.tv_freightPrice)
    TextView tv_freightPrice;
    @ViewInject(R.id.tv_costFreightAccount)
    TextView tv_costFreightAccount;
    @ViewInject(R.id.linear_real_refund_amount)
    LinearLayout linear_real_refund_amount;

    @ViewInject(R.id.titlel)
    RelativeLayout titlel;
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.page_title)
    TextView page_title;
    @ViewInject(R.id.connect_merchant_ll)
    LinearLayout connect_merchant_ll;
    @ViewInject(R.id.refund_status_tv)
    TextView refund_status_tv;
    @ViewInject(R.id.tv_submit_money_amount)
    TextView tv_submit_money_amount;
    @ViewInject(R.id.refund_status_tip)
    TextView refund_status_tip;
    @ViewInject(R.id.refund_result_tv)
    TextView refund_result_tv;

    @ViewInject(R.id.refund_money_amount_tv)
    TextView refund_money_amount_tv;
    @ViewInject(R.id.service_type_tv)
    TextView service_type_tv;
    @ViewInject(R.id.refund_reason_tv)
    TextView refund_reason_tv;
    @ViewInject(R.id.refund_summary_tv)
    TextView refund_summary_tv;
    @ViewInject(R.id.service_series_number_after_sale_tv)
    TextView service_series_number_after_sale_tv;
    @ViewInject(R.id.refund_order_number_tv)
    TextView refund_order_number_tv;
    @ViewInject(R.id.refund_apply_time_tv)
    TextView refund_apply_time_tv;
    @ViewInject(R.id.status_refund_apply_time_tv)
    TextView status_refund_apply_time_tv;

    @ViewInject(R.id.apply_refund_again_tv)
    TextView apply_refund_again_tv;
    @ViewInject(R.id.refund_goods_list)
    CustomListView refund_goods_list;
    @ViewInject(R.id.refund_status_image)
    ImageView refund_status_image;
    @ViewInject(R.id.refund_stamp_image)
    ImageView refund_stamp_image;

    @ViewInject(R.id.refund_under_review_ll)
    LinearLayout refund_under_review_ll;
    @ViewInject(R.id.status_under_review_rl)
    RelativeLayout status_under_review_rl;

    /**
     * Horizontal strip of refund pictures; setView shows it only when the detail carries at least
     * one image and shows temp_view in its place otherwise.
     */
    @ViewInject(R.id.refund_detail_goods)
    HorizontalScrollView refund_detail_goods;
    @ViewInject(R.id.temp_view)
    View temp_view;
    @ViewInject(R.id.refundDetailGoodsPicLinearLayout)
    LinearLayout refundDetailGoodsPicLinearLayout;
    //底部操作视图
    @ViewInject(R.id.operate_view)
    RelativeLayout operate_view;
    /**
     * Created in init with this activity as its callback, so the result of the request comes back
     * through succDetail or failDetail.
     */
    RefundHepler hepler;

    /**
     * Refund id taken from the launching Intent; it stays 0 when the extra is absent and is sent
     * as it is.
     */
    private int refundId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_detail);
        // Injection must run after setContentView so the @ViewInject fields can find their views,
        // and before init, which sets listeners on them.
        x.view().inject(this);
        init();
    }

    private void init() {
        refundId = getIntent().getIntExtra("refundId", 0);
        linear_back.setOnClickListener(this);
        connect_merchant_ll.setOnClickListener(this);
        apply_refund_again_tv.setOnClickListener(this);
        hepler = new RefundHepler(this, RefundDetailActivity.this);
        // Both callbacks hide this dialog, and the helper calls one of them for each outcome it
        // handles.
        showLoadingDialog("正在加载");
        hepler.refundAuditDetail1(refundId);
    }

    private void setView(RefundDetailBean bean) {
        // Status visibility is set first, but the picture check further down sets
        // refund_detail_goods again, so the picture list decides whether that strip ends up
        // visible.
        setRefundStatus(bean);
        //申请退款金额
        tv_submit_money_amount.setText("¥"+ NumberUitls.kp2Num(bean.getApplyAccount().doubleValue()));
        //实退金额
        if("REFUND_REFUND".equals(bean.getStatus()) || "REFUND_OPERATED".equals(bean.getStatus()) ){
            //已退款，已操作并同意退款
            linear_real_refund_amount.setVisibility(View.VISIBLE);
        }else {
            // The real-refund row shows only for REFUND_REFUND and REFUND_OPERATED; every other
            // status hides it, including REFUND_PASS.
            linear_real_refund_amount.setVisibility(View.GONE);
        }
        // An orderItemId of 0 marks a refund of the whole order, which includes freight. A
        // positive id marks a single item, which is shown with its refunded count and the return
        // freight deducted.
        if(bean.getOrderItemId()==0){
            //OrderItemId=0，说明是全部退 （最后一个面版 退款数量 视为0，不显示）
            linear_refund_count.setVisibility(View.GONE);
            tv_freightPrice.setText("(含运费¥"+NumberUitls.kp2Num(bean.getFreightPrice())+")");
            tv_freightPrice.setVisibility(View.VISIBLE);
            tv_costFreightAccount.setVisibility(View.GONE);
        }else {
            //OrderItemId>0 ，说明部分退 （最后一个面版 退款数量显示）
            linear_refund_count.setVisibility(View.VISIBLE);
            tv_refund_count.setText(bean.getAmount()+"件");
            tv_freightPrice.setVisibility(View.GONE);
            // getCostFreightAccount is unboxed here, so it must be non-null whenever orderItemId
            // is positive.
            tv_costFreightAccount.setText("(扣减退货运费 ¥"+NumberUitls.kp2Num(bean.getCostFreightAccount().doubleValue())+")");
            tv_costFreightAccount.setVisibility(View.VISIBLE);
        }

        // The amount goes through NumberUitls.kp2Num before the yuan sign is added, the same way
        // as the applied amount above.
        refund_money_amount_tv.setText("¥"+ NumberUitls.kp2Num(bean.getAccount()));
        String type = bean.getServiceType();
        // Only the two known service types set a label, and any other value keeps the layout's
        // text. A null type throws here, because equals is called on it.
        if (type.equals("REFUND")) {
            service_type_tv.setText("仅退款");
        } else if (type.equals("REFUND_RETURN")) {
            service_type_tv.setText("退货退款");
        }
        refund_reason_tv.setText(bean.getUserReason());
        refund_summary_tv.setText(bean.getUserRemark());
        service_series_number_after_sale_tv.setText(bean.getRefundNo());
        refund_order_number_tv.setText(bean.getOrderNo());
        refund_apply_time_tv.setText(bean.getCreatedTime());
        status_refund_apply_time_tv.setText(bean.getCreatedTime());
        // When there are no order items, no adapter is set and the goods list shows nothing.
        if (bean.getOrderItemVo() != null && bean.getOrderItemVo().size() > 0) {
            ItemAdapter adapter = new ItemAdapter(bean.getOrderItemVo());
            refund_goods_list.setAdapter(adapter);
        }
        if (bean.getImage() != null && bean.getImage().size() > 0) {
            refund_detail_goods.setVisibility(View.VISIBLE);
            temp_view.setVisibility(View.GONE);
            // Every thumbnail shares one 73dp square LayoutParams with an 11dp left margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MyUtil.dip2px(this, 73), MyUtil.dip2px(this, 73));
            params.leftMargin = MyUtil.dip2px(this, 11);
            for (int i = 0; i < bean.getImage().size(); i++) {
                ImageView view = new ImageView(this);
                view.setLayoutParams(params);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP  );
                // The thumbnail loads with a resize query for a 120x120 image. picPath keeps the
                // bare URL, so the full-screen view loads the image without that query.
                Glide.with(this).load(bean.getImage().get(i)+"?x-oss-process=image/resize,h_120,w_120").into(view);
                // The URL is copied into a final local so that the anonymous listener captures
                // this picture's URL.
                final String picPath = bean.getImage().get(i);
                refundDetailGoodsPicLinearLayout.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            showBifpic(picPath);
                    }
                });
            }

        } else {
            refund_detail_goods.setVisibility(View.GONE);
            temp_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the visibility of the status panels, stamp image, picture strip, bottom bar and
     * re-apply button for the refund status, and sets the tip and result text for refunds that
     * have been decided. A switch on a String throws NullPointerException when status is null.
     */
    private void setRefundStatus(RefundDetailBean bean) {
        String status = bean.getStatus();
        switch (status) {
            case "REFUND_SUBMIT":           //申请退款
                refund_under_review_ll.setVisibility(View.VISIBLE);
                status_under_review_rl.setVisibility(View.GONE);
                refund_stamp_image.setVisibility(View.GONE);
                refund_detail_goods.setVisibility(View.VISIBLE);
                operate_view.setVisibility(View.VISIBLE);
                apply_refund_again_tv.setVisibility(View.GONE);
                break;
            // REFUND_OPERATED and REFUND_PASS share one branch, and both show the agreed stamp
            // with a fixed message that the money goes back the way it was paid.
            case "REFUND_OPERATED":
            case "REFUND_PASS":
                refund_under_review_ll.setVisibility(View.GONE);
                status_under_review_rl.setVisibility(View.VISIBLE);
                refund_status_tip.setText("已同意");
                refund_result_tv.setText("货款会原路退回，请注意资金动态");            //退款结果
                refund_stamp_image.setVisibility(View.VISIBLE);
                refund_stamp_image.setImageDrawable(getResources().getDrawable(R.mipmap.already_agree_refund));
                refund_detail_goods.setVisibility(View.GONE);
                operate_view.setVisibility(View.GONE);
                apply_refund_again_tv.setVisibility(View.GONE);
                break;
            case "REFUND_REFUND":          //已退款
                refund_under_review_ll.setVisibility(View.GONE);
                status_under_review_rl.setVisibility(View.VISIBLE);
                refund_status_tip.setText("已退款");
                // The result line shows the seller's remark as sent.
                refund_result_tv.setText(bean.getRemark());            //退款结果
                refund_stamp_image.setVisibility(View.VISIBLE);
                refund_stamp_image.setImageDrawable(getResources().getDrawable(R.mipmap.path3667));
                refund_detail_goods.setVisibility(View.GONE);
                operate_view.setVisibility(View.GONE);
                apply_refund_again_tv.setVisibility(View.GONE);
                break;
            case "REFUND_REFUSE":
                refund_under_review_ll.setVisibility(View.GONE);
                status_under_review_rl.setVisibility(View.VISIBLE);
                refund_status_tip.setText("已拒绝");
                // The prefix is exactly 10 characters, so a span from 10 to the end colours only
                // the remark. With a 4-character remark the string is 14 long and the span covers
                // 10 to 14. A null remark appears as the text null.
                String refuseReason = "卖家不同意退款原因：" + bean.getRemark();
                SpannableString spannableString = new SpannableString(refuseReason);
                //设置字体颜色
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.price)),
                        10, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                refund_result_tv.setText(spannableString);
                refund_stamp_image.setVisibility(View.VISIBLE);
                refund_stamp_image.setImageDrawable(getResources().getDrawable(R.mipmap.already_refuse_refund));
                refund_detail_goods.setVisibility(View.GONE);
                // REFUND_REFUSE is the only status that keeps the bottom bar and shows the
                // re-apply button.
                operate_view.setVisibility(View.VISIBLE);
                apply_refund_again_tv.setVisibility(View.VISIBLE);
                break;
            // A closed refund shows the under-review panel and hides the stamp, picture strip,
            // bottom bar and re-apply button.
            case "REFUND_CLOSED":
                refund_under_review_ll.setVisibility(View.VISIBLE);
                status_under_review_rl.setVisibility(View.GONE);
                refund_stamp_image.setVisibility(View.GONE);
                refund_detail_goods.setVisibility(View.GONE);
                operate_view.setVisibility(View.GONE);
                apply_refund_again_tv.setVisibility(View.GONE);
                break;
            // Any other status hides every status view, which leaves only the plain detail fields.
            default:
                refund_under_review_ll.setVisibility(View.GONE);
                status_under_review_rl.setVisibility(View.GONE);
                refund_stamp_image.setVisibility(View.GONE);
                refund_detail_goods.setVisibility(View.GONE);
                operate_view.setVisibility(View.GONE);
                apply_refund_again_tv.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                finish();
                break;
            case R.id.connect_merchant_ll:
                // bean stays null until succDetail runs, so a tap made before the detail loads
                // does nothing.
                if (bean != null) getShopRY(bean.getShopId());
                break;
            case R.id.apply_refund_again_tv:
               if (bean != null) judgeStatus(bean);
                break;
        }
    }
    /**
     * Opens ReturnGoodsActivity so the user can apply again. A partial refund passes the order
     * item id and the first listed item's name, icon and origin, while a whole-order refund passes
     * only the merchant order id. The partial branch needs at least one entry in getOrderItemVo.
     */
    private void judgeStatus(RefundDetailBean bean){
        if(bean.getOrderItemId()>0){ //部分退
            Intent intent = new Intent(RefundDetailActivity.this,ReturnGoodsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("orderMerchantId",bean.getOrderMerchantId());
            bundle.putInt("orderItemId",bean.getOrderItemId());
            bundle.putString("goodsName",bean.getOrderItemVo().get(0).getGoodsName());
            bundle.putString("goodsIcon", bean.getOrderItemVo().get(0).getGoodsIcon());
            bundle.putString("original",bean.getOrderItemVo().get(0).getOriginal());
            intent.putExtras(bundle);
            startActivity(intent);
        }else {  //全部退
            Intent intent = new Intent(RefundDetailActivity.this,ReturnGoodsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("orderMerchantId",bean.getOrderMerchantId());
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }
    /**
     * Holds the last detail received. onClick, judgeStatus and ItemAdapter.getView all read it.
     */
    RefundDetailBean bean;
    @Override
    public void succDetail(RefundDetailBean bean) {
        hideDialog();
        // Stored before setView runs, because the adapter rows read this field to choose which
        // count to show.
        this.bean =bean;
        setView(bean);
    }

    @Override
    public void failDetail(String message) {
        // The failure message is not shown. The screen keeps its layout defaults, and bean stays
        // null, so the buttons do nothing.
        hideDialog();
    }

    /**
     * Lists the order items of the refund and reuses recycled rows through the ItemView holder
     * kept in each row's tag.
     */
    class ItemAdapter extends BaseAdapter {
        private List<RefundDetailBean.OrderItemVoBean> items;
        private LayoutInflater inflater;

        public ItemAdapter(List<RefundDetailBean.OrderItemVoBean> items) {
            this.items = items;
            inflater = LayoutInflater.from(RefundDetailActivity.this);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list view asks for no rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemView view = null;
            if (convertView == null) {
                view = new ItemView();
                // The row is inflated with a null parent, so the root layout parameters from its
                // XML are not applied.
                convertView = inflater.inflate(R.layout.item_refund_detail_item, null);
                view.picIv = (ImageView) convertView.findViewById(R.id.picIv);
                view.countTv = (TextView) convertView.findViewById(R.id.countTv);
                view.goodsNameTv = (TextView) convertView.findViewById(R.id.goodsNameTv);
                view.originTv = (TextView) convertView.findViewById(R.id.originTv);
                convertView.setTag(view);
            } else {
                view = (ItemView) convertView.getTag();
            }
            RefundDetailBean.OrderItemVoBean bean = items.get(position);
            if(bean.getGoodsIcon()!=null){
                // The icon loads with a resize query for a 160x160 image.
                Glide.with(RefundDetailActivity.this).load(bean.getGoodsIcon()+"?x-oss-process=image/resize,h_160,w_160").into(view.picIv);
            }
            view.goodsNameTv.setText(""+bean.getGoodsName());
            view.originTv.setText("产地：" + bean.getOriginal());
            // A whole-order refund shows each item's own count. A partial refund shows the
            // refunded amount from the detail, so buying 5 and refunding 2 shows x2.
            if (RefundDetailActivity.this.bean.getOrderItemId() == 0) {   //全部退
                view.countTv.setText("x" + bean.getGoodsCount());
            } else {    //部分退
                view.countTv.setText("x" + RefundDetailActivity.this.bean.getAmount());
            }

            return convertView;
        }

        class ItemView {
            TextView goodsNameTv;
            TextView originTv;
            TextView countTv;
            ImageView picIv;

        }
    }
    /**
     * Asks the server for the shop's chat identity and then opens a private RongIM chat with that
     * user.
     */
    private void getShopRY(Integer shopId) {
        Map<String, Object> map = new HashMap<>();
        map.put("shopId", shopId);
        Call<Example<RongYunInfo>> call = HttpMethods.getInstance().getGitHubService().getShopRY(map);
        call.enqueue(new Callback<Example<RongYunInfo>>() {
            @Override
            public void onResponse(Call<Example<RongYunInfo>> call, Response<Example<RongYunInfo>> response) {
                if(response.isSuccessful()){
                    // Code 0 means success, and any other code shows the server message as a
                    // toast. A non-successful HTTP response or a network failure does nothing.
                    if (response.body().getCode()==0){
                        RongYunInfo info = response.body().getData();
                        //启动单聊会话
                        RongIM.getInstance().startPrivateChat(RefundDetailActivity.this, info.getUserId(), info.getNick());
                    }else{
                        MyUtil.Tosi(RefundDetailActivity.this,response.body().getMessage());
                    }
                }
            }
            @Override
            public void onFailure(Call<Example<RongYunInfo>> call, Throwable t) {
            }
        });
    }


    /**
     * Shows the picture full screen in a popup, and tapping the picture closes it.
     */
    private void showBifpic(String url) {
        final PopupWindow popupWindow = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        final ImageView imageView = new ImageView(this); //设置ImageView对象
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(param);
        Glide.with(this).load(url).into(imageView);
        popupWindow.setContentView(imageView);
        // Touches outside do not dismiss the popup, and since the image fills the window, tapping
        // the image is how it closes.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        // The ARGB string gives a tinted backdrop behind the centred picture.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#77000000")));
        //关闭事件
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                popupWindow.dismiss();

            }
        });

        // titlel only supplies the window token; the popup is centred in the window with no
        // offset.
        popupWindow.showAtLocation(titlel, Gravity.CENTER, 0, 0);

    }

}
