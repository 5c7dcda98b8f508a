/*
 * Shows a settings screen for the store owner. On creation it injects the views, wires the click
 * handlers and asks SettingNetHelper for the store; a successful reply fills the owner and shop
 * rows. The loaded StoreBean is kept in a field and handed to the personal and shop detail
 * screens. The edit icon opens a bottom popup with a ten-character nickname box, and its done
 * button sends the name through the same helper; onSuccess then shows the kept nickName once the
 * server answers with code 0. The logout row clears the stored properties, posts a close event on
 * RxBus and restarts at the splash screen.
 */
package com.briravia.caigou.pushhand.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.activity.SplashActivity;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.listener.NormalListener;
import com.briravia.caigou.pushhand.bean.StoreBean;
import com.briravia.caigou.pushhand.helper.SettingNetHelper;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.utils.SoftKeyboardStateHelper;
import com.hwangjr.rxbus.RxBus;

import de.hdodenhof.circleimageview.CircleImageView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Response;

/**
 * The activity is its own click listener, its own store listener
 * (storeInfoSuccess/storeInfoFailed) and its own NormalListener (onSuccess/onFailed) for the
 * nickname change, so every SettingNetHelper reply calls back into this instance.
 */
public class SettingActivity extends BasePushActivity implements View.OnClickListener, SettingNetHelper.StoreListener, NormalListener {
    @ViewInject(R.id.personal_view)
    RelativeLayout personal_view;
    @ViewInject(R.id.shop_view)
    RelativeLayout shop_view;
    @ViewInject(R.id.cash_view)
    RelativeLayout cash_view;
    @ViewInject(R.id.paw_view)
    RelativeLayout paw_view;
    @ViewInject(R.id.feedback_view)
    RelativeLayout feedback_view;
    @ViewInject(R.id.cancellation_view)
    RelativeLayout cancellation_view;
    @ViewInject(R.id.live_view)
    RelativeLayout live_view;
    @ViewInject(R.id.shop_name_text)
    TextView shop_name_text;
    @ViewInject(R.id.shop_goods_type_text)
    TextView shop_goods_type_text;
    @ViewInject(R.id.shop_address_text)
    TextView shop_address_text;
    @ViewInject(R.id.edit_name_image)
    ImageView edit_name_image;
    @ViewInject(R.id.user_avatar)
    CircleImageView user_avatar;
    @ViewInject(R.id.shop_owner_name)
    TextView shop_owner_name;
    @ViewInject(R.id.shop_owner_phone)
    TextView shop_owner_phone;
    @ViewInject(R.id.user_label_image)
    ImageView user_label_image;

    /**
     * Reused by the onClick branches that open other screens; the logout branch declares a local
     * of the same name instead.
     */
    private Intent intent;
    /**
     * Null until the first nickname popup is opened; the keyboard-closed listener dismisses
     * whichever popup this last held.
     */
    private PopupWindow popupWindow;
    private EditText user_nick_name_edit;

    private SettingNetHelper settingNetHelper;
    /**
     * Null until storeInfoSuccess receives a code-0 reply with data; it is then passed on under
     * the "storeBean" extra.
     */
    private StoreBean storeBean;
    /**
     * The name last sent to the server, kept so onSuccess can show it without another request.
     */
    private String nickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_setting_layout);
        // On KitKat and later the root layout is padded by the status bar height so its content
        // starts below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //参数是布局文件里面的id
            LinearLayout loginLayout = (LinearLayout) findViewById(R.id.layout_id);
            //获取状态栏高度
            loginLayout.setPadding(0, MyUtil.getStatusHeight(this), 0, 0);
        }
        // Must run before initListener, because it fills the @ViewInject fields that initListener
        // uses.
        x.view().inject(this);
        initListener();
    }

    private void initListener() {
        edit_name_image.setOnClickListener(this);
        cash_view.setOnClickListener(this);
        paw_view.setOnClickListener(this);
        shop_view.setOnClickListener(this);
        personal_view.setOnClickListener(this);
        feedback_view.setOnClickListener(this);
        cancellation_view.setOnClickListener(this);
        // The activity is passed for all three arguments, so the helper's replies arrive in the
        // callbacks above.
        settingNetHelper = new SettingNetHelper(this, this, this);
        // The reply lands in storeInfoSuccess or storeInfoFailed; the shop rows stay empty until
        // then.
        settingNetHelper.getStoreInfo();
        // Watches the root layout for the keyboard. When the keyboard closes, the nickname popup
        // is dismissed, and popOnDismissListener then restores the window alpha.
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(findViewById(R.id.layout_id));
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {

            }

            @Override
            public void onSoftKeyboardClosed() {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Owner name, phone and avatar come from values kept in PropertyConfig, and the shop rows from
     * storeBean, so storeBean must already be set; only storeInfoSuccess calls this.
     */
    private void initDataView() {
        shop_owner_name.setText(PropertyConfig.getInstance(this).getString("USER_NAME"));
        shop_owner_phone.setText(PropertyConfig.getInstance(this).getString("USER_PHONE"));
        // The query string appended to the stored avatar URL asks the image server for a copy
        // resized to 100 pixels wide.
        Glide.with(this)
                .load(PropertyConfig.getInstance(this).getString("USER_HEAD")
                        + "?x-oss-process=image/resize,w_100").into(user_avatar);
        // FREELANCE and PROPERTY_STAFF stores get one label image; every other business type gets
        // the other.
        if (storeBean.getBusinessType().equals("FREELANCE")
                || storeBean.getBusinessType().equals("PROPERTY_STAFF")) {
            user_label_image.setImageResource(R.mipmap.hand_group10572);
        } else {
            user_label_image.setImageResource(R.mipmap.hand_group10571);
        }
        shop_name_text.setText(storeBean.getName());
        shop_goods_type_text.setText(storeBean.getBusinessCategory());
        shop_address_text.setText(storeBean.getAddress());
    }

    @Override
    public void onClick(View v) {
        // The personal and shop screens receive storeBean as an extra, and ShopInfoActivity reads
        // it back with getParcelableExtra.
        switch (v.getId()) {
            case R.id.personal_view:
                intent = new Intent(this, PersonalInfoActivity.class);
                intent.putExtra("storeBean", storeBean);
                startActivity(intent);
                break;
            case R.id.edit_name_image:
                editNickNamePopupWindow(edit_name_image);
                break;
            case R.id.cash_view:
                intent = new Intent(this, CashAccountActivity.class);
                startActivity(intent);
                break;
            case R.id.paw_view:
                intent = new Intent(this, CashPwManagementActivity.class);
                startActivity(intent);
                break;
            case R.id.shop_view:
                intent = new Intent(this, ShopInfoActivity.class);
                intent.putExtra("storeBean", storeBean);
                startActivity(intent);
                break;
            case R.id.feedback_view:
                intent = new Intent(this, FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.cancellation_view:
                // Stored properties are cleared before the splash screen starts, so it finds none
                // of them; the RxBus event lets other subscribed screens close, and finish removes
                // this one.
                PropertyConfig.getInstance(this).clearAll();
                RxBus.get().post("CLOSE_PUSH_ACTIVITY", "CLOSE_PUSH_ACTIVITY");
                Intent intent = new Intent(this, SplashActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void storeInfoSuccess(Response<Example<StoreBean>> response) {
        // Only an HTTP success with body code 0 and non-null data updates the screen; any other
        // reply is dropped without a message.
        if (response.isSuccessful() && response.body().getCode() == 0) {
            if (response.body().getData() != null) {
                storeBean = response.body().getData();
                initDataView();
            }
        }
    }

    @Override
    public void storeInfoFailed() {
        // A failed request only shows a toast, and the rows keep whatever they showed before.
        MyUtil.Tosi(this, getString(R.string.hand_net_error_text));
    }

    /**
     * Dims the activity, builds a focusable bottom popup around the nickname box, limits input to
     * maxTextLength characters with a live counter, and raises the keyboard. The done button then
     * sends the name.
     */
    private void editNickNamePopupWindow(View view) {
        //显示PopupWindow
        final int maxTextLength = 10;
        // Half alpha dims the activity window behind the popup; the done button and the dismiss
        // listener both set it back to 1.0.
        backgroundAlpha(this, 0.5f);//0.0-1.0
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_hand_edit_name_layout, null);
        user_nick_name_edit = (EditText) contentView.findViewById(R.id.user_nick_name_edit);
        final TextView summary_text_length_text = (TextView) contentView.findViewById(R.id.summary_text_length_text);
        TextView edit_done_text = (TextView) contentView.findViewById(R.id.edit_done_text);
        // The last argument makes the popup focusable, so its EditText can take keyboard input.
        popupWindow = new PopupWindow(contentView,
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
        user_nick_name_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Typing an 11th character gives length 11, which is not below 11, so the text is
                // cut to its first 10 characters. That setText fires this method again with length
                // 10, and the counter shows "10". A 15-character paste is cut the same way.
                if (s.toString().length() != 0) {
                    // Keeps the cursor at the end, including after a truncating setText resets it.
                    user_nick_name_edit.setSelection(s.toString().length());
                    if (s.toString().length() < maxTextLength + 1) {
                        summary_text_length_text.setText(s.toString().length() + "");
                    } else {
                        user_nick_name_edit.setText(s.toString().substring(0, maxTextLength));
                        MyUtil.Tosi(SettingActivity.this, getString(R.string.hand_edit_name_length_max_text, maxTextLength));
                    }
                } else {
                    summary_text_length_text.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // This first request is made before the popup is shown; the delayed request below repeats
        // it once the popup is on screen.
        InputMethodManager inputManager =
                (InputMethodManager) user_nick_name_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(user_nick_name_edit, 0);
        edit_done_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed and the alpha restored even when the box is empty, in which
                // case no request is sent.
                popupWindow.dismiss();
                backgroundAlpha(SettingActivity.this, 1.0f);
                if (TextUtils.isEmpty(user_nick_name_edit.getText().toString())) {
                    return;
                }
                // Kept for onSuccess; the loading dialog is hidden again in onSuccess or onFailed.
                nickName = user_nick_name_edit.getText().toString();
                showLoadingDialog(getString(R.string.hand_net_loading_text));
                settingNetHelper.modifyNickName(user_nick_name_edit.getText().toString());
            }
        });
        //设置弹出窗体可点击
        popupWindow.setTouchable(true);
        //设置点击窗口外边窗口不消失
        popupWindow.setOutsideTouchable(false);
        // Returning false lets each touch reach the popup's own handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.hand_transparent_drawable));
        popupWindow.setOnDismissListener(new popOnDismissListener());
        popupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        // This replaces the INPUT_METHOD_NEEDED value set just before, so the popup resizes for
        // the keyboard.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupWindow.showAtLocation(view,
                Gravity.BOTTOM, 0, 0);

        // After 100 ms the popup is showing, so focusing the box and asking for the keyboard act
        // on a view that is attached to a window.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                user_nick_name_edit.setFocusable(true);
                user_nick_name_edit.setFocusableInTouchMode(true);
                user_nick_name_edit.requestFocus();
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(user_nick_name_edit, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
    }

    /**
     * Changes the alpha of the whole activity window: 1.0 is opaque and 0.5 half transparent.
     */
    private static void backgroundAlpha(Activity mContext, float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mContext.getWindow().setAttributes(lp);
    }

    /**
     * 编辑昵称时弹出的popWin关闭的事件，主要是为了将背景透明度改回来
     */
    class popOnDismissListener implements PopupWindow.OnDismissListener {

        /**
         * Runs on every dismissal, whether from the done button or from the keyboard closing, so
         * the window never stays dimmed.
         */
        @Override
        public void onDismiss() {
            backgroundAlpha(SettingActivity.this, 1f);
        }

    }

    @Override
    public void onSuccess(Response<Example> response, String status) {
        // The dialog is hidden first on every reply. A code-0 body shows the kept nickName, any
        // other code shows the server's message, and a non-successful HTTP response changes
        // nothing else.
        hideDialog();
        if (response.isSuccessful()) {
            if (response.body().getCode() == 0) {
                shop_owner_name.setText(nickName);
            } else {
                MyUtil.Tosi(this, response.body().getMessage());
            }
        }
    }

    @Override
    public void onFailed(String status) {
        hideDialog();
        MyUtil.Tosi(this, getString(R.string.hand_net_error_text));
    }

    /**
     * Sets or clears only the translucent-status bit, with OR and with AND of its complement, and
     * leaves the other window flags as they are.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
