/*
 * Collects a six-digit payment password on a grid input and sends it to the server through
 * SettingNetHelper, in one of two modes taken from the "pawOperate" extra. In "set" mode the user
 * types the password twice, and setPayPwd is called only when both entries match. In "edit" mode
 * the first entry is verified with checkPayPwd, and after that check succeeds, a different second
 * entry is sent with setPayPwd. The isFirst flag tracks which entry is expected; the result
 * callbacks reset it, and onSuccess and onFailed route on the status string the helper reports. A
 * successful set posts an RxBus "setPaw" event and closes the screen.
 */
package com.briravia.caigou.pushhand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.listener.NormalListener;
import com.briravia.caigou.pushhand.helper.SettingNetHelper;
import com.briravia.caigou.utils.MyUtil;
import com.hwangjr.rxbus.RxBus;
import com.jungly.gridpasswordview.GridPasswordView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Response;

public class CashPawEditActivity extends BasePushActivity implements View.OnClickListener, NormalListener{

    @ViewInject(R.id.title_back_image)
    ImageView title_back_image;

    @ViewInject(R.id.title_page_name)
    TextView title_page_name;

    @ViewInject(R.id.title_right_operate_text)
    TextView title_right_operate_text;

    @ViewInject(R.id.input_paw_tip)
    TextView input_paw_tip;

    @ViewInject(R.id.pawItemPasswordLayout)
    GridPasswordView pawItemPasswordLayout;

    @ViewInject(R.id.wrong_tip_tv)
    TextView wrong_tip_tv;

    String page_title = "";
    private String pawOperate = "set";

    /**
     * isFirst is true while the next six-character entry is the first of the pair. firstPaw holds
     * that first entry for comparison, and secondPaw holds the latest later entry.
     */
    private boolean isFirst = true;
    private String firstPaw = "";
    private String secondPaw = "";

    private SettingNetHelper mSettingNetHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hand_cash_paw_edit_layout);

        x.view().inject(this);

        Intent intent = getIntent();

        page_title = intent.getStringExtra("pageTitle");
        pawOperate = intent.getStringExtra("pawOperate");

        initView();
    }

    private void initView(){

        title_page_name.setText(page_title);

        title_right_operate_text.setVisibility(View.GONE);

        title_back_image.setOnClickListener(this);

        // Built with this activity as context and as NormalListener, so the results of both
        // setPayPwd and checkPayPwd arrive in onSuccess or onFailed.
        mSettingNetHelper = new SettingNetHelper(this,this);

        // A missing or empty extra defaults to set mode. Any value other than "set" or "edit"
        // attaches no listener, so typing sends nothing.
        if(TextUtils.isEmpty(pawOperate))
            pawOperate = "set";

        if(pawOperate.equals("set")){
            initSetPawView();
        }else if (pawOperate.equals("edit")){
            initEditPawView();
        }
    }

    private void initSetPawView(){
        pawItemPasswordLayout.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

            @Override
            public void onTextChanged(String psw) {

                // The listener fires on every change, so only a full six-character entry acts.
                // Example: entering 123456 first stores it, clears the grid and shows the repeat
                // prompt. Entering 123456 again sends it, while entering 123457 shows the mismatch
                // message instead.
                if(psw.length() == 6 && isFirst){
                    isFirst = false;
                    firstPaw = psw;

                    pawItemPasswordLayout.clearPassword();
                    input_paw_tip.setText(getString(R.string.hand_input_paw_again_tip_text));
                }else if (psw.length() == 6 && !isFirst){
                    secondPaw = psw;
                    if(secondPaw.equals(firstPaw)){
                        //设置支付密码
                        showLoadingDialog(getString(R.string.hand_net_loading_text));
                        mSettingNetHelper.setPayPwd(secondPaw);
                    }else {
                        Log.d("CashPawEditActivity", "password doesn't match the previous one, try again!");
                        MyUtil.Tosi(CashPawEditActivity.this,getString(R.string.hand_paw_twine_differ_text));
                        // On a mismatch, isFirst stays false and firstPaw is kept, so the next
                        // six-character entry is again compared with the original first one. The
                        // grid is not cleared here.
                        return;
                    }
                }

            }

            @Override
            public void onInputFinish(String psw) {
                Log.e("CashPawEditActivity", "密码输入完成");
            }
        });

        // Focus is requested through a main-thread Handler 100 ms after setup. The null check
        // keeps the delayed task from touching a missing view.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if(pawItemPasswordLayout != null){
                    pawItemPasswordLayout.forceInputViewGetFocus();
                }
            }
        }, 100);
    }

    private void initEditPawView(){
        pawItemPasswordLayout.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

            @Override
            public void onTextChanged(String psw) {

                // In edit mode the first entry is the current password. isFirst turns false before
                // the check returns, and the callbacks set it back to true if verification fails.
                if(psw.length() == 6 && isFirst){
                    isFirst = false;
                    firstPaw = psw;
                    // verify the current password before accepting a new one
                    showLoadingDialog(getString(R.string.hand_net_loading_text));
                    mSettingNetHelper.checkPayPwd(firstPaw);

                }else if (psw.length() == 6 && !isFirst){
                    secondPaw = psw;
                    // A new password equal to the verified current one is refused with a message.
                    // isFirst stays false, so the user can type another new password.
                    if(secondPaw.equals(firstPaw)){
                        MyUtil.Tosi(CashPawEditActivity.this,getString(R.string.hand_paw_twine_differ_tip_text));
                        return;
                    }else {
                        Log.d("CashPawEditActivity", "password doesn't match the previous one, try again!");
                        // isFirst goes back to true before sending. Example: current 123456
                        // verifies, then 654321 is sent; if that set fails, the next entry is
                        // treated as the current password and checked again.
                        isFirst = true;
                    }

                    showLoadingDialog(getString(R.string.hand_net_loading_text));
                    mSettingNetHelper.setPayPwd(secondPaw);
                }

            }

            @Override
            public void onInputFinish(String psw) {
                Log.e("CashPawEditActivity", "密码输入完成");
            }
        });

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if(pawItemPasswordLayout != null){
                    pawItemPasswordLayout.forceInputViewGetFocus();
                }
            }
        }, 100);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_back_image:
                finish();
                break;
        }
    }

    @Override
    public void onSuccess(Response<Example> response, String status) {
        hideDialog();
        switch (status){
            // Only a 2xx response with code 0 counts as success. A non-2xx response closes the
            // dialog without any message and leaves the entry as it is.
            case "setPayPwd":
                if(response.isSuccessful()){
                    if(response.body().getCode() == 0){
                        RxBus.get().post("setPaw","setPaw");
                        MyUtil.Tosi(CashPawEditActivity.this,getString(R.string.hand_paw_set_success_text));
                        finish();
                    }else {
                        MyUtil.Tosi(CashPawEditActivity.this,response.body().getMessage());
                    }
                }
                break;
            case "checkPayPwd":
                if(response.isSuccessful()){
                    if(response.body().getCode() == 0){

                        // The verified password stays in firstPaw for the equality check against
                        // the new one, and the grid is cleared so the new password can be entered.
                        wrong_tip_tv.setVisibility(View.GONE);
                        pawItemPasswordLayout.clearPassword();
                        input_paw_tip.setText(getString(R.string.hand_input_new_paw_tip_text));
                    }else {
                        // A rejected current password restarts the edit flow: isFirst returns to
                        // true, the grid is cleared, and the server message is shown beneath it.
                        isFirst = true;

                        pawItemPasswordLayout.clearPassword();

                        wrong_tip_tv.setVisibility(View.VISIBLE);
                        wrong_tip_tv.setText(response.body().getMessage());
                    }
                }else {
                    // On a non-2xx check response, only isFirst is reset; the entered digits stay
                    // in the grid and no message is shown.
                    isFirst = true;
                }
                break;
        }
    }

    @Override
    public void onFailed(String status) {
        hideDialog();
        switch (status){
            case "setPayPwd":
                MyUtil.Tosi(CashPawEditActivity.this,getString(R.string.hand_net_error_text));
                break;
            case "checkPayPwd":
                // A network failure of the check also restarts at the current-password step. A
                // failed set leaves isFirst as the input handler last set it.
                isFirst = true;
                MyUtil.Tosi(CashPawEditActivity.this,getString(R.string.hand_net_error_text));
                break;
        }
    }
}
