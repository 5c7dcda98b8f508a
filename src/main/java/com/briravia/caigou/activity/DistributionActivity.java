/*
 * Lists the agents for a district and hands the tapped one back to the caller. initView reads
 * DISTRICT_ID from the intent, binds the adapter to the shared dataList and sends one request. The
 * callback replaces dataList in place and notifies the adapter, or shows the default view when
 * nothing comes back. A tap returns the agent's name, phone and id under result code 18. The
 * loading dialog opened before the request is closed on every callback path.
 */
package com.briravia.caigou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.briravia.caigou.R;
import com.briravia.caigou.adapter.DistributionAdapter;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.AgentUserInfo;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 分配页面
 */

public class DistributionActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = DistributionActivity.class.getSimpleName();
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.linear_result)
    LinearLayout linear_result;
    @ViewInject(R.id.linear_default)
    LinearLayout linear_default;
    @ViewInject(R.id.listview)
    ListView listView;
    private DistributionAdapter adapter;
    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
     */
    private List<AgentUserInfo> dataList = new ArrayList<>();
    private Integer districtId = 440305;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribution);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        // The caller's DISTRICT_ID takes precedence; the field's initial value is only the
        // fallback when the extra is missing.
        districtId = getIntent().getIntExtra("DISTRICT_ID", 440305);
        adapter = new DistributionAdapter(this, dataList);
        listView.setAdapter(adapter);
        getDistribution();
        initViewEvent();
    }

    private void initViewEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes dataList directly, which matches the rows because the adapter
                // draws from the same list.
                setResult(18, new Intent().putExtra("agent_name", dataList.get(position).getAgentUserName())
                        .putExtra("agent_phone", dataList.get(position).getAgentUserPhone())
                        .putExtra("agent_id", dataList.get(position).getAgentUserId()));
                finish();
            }
        });
        linear_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                finish();
                break;
        }
    }


    private void getDistribution() {
        Map<String, Object> map = new HashMap<>();
        map.put("districtId", districtId);
        showLoadingDialog("正在加载");
        Call<ExampleList<AgentUserInfo>> call = HttpMethods.getInstance().getGitHubService().getAgentUser(map);
        call.enqueue(new Callback<ExampleList<AgentUserInfo>>() {
            @Override
            public void onResponse(Call<ExampleList<AgentUserInfo>> call, Response<ExampleList<AgentUserInfo>> response) {
                // Success requires both an HTTP success status and code 0; a successful but empty
                // list shows the default view instead of the list.
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    hideDialog();
                    if (response.body().getData().size() > 0) {
                        linear_default.setVisibility(View.GONE);
                        linear_result.setVisibility(View.VISIBLE);
                        // Clearing first keeps a repeated load from appending duplicate agents.
                        dataList.clear();
                        dataList.addAll(response.body().getData());
                        adapter.notifyDataSetChanged();
                    } else {
                        linear_result.setVisibility(View.GONE);
                        linear_default.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Server-side errors toast the returned message when a body exists and leave
                    // both views as they were.
                    hideDialog();
                    // 请求失败时没有响应体
                    if (response.body() != null) {
                        MyUtil.Tosi(DistributionActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ExampleList<AgentUserInfo>> call, Throwable t) {
                // A network failure shows the default view without any message to the user.
                hideDialog();
                t.printStackTrace();
                linear_result.setVisibility(View.GONE);
                linear_default.setVisibility(View.VISIBLE);
            }
        });
    }

}
