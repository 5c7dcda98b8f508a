/*
 * Read-only detail screen for one product: initView copies name, origin, units, minimum amount and
 * description from intent extras into labels, and the back row finishes the activity. Nothing is
 * fetched or edited here, so the caller must supply every extra.
 */
package com.briravia.caigou.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CartH5Activity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.tv_describe)
    TextView tv_describe;
    @ViewInject(R.id.tv_good_name)
    TextView tv_good_name;
    @ViewInject(R.id.tv_min_amount)
    TextView tv_min_amount;
    @ViewInject(R.id.tv_origin)
    TextView tv_origin;
    @ViewInject(R.id.tv_unit_name)
    TextView tv_unit_name;
    @ViewInject(R.id.tv_unit_pcs)
    TextView tv_unit_pcs;
    /**
     * The extras are kept in fields but are only read during initView.
     */
    private String goodName;
    private String goodOrigin;
    private String goodUnitName;
    private String goodUnitPcs;
    private String goodUnitPcsName;
    private String goodMinAmount;
    private String describe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_h5);
        // Injection must follow setContentView and precede initView, which writes into the
        // injected labels.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        goodName = getIntent().getStringExtra("goodName");
        goodOrigin = getIntent().getStringExtra("goodOrigin");
        goodUnitName = getIntent().getStringExtra("goodUnitName");
        goodUnitPcs = getIntent().getStringExtra("goodUnitPcs");
        goodUnitPcsName = getIntent().getStringExtra("goodUnitPcsName");
        goodMinAmount = getIntent().getStringExtra("goodMinAmount");
        describe = getIntent().getStringExtra("describe");


        tv_good_name.setText(goodName);
        tv_origin.setText(goodOrigin);
        tv_unit_name.setText(goodUnitName);
        // Count and unit name are joined without a separator, so 10 and pcs give 10pcs; an absent
        // extra appears as the text null.
        tv_unit_pcs.setText(goodUnitPcs+goodUnitPcsName);
        tv_min_amount.setText(goodMinAmount);
        tv_describe.setText(describe);

        linear_back.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Only the back row is registered with this listener, so it is the sole case.
        switch (v.getId()) {
            case R.id.linear_back:
                finish();
                break;
        }
    }
}
