/*
 * Shows an order that has been paid and awaits shipping. initView reads the order id and activity
 * type from the intent and labels the tag, and the click handler either closes the screen or opens
 * the dialer with a fixed number.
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
import com.briravia.caigou.bean.OrderItemVo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *
 * 待发货
 */

public class WaitSendActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.tv_receiver)
    TextView tv_receiver;
    @ViewInject(R.id.tv_phone_num)
    TextView tv_phone_num;
    @ViewInject(R.id.tv_address)
    TextView tv_address;
    @ViewInject(R.id.tv_tag_group)
    TextView tv_tag_group;
    @ViewInject(R.id.tv_freight)
    TextView tv_freight;
    @ViewInject(R.id.iv_pay_type)
    ImageView iv_pay_type;
    @ViewInject(R.id.tv_pay_type)
    TextView tv_pay_type;
    @ViewInject(R.id.tv_remakes)
    TextView tv_remakes;
    @ViewInject(R.id.tv_good_name)
    TextView tv_good_name;
    @ViewInject(R.id.tv_origin)
    TextView tv_origin;
    @ViewInject(R.id.tv_single_price)
    TextView tv_single_price;
    @ViewInject(R.id.tv_unit_pcs)
    TextView tv_unit_pcs;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.tv_good_prices)
    TextView tv_good_prices;
    @ViewInject(R.id.tv_num)
    TextView tv_num;
    @ViewInject(R.id.tv_good_num)
    TextView tv_good_num;
    @ViewInject(R.id.linear_contact_saller)
    LinearLayout linear_contact_saller;

    //活动类型
    private int exerciseType;
    /**
     * Read from the PAID_ORDER_ID extra, 0 when absent.
     */
    private Integer orderId;
    private String phonrNum;

    private GsonBuilder builder;
    private Gson gson;

    private List<OrderItemVo> orderItemVoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wait_to_send);
        // Injection must follow setContentView so the annotated fields resolve against this layout
        // before initView uses them.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        orderId = getIntent().getIntExtra("PAID_ORDER_ID",0);
        exerciseType = getIntent().getIntExtra("exercise_type",0);
        // Types 1 to 3 relabel the tag with the same texts and backgrounds as the payment screen;
        // any other value keeps the layout's default.
        if (exerciseType==1){
            tv_tag_group.setText("促销");
            tv_tag_group.setBackgroundResource(R.drawable.bg_promotion_tip);
        }else if (exerciseType==2){
            tv_tag_group.setText("团购");
            tv_tag_group.setBackgroundResource(R.drawable.bg_group_tip);
        }else if (exerciseType==3){
            tv_tag_group.setText("预售");
            tv_tag_group.setBackgroundResource(R.drawable.bg_promotion_tip);
        }
        builder = new GsonBuilder();

        gson = builder.create();
        initViewEvent();
    }

    private void initViewEvent() {
        // Both the back row and the contact row route to onClick, which tells them apart by view
        // id.
        linear_back.setOnClickListener(this);
        linear_contact_saller.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.linear_back:
                finish();
                break;
            case R.id.linear_contact_saller:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                startActivity(intent);
                break;
        }
    }
}
