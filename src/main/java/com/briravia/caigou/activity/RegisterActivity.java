/*
 * Runs the first registration step: the user enters a phone number, requests an SMS code, and
 * submits the code for a server check before moving on to AddressEditActivity with the phone
 * number. The next-step button is enabled only while the phone field holds 11 characters and the
 * code field holds 6, and the click handlers recheck the phone format before any request. A
 * successful code request starts a 60 countdown on the get-code label, and onDestroy cancels that
 * subscription. A String event tagged CLOSE_ACTIVITY finishes the screen, and a touch outside a
 * focused EditText hides the soft keyboard.
 */
package com.briravia.caigou.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PhoneFormatCheckUtils;
import com.briravia.caigou.utils.RxCountDown;
import com.briravia.caigou.utils.WorksSizeCheckUtil;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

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

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = RegisterActivity.class.getSimpleName();

    @ViewInject(R.id.edit_phone)
    EditText edit_phone;
    @ViewInject(R.id.edit_code)
    EditText edit_code;
    @ViewInject(R.id.btn_next_step)
    Button btn_next_step;
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.tv_get_code)
    TextView tv_get_code;
    @ViewInject(R.id.tv_agreement)
    TextView tv_agreement;

    /**
     * Kept so onDestroy can stop the countdown; without it the ticks would keep writing to
     * tv_get_code after the screen is gone.
     */
    private Subscription countdownSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        // This is null when no code request has succeeded, so there is nothing to cancel.
        if (countdownSubscription != null) {
            countdownSubscription.unsubscribe();
        }
        super.onDestroy();
    }


    private void initView() {
        // The button stays disabled until the text-change callback in initViewEvent sees both
        // fields filled to the required length.
        btn_next_step.setEnabled(false);
        tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_agreement.getPaint().setAntiAlias(true);//抗锯齿
        //注册控件非空检查
        WorksSizeCheckUtil.textChangeListener checkListener = new WorksSizeCheckUtil.textChangeListener(btn_next_step);
        checkListener.addAllEditText(edit_phone, edit_code);
        initViewEvent();
    }

    private void initViewEvent() {
        tv_agreement.setOnClickListener(this);
        WorksSizeCheckUtil.setChangeListener(new IEditTextChangeListener() {
            @Override
            public void textChange(boolean isHasContent) {
                // This checks only lengths: an 11-digit phone with a 5-character code keeps the
                // button disabled, and 11 characters pass here even when the format check in
                // onClick later rejects them.
                if (isHasContent && edit_phone.length() == 11 && edit_code.length() == 6) {
                    btn_next_step.setSelected(true);
                    btn_next_step.setEnabled(true);
                    btn_next_step.setFocusable(true);
                    btn_next_step.setClickable(true);
                } else {
                    btn_next_step.setSelected(false);
                    btn_next_step.setEnabled(false);
                    btn_next_step.setFocusable(false);
                    btn_next_step.setClickable(false);
                }
            }
        });
        linear_back.setOnClickListener(this);
        tv_get_code.setOnClickListener(this);
        btn_next_step.setOnClickListener(this);
    }


    /**
     * 处理事件
     *
     * @param obj
     */
    @Subscribe(
            tags = {
                    @Tag("CLOSE_ACTIVITY")
            },
            thread = EventThread.MAIN_THREAD)
    public void CloseActivity(String obj) {
        // Any String posted under the CLOSE_ACTIVITY tag closes this screen on the main thread;
        // the payload is ignored.
        this.finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                finish();
                break;
            case R.id.tv_get_code:
                // Clearing the code first drops any code typed for an earlier request.
                edit_code.setText("");
                // An empty phone and a malformed phone get different toasts; the SMS request is
                // sent only for a phone that passes isChinaPhoneLegal.
                if (!TextUtils.isEmpty(edit_phone.getText().toString())) {
                    if (PhoneFormatCheckUtils.isChinaPhoneLegal(edit_phone.getText().toString())) {
                        ResSmscode();
                    } else {
                        MyUtil.Tosi(RegisterActivity.this, "请输入正确格式的手机号");
                    }
                } else {
                    MyUtil.Tosi(RegisterActivity.this, "请输入手机号码");
                }
                break;
            case R.id.btn_next_step:
                // The format is checked again here because the enable rule looks only at lengths.
                if (PhoneFormatCheckUtils.isChinaPhoneLegal(edit_phone.getText().toString())) {
                    if (!TextUtils.isEmpty(edit_code.getText().toString())) {
                        checkRegiste();
                    } else {
                        MyUtil.Tosi(RegisterActivity.this, "请输入验证码");
                    }
                } else {
                    MyUtil.Tosi(RegisterActivity.this, "请输入正确格式的手机号");
                }
                break;
            case R.id.tv_agreement:
                Intent intent = new Intent(this, YqnpXyActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * Asks the server for a registration code for the entered phone. Only an HTTP success with
     * body code 0 starts the countdown; a nonzero code shows the server's message, and a failed
     * call is only logged.
     */
    public void ResSmscode() {
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().getRegisterCode(edit_phone.getText().toString());
        call.enqueue(new Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                if (response.isSuccessful()
                        ) {
                    if (response.body().getCode() == 0) {
                        Log.e(TAG, "请求成功");
                        // The label becomes unclickable when the countdown is subscribed, so no
                        // second request can start from it until onCompleted restores the click
                        // and the original text; each tick shows the emitted value followed by 秒.
                        countdownSubscription = RxCountDown.countdown(60).doOnSubscribe(new Action0() {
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
                                tv_get_code.setText("获取验证码");

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Integer o) {
                                Log.e("登录", "当前计时：" + o);
                                tv_get_code.setText(o + "秒");

                            }
                        });
                    } else {
                        MyUtil.Tosi(RegisterActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {
                Log.e(TAG, t + "");
            }
        });
    }

    // 验证码校验
    private void checkRegiste() {
        // The request body carries the trimmed phone under "phone" and the trimmed code under
        // "checkCode".
        Map<String, Object> map = new HashMap<>();
        map.put("phone", edit_phone.getText().toString().trim());
        map.put("checkCode", edit_code.getText().toString().trim());
        // The loading dialog is hidden in both callbacks, so a failed call does not leave it
        // showing.
        showLoadingDialog("正在校验");
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().checkRegiste(map);
        call.enqueue(new Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                hideDialog();
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        // A code of 0 opens the address step with the trimmed phone under
                        // "user_register_phone"; this screen stays open behind it.
                        Intent intent = new Intent(RegisterActivity.this, AddressEditActivity.class);
                        intent.putExtra("user_register_phone", edit_phone.getText().toString().trim());
                        startActivity(intent);
                    } else {
                        MyUtil.Tosi(RegisterActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {
                hideDialog();
            }
        });
    }

    /**
     * 键盘事件
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and the event is passed on in every case, so hiding the
        // keyboard never swallows the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 判定是否需要隐藏
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Only a focused EditText can lead to hiding; any other focused view, or none, returns
        // false.
        if (v != null && (v instanceof EditText)) {
            // The bounds are the view's window position plus its size. An EditText at (40, 200)
            // sized 600 by 100 spans x 40 to 640 and y 200 to 300, so a touch at (50, 250) keeps
            // the keyboard and one at (50, 350) hides it; the strict comparisons make a touch
            // exactly on an edge count as outside.
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    private void hideSoftInput(IBinder token) {
        // A null token leaves no window to hide the keyboard from, so the call is skipped.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Callback type passed to WorksSizeCheckUtil.setChangeListener; the implementation in
     * initViewEvent turns each report into the next-step button's enabled state.
     */
    public interface IEditTextChangeListener {
        void textChange(boolean isHasContent);
    }


}
