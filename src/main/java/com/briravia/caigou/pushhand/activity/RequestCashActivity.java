/*
 * Screen for requesting a cash withdrawal to a bank card. onCreate takes the card from the
 * launching intent or, when there is none, queries it through SettingNetHelper behind a loading
 * dialog. Once a card is known, initDataView displays it and starts a pay-password check, which
 * opens CashPawEditActivity when no password is set. Separately, AccountInfoHelper loads the
 * withdrawable amount for the stored STORE_ID and disables the submit button when that amount is
 * zero. Submitting sends the card details and the typed amount through applyCash, and a successful
 * reply opens the cash record list.
 */
package com.briravia.caigou.pushhand.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.listener.NormalListener;
import com.briravia.caigou.pushhand.bean.AccountInfo;
import com.briravia.caigou.pushhand.bean.BankCardBean;
import com.briravia.caigou.pushhand.bean.PawStatusBean;
import com.briravia.caigou.pushhand.helper.AccountInfoHelper;
import com.briravia.caigou.pushhand.helper.SettingNetHelper;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Response;

/**
 * 申请提现
 */

public class RequestCashActivity extends BasePushActivity implements View.OnClickListener, NormalListener, SettingNetHelper.QueryBankListener, SettingNetHelper.QueryPawStatus, AccountInfoHelper.AccountInfoCallBack {

    @ViewInject(R.id.title_back_image)
    ImageView title_back_image;
    @ViewInject(R.id.title_page_name)
    TextView title_page_name;
    @ViewInject(R.id.title_right_operate_text)
    TextView title_right_operate_text;
    @ViewInject(R.id.card_info_text)
    TextView card_info_text;
    @ViewInject(R.id.request_tx_money_et)
    EditText request_tx_money_et;
    //可提现金额
    @ViewInject(R.id.usable_money_tv)
    TextView usable_money_tv;
    @ViewInject(R.id.no_card_info_view)
    LinearLayout no_card_info_view;
    @ViewInject(R.id.request_cash_text)
    TextView request_cash_text;
    @ViewInject(R.id.card_info_view)
    RelativeLayout card_info_view;
    /**
     * Null until it arrives from the intent extra or from the first entry of the bank query;
     * onClick and initDataView both branch on or read it.
     */
    private BankCardBean bankCardBean;
    /**
     * Shared by every navigation path in this class, and overwritten each time before use.
     */
    private Intent intent;
    private SettingNetHelper mSettingNetHelper;
    private AccountInfoHelper mAccountInfoHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_request_cash_layout);
        x.view().inject(this);
        initView();
        // The activity is passed for each listener role. The helper has to exist before
        // queryBankInfo or initDataView runs, because initDataView calls checkSetPayPwd on it.
        mSettingNetHelper = new SettingNetHelper(this, this, this, this);
        // Uses the same extra key that this screen uses when it launches EditCashAccountActivity.
        bankCardBean = getIntent().getParcelableExtra("bankCardBean");
        if (bankCardBean == null) {
            showLoadingDialog(this.getString(R.string.hand_net_loading_text));
            mSettingNetHelper.queryBankInfo();
        } else {
            initDataView();
        }
        mAccountInfoHelper = new AccountInfoHelper(this, this);
        // Runs on both branches above, so the amount loads whether or not a card is known yet; the
        // result arrives in addSucc or addFailAccountInfo.
        mAccountInfoHelper.getData(PropertyConfig.getInstance(this).getInt("STORE_ID"));
    }

    private void initView() {
        title_page_name.setText(getString(R.string.hand_cash_text));
        title_right_operate_text.setVisibility(View.VISIBLE);
        title_right_operate_text.setText(getString(R.string.hand_cash_record_text));
        title_back_image.setOnClickListener(this);
        title_right_operate_text.setOnClickListener(this);
        card_info_view.setOnClickListener(this);
        no_card_info_view.setOnClickListener(this);
        request_cash_text.setOnClickListener(this);
    }

    /**
     * RxBus subscriber for the "refreshBankInfo" tag, delivered on the main thread. It re-queries
     * the card and ignores the status string; no loading dialog is shown for this query, although
     * queryBankSuccess still calls hideDialog.
     */
    @Subscribe(
            tags = {
                    @Tag("refreshBankInfo")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void updateBankInfo(String status) {
        mSettingNetHelper.queryBankInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_image:
                finish();
                break;
            case R.id.card_info_view:
                intent = new Intent(this, EditCashAccountActivity.class);
                intent.putExtra("bankCardBean", bankCardBean);
                startActivity(intent);
                break;
            case R.id.no_card_info_view:
                addCardPopupWindow(no_card_info_view);
                break;
            // There are three outcomes here: with no card, the add-card popup is shown; with a
            // non-empty amount, the request is sent; otherwise a toast asks for an amount.
            case R.id.request_cash_text:
                if (bankCardBean == null) {
                    addCardPopupWindow(request_cash_text);
                } else if (judgeData()) {
                    showLoadingDialog(getString(R.string.hand_net_loading_text));
                    // The amount is passed as the raw text of the edit field, with no conversion.
                    mSettingNetHelper.applyCash(bankCardBean.getBankNo(), bankCardBean.getBankName(),bankCardBean.getBankUserName(), request_tx_money_et.getText().toString());
                } else {
                    MyUtil.Tosi(this, getString(R.string.hand_input_cash_amount_text));
                }
                break;
            case R.id.title_right_operate_text:
                intent = new Intent(this, CashRecordListActivity.class);
                startActivity(intent);
                break;
        }

    }

    // 判断数据有没有填写完整
    private boolean judgeData() {
        // Any non-empty text counts as filled in, including "0".
        return !TextUtils.isEmpty(request_tx_money_et.getText().toString());
    }

    /**
     * Dims the window to half opacity and shows a modal popup centred in the anchor's window.
     * Cancel closes this screen, while add opens the card editor with an empty bean.
     */
    private void addCardPopupWindow(View view) {
        backgroundAlpha(this, 0.5f);
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_hand_add_card_layout, null);
        TextView hand_add_card_cancel = (TextView) contentView.findViewById(R.id.hand_add_card_cancel);
        TextView hand_add_card = (TextView) contentView.findViewById(R.id.hand_add_card);

        // The final argument makes the popup focusable, so it takes input focus away from the
        // activity underneath.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        hand_add_card_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                backgroundAlpha(RequestCashActivity.this, 1f);
                // Cancel also finishes the activity, so the user leaves this screen instead of
                // staying on it without a card.
                finish();
            }
        });

        hand_add_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                backgroundAlpha(RequestCashActivity.this, 1f);
                intent = new Intent(RequestCashActivity.this, EditCashAccountActivity.class);
                // A new empty bean is passed instead of nothing, so the editor always receives a
                // non-null extra under this key.
                intent.putExtra("bankCardBean", new BankCardBean());
                startActivity(intent);
            }
        });

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.hand_transparent_drawable));
        // Restores full opacity on any dismissal, including ones that do not go through the two
        // buttons.
        popupWindow.setOnDismissListener(new popOnDismissListener());
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Changes the alpha of the whole window: 0.5f dims it and 1f restores it. The attributes must
     * be set back on the window for the change to take effect.
     */
    private static void backgroundAlpha(Activity activity, float bgalpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgalpha;
        activity.getWindow().setAttributes(lp);
    }

    class popOnDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(RequestCashActivity.this, 1f);
        }
    }

    /**
     * Reply to applyCash. Code 0 opens the record list and closes this screen, and the server
     * message is toasted in both cases. A non-successful HTTP response only hides the dialog.
     */
    @Override
    public void onSuccess(Response<Example> response, String status) {
        hideDialog();
        if (response.isSuccessful()) {
            if (response.body().getCode() == 0) {
                intent = new Intent(this, CashRecordListActivity.class);
                startActivity(intent);
                finish();
            }
            MyUtil.Tosi(this, response.body().getMessage());
        }

    }

    @Override
    public void onFailed(String status) {
        hideDialog();
        MyUtil.Tosi(this, getString(R.string.hand_net_error_text));
    }

    @Override
    public void queryBankSuccess(Response<ExampleList<BankCardBean>> response) {
        hideDialog();
        if (response.isSuccessful()) {
            // A non-zero code or null data is treated the same as having no card.
            if (response.body().getCode() != 0 || response.body().getData() == null) {
                addCardPopupWindow(request_cash_text);
                return;
            }
            if (response.body().getData().size() > 0) {
                // Only the first card in the list is used.
                bankCardBean = response.body().getData().get(0);
                initDataView();
            } else {
                addCardPopupWindow(request_cash_text);
            }
        }
    }

    private void initDataView() {
        no_card_info_view.setVisibility(View.GONE);
        card_info_view.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(bankCardBean.getBankNo())) {
            card_info_text.setText(bankCardBean.getBankName());
        } else {
            // Shows the bank name followed by the last four digits. For example, name "B" with
            // number "6222000011112345" gives "B2345". This line assumes the number has at least
            // four characters.
            card_info_text.setText(bankCardBean.getBankName() + bankCardBean.getBankNo().substring(bankCardBean.getBankNo().length() - 4, bankCardBean.getBankNo().length()));
        }
        // The pay-password check runs every time a card is displayed, including after each refresh
        // triggered by the bus.
        mSettingNetHelper.checkSetPayPwd();
    }

    @Override
    public void queryBankFailed() {
        hideDialog();
        MyUtil.Tosi(this, getString(R.string.hand_net_error_text));
    }

    @Override
    public void onQueryPawStatusSuccess(Response<Example<PawStatusBean>> response) {
        if (response.isSuccessful()) {
            if (response.body().getCode() == 0 && response.body().getData() != null) {
                // Any hasPwd value other than 1 opens the password editor in "set" mode with the
                // set-password title.
                if (response.body().getData().isHasPwd() != 1) {
                    intent = new Intent(this, CashPawEditActivity.class);
                    intent.putExtra("pageTitle", getString(R.string.hand_set_pw_text));
                    intent.putExtra("pawOperate", "set");
                    startActivity(intent);
                }
            } else {
                MyUtil.Tosi(this, response.body().getMessage());
            }
        }
    }

    @Override
    public void onQueryPawStatusFailed() {
        MyUtil.Tosi(this, getString(R.string.hand_net_error_text));
    }

    @Override
    public void addSucc(AccountInfo data) {
        // The cash value is formatted by NumberUitls.kp2Num and inserted into the
        // withdrawable-amount string.
        usable_money_tv.setText(getString(R.string.hand_cash_able_amount_text, NumberUitls.kp2Num(data.getCash())));
        // When the amount is exactly zero, the button stops taking clicks and switches to the
        // no-amount text on a dark background.
        if (data.getCash() == 0) {
            request_cash_text.setClickable(false);
            request_cash_text.setText(getString(R.string.hand_cash_no_amount_text));
            request_cash_text.setBackgroundResource(R.drawable.bg_hand_text_dark_view);
        }
    }

    @Override
    public void addFailAccountInfo(String msg) {
        MyUtil.Tosi(this, msg);
    }

}
