/*
 * Shows a RongIM conversation screen opened through a data URI whose query carries targetId and
 * title. initView resolves the target's phone from targetId and records one message id read from
 * the RY_INSERT_ID setting. The back button closes the screen and the phone icon opens the dialer.
 * onDestroy deletes the recorded message through RongIM, so initView must have run before the
 * screen is destroyed.
 */
package com.briravia.caigou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.utils.ChatBaseUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.Eyes;

import io.rong.imkit.RongIM;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ConversationActivity extends FragmentActivity implements View.OnClickListener {
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.iv_phone)
    ImageView iv_phone;
    private Uri uri;
    private String tarUserId;
    private String targetPhone;
    private int[] messageIds;//页面销毁时要删除的消息ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation);
        Eyes.setStatusBarLightMode(this, Color.WHITE);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        uri = getIntent().getData();
        // The data URI must carry targetId; the same URI supplies the title shown in the header.
        tarUserId = uri.getQueryParameter("targetId").toString();
        targetPhone = ChatBaseUtil.findTargetPhone(this, tarUserId);
        tv_name.setText(getIntent().getData().getQueryParameter("title"));

        messageIds = new int[1];
        // Kept as a one-element array because RongIM's deleteMessages takes an int array; it holds
        // whatever id was last stored under RY_INSERT_ID.
        messageIds[0] = PropertyConfig.getInstance(this).getInt("RY_INSERT_ID");
        initViewEvent();

    }

    private void initViewEvent() {
        linear_back.setOnClickListener(this);
        iv_phone.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                finish();
                break;
            case R.id.iv_phone:
                // With no resolved number the tap does nothing; ACTION_DIAL opens the dialer
                // prefilled with the number rather than placing the call.
                if (!TextUtils.isEmpty(targetPhone)) {
                    //用intent启动拨打电话
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + targetPhone));
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // initView fills exactly one slot, so after a normal onCreate this deletes that single
        // stored message.
        if (messageIds.length > 0) {
            RongIM.getInstance().deleteMessages(messageIds);
            Log.e( "销毁", "消息id" + messageIds[0]);
        }
    }
}
