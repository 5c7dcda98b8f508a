/*
 * Logs in with a phone number and an SMS code. The login button stays disabled unless the change
 * listener reports content and the phone field holds 11 characters and the code field 6. Tapping
 * the code label requests an SMS code; on result code 0 it starts a 60-step countdown on the label
 * that blocks clicks until it completes. Login saves the phone number, posts the phone and code,
 * and on code 0 stores the login flag and user id, posts CLOSE_ACTIVITY on RxBus, opens
 * ZMainActivity and finishes. The countdown subscription is created in a network callback and
 * released in onDestroy.
 */
package com.briravia.caigou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.User;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.utils.RxCountDown;
import com.briravia.caigou.utils.WorksSizeCheckUtil;
import com.hwangjr.rxbus.RxBus;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Assigned only after a successful code request and null until then; onDestroy checks it
     * before unsubscribing.
     */
    private Subscription countDownSubscription;

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;

    @ViewInject(R.id.edit_phone)
    EditText edit_phone;

    @ViewInject(R.id.edit_code)
    EditText edit_code;

    @ViewInject(R.id.btn_login)
    Button btn_login;

    @ViewInject(R.id.tv_get_code)
    TextView tv_get_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        x.view().inject(this);
        initView();

    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks no longer write to the label after the activity is
        // destroyed.
        if (countDownSubscription != null && !countDownSubscription.isUnsubscribed()) {
            countDownSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void initView() {
        // Both fields start empty, so the button starts disabled; the text-change callback
        // re-enables it.
        btn_login.setEnabled(false);
        WorksSizeCheckUtil.textChangeListener listener = new WorksSizeCheckUtil.textChangeListener(btn_login);
        listener.addAllEditText(edit_phone, edit_code);
        initViewEvent();
    }

    private void initViewEvent() {
        WorksSizeCheckUtil.setChangeListener(new RegisterActivity.IEditTextChangeListener() {
            @Override
            public void textChange(boolean isHasContent) {
                // Both lengths must match exactly: an 11-character phone with a 5-character code
                // keeps the button disabled. The selected, enabled, focusable and clickable states
                // are always switched together.
                if(isHasContent && edit_phone.length() == 11 && edit_code.length() == 6){
                    btn_login.setSelected(true);
                    btn_login.setEnabled(true);
                    btn_login.setFocusable(true);
                    btn_login.setClickable(true);
                }else{
                    btn_login.setSelected(false);
                    btn_login.setEnabled(false);
                    btn_login.setFocusable(false);
                    btn_login.setClickable(false);
                }
            }
        });
        btn_login.setOnClickListener(this);
        tv_get_code.setOnClickListener(this);
        linear_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
     switch (v.getId()){
         case R.id.linear_back:
             finish();
             break;
         case R.id.tv_get_code:
             // The old code is cleared before a new one is requested, so it can't be submitted
             // alongside the new request.
             edit_code.setText("");
             if(TextUtils.isEmpty(edit_phone.getText().toString())){
                 MyUtil.Tosi(LoginActivity.this, "请输入手机号码");
             }else {
                 ResSmscode();
             }
             break;
         case R.id.btn_login:
             if(TextUtils.isEmpty(edit_code.getText().toString())){
                 MyUtil.Tosi(LoginActivity.this, "请输入手机号");
             }else if(TextUtils.isEmpty(edit_code.getText().toString())){
                 MyUtil.Tosi(LoginActivity.this, "请输入验证码");
             }else{
                 login();
             }
             break;
     }
    }
    /**
     * Sends the phone number to the code endpoint asynchronously; the callbacks run after this
     * method has returned.
     */
    public void ResSmscode(){
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().MerGetIdentifyCode(edit_phone.getText().toString());
        call.enqueue(new Callback<Example<Object>>() {
            @Override
            public void onFailure(Call<Example<Object>> call, Throwable throwable) {
                MyUtil.Tosi(LoginActivity.this, "获取失败");
            }

            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                if (response.isSuccessful()) {
                    // Result code 0 means the code was sent; any other code shows the server's
                    // message instead of starting the timer.
                    if (response.body().getCode()==0) {
                        Log.e(TAG, "请求成功");
                        // doOnSubscribe makes the label unclickable before the first tick, so a
                        // second request can't start mid-countdown. Each emitted integer is shown
                        // as that number followed by 秒, and on completion the label text is reset
                        // and clicks work again.
                        countDownSubscription = RxCountDown.countdown(60).doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                Log.e("登录", "开始计时");
                                tv_get_code.setClickable(false);
                            }
                        }).subscribe(new Subscriber<Integer>() {
                            @Override
                            public void onCompleted() {
                                Log.e("登录", "计时完成");
                                tv_get_code.setClickable(true);
                                tv_get_code.setText("获取验证");
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Integer integer) {
                                Log.e("登录", "当前计时：" + integer);
                                tv_get_code.setText(integer + "秒");
                            }
                        });
                    } else {
                        MyUtil.Tosi(LoginActivity.this,response.body().getMessage());
                    }
                }
            }
        });
    }
    /**
     * 登录接口
     */
    private void login() {
        // The phone number is saved before the request, so it is kept even if the login fails.
        PropertyConfig.getInstance(this).save("RECENT_PHONE_NUM",edit_phone.getText().toString().trim());
        Map<String,Object> moguDate = new HashMap<>();
        moguDate.put("phone",edit_phone.getText().toString());
        moguDate.put("checkCode", edit_code.getText().toString());
        // The dialog stays up until a callback reaches hideDialog, which is called on network
        // failure, on an unsuccessful response, on code -1 and on an HTTP 200 response.
        showLoadingDialog("正在登录");
        Call<Example<User>> call = HttpMethods.getInstance().getGitHubService().Login(moguDate);
        call.enqueue(new Callback<Example<User>>() {
            @Override
            public void onFailure(Call<Example<User>> call, Throwable throwable) {
                hideDialog();
            }
            @Override
            public void onResponse(Call<Example<User>> call, Response<Example<User>> response) {
                if (!response.isSuccessful()){
                    hideDialog();
                }else{
                    // Result code -1 is a rejected login; the server's message is shown to the
                    // user.
                    if(response.body().getCode() == -1){
                        hideDialog();
                        MyUtil.Tosi(LoginActivity.this, response.body().getMessage());
                    }else{
                        if (response.code() == 200) {
                            hideDialog();
                            if(response.body().getCode()== 0){
                                User personInfo = response.body().getData();
                                personInfo.getUserAgent();
                                // The login flag and user id are saved before the close event is
                                // posted and ZMainActivity is started. The boxed user id is stored
                                // as an int.
                                PropertyConfig.getInstance(LoginActivity.this).save("IS_LOGIN",true);
                                PropertyConfig.getInstance(LoginActivity.this).save("USER_ID", personInfo.getUserId().intValue());
                                //发送关闭activity的事件
                                RxBus.get().post("CLOSE_ACTIVITY", "CLOSE_ACTIVITY");
                                Intent intent = new Intent(LoginActivity.this,ZMainActivity.class);
                                startActivity(intent);
                                finish();
                            }else{
                                MyUtil.Tosi(LoginActivity.this,response.body().getMessage());
                            }
                        }
                    }

                }
            }
        });
    }
}
