/*
 * Confirms a successful payment and shows the amount paid. Creating the page posts three RxBus
 * events. Other screens registered for those tags can react to the payment. The amount comes from
 * the intent, or from the PropertyConfig value SHOULD_PAY_PRICE when the payment came through the
 * WX path. Leaving the page posts GET_GOODS_TYPE and then opens either ZMainActivity or
 * MyOrderActivity.
 */
package com.briravia.caigou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.utils.PropertyConfig;
import com.hwangjr.rxbus.RxBus;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @Desc 支付成功
 */
public class PaySuccessTipActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.linear_back) LinearLayout linear_back;
    @ViewInject(R.id.tv_finish) TextView tv_finish;
    @ViewInject(R.id.tv_total) TextView tv_total;

    private String price;
    private boolean isFromWx;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success_tip);
        x.view().inject(PaySuccessTipActivity.this);
        // The three posts go out once for each creation, before any view is wired up, and each tag
        // carries its own name as the event.
        RxBus.get().post("CLOSE_JOIN_VIP","CLOSE_JOIN_VIP");
        RxBus.get().post("CHECK_USER_ABOUT","CHECK_USER_ABOUT");
        RxBus.get().post("CLOSE_MY_DEMAND","CLOSE_MY_DEMAND");
        initView();
    }

    private void initView() {
        price =getIntent().getStringExtra("PAY_TOTAL_PRICE");
        isFromWx = getIntent().getBooleanExtra("IS_FROM_WX",false);
        // Guards against null, the literal text null, and an empty string; for example 12.50 shows
        // as ¥12.50, while null leaves the layout's own text.
        if(price!=null&&!price.equals("null")&&!price.equals("")){
            tv_total.setText("¥"+price);
        }
        // IS_FROM_WX overrides the line above with the stored SHOULD_PAY_PRICE, even when
        // PAY_TOTAL_PRICE held a valid value.
        if(isFromWx){
            tv_total.setText("¥"+ PropertyConfig.getInstance(this).getString("SHOULD_PAY_PRICE"));
        }
        tv_finish.setOnClickListener(this);
        linear_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_back:
                // Both buttons and the back key post the same GET_GOODS_TYPE event before
                // navigating; only the target screen differs.
                RxBus.get().post("GET_GOODS_TYPE","CHECK_USER_ABOUT");
                Intent intent1 = new Intent(PaySuccessTipActivity.this,ZMainActivity.class);
                startActivity(intent1);
                finish();
                break;
            case R.id.tv_finish:
                RxBus.get().post("GET_GOODS_TYPE","CHECK_USER_ABOUT");
                Intent intent = new Intent(PaySuccessTipActivity.this, MyOrderActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            RxBus.get().post("GET_GOODS_TYPE","CHECK_USER_ABOUT");
            Intent intent = new Intent(PaySuccessTipActivity.this,ZMainActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
