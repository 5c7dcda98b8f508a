/*
 * Shows a read-only profile of the store applicant that the caller passes as a StoreBean under the
 * "storeBean" intent extra. It fills in the application time, the review status, the name, the ID
 * card number and three ID card photos loaded through Glide, and its back arrow closes the screen.
 */
package com.briravia.caigou.pushhand.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.pushhand.bean.StoreBean;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 只读页面，展示出用户的基本信息
 */

public class PersonalInfoActivity extends BasePushActivity implements View.OnClickListener {

    @ViewInject(R.id.title_page_name)
    TextView title_page_name;
    @ViewInject(R.id.title_right_operate_text)
    TextView title_right_operate_text;
    @ViewInject(R.id.title_back_image)
    ImageView title_back_image;
    @ViewInject(R.id.apply_time_text)
    TextView apply_time_text;
    @ViewInject(R.id.examines_status_text)
    TextView examines_status_text;
    @ViewInject(R.id.name_text)
    TextView name_text;
    @ViewInject(R.id.card_number_text)
    TextView card_number_text;
    @ViewInject(R.id.card_front_image)
    ImageView card_front_image;
    @ViewInject(R.id.card_back_image)
    ImageView card_back_image;
    @ViewInject(R.id.card_in_hand_image)
    ImageView card_in_hand_image;

    private StoreBean storeBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_personal_info_layout);
        x.view().inject(this);
        initView();
        // The bean must be read before initDataView, which dereferences it for every field. The
        // screen therefore needs the "storeBean" extra.
        storeBean = getIntent().getParcelableExtra("storeBean");
        initDataView();
    }

    private void initView() {
        title_page_name.setText(getString(R.string.hand_personal_info_text));
        title_right_operate_text.setVisibility(View.GONE);
        title_back_image.setOnClickListener(this);
    }

    private void initDataView() {
        apply_time_text.setText(storeBean.getCreatedTime());
        String statusFlag = storeBean.getStatusflag();
        // Maps the status codes "0" to "3" to pending, approved, rejected and closed text. Any
        // other value leaves the status text as the layout defines it.
        switch (statusFlag){
            case "0":
                //待审核
                examines_status_text.setText(getString(R.string.hand_shop_examines_ing_text));
                break;
            case "1":
                //审核通过
                examines_status_text.setText(getString(R.string.hand_shop_examines_pass_text));
                break;
            case "2":
                //审核拒绝
                examines_status_text.setText(getString(R.string.hand_shop_examines_refuse_text));
                break;
            case "3":
                //即关闭状态
                examines_status_text.setText(getString(R.string.hand_shop_examines_close_text));
                break;
        }
        name_text.setText(storeBean.getCommunityName());
        card_number_text.setText(storeBean.getContactIdcard());
        // The resize query is appended with "?", so each stored image URL is expected to carry no
        // query string of its own. It asks the image host for a copy 200 px high.
        Glide .
                with(this) .
                load(storeBean.getContactIdcardImage1() + "?x-oss-process=image/resize,h_200") .
                into(card_front_image);
        Glide .
                with(this) .
                load(storeBean.getContactIdcardImage2() + "?x-oss-process=image/resize,h_200") .
                into(card_back_image);
        Glide .
                with(this) .
                load(storeBean.getContactIdcardImage3() + "?x-oss-process=image/resize,h_200") .
                into(card_in_hand_image);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back_image:
                finish();
                break;
        }
    }
}
