package com.briravia.caigou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Shown after a refund / return application was accepted by the server ("refundId" = the new
 * refund record). From here the refund's progress page opens; the application screen has already
 * closed.
 */
public class ApplyRefundActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tv_refund_detail)
    TextView tv_refund_detail;

    private int refundId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_refund);
        x.view().inject(this);
        refundId = getIntent().getIntExtra("refundId", 0);
        tv_title.setText(R.string.screens_apply_refund_title);
        linear_back.setOnClickListener(this);
        tv_refund_detail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                finish();
                break;
            case R.id.tv_refund_detail:
                // RefundDetailActivity reads the same "refundId" key as an int.
                Intent intent = new Intent(this, RefundDetailActivity.class);
                intent.putExtra("refundId", refundId);
                startActivity(intent);
                finish();
                break;
        }
    }
}
