/*
 * Walks the user through picking an authentication type in two steps. The first step chooses
 * enterprise or personal and reveals the matching second-step panel. A second-step row then opens
 * CollectAuthenticationInfoActivity with the chosen type as the "authentication_type" extra. All
 * taps go through one onClick switch keyed by view id, and the CheckBoxes in each group are kept
 * mutually exclusive by hand. viewIndex records which step is on screen, so the title back button
 * steps back before it closes the screen.
 */
package com.briravia.caigou.pushhand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.caigou.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AuthenticationActivity extends BasePushActivity implements View.OnClickListener{

    @ViewInject(R.id.title_back_image)
    ImageView title_back_image;

    @ViewInject(R.id.title_page_name)
    TextView title_page_name;

    @ViewInject(R.id.title_right_operate_text)
    TextView title_right_operate_text;

    @ViewInject(R.id.linear_authentication_first_step)
    LinearLayout linear_authentication_first_step;

    @ViewInject(R.id.enterprise_view)
    LinearLayout enterprise_view;

    @ViewInject(R.id.personal_view)
    LinearLayout personal_view;

    @ViewInject(R.id.enterprise_check_status)
    CheckBox enterprise_check_status;

    @ViewInject(R.id.personal_check_status)
    CheckBox personal_check_status;

    @ViewInject(R.id.linear_authentication_personal_second_step)
    LinearLayout linear_authentication_personal_second_step;

    @ViewInject(R.id.personal_free_man_view)
    LinearLayout personal_free_man_view;

    @ViewInject(R.id.personal_lost_job_view)
    LinearLayout personal_lost_job_view;

    @ViewInject(R.id.personal_free_man_check_status)
    CheckBox personal_free_man_check_status;

    @ViewInject(R.id.personal_lost_job_check_status)
    CheckBox personal_lost_job_check_status;

    @ViewInject(R.id.linear_authentication_enterprise_second_step)
    LinearLayout linear_authentication_enterprise_second_step;

    @ViewInject(R.id.garnish_company_view)
    LinearLayout garnish_company_view;

    @ViewInject(R.id.residential_property_view)
    LinearLayout residential_property_view;

    @ViewInject(R.id.merchant_store_view)
    LinearLayout merchant_store_view;

    @ViewInject(R.id.garnish_company_check_status)
    CheckBox garnish_company_check_status;

    @ViewInject(R.id.residential_property_check_status)
    CheckBox residential_property_check_status;

    @ViewInject(R.id.merchant_store_check_status)
    CheckBox merchant_store_check_status;

    /**
     * Reused for every launch, but each branch builds a fresh Intent before putting the extra, so
     * no extras from an earlier launch carry over.
     */
    private Intent intent;
    private String authentication_type = "";

    /**
     * Only 0 and 1 are ever assigned: 0 while the first-step panel shows, and 1 once an enterprise
     * or personal choice has swapped in a second-step panel. The back button reads it to decide
     * between finishing and going back a step.
     */
    private int viewIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hand_authentication_layout);

        // Binding must run after setContentView so the @ViewInject ids resolve against the
        // inflated layout, and before initView, which dereferences title_page_name.
        x.view().inject(this);

        initView();
    }

    private void initView(){

        title_page_name.setText(R.string.hand_authentication_text);
    }

    @Override
    public void onClick(View view) {
        // Every row case follows one rule: tapping a row whose box is already checked only
        // unchecks it and does nothing else, while tapping an unchecked row checks it, clears its
        // siblings and moves forward.
        switch (view.getId()){
            case R.id.enterprise_view:
                //选择企业认证
                if(enterprise_check_status.isChecked()){
                    // Example: choose enterprise, press back, then tap enterprise again. The box
                    // is still checked from before, because back does not reset the boxes, so this
                    // tap only unchecks it and the first step stays. A further tap checks it and
                    // shows the enterprise panel again.
                    enterprise_check_status.setChecked(false);
                }else {
                    enterprise_check_status.setChecked(true);
                    // Clearing the personal box keeps the two first-step choices exclusive. Both
                    // second-step panels are set explicitly, so only the enterprise one is left
                    // visible whichever was shown before.
                    personal_check_status.setChecked(false);
                    linear_authentication_first_step.setVisibility(View.GONE);
                    linear_authentication_personal_second_step.setVisibility(View.GONE);
                    linear_authentication_enterprise_second_step.setVisibility(View.VISIBLE);
                    viewIndex = 1;
                }

                break;
            case R.id.personal_view:
                //选择个人认证
                if(personal_check_status.isChecked()){
                    personal_check_status.setChecked(false);
                }else {
                    enterprise_check_status.setChecked(false);
                    personal_check_status.setChecked(true);

                    linear_authentication_first_step.setVisibility(View.GONE);
                    linear_authentication_enterprise_second_step.setVisibility(View.GONE);
                    linear_authentication_personal_second_step.setVisibility(View.VISIBLE);
                    viewIndex = 1;
                }
                break;
            case R.id.personal_free_man_view:
                //选择自由职业者视图
                if(personal_free_man_check_status.isChecked()){
                    personal_free_man_check_status.setChecked(false);
                }else {
                    // The two personal boxes are exclusive; checking one clears the other before
                    // the info screen opens. startActivity runs on every fresh check, so
                    // unchecking and rechecking a row launches that screen again.
                    personal_lost_job_check_status.setChecked(false);
                    personal_free_man_check_status.setChecked(true);
                    // authentication_type is reassigned before every launch and sent under the key
                    // "authentication_type". It is the only extra handed to the next screen. Each row
                    // sends the store businessType of its kind; the two personal rows are the two
                    // person types, FREELANCE and PROPERTY_STAFF.
                    authentication_type = "FREELANCE";
                    intent = new Intent(AuthenticationActivity.this,CollectAuthenticationInfoActivity.class);
                    intent.putExtra("authentication_type",authentication_type);
                    startActivity(intent);

                }
                break;
            case R.id.personal_lost_job_view:
                //选择暂时无业视图
                if(personal_lost_job_check_status.isChecked()){
                    personal_lost_job_check_status.setChecked(false);
                }else {
                    personal_lost_job_check_status.setChecked(true);
                    personal_free_man_check_status.setChecked(false);
                    authentication_type = "PROPERTY_STAFF";
                    intent = new Intent(AuthenticationActivity.this,CollectAuthenticationInfoActivity.class);
                    intent.putExtra("authentication_type",authentication_type);
                    startActivity(intent);

                }
                break;
            case R.id.garnish_company_view:
                //选择装修公司视图
                if(garnish_company_check_status.isChecked()){
                    garnish_company_check_status.setChecked(false);
                }else {
                    // The three enterprise boxes are exclusive: each of these branches checks its
                    // own box and clears the other two before launching with its own type string.
                    garnish_company_check_status.setChecked(true);
                    merchant_store_check_status.setChecked(false);
                    residential_property_check_status.setChecked(false);
                    authentication_type = "GARNISH";
                    intent = new Intent(AuthenticationActivity.this,CollectAuthenticationInfoActivity.class);
                    intent.putExtra("authentication_type",authentication_type);
                    startActivity(intent);
                }
                break;
            case R.id.residential_property_view:
                //选择住宅物业视图
                if(residential_property_check_status.isChecked()){
                    residential_property_check_status.setChecked(false);
                }else {
                    garnish_company_check_status.setChecked(false);
                    merchant_store_check_status.setChecked(false);
                    residential_property_check_status.setChecked(true);
                    authentication_type = "PROPERTY";
                    intent = new Intent(AuthenticationActivity.this,CollectAuthenticationInfoActivity.class);
                    intent.putExtra("authentication_type",authentication_type);
                    startActivity(intent);
                }
                break;
            case R.id.merchant_store_view:
                //选择商户店铺视图
                if(merchant_store_check_status.isChecked()){
                    merchant_store_check_status.setChecked(false);
                }else {
                    garnish_company_check_status.setChecked(false);
                    merchant_store_check_status.setChecked(true);
                    residential_property_check_status.setChecked(false);
                    authentication_type = "SUPERMARKET";
                    intent = new Intent(AuthenticationActivity.this,CollectAuthenticationInfoActivity.class);
                    intent.putExtra("authentication_type",authentication_type);
                    startActivity(intent);
                }
                break;

            case R.id.title_back_image:
                // Any viewIndex other than 0 or 1 would match neither case and the tap would do
                // nothing; only 0 and 1 are assigned in this class.
                switch (viewIndex){
                    case 0:
                        finish();
                        break;
                    case 1:
                        // Going back restores the first-step panel and hides both second-step
                        // panels, but leaves every CheckBox as it was.
                        linear_authentication_first_step.setVisibility(View.VISIBLE);
                        linear_authentication_enterprise_second_step.setVisibility(View.GONE);
                        linear_authentication_personal_second_step.setVisibility(View.GONE);
                        viewIndex = 0;
                        break;
                }
                break;

        }
    }

}
