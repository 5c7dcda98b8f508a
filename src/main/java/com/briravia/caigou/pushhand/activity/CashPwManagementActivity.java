/*
 * Shows the payment-password options that fit the account. It asks the server through
 * SettingNetHelper whether a password exists, then shows either the set entry alone or
 * paw_operate_view, which holds the other entries. Each entry opens CashPawEditActivity or
 * CashPawRetrieveActivity with extras naming the page title and, for the edit screen, the
 * operation. An RxBus event tagged "setPaw" repeats the status query so the options refresh after
 * a change made elsewhere.
 */
package com.briravia.caigou.pushhand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.pushhand.bean.PawStatusBean;
import com.briravia.caigou.pushhand.helper.SettingNetHelper;
import com.briravia.caigou.utils.MyUtil;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Response;

public class CashPwManagementActivity extends BasePushActivity implements View.OnClickListener, SettingNetHelper.QueryPawStatus {

    @ViewInject(R.id.title_page_name)
    TextView title_page_name;
    @ViewInject(R.id.title_back_image)
    ImageView title_back_image;
    @ViewInject(R.id.title_right_operate_text)
    TextView title_right_operate_text;

    @ViewInject(R.id.paw_operate_view)
    LinearLayout paw_operate_view;
    @ViewInject(R.id.hand_setting_cash_pw_view)
    LinearLayout hand_setting_cash_pw_view;
    @ViewInject(R.id.hand_modify_cash_pw_view)
    LinearLayout hand_modify_cash_pw_view;
    @ViewInject(R.id.hand_retrieve_cash_pw_view)
    LinearLayout hand_retrieve_cash_pw_view;

    private SettingNetHelper mSettingNetHelper;
    /**
     * Reused for every navigation; each click builds a fresh Intent into it.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_cash_pw_management_layout);
        x.view().inject(this);
        initView();

    }

    private void initView() {
        title_page_name.setText(getString(R.string.hand_cash_paw_management));
        title_right_operate_text.setVisibility(View.GONE);
        title_back_image.setOnClickListener(this);
        hand_setting_cash_pw_view.setOnClickListener(this);
        hand_modify_cash_pw_view.setOnClickListener(this);
        hand_retrieve_cash_pw_view.setOnClickListener(this);
        // The activity is both the context and the QueryPawStatus callback, so the status query
        // reports to onQueryPawStatusSuccess or onQueryPawStatusFailed.
        mSettingNetHelper = new SettingNetHelper(this,this);
        // The first query runs without a loading dialog, unlike the one triggered by updateView.
        mSettingNetHelper.checkSetPayPwd();
    }

    /**
     * Invoked on the main thread for String events tagged "setPaw". The payload is ignored; the
     * event only triggers a fresh status query behind a loading dialog.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("setPaw")})
    public void updateView(String event) {
        showLoadingDialog(getString(R.string.hand_net_loading_text));

        mSettingNetHelper.checkSetPayPwd();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.hand_setting_cash_pw_view:
                intent = new Intent(CashPwManagementActivity.this,CashPawEditActivity.class);
                // pawOperate "set" or "edit" tells CashPawEditActivity which operation to run, and
                // the title extra is chosen to match it.
                intent.putExtra("pageTitle",getString(R.string.hand_set_pw_text));
                intent.putExtra("pawOperate","set");
                startActivity(intent);
                break;
            case R.id.hand_modify_cash_pw_view:
                intent = new Intent(CashPwManagementActivity.this,CashPawEditActivity.class);
                intent.putExtra("pageTitle",getString(R.string.hand_edit_pw_text));
                intent.putExtra("pawOperate","edit");
                startActivity(intent);
                break;
            case R.id.hand_retrieve_cash_pw_view:
                intent = new Intent(CashPwManagementActivity.this,CashPawRetrieveActivity.class);
                intent.putExtra("pageTitle",getString(R.string.hand_retrieve_cash_pw));
                startActivity(intent);
                break;
            case R.id.title_back_image:
                finish();
                break;
        }
    }

    @Override
    public void onQueryPawStatusSuccess(Response<Example<PawStatusBean>> response) {
        hideDialog();
        if (response.isSuccessful()){
            // Both code 0 and non-null data are required. Otherwise the server's message is shown
            // and both views keep their current visibility.
            if (response.body().getCode() == 0 && response.body().getData() != null){
                // A hasPwd value of 1 shows paw_operate_view and hides the set entry. Any other
                // value, such as 0, shows only the set entry.
                if (response.body().getData().isHasPwd() == 1){
                    paw_operate_view.setVisibility(View.VISIBLE);
                    hand_setting_cash_pw_view.setVisibility(View.GONE);
                }else {
                    hand_setting_cash_pw_view.setVisibility(View.VISIBLE);
                    paw_operate_view.setVisibility(View.GONE);
                }
            }else {
                MyUtil.Tosi(this,response.body().getMessage());
            }
        }

    }

    @Override
    public void onQueryPawStatusFailed() {
        // A transport failure only closes the dialog and shows a toast; the visible entries keep
        // their previous state.
        hideDialog();
        MyUtil.Tosi(this,getString(R.string.hand_net_error_text));
    }
}
