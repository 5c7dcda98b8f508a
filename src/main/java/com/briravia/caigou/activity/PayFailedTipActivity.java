/*
 * Tells the user a payment failed and routes them onward. The isOpenVip extra decides whether
 * resubmitting leads back to JoinVipActivity or to MyOrderActivity. Both the on-screen back button
 * and the hardware back key go to ZMainActivity and close this page.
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
import com.hwangjr.rxbus.RxBus;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @Desc 支付失败
 */
public class PayFailedTipActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.tv_resubmit_pay)
    TextView tv_resubmit_pay;

    /**
     * Read once in initView, false when the extra is absent.
     */
    private boolean isOpenVip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_failed_tip);
        x.view().inject(PayFailedTipActivity.this);
        initView();
    }

    private void initView() {
        isOpenVip = getIntent().getBooleanExtra("isOpenVip",false);
        linear_back.setOnClickListener(this);
        tv_resubmit_pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_back:
                // The on-screen back goes to ZMainActivity without the RxBus post that the
                // hardware back key sends.
                Intent intent = new Intent(PayFailedTipActivity.this,ZMainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_resubmit_pay:
                if(isOpenVip){
                    Intent intent2 = new Intent(PayFailedTipActivity.this,JoinVipActivity.class);
                    startActivity(intent2);
                    finish();
                }else{
                    Intent intent1 = new Intent(PayFailedTipActivity.this, MyOrderActivity.class);
                    // The order list is opened with isPayFailed set to true.
                    intent1.putExtra("isPayFailed",true);
                    startActivity(intent1);
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            // Posts the event CHECK_USER_ABOUT under the tag GET_GOODS_TYPE before leaving;
            // super.onKeyDown is still called after finish for every key.
            RxBus.get().post("GET_GOODS_TYPE","CHECK_USER_ABOUT");
            Intent intent = new Intent(PayFailedTipActivity.this,ZMainActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
