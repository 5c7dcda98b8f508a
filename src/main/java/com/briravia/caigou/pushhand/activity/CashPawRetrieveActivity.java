/*
 * Lets the user recover a payment password by phone. A valid mainland phone number triggers an SMS
 * request, and a successful reply starts a countdown that locks the request button. Submitting the
 * code opens CashPawEditActivity in set mode once the server accepts it. Requests go out through
 * SettingNetHelper, which reports back to this activity as its NormalListener; onSuccess and
 * onFailed choose their handling by the status string, "retrievePayPwd" or "checkSms". The
 * countdown subscription is kept in a field so onDestroy can stop it.
 */
package com.briravia.caigou.pushhand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.listener.NormalListener;
import com.briravia.caigou.pushhand.helper.SettingNetHelper;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PhoneFormatCheckUtils;
import com.briravia.caigou.utils.RxCountDown;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;

public class CashPawRetrieveActivity extends BasePushActivity implements View.OnClickListener, NormalListener {

    @ViewInject(R.id.title_page_name)
    TextView title_page_name;
    @ViewInject(R.id.title_back_image)
    ImageView title_back_image;
    @ViewInject(R.id.title_right_operate_text)
    TextView title_right_operate_text;

    @ViewInject(R.id.relative_phone_et)
    EditText relative_phone_et;
    @ViewInject(R.id.get_verify_code_tv)
    TextView get_verify_code_tv;
    @ViewInject(R.id.verify_code_et)
    EditText verify_code_et;
    @ViewInject(R.id.verify_tv)
    TextView verify_tv;

    private SettingNetHelper mSettingNetHelper;
    private Intent intent;
    /**
     * Holds the running countdown so onDestroy can cancel it; each successful SMS request assigns
     * a new subscription here.
     */
    private Subscription mCountDownSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_cash_paw_retrieve_layout);
        // Injection must follow setContentView so the @ViewInject fields resolve against this
        // layout, and must precede initView, which dereferences them.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops countdown callbacks from touching this screen's views after it is
        // destroyed; the null check covers the case where no code was ever requested.
        if (mCountDownSubscription != null && !mCountDownSubscription.isUnsubscribed()) {
            mCountDownSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void initView() {
        title_page_name.setText(getString(R.string.hand_retrieve_cash_pw));
        title_right_operate_text.setVisibility(View.GONE);
        title_back_image.setOnClickListener(this);
        get_verify_code_tv.setOnClickListener(this);
        verify_tv.setOnClickListener(this);
        // Passing this twice makes the activity both the context and the NormalListener that
        // receives onSuccess and onFailed.
        mSettingNetHelper = new SettingNetHelper(this, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.get_verify_code_tv:
                // Only a number accepted by isChinaPhoneLegal is sent; anything else, including an
                // empty field, shows the phone-format tip and makes no request.
                if (PhoneFormatCheckUtils.isChinaPhoneLegal(relative_phone_et.getText().toString())){
                    mSettingNetHelper.retrievePayPwd(relative_phone_et.getText().toString());

                }else {
                    MyUtil.Tosi(CashPawRetrieveActivity.this,getString(R.string.hand_phone_number_tip_text));
                }
                break;
            case R.id.verify_tv:
                // The dialog is closed by hideDialog in onSuccess or onFailed. The phone and code
                // fields are sent as typed, with no local check.
                showLoadingDialog(getString(R.string.hand_net_loading_text));
                mSettingNetHelper.checkSms(relative_phone_et.getText().toString(),verify_code_et.getText().toString());
                break;
            case R.id.title_back_image:
                finish();
                break;
        }
    }

    @Override
    public void onSuccess(Response<Example> response, String status) {
        hideDialog();
        // The status string names the helper call that produced this response; any other value
        // falls through without action.
        switch (status){
            case "retrievePayPwd":
                if (response.isSuccessful()){
                    // Code 0 marks success; a non-zero code shows the server's message instead.
                    if (response.body().getCode() == 0){
                        // doOnSubscribe disables the button as soon as the countdown is
                        // subscribed, so no second request can be fired while it runs; onCompleted
                        // re-enables it and restores the request label.
                        mCountDownSubscription = RxCountDown.countdown(60).doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                Log.e("登录","开始计时");

                                get_verify_code_tv.setClickable(false);
                            }
                        }).subscribe(new Subscriber<Integer>() {
                            @Override
                            public void onCompleted() {
                                Log.e("登录","计时完成");

                                get_verify_code_tv.setClickable(true);
                                get_verify_code_tv.setText(getString(R.string.hand_request_verify_code_tip_text));
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Integer integer) {
                                Log.e("登录","当前计时："+integer);
                                // Each emitted integer is shown followed by the seconds suffix,
                                // e.g. 42 becomes "42" plus that string.
                                get_verify_code_tv.setText(integer + getString(R.string.hand_seconds_text));
                            }
                        });
                    }else {
                        MyUtil.Tosi(this,response.body().getMessage());
                    }
                }


                break;
            case "checkSms":
                if (response.isSuccessful()){
                    if (response.body().getCode() == 0){
                        // Once the code is accepted, the user goes to the edit screen with the
                        // same extras the management screen uses for setting a new password, while
                        // this screen stays open beneath it.
                        intent = new Intent(CashPawRetrieveActivity.this,CashPawEditActivity.class);
                        intent.putExtra("pageTitle",getString(R.string.hand_set_pw_text));
                        intent.putExtra("pawOperate","set");
                        startActivity(intent);
                    }else {
                        MyUtil.Tosi(this,response.body().getMessage());
                    }
                }

                break;
        }
    }

    @Override
    public void onFailed(String status) {
        // Both statuses end the same way: the dialog is dismissed and a network-error toast is
        // shown.
        hideDialog();
        switch (status){
            case "retrievePayPwd":
                MyUtil.Tosi(this,getString(R.string.hand_net_error_text));

                break;
            case "checkSms":
                MyUtil.Tosi(this,getString(R.string.hand_net_error_text));

                break;
        }
    }
}
