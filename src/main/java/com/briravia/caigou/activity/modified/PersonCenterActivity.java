/*
 * Fills the profile screen each time it comes to the front: name, phone and avatar from
 * PropertyConfig, plus an asynchronous address lookup through ModfiyInfohelper. The helper reports
 * back through the ModfiyCallback methods implemented here. getSucc builds the address line, and
 * the failure and modify callbacks only show the message. Because the lookup runs in onResume, the
 * address is shown again after returning from ChangeInfoActivity.
 */
package com.briravia.caigou.activity.modified;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.activity.ChangeInfoActivity;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The buyer's own information, opened from the avatar on the Mine tab: avatar, name and phone as
 * stored at login, and the address from user/address/findOne. The registration info (name,
 * region, address, delivery point) is edited in ChangeInfoActivity; the address is read again on
 * return.
 */
public class PersonCenterActivity extends BaseActivity implements View.OnClickListener, ModfiyInfohelper.ModfiyCallback {

    /**
     * Filled by x.view().inject in onCreate; the listeners set right after depend on it.
     */
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.iv_head)
    ImageView iv_head;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_phone)
    TextView tv_phone;
    @ViewInject(R.id.tv_address)
    TextView tv_address;
    @ViewInject(R.id.rel_change_info)
    RelativeLayout rel_change_info;

    /**
     * Created in onCreate with this activity as both context and callback; onResume calls it on
     * every return to the screen.
     */
    private ModfiyInfohelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center);
        x.view().inject(this);
        tv_title.setText(R.string.screens_person_title);
        linear_back.setOnClickListener(this);
        rel_change_info.setOnClickListener(this);
        mHelper = new ModfiyInfohelper(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PropertyConfig config = PropertyConfig.getInstance(this);
        tv_name.setText(config.getString("USER_NAME"));
        tv_phone.setText(config.getString("USER_PHONE"));
        // The avatar load is skipped once the activity is finishing, so Glide is not started for a
        // closing screen.
        if (!isFinishing()) {
            Glide.with(this).load(config.getString("USER_HEAD") + "?x-oss-process=image/resize,w_150")
                    .error(R.mipmap.icon_demand_head_default).into(iv_head);
        }
        mHelper.addressFindOne1();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                finish();
                break;
            case R.id.rel_change_info:
                startActivity(new Intent(this, ChangeInfoActivity.class));
                break;
        }
    }

    @Override
    public void getSucc(AdressBean data) {
        // With no data, the address text keeps whatever it showed before.
        if (data == null) {
            return;
        }
        // The parts are joined with no separator, and empty or null parts are skipped. Example:
        // province "A", city null, district "C", address "D" gives "ACD".
        StringBuilder address = new StringBuilder();
        append(address, data.getProvinceName());
        append(address, data.getCityName());
        append(address, data.getDistrictName());
        append(address, data.getAddress());
        tv_address.setText(address.toString());
    }

    private static void append(StringBuilder sb, String part) {
        if (!TextUtils.isEmpty(part)) {
            sb.append(part);
        }
    }

    @Override
    public void getFail(String msg) {
        MyUtil.Tosi(this, msg);
    }

    @Override
    public void modfiySucc(String msg) {
        MyUtil.Tosi(this, msg);
    }

    @Override
    public void modfiyFail(String msg) {
        MyUtil.Tosi(this, msg);
    }
}
