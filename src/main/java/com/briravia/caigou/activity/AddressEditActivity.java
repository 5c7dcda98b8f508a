/*
 * Registration step that collects a name, a detailed address, a region and an optional
 * distribution point, then submits them to create the user. Text watchers on the two picker labels
 * and the shared edit-text listener all funnel into isSelected, which enables the next-step button
 * only when the name, the watched edit texts and the region are filled. Region and distribution
 * point come back through onActivityResult from the two picker screens, and picking a new region
 * clears the chosen point. Tapping the button calls registegent, which posts the form, stores the
 * returned ids and opens the main screen.
 */
package com.briravia.caigou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.User;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.utils.WorksSizeCheckUtil;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Response;

public class AddressEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that tag the two picker launches; onActivityResult branches on the result
     * code, not on these values.
     */
    public static final int REQUEST_CODE_REGION = 520;
    public static final int REQUEST_CODE_AGENT = 55;
    @ViewInject(R.id.btn_next_step)
    Button btn_next_step;
    @ViewInject(R.id.edit_detail_address)
    EditText edit_detail_address;
    @ViewInject(R.id.edit_name)
    EditText edit_name;
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.linear_phone)
    LinearLayout linear_phone;
    @ViewInject(R.id.rel_address)
    RelativeLayout rel_address;
    @ViewInject(R.id.rel_distribution)
    RelativeLayout rel_distribution;
    @ViewInject(R.id.tv_address_area)
    TextView tv_address_area;
    @ViewInject(R.id.tv_distribution_point)
    TextView tv_distribution_point;
    @ViewInject(R.id.tv_phone)
    TextView tv_phone;
    //所有输入框是否都已填写
    private boolean isAllEditInputed = false;
    /**
     * Phone number handed in by the previous screen under the extra user_register_phone and sent
     * unchanged as phone in registegent.
     */
    private String user_phone;
    /**
     * Region ids start at fixed defaults, are replaced by a region pick and are posted with the
     * form; districtId also scopes the distribution picker.
     */
    private Integer provinceId = 440000;
    private Integer cityId = 440300;
    private Integer districtId = 440305;
    /**
     * Set when a distribution point is picked; zero if that result carries no agent_id.
     */
    private Integer agent_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before xUtils injection so the annotated views can be found, and
        // injection must come before initView, which uses them.
        setContentView(R.layout.activity_address_edit);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        user_phone = getIntent().getStringExtra("user_register_phone");
        // Runs once up front; isAllEditInputed is still false, so the button starts disabled.
        isSelected();
        // The checker is given the button and both edit texts; its verdict arrives through the
        // listener registered in initViewEvent.
        WorksSizeCheckUtil.textChangeListener tt = new WorksSizeCheckUtil.textChangeListener(btn_next_step);
        tt.addAllEditText(edit_name, edit_detail_address);
        initViewEvent();
    }

    private void initViewEvent() {
        // The region text is set in code from onActivityResult, so this watcher is what
        // re-evaluates the button after a pick.
        tv_address_area.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isSelected();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tv_distribution_point.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isSelected();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Static listener on the checker; the verdict is recorded in isAllEditInputed before the
        // button is re-checked, since isSelected reads that flag.
        WorksSizeCheckUtil.setChangeListener(new RegisterActivity.IEditTextChangeListener() {
            @Override
            public void textChange(boolean isHasContent) {
                if (isHasContent) {
                    //所有的editText都有文字
                    isAllEditInputed = true;
                    //更改按钮的状态
                    isSelected();
                } else {
                    isAllEditInputed = false;
                    isSelected();
                }
            }
        });
        linear_back.setOnClickListener(this);
        rel_address.setOnClickListener(this);
        btn_next_step.setOnClickListener(this);
        rel_distribution.setOnClickListener(this);
    }

    /**
     * Finishes this screen when an RxBus event tagged CLOSE_ACTIVITY is delivered on the main
     * thread; the string payload is ignored.
     */
    @Subscribe(tags = {@Tag("CLOSE_ACTIVITY")}, thread = EventThread.MAIN_THREAD)
    public void CloseActivity(String message) {
        finish();
    }

    /**
     * Enables the button only when the name is non-blank, isAllEditInputed is true and the region
     * label is non-blank; every other combination disables it. The distribution point is not
     * consulted. Example: name filled, edits reported filled, region empty gives a disabled
     * button.
     */
    private void isSelected() {
        //控制btn_next_step按钮的点击状态.
        //1.判断editText中是否都有文字
        if (!TextUtils.isEmpty(edit_name.getText().toString().trim()) && isAllEditInputed) {
            //2.判断是否已经选择地区
            if (!TextUtils.isEmpty(tv_address_area.getText().toString().trim())) {
                //都有值，按钮可以点击
                btn_next_step.setSelected(true);
                btn_next_step.setFocusable(true);
                btn_next_step.setClickable(true);
                btn_next_step.setEnabled(true);
            } else {
                btn_next_step.setSelected(false);
                btn_next_step.setFocusable(false);
                btn_next_step.setClickable(false);
                btn_next_step.setEnabled(false);
            }
        } else {
            btn_next_step.setSelected(false);
            btn_next_step.setFocusable(false);
            btn_next_step.setClickable(false);
            btn_next_step.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_address:
                startActivityForResult(new Intent(AddressEditActivity.this,
                        RegionActivity.class), REQUEST_CODE_REGION);
                break;
            case R.id.rel_distribution:
                // Passes the current districtId so the distribution list matches the chosen
                // region; before any region pick this is the default id.
                startActivityForResult(new Intent(AddressEditActivity.this,
                        DistributionActivity.class).putExtra("DISTRICT_ID", districtId), REQUEST_CODE_AGENT);
                break;
            case R.id.btn_next_step:
                registegent();
                break;
            case R.id.linear_back:
                finish();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code: RESULT_OK carries a region, while code 18 carries a
        // distribution point.
        switch (resultCode) {
            case RESULT_OK:
                if (data != null) {
                    String address = data.getStringExtra("result");
                    tv_address_area.setText(address);
                    // Missing extras fall back to the same defaults the fields start with.
                    provinceId = data.getIntExtra("provinceId", 440000);
                    cityId = data.getIntExtra("cityId", 440300);
                    districtId = data.getIntExtra("districtId", 440305);
                    // A previously chosen point may belong to another district, so it is cleared
                    // and its phone row hidden.
                    tv_distribution_point.setText("");
                    tv_distribution_point.setHint("关联附近配送点");
                    // INVISIBLE keeps the row's space, so the layout does not shift when a point
                    // is later chosen.
                    linear_phone.setVisibility(View.INVISIBLE);
                }
                break;
            case 18:
                String agent_name = data.getStringExtra("agent_name");
                tv_distribution_point.setText(agent_name);
                linear_phone.setVisibility(View.VISIBLE);
                agent_id = data.getIntExtra("agent_id",0);
                String agent_phone = data.getStringExtra("agent_phone");
                tv_phone.setText(agent_phone);
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only touch-down is checked so each tap is judged once; the event is always passed on to
        // super so views still receive it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时不能隐藏
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // True only when the focused view is an EditText and the touch lands outside its window
        // bounds, edges excluded. Example: a field at left 100, top 300, 200 wide and 50 high
        // keeps the keyboard for a tap at (150, 320) and hides it for (150, 400).
        if (v != null && (v instanceof EditText)) {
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
        // Without a window token there is nothing to hide; HIDE_NOT_ALWAYS leaves a keyboard that
        // was force-shown.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Builds the form as a map keyed by the server field names and sends it asynchronously; the
     * loading dialog is dismissed on every outcome.
     */
    private void registegent() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", edit_name.getText().toString().trim());
        map.put("phone", user_phone);
        map.put("provinceId", provinceId);
        map.put("cityId", cityId);
        map.put("districtId", districtId);
        map.put("address", edit_detail_address.getText().toString().trim());
        showLoadingDialog("正在注册");

        Call<Example<User>> call = HttpMethods.getInstance().getGitHubService().registeTemp(map);
        call.enqueue(new retrofit2.Callback<Example<User>>() {
            @Override
            public void onResponse(Call<Example<User>> call, Response<Example<User>> response) {

                // Success needs both an HTTP success status and a body code of 0; otherwise the
                // server message is shown when a body exists.
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    hideDialog();
                    User user = response.body().getData();
                    // Both ids are unboxed when saved, so the returned user must carry them.
                    Integer user_id = user.getUserId();
                    Integer agent_shop_id = user.getAgentShopId();

                    //保存user_id到本地
                    PropertyConfig.getInstance(AddressEditActivity.this).save("USER_ID", user_id.intValue());
                    PropertyConfig.getInstance(AddressEditActivity.this).save("AGENT_SHOP_ID", agent_shop_id.intValue());


                    // This screen is not finished here; it closes later on the CLOSE_ACTIVITY
                    // event or the back row.
                    Intent intent=new Intent(AddressEditActivity.this,ZMainActivity.class);
                    startActivity(intent);
                } else {
                    hideDialog();
                    if (response.body() != null) {
                        MyUtil.Tosi(AddressEditActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<User>> call, Throwable t) {
                // A network failure only logs and dismisses the dialog; no message is shown.
                t.printStackTrace();
                hideDialog();
            }
        });
    }
}
