/*
 * Edits the user's registration details: name, province, city and district, detailed address and
 * linked delivery point. The current details are fetched from the server when the screen opens;
 * they fill the form and the stored ids. The region and the delivery point are picked in
 * RegionActivity and DistributionActivity, and their results are read in onActivityResult. The
 * save button is enabled only when the name and the delivery point are non-empty and
 * WorksSizeCheckUtil reports the watched EditTexts filled. Saving sends the form with the stored
 * ids and posts CHECK_USER_ABOUT on success. Touches outside the focused EditText also hide the
 * soft keyboard.
 */
package com.briravia.caigou.activity;

import android.content.Context;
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
import com.briravia.caigou.bean.RegisterDetailInfo;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.utils.WorksSizeCheckUtil;
import com.hwangjr.rxbus.RxBus;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 修改注册信息
 */


public class ChangeInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for DistributionActivity. onActivityResult tells the results apart by result
     * code, not by this value.
     */
    public static final int REQUEST_CODE_AGENT = 55;
    public static final int REQUEST_CODE_REGION = 520;

    @ViewInject(R.id.edit_name)
    EditText edit_name;//姓名信息

    @ViewInject(R.id.tv_address_area)
    TextView tv_address_area;//选择省市区

    @ViewInject(R.id.edit_detail_address)
    EditText edit_detail_address;//详细地址

    @ViewInject(R.id.tv_distribution_point)
    TextView tv_distribution_point;//关联附近配送点

    @ViewInject(R.id.btn_save)
    Button btn_save;//保存

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;

    @ViewInject(R.id.rel_address)
    RelativeLayout rel_address;

    @ViewInject(R.id.rel_distribution)
    RelativeLayout rel_distribution;

    @ViewInject(R.id.linear_phone)
    LinearLayout linear_phone;

    @ViewInject(R.id.tv_phone)
    TextView tv_phone;

    /**
     * Updated only by the WorksSizeCheckUtil callback. It starts false, so save stays disabled
     * until that callback reports content.
     */
    private boolean isAllEditInputed = false;
    /**
     * These ids come from the server details or from the pickers and are sent as they are when
     * saving. They stay null if neither has set them.
     */
    private Integer provinceId;
    private Integer cityId;
    private Integer districtId;
    private Integer agent_id;//选择配送点后返回的id


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_info);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        // Runs before any listener is set; with isAllEditInputed still false, this disables the
        // save button.
        isSelected();
        //判断EditText是否已经全部输入了
        WorksSizeCheckUtil.textChangeListener sizeCheckListener = new WorksSizeCheckUtil.textChangeListener(btn_save);
        sizeCheckListener.addAllEditText(edit_name, edit_detail_address);
        initViewEvent();
        // Called after the watchers are attached, so the setText calls in its response re-run
        // isSelected.
        getRegisterDetail();
    }

    private void initViewEvent() {
        // The address text is not part of isSelected's condition; this watcher only triggers a
        // recheck whenever a pick changes it.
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
        // Clearing or setting the delivery point changes isSelected's result, so each change must
        // re-run it.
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
        //用作判断EditText是否已经全部输入了
        WorksSizeCheckUtil.setChangeListener(new RegisterActivity.IEditTextChangeListener() {
            @Override
            public void textChange(boolean isHasContent) {
                if (isHasContent) {
                    isAllEditInputed = true;
                    isSelected();
                } else {
                    isAllEditInputed = false;
                    isSelected();
                }
            }
        });
        linear_back.setOnClickListener(this);
        rel_address.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        rel_distribution.setOnClickListener(this);
    }

    /**
     * Selected, focusable, clickable and enabled are switched together, so the button looks and
     * acts the same way. The name is trimmed first, so a name of only spaces counts as empty.
     */
    private void isSelected() {
        if (!TextUtils.isEmpty(edit_name.getText().toString().trim())
                && !TextUtils.isEmpty(tv_distribution_point.getText().toString().trim())
                && isAllEditInputed) {
            btn_save.setSelected(true);
            btn_save.setFocusable(true);
            btn_save.setClickable(true);
            btn_save.setEnabled(true);
        } else {
            btn_save.setSelected(false);
            btn_save.setFocusable(false);
            btn_save.setClickable(false);
            btn_save.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_address:
                Intent intent = new Intent(this, RegionActivity.class);
                startActivityForResult(intent, REQUEST_CODE_REGION);
                break;
            case R.id.rel_distribution:
                Intent i_distribution = new Intent(this, DistributionActivity.class);
                //需要把当前的id给传进去
                i_distribution.putExtra("DISTRICT_ID", districtId);
                startActivityForResult(i_distribution, REQUEST_CODE_AGENT);
                break;
            case R.id.linear_back:
                finish();
                break;
            case R.id.btn_save:
                saveRegisterInfo();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are told apart by resultCode: RESULT_OK is treated as a region pick and 18 as a
        // delivery point pick.
        switch (resultCode) {
            case RESULT_OK:
                //选择省市区地址后的返回值
                if (data != null) {
                    tv_address_area.setText(data.getStringExtra("result"));
                    provinceId = data.getIntExtra("provinceId", 0);
                    cityId = data.getIntExtra("cityId", 0);
                    districtId = data.getIntExtra("districtId", 0);
                    // A new region clears the delivery point. Its watcher then disables save until
                    // a point is picked again, and the phone row is hidden.
                    tv_distribution_point.setText("");
                    tv_distribution_point.setHint("关联附近配送点");
                    linear_phone.setVisibility(View.INVISIBLE);
                }
                break;
            // Expects data carrying agent_name, agent_id and agent_phone; agent_id falls back to 0
            // when missing.
            case 18:
                //选择配送点后返回的值
                tv_distribution_point.setText(data.getStringExtra("agent_name"));
                agent_id=data.getIntExtra("agent_id",0);
                linear_phone.setVisibility(View.VISIBLE);
                tv_phone.setText(data.getStringExtra("agent_phone"));
                break;
        }
    }

    /**
     * 点击空白区域关闭键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on ACTION_DOWN, and the event is still passed to super, so taps outside
        // also reach their views as normal.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时没必要隐藏
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            boolean result = !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
            return result;
        }
        return false;
    }

    /**
     * 隐藏输入法
     */
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 获取注册信息详情
     */
    private void getRegisterDetail() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));

        showLoadingDialog("正在加载");
        Call<Example<RegisterDetailInfo>> call = HttpMethods.getInstance().getGitHubService().getRegisterDetail(map);
        call.enqueue(new retrofit2.Callback<Example<RegisterDetailInfo>>() {
            @Override
            public void onResponse(Call<Example<RegisterDetailInfo>> call, Response<Example<RegisterDetailInfo>> response) {
                // On success the form and the ids are filled. The address line joins province,
                // city and district with spaces, and each setText here fires the watchers. On
                // failure the message is shown only when a body exists; a network failure shows no
                // message at all.
                if (response.isSuccessful() && response.body().getCode()==0) {
                    hideDialog();
                    RegisterDetailInfo info=response.body().getData();
                    edit_name.setText(info.getUserName());
                    tv_address_area.setText(info.getProvinceName()+" "+info.getCityName()+" "+
                    info.getDistrictName());
                    edit_detail_address.setText(info.getAddress());
                    tv_distribution_point.setText(info.getAgentUserName());
                    linear_phone.setVisibility(View.VISIBLE);
                    tv_phone.setText(info.getAgentUserPhone());
                    // Storing the ids lets a save without new picks resend the current region and
                    // delivery point.
                    provinceId=info.getProvinceId();
                    cityId=info.getCityId();
                    districtId=info.getDistrictId();
                    agent_id=info.getAgentUserId();
                } else {
                    hideDialog();
                    if (response.body() != null) {
                        MyUtil.Tosi(ChangeInfoActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<RegisterDetailInfo>> call, Throwable t) {
                t.printStackTrace();
                hideDialog();
            }
        });
    }

    /**
     * 提交保存注册信息
     */
    private void saveRegisterInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        // Name and address are trimmed before sending, and the ids are sent even when null.
        map.put("name", edit_name.getText().toString().trim());
        map.put("provinceId", provinceId);
        map.put("cityId", cityId);
        map.put("districtId", districtId);
        map.put("address", edit_detail_address.getText().toString().trim());
        map.put("agentUserId", agent_id);

        showLoadingDialog("正在保存");
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().changeRegisterInfo(map);
        call.enqueue(new retrofit2.Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                if (response.isSuccessful() && response.body().getCode()==0) {
                    hideDialog();
                    // Posted only on code 0. Any other outcome closes the dialog but keeps the
                    // screen open for another try.
                    RxBus.get().post("CHECK_USER_ABOUT", "CHECK_USER_ABOUT");
                    finish();
                } else {
                    hideDialog();
                    if (response.body() != null) {
                        MyUtil.Tosi(ChangeInfoActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {
                t.printStackTrace();
                hideDialog();
                MyUtil.Tosi(ChangeInfoActivity.this, "保存失败，请检查网络后重试");
            }
        });
    }
}
