/*
 * Confirmation screen shown after payment that displays the total paid and leads the user out of
 * the flow. Both the back button and the hardware back key open ZMainActivity, while the finish
 * button opens MyOrderActivity. Each path then finishes this activity, so it is not left on the
 * back stack.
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

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WaitGoodsActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.tv_finish)
    TextView tv_finish;
    @ViewInject(R.id.tv_total)
    TextView tv_total;
    private String price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_goods);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        price = getIntent().getStringExtra("PAY_TOTAL_PRICE");
        // Rejects null, the literal text "null" and the empty string; in those cases the layout's
        // default total text stays.
        if (price!=null&&!price.equals("null")&&!price.equals("")){
            tv_total.setText("¥"+price);
        }
        tv_finish.setOnClickListener(this);
        linear_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Opens the main screen and finishes, instead of just finishing, so the user does not
            // land on whatever activity lies beneath this one.
            case R.id.linear_back:
                Intent intent = new Intent(this,ZMainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_finish:
                Intent intent2 = new Intent(this,MyOrderActivity.class);
                startActivity(intent2);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeats the back button's navigation, then still passes the event to super, which
        // handles back as usual.
        if(keyCode == event.KEYCODE_BACK){
            Intent intent = new Intent(this,ZMainActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
