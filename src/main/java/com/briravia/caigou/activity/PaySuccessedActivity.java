/*
 * Shows a paid order and lets the user confirm that the goods arrived. The order id and state come
 * from the launching intent. The state decides whether the contact row or the confirm-receipt row
 * is visible. Confirming sends a COMPLETED state change for the current user. After the server
 * accepts it, the rows swap and CHANGE_PAID_STATE is broadcast so listening screens can refresh.
 * Server rejections and network failures show different toasts.
 */
package com.briravia.caigou.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briravia.caigou.R;
import com.briravia.caigou.adapter.OrderDetailAdapter;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.OrderItemVo;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.PropertyConfig;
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
 * @Desc 支付成功
 */
public class PaySuccessedActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.iv_pay)
    ImageView iv_pay;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.tv_way_of_pay)
    TextView tv_way_of_pay;
    @ViewInject(R.id.tv_should_pay_amount)
    TextView tv_should_pay_amount;
    @ViewInject(R.id.tv_address)
    TextView tv_address;
    @ViewInject(R.id.tv_receiver)
    TextView tv_receiver;
    @ViewInject(R.id.rel_contact)
    RelativeLayout rel_contact;
    @ViewInject(R.id.rel_sure_get_goods)
    RelativeLayout rel_sure_get_goods;
    @ViewInject(R.id.tv_remark)
    TextView tv_remark;
    @ViewInject(R.id.mylistview)
    CustomListView mylistview;
    @ViewInject(R.id.view_line)
    View view_line;
    @ViewInject(R.id.rel_deliver_name)
    RelativeLayout rel_deliver_name;
    @ViewInject(R.id.rel_deliver_phone)
    RelativeLayout rel_deliver_phone;
    @ViewInject(R.id.rel_deliver_time)
    RelativeLayout rel_deliver_time;
    @ViewInject(R.id.tv_deliver_goods)
    TextView tv_deliver_goods;
    @ViewInject(R.id.tv_deliver_name)
    TextView tv_deliver_name;
    @ViewInject(R.id.tv_deliver_phone)
    TextView tv_deliver_phone;
    @ViewInject(R.id.tv_deliver_time)
    TextView tv_deliver_time;
    @ViewInject(R.id.tv_freight)
    TextView tv_freight;
    @ViewInject(R.id.tv_phone_num)
    TextView tv_phone_num;
    @ViewInject(R.id.tv_phone)
    TextView tv_phone;

    /**
     * Created in onCreate before initView, so the OrderDetailAdapter constructor always receives a
     * non-null list.
     */
    private List<OrderItemVo> orderItemVoList;
    private OrderDetailAdapter adapter;
    /**
     * Read from PAID_ORDER_ID with a default of 0, which is still sent in the state change request
     * when the extra is missing.
     */
    private Integer orderId;
    /**
     * Null when the extra is missing; the constant-first equals below then falls to the else
     * branch.
     */
    private String orderStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_successed);
        x.view().inject(PaySuccessedActivity.this);
        orderItemVoList = new ArrayList<>();
        initView();
    }

    private void initView() {
        orderId =getIntent().getIntExtra("PAID_ORDER_ID",0);
        orderStatus = getIntent().getStringExtra("PAID_ORDER_STATE");
        // Only USER_UNRECEIPT shows the confirm-receipt row; every other state, null included,
        // shows the contact row, so exactly one row is visible.
        if("USER_UNRECEIPT".equals(orderStatus)){
            rel_contact.setVisibility(View.GONE);
            rel_sure_get_goods.setVisibility(View.VISIBLE);
        }else{
            rel_contact.setVisibility(View.VISIBLE);
            rel_sure_get_goods.setVisibility(View.GONE);
        }
        adapter = new OrderDetailAdapter(PaySuccessedActivity.this, orderItemVoList);
        mylistview.setAdapter(adapter);
        linear_back.setOnClickListener(this);
        rel_contact.setOnClickListener(this);
        rel_sure_get_goods.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_back:
                finish();
                break;
            case R.id.rel_contact:
                // Opens the dialer with the trimmed text of tv_phone already filled in; the user
                // still has to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_phone.getText().toString().trim()));
                startActivity(intent);
                break;
            case R.id.rel_sure_get_goods:
                changOrderState(orderId);
                break;
        }
    }
    /**
     * 更改订单状态 COMPLETED
     */
    private void changOrderState(Integer orderId) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The user id is read from PropertyConfig at the moment the request is built.
        map.put("userId",PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("orderStatus","COMPLETED");
        map.put("orderId",orderId);
        // The dialog is closed in each of the three callback outcomes, so it never outlives the
        // request.
        showLoadingDialog("正在加载");
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().changeOrderState(map);
        call.enqueue(new Callback<Example<Object>>() {
            // On Android, Retrofit runs these callbacks on the main thread, which is why views are
            // updated directly.
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                // Both an HTTP 2xx status and a body code of 0 are needed; anything else counts as
                // a rejected operation.
                if(response.isSuccessful()&&response.body().getCode()==0){
                    hideDialog();
                    // Uses the same row choice initView makes for a non-USER_UNRECEIPT order, so
                    // the page reflects the completed state without a reload.
                    rel_contact.setVisibility(View.VISIBLE);
                    rel_sure_get_goods.setVisibility(View.GONE);
                    // Sent only after the server accepted the change.
                    sendBroadCast();
                }else{
                    hideDialog();
                    Toast.makeText(PaySuccessedActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {
                hideDialog();
                // A transport failure gets its own network message, distinct from the toast shown
                // for a server rejection.
                Toast.makeText(PaySuccessedActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * 发送广播
     */
    private void sendBroadCast() {
        Intent intent = new Intent();
        intent.setAction("CHANGE_PAID_STATE");
        sendBroadcast(intent);
    }

}
