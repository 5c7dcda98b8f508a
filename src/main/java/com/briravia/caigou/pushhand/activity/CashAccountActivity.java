/*
 * Shows the user's cash-out bank card and lets them add or edit it. On creation, and again
 * whenever an RxBus "refreshBankInfo" event arrives, it shows a loading dialog and asks
 * SettingNetHelper for the card list. queryBankSuccess then fills the card panel from the first
 * card or switches to the empty state. Both the add and edit actions open EditCashAccountActivity
 * with the current bankCardBean. The class also serves as the helper's pay-password status
 * listener, opening CashPawEditActivity in set mode when the reported status says no password
 * exists.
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
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.pushhand.bean.BankCardBean;
import com.briravia.caigou.pushhand.bean.PawStatusBean;
import com.briravia.caigou.pushhand.helper.SettingNetHelper;
import com.briravia.caigou.utils.MyUtil;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Response;

public class CashAccountActivity extends BasePushActivity implements View.OnClickListener, SettingNetHelper.QueryBankListener ,SettingNetHelper.QueryPawStatus{

    @ViewInject(R.id.title_back_image)
    ImageView title_back_image;

    @ViewInject(R.id.title_page_name)
    TextView title_page_name;

    @ViewInject(R.id.title_right_operate_text)
    TextView title_right_operate_text;

    @ViewInject(R.id.no_account_view)
    LinearLayout no_account_view;

    @ViewInject(R.id.account_info_view)
    LinearLayout account_info_view;

    @ViewInject(R.id.add_card_text)
    TextView add_card_text;



    @ViewInject(R.id.bank_card_account_text)
    TextView bank_card_account_text;

    @ViewInject(R.id.bank_card_release_name_text)
    TextView bank_card_release_name_text;

    @ViewInject(R.id.bank_card_owner_name_text)
    TextView bank_card_owner_name_text;

    /**
     * Built in initView with this activity as context and both listeners; it is null before
     * initView runs, so updateBankInfo relies on onCreate having completed.
     */
    private SettingNetHelper mSettingNetHelper;

    private Intent intent;



    /**
     * Null until the first successful query. After that it holds either the first card in the
     * response or an empty BankCardBean when the list is empty, and it is passed as is to the edit
     * screen.
     */
    private BankCardBean bankCardBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hand_cash_account_layout);

        x.view().inject(this);

        initView();
    }

    private void initView(){
        title_page_name.setText(getString(R.string.hand_cash_account_text));
        title_right_operate_text.setText(getString(R.string.hand_edit_text));


        title_back_image.setOnClickListener(this);
        title_right_operate_text.setOnClickListener(this);
        add_card_text.setOnClickListener(this);

        mSettingNetHelper = new SettingNetHelper(this,this,this);

        // Each query is paired with a loading dialog, which hideDialog closes in both
        // queryBankSuccess and queryBankFailed.
        showLoadingDialog(getString(R.string.hand_net_loading_text));
        mSettingNetHelper.queryBankInfo();
    }

    private void initDataView(){

        title_right_operate_text.setVisibility(View.VISIBLE);
        no_account_view.setVisibility(View.GONE);
        add_card_text.setVisibility(View.GONE);
        account_info_view.setVisibility(View.VISIBLE);

        bank_card_account_text.setText(bankCardBean.getBankNo());
        bank_card_owner_name_text.setText(bankCardBean.getBankUserName());
        bank_card_release_name_text.setText(bankCardBean.getBankName());
    }

    /**
     * Runs on the main thread for posts tagged "refreshBankInfo". The String payload is ignored
     * and the card list is simply fetched again.
     */
    @Subscribe(
            tags = {
                    @Tag("refreshBankInfo")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void updateBankInfo(String values){

        showLoadingDialog(getString(R.string.hand_net_loading_text));
        mSettingNetHelper.queryBankInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_back_image:
                finish();
                break;
            // Add and edit differ only in which view is tapped. Both carry bankCardBean, which is
            // an empty bean rather than null once an empty list has been received.
            case R.id.add_card_text:

                intent = new Intent(CashAccountActivity.this,EditCashAccountActivity.class);
                intent.putExtra("bankCardBean",bankCardBean);
                startActivity(intent);
                break;
            case R.id.title_right_operate_text:
                intent = new Intent(CashAccountActivity.this,EditCashAccountActivity.class);
                intent.putExtra("bankCardBean",bankCardBean);
                startActivity(intent);
                break;

        }
    }

    @Override
    public void queryBankSuccess(Response<ExampleList<BankCardBean>> response) {
        hideDialog();
        if(response.isSuccessful()){
            // A non-2xx response ends with only the dialog hidden and no message. For a 2xx body,
            // code 0 with non-null data counts as success; anything else shows the server message.
            if(response.body().getCode() == 0 && response.body().getData() != null){

                if(response.body().getData().size() > 0){
                    // Only the first card is shown; for a list of two cards, card 0 is displayed
                    // and card 1 is ignored.
                    bankCardBean = response.body().getData().get(0);
                    initDataView();
                }else {
                    // An empty bean, not null, is kept so the add action still has an object to
                    // pass. The edit action is hidden along with the card panel.
                    bankCardBean = new BankCardBean();
                    title_right_operate_text.setVisibility(View.GONE);
                    account_info_view.setVisibility(View.GONE);
                    no_account_view.setVisibility(View.VISIBLE);
                    add_card_text.setVisibility(View.VISIBLE);
                }

            }else {
                MyUtil.Tosi(CashAccountActivity.this,response.body().getMessage());
            }
        }
    }

    @Override
    public void queryBankFailed() {
        hideDialog();
        MyUtil.Tosi(CashAccountActivity.this,getString(R.string.hand_net_error_text));
    }


    @Override
    public void onQueryPawStatusSuccess(Response<Example<PawStatusBean>> response) {
        if(response.isSuccessful()){
            if(response.body().getCode() == 0  && response.body().getData() != null){
                // Any value other than 1 counts as having no password, so 0 or an unexpected value
                // opens the set-password screen with the "set" operation. With 1, nothing happens.
                if(response.body().getData().isHasPwd() != 1){
                    intent = new Intent(CashAccountActivity.this,CashPawEditActivity.class);
                    intent.putExtra("pageTitle",getString(R.string.hand_set_pw_text));
                    intent.putExtra("pawOperate","set");
                    startActivity(intent);
                }
            }else {
                MyUtil.Tosi(CashAccountActivity.this,response.body().getMessage());
            }
        }
    }


    @Override
    public void onQueryPawStatusFailed() {
        MyUtil.Tosi(CashAccountActivity.this,getString(R.string.hand_net_error_text));
    }
}
