package com.briravia.caigou.pushhand.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravia.caigou.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Review status screen reached from the push side. It uses the shared title bar with the
 * right-hand action hidden, and back closes it.
 */
public class ShopAuthenticationResultActivity extends BasePushActivity implements View.OnClickListener {
    @ViewInject(R.id.title_back_image)
    ImageView title_back_image;
    @ViewInject(R.id.title_page_name)
    TextView title_page_name;
    @ViewInject(R.id.title_right_operate_text)
    TextView title_right_operate_text;
    @ViewInject(R.id.hand_examines_background_image)
    ImageView hand_examines_background_image;
    @ViewInject(R.id.hand_examines_tip_text)
    TextView hand_examines_tip_text;
    @ViewInject(R.id.hand_more_step_operate_text)
    TextView hand_more_step_operate_text;
    @ViewInject(R.id.examines_status_image)
    ImageView examines_status_image;
    @ViewInject(R.id.examines_status_text)
    TextView examines_status_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_shop_auyhentication_result_alyout);
        x.view().inject(this);
        initView();
    }

    /**
     * Sets up the title bar (the page name, the hidden right-hand text, and the back button) and
     * the review image.
     */
    private void initView() {
        title_page_name.setText(getString(R.string.hand_examines_status_text));
        title_right_operate_text.setVisibility(View.GONE);
        title_back_image.setOnClickListener(this);
        // The image follows the store's statusflag code ("0" under review, "1" passed, "2" refused)
        // handed in the "statusflag" extra. The shop form's commit hands none: what it has just
        // sent is under review.
        String statusflag = getIntent().getStringExtra("statusflag");
        switch (statusflag == null ? "0" : statusflag) {
            case "0":
                hand_examines_background_image.setBackground(getResources().getDrawable(R.mipmap.hand_authentication_examining));
                break;
            case "1":
                hand_examines_background_image.setBackground(getResources().getDrawable(R.mipmap.hand_authentication_pass));
                break;
            case "2":
                hand_examines_background_image.setBackground(getResources().getDrawable(R.mipmap.hand_authentication_refuse));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_image:
                finish();
                break;

        }
    }
}
