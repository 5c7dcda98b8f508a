/*
 * Shows an order that is waiting to be received and lets the user confirm receipt. onCreate
 * inflates the layout, binds the annotated views, then initView reads the intent extras. Those
 * extras decide whether the confirm button shows and which tag label and background appear. All
 * clicks go through onClick. The confirm button opens a popup whose confirm action calls
 * changOrderState. That method sends the order id, the stored user id and the new status
 * asynchronously. On success it hides the confirm button and posts a refresh event on RxBus.
 */
package com.briravia.caigou.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.OrderItemVo;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.MyPopWindow;
import com.hwangjr.rxbus.RxBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Response;

public class WaitGetActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.linear_contact_saller)
    LinearLayout linear_contact_saller;
    @ViewInject(R.id.tv_sure_goods)
    TextView tv_sure_goods;
    @ViewInject(R.id.tv_origin)
    TextView tv_origin;
    @ViewInject(R.id.tv_num)
    TextView tv_num;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.tv_remakes)
    TextView tv_remakes;
    @ViewInject(R.id.tv_freight)
    TextView tv_freight;
    @ViewInject(R.id.tv_address)
    TextView tv_address;
    @ViewInject(R.id.tv_receiver)
    TextView tv_receiver;
    @ViewInject(R.id.tv_phone_num)
    TextView tv_phone_num;
    @ViewInject(R.id.tv_pay_type)
    TextView tv_pay_type;
    @ViewInject(R.id.iv_pay_type)
    ImageView iv_pay_type;
    @ViewInject(R.id.tv_unit_pcs)
    TextView tv_unit_pcs;
    @ViewInject(R.id.tv_single_price)
    TextView tv_single_price;
    @ViewInject(R.id.tv_good_name)
    TextView tv_good_name;
    @ViewInject(R.id.tv_good_num)
    TextView tv_good_num;
    @ViewInject(R.id.tv_tag_group)
    TextView tv_tag_group;
    @ViewInject(R.id.tv_good_prices)
    TextView tv_good_prices;
    /**
     * Defaults to 0 when the intent carries no PAID_ORDER_ID extra, and that 0 is then sent as the
     * order id.
     */
    private Integer orderId;
    private String state;
    private int exerciseType;


    private Gson gson;
    private GsonBuilder builder;
    private String phonrNum;


    private List<OrderItemVo> orderItemVoList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_to_get);
        // Injection must follow setContentView because each @ViewInject id is looked up in the
        // inflated layout; before that the fields stay null and initView would throw.
        x.view().inject(this);
        initView();
    }
    private void initView() {
        orderId = getIntent().getIntExtra("PAID_ORDER_ID",0);
        state = getIntent().getStringExtra("state");
        exerciseType = getIntent().getIntExtra("exercise_type",0);

        // Calling equals on the literal keeps a null state from throwing, so a missing extra
        // simply leaves the confirm button visible.
        if("complied".equals(state)){
            tv_sure_goods.setVisibility(View.GONE);
        }
        // Types 1 and 3 share the promotion background but get different labels; 0 (the default)
        // or any other value leaves the layout's own tag unchanged.
        if (exerciseType==1){
            tv_tag_group.setText("促销");
            tv_tag_group.setBackgroundResource(R.drawable.bg_promotion_tip);
        }else if (exerciseType==2){
            tv_tag_group.setText("团购");
            tv_tag_group.setBackgroundResource(R.drawable.bg_group_tip);
        }else if(exerciseType==3){
            tv_tag_group.setText("预售");
            tv_tag_group.setBackgroundResource(R.drawable.bg_promotion_tip);
        }
        builder = new GsonBuilder();
        gson = builder.create();
        initViewEvent();
    }

    private void initViewEvent() {
        linear_back.setOnClickListener(this);
        linear_contact_saller.setOnClickListener(this);
        tv_sure_goods.setOnClickListener(this);
        tv_sure_goods.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed here fall through and are ignored.
        switch (v.getId()){
            case R.id.linear_back:
                finish();
                break;
            case R.id.linear_contact_saller:
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                startActivity(intent);
                break;

            case R.id.tv_sure_goods:
                // mPop is captured by the anonymous listeners below, so it must stay effectively
                // final.
                MyPopWindow mPop = new MyPopWindow(this,"确认收货？");
                mPop.setCancelOnclickListener(new MyPopWindow.onCancelOnclickListener() {
                    @Override
                    public void onCancelClick() {
                        mPop.dismiss();
                    }
                });
                mPop.setSureOnclickListener(new MyPopWindow.onSureOnclickListener() {
                    @Override
                    public void onSureClick() {
                        // The popup closes before the request starts; the outcome shows only as
                        // the button disappearing or a failure toast.
                        mPop.dismiss();
                        changOrderState(orderId,"COMPLETED");
                    }
                });
                mPop.showPopupWindow(v);
                break;
        }
    }

    /**
     * The request body is a map keyed userId, orderStatus and orderId, with userId read from
     * PropertyConfig; enqueue runs it off the main thread, and Retrofit on Android delivers the
     * callbacks on the main thread, so the views can be touched there.
     */
    private void changOrderState(Integer orderId,String orderStatus) {
        Map<String,Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("orderStatus",orderStatus);
        map.put("orderId",orderId);
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().changeOrderState(map);
        call.enqueue(new retrofit2.Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> arg0, Response<Example<Object>> arg1) {
                // Success needs both an HTTP 2xx and a body code of 0; any other response gets no
                // message at all.
                if (arg1.isSuccessful()&&arg1.body().getCode()==0) {
                   tv_sure_goods.setVisibility(View.GONE);
                    // Subscribers listening on the REFRESH_MY_ORDER tag use this event to reload
                    // their order lists.
                    RxBus.get().post("REFRESH_MY_ORDER","REFRESH_MY_ORDER");
                }
            }
            @Override
            public void onFailure(Call<Example<Object>> arg0, Throwable arg1) {
                // Only transport-level failures reach here, which is why the message points at the
                // network.
                MyUtil.Tosi(WaitGetActivity.this, "确认收货失败，请检查网络");
            }
        });
    }
}
