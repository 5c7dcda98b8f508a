/*
 * Shows an unpaid order so the user can pay it again. Setup reads the order id from
 * UNPAID_ORDER_ID and requests the order detail. Only the pay amount from the response is shown.
 * The continue-pay button forwards the order id and that displayed amount to PayActivity, which
 * means the screen relies on the request having finished before the user taps.
 */
package com.briravia.caigou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.adapter.OrderDetailAdapter;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.OrderDetailBean;
import com.briravia.caigou.bean.OrderItemVo;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.weight.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @Desc 重新支付
 */
public class PayFailedActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.tv_should_pay_amount)
    TextView tv_should_pay_amount;
    @ViewInject(R.id.tv_address)
    TextView tv_address;
    @ViewInject(R.id.tv_receiver)
    TextView tv_receiver;
    @ViewInject(R.id.tv_phone_num)
    TextView tv_phone_num;
    @ViewInject(R.id.tv_freight)
    TextView tv_freight;
    @ViewInject(R.id.tv_ps)
    TextView tv_ps;
    @ViewInject(R.id.mylistview)
    CustomListView mylistview;
    @ViewInject(R.id.tv_continue_pay)
    TextView tv_continue_pay;

    private List<OrderItemVo> orderItemVoList;
    private OrderDetailAdapter adapter;
    /**
     * Read from UNPAID_ORDER_ID, defaulting to 0 when the extra is absent; it is used both as the
     * detail request key and as the ORDER_ID extra for PayActivity.
     */
    private Integer orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_failed);
        x.view().inject(PayFailedActivity.this);
        orderItemVoList = new ArrayList<>();
        initView();
    }

    private void initView() {
        orderId =getIntent().getIntExtra("UNPAID_ORDER_ID",0);
        adapter = new OrderDetailAdapter(PayFailedActivity.this, orderItemVoList);
        mylistview.setAdapter(adapter);
        // Focusability is turned off before the click listener is attached.
        tv_continue_pay.setFocusable(false);
        linear_back.setOnClickListener(this);
        tv_continue_pay.setOnClickListener(this);
        // The request is sent as the last step of setup, so the back and continue-pay buttons are
        // already clickable while the amount is loading.
        getOrderDetail();
    }

    /**
     * Loads the order and shows its total in tv_should_pay_amount, the text continue-pay hands to
     * PayActivity.
     */
    private void getOrderDetail() {
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        Call<Example<OrderDetailBean>> call = HttpMethods.getInstance().getGitHubService().getOrderDetailV32(map);
        call.enqueue(new Callback<Example<OrderDetailBean>>() {
            @Override
            public void onResponse(Call<Example<OrderDetailBean>> call, Response<Example<OrderDetailBean>> response) {
                // A non-2xx response falls through silently; a message is shown only when the body
                // arrives with a nonzero code.
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        // The raw payAmount goes through NumberUitls.kp2Num before display, and
                        // that displayed text is what continue-pay later forwards.
                        tv_should_pay_amount.setText(NumberUitls.kp2Num(response.body().getData().getPayAmount()));
                    } else {
                        MyUtil.Tosi(PayFailedActivity.this, response.body().getMessage());
                    }
                }
            }

            // A transport failure leaves the amount text as it was and shows nothing to the user.
            @Override
            public void onFailure(Call<Example<OrderDetailBean>> call, Throwable t) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_back:
                finish();
                break;
            case R.id.tv_continue_pay:
                Intent intent = new Intent(PayFailedActivity.this, PayActivity.class);
                intent.putExtra("ORDER_ID",orderId);
                // The amount is passed as the displayed text, not a number. Before the order has
                // loaded, PayActivity gets whatever the layout shows.
                intent.putExtra("PAY_TOTAL_PRICE",tv_should_pay_amount.getText().toString().trim());
                startActivity(intent);
                break;
        }
    }
}
