/*
 * Shows an unpaid order again and lets the user retry the payment. initView reads UNPAID_ORDER_ID,
 * binds the list adapter and calls getOrderDetail, which fills payAmount and the amount label from
 * the server. The continue-pay button passes the formatted amount and the order id to
 * AppUtils.showPayPopWindow. The Allinpay outcome comes back through onActivityResult, which opens
 * a success or a failure screen and finishes this activity.
 */
package com.briravia.caigou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.adapter.DemandDetailAdapter;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.OrderDetailBean;
import com.briravia.caigou.bean.OrderItemVo;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.AppUtils;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.weight.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayDemandFailedActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.tv_demand_detail)
    TextView tv_demand_detail;
    @ViewInject(R.id.mylistview)
    CustomListView mylistview;
    @ViewInject(R.id.tv_receiver)
    TextView tv_receiver;
    @ViewInject(R.id.tv_phone_num)
    TextView tv_phone_num;
    @ViewInject(R.id.tv_address)
    TextView tv_address;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.tv_freight)
    TextView tv_freight;
    @ViewInject(R.id.tv_ps)
    TextView tv_ps;
    @ViewInject(R.id.tv_should_pay_amount)
    TextView tv_should_pay_amount;
    @ViewInject(R.id.tv_continue_pay)
    TextView tv_continue_pay;
    private DemandDetailAdapter adapter;
    /**
     * The adapter holds this list object, so changes made to the list itself are what the adapter
     * sees.
     */
    private List<OrderItemVo> orderItemVoList = new ArrayList<>();
    /**
     * Stays null until getOrderDetail succeeds; onClick treats null as not loaded.
     */
    private Double payAmount;
    private Integer orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_pay_failed);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        // getIntExtra returns 0 when the extra is absent, and onClick treats 0 as no order.
        orderId = getIntent().getIntExtra("UNPAID_ORDER_ID", 0);
        adapter = new DemandDetailAdapter(this, orderItemVoList);
        mylistview.setAdapter(adapter);

        tv_continue_pay.setFocusable(false);


        linear_back.setOnClickListener(this);
        tv_continue_pay.setOnClickListener(this);
        tv_demand_detail.setOnClickListener(this);
        getOrderDetail();
    }

    /**
     * Loads the order for the amount to pay: payAmount for the retry popup and the label whose
     * text the success screen receives. Until it arrives, continue-pay does nothing.
     */
    private void getOrderDetail() {
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        Call<Example<OrderDetailBean>> call = HttpMethods.getInstance().getGitHubService().getOrderDetailV32(map);
        call.enqueue(new Callback<Example<OrderDetailBean>>() {
            @Override
            public void onResponse(Call<Example<OrderDetailBean>> call, Response<Example<OrderDetailBean>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        // Only code 0 sets the amount; any other code shows the server message and
                        // leaves payAmount null.
                        payAmount = response.body().getData().getPayAmount();
                        tv_should_pay_amount.setText(NumberUitls.kp2Num(payAmount));
                    } else {
                        MyUtil.Tosi(PayDemandFailedActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<OrderDetailBean>> call, Throwable t) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                finish();
                break;
            case R.id.tv_continue_pay:
                // Unboxing compares the amount with zero, so a loaded amount of 0.0 also returns
                // here without opening the popup.
                if (orderId == 0 || payAmount == null || payAmount == 0.00) {
                    return;
                }
                // The popup gets the amount already formatted by NumberUitls.kp2Num, the same text
                // the label shows.
                AppUtils.showPayPopWindow(this, NumberUitls.kp2Num(payAmount), orderId);
                break;
            case R.id.tv_demand_detail:
                // The order id goes to ReadDemandActivity under the key "orderId".
                Intent intent2 = new Intent(this, ReadDemandActivity.class);
                intent2.putExtra("orderId", orderId);
                startActivity(intent2);
                break;

            default:
                break;
        }
    }


    /**
     * Reads the result the same way as PayActivity, but the failure screen gets no extras and no
     * order id is saved.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the Allinpay payment
        if (1356 == requestCode) {
            if (data != null) {
                String payRes = null;
                try {
                    JSONObject resultJson = new JSONObject(data.getExtras().getString("result"));
                    payRes = resultJson.getString("allinpay_pay_res");
                    resultJson.getString("payAmount");
                    resultJson.getString("payTime");
                    resultJson.getString("payOrderId");
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
                if (payRes != null && payRes.equals("allinpay_pay_success")) {
                    Intent i = new Intent(PayDemandFailedActivity.this, PaySuccessTipActivity.class);
                    // The price comes from the label text, trimmed; if the detail never loaded, it
                    // is the label's layout text.
                    i.putExtra("PAY_TOTAL_PRICE", tv_should_pay_amount.getText().toString().trim());
                    startActivity(i);
                    finish();
                } else {
                    Intent i = new Intent(PayDemandFailedActivity.this, PayFailedTipActivity.class);
                    startActivity(i);
                    // Here startActivity runs before finish, the reverse of the order in
                    // PayActivity.
                    finish();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
