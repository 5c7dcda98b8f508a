/*
 * Lets the user add or edit the bank card used as a cash account. The form is prefilled from a
 * BankCardBean passed in the intent, and the card number and bank name can be filled by
 * photographing the card and running bank-card OCR on the image. Watchers on the three inputs keep
 * the save button disabled until the required fields have content. Saving sends the values through
 * SettingNetHelper, which is built with this activity as its arguments. The OCR token is requested
 * in onCreate, the camera writes to a fixed internal file that onActivityResult hands to
 * recognition, and the OCR singleton is released in onDestroy.
 */
package com.briravia.caigou.pushhand.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.briravia.caigou.R;
import com.briravia.caigou.activity.RegisterActivity;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.listener.NormalListener;
import com.briravia.caigou.pushhand.bean.BankCardBean;
import com.briravia.caigou.pushhand.helper.SettingNetHelper;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.WorksSizeCheckUtil;
import com.hwangjr.rxbus.RxBus;

import java.io.File;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Response;

/**
 * Handles clicks on the three tappable views and implements two result interfaces, and each of
 * their callbacks first dismisses the loading dialog.
 */
public class EditCashAccountActivity extends BasePushActivity implements View.OnClickListener, NormalListener, SettingNetHelper.BindBankInfo {

    /**
     * These views are bound by x.view().inject in onCreate, so they stay null until that call runs
     * after setContentView.
     */
    @ViewInject(R.id.title_back_image)
    ImageView title_back_image;
    @ViewInject(R.id.title_right_operate_text)
    TextView title_right_operate_text;
    @ViewInject(R.id.title_page_name)
    TextView title_page_name;
    @ViewInject(R.id.scanning_bank_card_image)
    ImageView scanning_bank_card_image;
    @ViewInject(R.id.bank_card_account_et)
    EditText bank_card_account_et;
    @ViewInject(R.id.bank_card_owner_name_et)
    EditText bank_card_owner_name_et;
    @ViewInject(R.id.bank_card_release_name_et)
    EditText bank_card_release_name_et;
    @ViewInject(R.id.account_info_edit_view)
    LinearLayout account_info_edit_view;
    @ViewInject(R.id.save_card_info_text)
    TextView save_card_info_text;

    private static final int REQUEST_CODE = 1001;
    /**
     * Holds the card being edited; initView replaces it with the intent extra, so the empty
     * instance created in onCreate is never read by the screen.
     */
    private BankCardBean mBankCardBean;
    private AlertDialog.Builder alertDialog;
    private SettingNetHelper mSettingNetHelper;

    /**
     * Passed by openCamera and matched in onActivityResult; a result carrying any other request
     * code is ignored.
     */
    private final int REQUEST_SCANNING_CODE = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_edit_cash_account_layout);
        x.view().inject(this);
        mBankCardBean = new BankCardBean();
        initView();
        alertDialog = new AlertDialog.Builder(this);
        // The token request starts before any scan can happen; if it fails, an alert is shown but
        // the form stays usable.
        initAccessToken();
        mSettingNetHelper = new SettingNetHelper(EditCashAccountActivity.this, EditCashAccountActivity.this, this);
    }

    private void initView() {
        // The caller must put a BankCardBean under "bankCardBean", because it is dereferenced
        // immediately. An empty bank number selects add mode; otherwise the screen is in edit mode
        // and the three fields are prefilled.
        mBankCardBean = getIntent().getParcelableExtra("bankCardBean");
        if (TextUtils.isEmpty(mBankCardBean.getBankNo())) {
            title_page_name.setText(getString(R.string.hand_add_cash_account_text));
        } else {
            title_page_name.setText(getString(R.string.hand_edit_cash_account_text));
            bank_card_account_et.setText(mBankCardBean.getBankNo());
            // Puts the cursor after the last character, so a 16-digit number gives selection 16
            // and further typing appends.
            bank_card_account_et.setSelection(mBankCardBean.getBankNo().length());
            bank_card_owner_name_et.setText(mBankCardBean.getBankUserName());
            bank_card_release_name_et.setText(mBankCardBean.getBankName());
        }
        title_right_operate_text.setVisibility(View.GONE);
        title_back_image.setOnClickListener(this);
        save_card_info_text.setOnClickListener(this);
        scanning_bank_card_image.setOnClickListener(this);
        // The button starts disabled; only the change callback registered in initViewEvent turns
        // it on.
        save_card_info_text.setEnabled(false);
        // The watcher receives the save button and all three inputs, and its content check becomes
        // the isHasContent flag passed to the callback.
        WorksSizeCheckUtil.textChangeListener changeListener = new WorksSizeCheckUtil.textChangeListener(save_card_info_text);
        changeListener.addAllEditText(bank_card_account_et, bank_card_owner_name_et, bank_card_release_name_et);
        initViewEvent();
    }

    private void initViewEvent() {
        WorksSizeCheckUtil.setChangeListener(new RegisterActivity.IEditTextChangeListener() {
            @Override
            public void textChange(boolean isHasContent) {
                // Besides isHasContent, the account number and owner name are checked directly,
                // but the issuing bank name is not checked here. All four state flags change
                // together so the button looks and behaves consistently.
                if (isHasContent && !TextUtils.isEmpty(bank_card_account_et.getText().toString())
                        && !TextUtils.isEmpty(bank_card_owner_name_et.getText().toString())
                        ) {
                    //控件可点
                    save_card_info_text.setSelected(true);
                    save_card_info_text.setEnabled(true);
                    save_card_info_text.setFocusable(true);
                    save_card_info_text.setClickable(true);
                } else {
                    //控件不可点
                    save_card_info_text.setSelected(false);
                    save_card_info_text.setEnabled(false);
                    save_card_info_text.setFocusable(false);
                    save_card_info_text.setClickable(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scanning_bank_card_image://扫描银行卡
                openCamera();
                break;
            case R.id.save_card_info_text:
                // The dialog is shown before the request; each helper result callback below hides
                // it again.
                showLoadingDialog(getString(R.string.hand_net_loading_text));
                // The arguments go in the order account number, issuing bank name, owner name,
                // which differs from the order of the fields.
                mSettingNetHelper.editBankInfo(bank_card_account_et.getText().toString(), bank_card_release_name_et.getText().toString(), bank_card_owner_name_et.getText().toString());
                break;
            case R.id.title_back_image://返回
                finish();
                break;
        }
    }

    private void openCamera() {
        Intent intent = new Intent(this, CameraActivity.class);
        // The camera writes to the same path that onActivityResult later reads, because both calls
        // go through getSaveFile.
        intent.putExtra("outputFilePath",
                getSaveFile(getApplication()).getAbsolutePath());
        intent.putExtra("contentType",
                "bankCard");
        startActivityForResult(intent, REQUEST_SCANNING_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture falls through here, so the fields are left unchanged and no loading
        // dialog appears.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SCANNING_CODE:
                    showLoadingDialog(getString(R.string.hand_orc_recognition));
                    recBankCard(getSaveFile(getApplicationContext()).getAbsolutePath());
                    break;
            }
        }
    }

    /**
     * OCR识别信息
     */
    private void initAccessToken() {
        // On success, the token is read into a local variable and not used further in this class.
        OCR.getInstance().initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                String token = accessToken.getAccessToken();
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                // alertText switches to the UI thread, so the dialog can be raised from this
                // callback whatever thread it runs on.
                alertText(getString(R.string.hand_orc_error), error.getMessage());
            }
        }, getApplicationContext());
    }


    /**
     * 用以扫描结果图片保存
     */
    public File getSaveFile(Context context) {
        // Uses a fixed file name in the app's internal files directory, so each scan overwrites
        // the previous image.
        File file = new File(context.getFilesDir(), "pic.jpg");
        return file;
    }

    //识别银行卡图片
    private void recBankCard(String filePath) {
        BankCardParams param = new BankCardParams();
        param.setImageFile(new File(filePath));
        OCR.getInstance().recognizeBankCard(param, new OnResultListener<BankCardResult>() {
            @Override
            public void onResult(BankCardResult result) {
                // Closes the recognition dialog opened in onActivityResult.
                hideDialog();
                String message = String.format("卡号：%s\n类型：%s\n发卡行：%s",
                        result.getBankCardNumber(),
                        result.getBankCardType().name(),
                        result.getBankName());
                // Only the card number and bank name come from OCR; the owner name keeps whatever
                // the user typed.
                bank_card_account_et.setText(result.getBankCardNumber());
                bank_card_release_name_et.setText(result.getBankName());
            }

            @Override
            public void onError(OCRError error) {
                hideDialog();
                // Every recognition failure shows the same generic tip, not the error's own
                // message.
                infoPopText(getString(R.string.hand_goods_tip_19));
            }
        });
    }

    private void alertText(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A single Builder is reused: each call overwrites its title and message and shows
                // a new dialog whose positive button only dismisses it.
                alertDialog.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.sure), null)
                        .show();

            }
        });
    }

    /**
     * 弹出提示信息
     *
     * @param result 提示内容
     */
    private void infoPopText(final String result) {
        // Reuses alertText so the popup is also raised on the UI thread.
        alertText("", result);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放内存资源
        OCR.getInstance().release();
    }

    @Override
    public void onSuccess(Response<Example> response, String status) {
        hideDialog();
        // The server message is shown only for an HTTP success; other responses just close the
        // dialog.
        if (response.isSuccessful()) {
            MyUtil.Tosi(EditCashAccountActivity.this, response.body().getMessage());
        }
    }

    @Override
    public void onFailed(String status) {
        hideDialog();
        MyUtil.Tosi(EditCashAccountActivity.this, getString(R.string.hand_net_error_text));
    }

    @Override
    public void onBindBankInfoSuccess(Response<ExampleList> response) {
        hideDialog();
        if (response.isSuccessful()) {
            // A body code of 0 means the bind succeeded: show a toast, broadcast a refresh, and
            // close the screen.
            if (response.body().getCode() == 0) {
                MyUtil.Tosi(EditCashAccountActivity.this, getString(R.string.hand_bind_bank_success_text));
                // Posts on the tag "refreshBankInfo" so any RxBus subscriber on that tag can
                // reload bank info after this screen finishes.
                RxBus.get().post("refreshBankInfo","refreshBankInfo");
                finish();
            } else {
                // A non-zero code shows the server's message and keeps the screen open so the user
                // can correct the input.
                MyUtil.Tosi(EditCashAccountActivity.this, response.body().getMessage());
            }
        } else {
            // An unsuccessful HTTP response shows the same generic network error as
            // onBindBankInfoFailed.
            MyUtil.Tosi(EditCashAccountActivity.this, getString(R.string.hand_net_error_text));
        }
    }

    @Override
    public void onBindBankInfoFailed() {
        hideDialog();
        MyUtil.Tosi(EditCashAccountActivity.this, getString(R.string.hand_net_error_text));
    }
}
