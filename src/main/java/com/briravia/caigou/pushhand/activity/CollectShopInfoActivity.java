/*
 * Shows a form for collecting a shop's details, with two rows that open picker screens and a
 * title-bar action that opens ShopAuthenticationResultActivity. onCreate inflates the layout,
 * binds the annotated fields through xUtils injection, then lets initView wire one click handler,
 * this activity, to all four clickable views. onClick starts the picker screens with a request
 * code each, and onActivityResult uses those codes to put the returned text into the area or
 * summary field.
 */
package com.briravia.caigou.pushhand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.activity.RegionActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CollectShopInfoActivity extends BasePushActivity implements View.OnClickListener {
    @ViewInject(R.id.title_back_image)
    ImageView title_back_image;
    @ViewInject(R.id.title_page_name)
    TextView title_page_name;
    @ViewInject(R.id.title_right_operate_text)
    TextView title_right_operate_text;
    @ViewInject(R.id.hand_shop_name_text)
    EditText hand_shop_name_text;
    @ViewInject(R.id.hand_shop_phone_text)
    EditText hand_shop_phone_text;
    @ViewInject(R.id.hand_shop_area_text)
    TextView hand_shop_area_text;
    @ViewInject(R.id.hand_shop_address_text)
    EditText hand_shop_address_text;
    @ViewInject(R.id.hand_shop_goods_main_type_text)
    EditText hand_shop_goods_main_type_text;
    @ViewInject(R.id.hand_shop_summary_text)
    TextView hand_shop_summary_text;
    @ViewInject(R.id.residential_quarters_name_text)
    EditText residential_quarters_name_text;
    @ViewInject(R.id.area_view)
    RelativeLayout area_view;
    @ViewInject(R.id.summary_view)
    RelativeLayout summary_view;

    /**
     * Reused by every click branch, so it only ever holds the most recently started Intent.
     */
    private Intent intent;
    /**
     * Request code for RegionActivity; onActivityResult compares requestCode against it to know
     * the reply is an area.
     */
    private static final int REQUEST_CODE_REGION = 520;
    /**
     * Passed as the request code to startActivityForResult for ShopSummaryActivity, so
     * onActivityResult matches it against requestCode, not resultCode.
     */
    private final int SUMMARY_BACK_RESULT_CODE = 110;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_collect_shop_info_layut);
        // Injection must follow setContentView, because the annotated ids are looked up in the
        // layout that call inflates.
        x.view().inject(this);
        initView();
    }

    private void initView(){
        title_page_name.setText(getString(R.string.hand_shop_info_text));
        // The right-hand title text is made visible and labelled here so it acts as this screen's
        // commit button.
        title_right_operate_text.setVisibility(View.VISIBLE);
        title_right_operate_text.setText(getString(R.string.hand_commit_text));

        title_back_image.setOnClickListener(this);
        title_right_operate_text.setOnClickListener(this);

        area_view.setOnClickListener(this);
        summary_view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back_image:
                finish();
                break;
            case R.id.title_right_operate_text:
                intent = new Intent(CollectShopInfoActivity.this,ShopAuthenticationResultActivity.class);
                startActivity(intent);
                break;
            case R.id.area_view:
                intent = new Intent(CollectShopInfoActivity.this, RegionActivity.class);
                startActivityForResult(intent, REQUEST_CODE_REGION);
                break;
            case R.id.summary_view:
                intent = new Intent(CollectShopInfoActivity.this,ShopSummaryActivity.class);
                startActivityForResult(intent,SUMMARY_BACK_RESULT_CODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies change the form; a cancelled picker leaves the earlier area or
        // summary text in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_REGION:
                    if (data != null) {
                        // All spaces are stripped from the returned region text, so "Zhejiang
                        // Hangzhou" is shown as "ZhejiangHangzhou".
                        hand_shop_area_text.setText(data.getStringExtra("result").replace(" ",""));
                    }
                    break;
                case SUMMARY_BACK_RESULT_CODE:
                    if (data != null) {
                        hand_shop_summary_text.setText(data.getStringExtra("shop_summary"));
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
