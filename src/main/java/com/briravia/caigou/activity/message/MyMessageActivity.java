package com.briravia.caigou.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.utils.MyUtil;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * Message centre from the Mine tab: one row per message kind (system, after-sales) with its
 * unread count and the time of its latest message; a row opens that kind's list. The counts are
 * read again when a list has marked its messages read (REFRESH_UNREAD_MESSAGE).
 */
public class MyMessageActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, MessageHelper.MessageCountCallback {

    /**
     * Row positions.
     */
    private static final int ROW_SYSTEM = 0;
    private static final int ROW_SERVICE = 1;

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.lv_message)
    ListView lv_message;

    private List<MessageItem> dataList = new ArrayList<>();
    private MessageAdapter mAdapter;
    private MessageHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        tv_title.setText(R.string.screens_message_title);
        linear_back.setOnClickListener(this);
        // Rows show before the counts arrive, with no count and no time.
        setRows("0", "", "0", "");
        mAdapter = new MessageAdapter(this, dataList);
        lv_message.setAdapter(mAdapter);
        lv_message.setOnItemClickListener(this);
        mHelper = new MessageHelper(this);
        mHelper.getMessageCount1(this);
    }

    /**
     * Rebuilds both rows. The adapter parses the times, so a missing time is passed as "" (an
     * unparsable text shows no time; null would not be caught there).
     */
    private void setRows(String systemCount, String systemTime, String serviceCount, String serviceTime) {
        dataList.clear();
        dataList.add(new MessageItem(ContextCompat.getDrawable(this, R.drawable.screens_ic_message_system),
                getString(R.string.screens_message_system), systemCount, systemTime == null ? "" : systemTime));
        dataList.add(new MessageItem(ContextCompat.getDrawable(this, R.drawable.screens_ic_message_service),
                getString(R.string.screens_message_service), serviceCount, serviceTime == null ? "" : serviceTime));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case ROW_SYSTEM:
                startActivity(new Intent(this, SystemMessageActivity.class));
                break;
            case ROW_SERVICE:
                startActivity(new Intent(this, AfterSalesMessageActivity.class));
                break;
        }
    }

    @Override
    public void countSucc(MessageCountBean bean) {
        setRows(String.valueOf(bean.getSystem()), bean.getSystemTime(),
                String.valueOf(bean.getService()), bean.getServicerTime());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void countFail(String msg) {
        MyUtil.Tosi(this, msg);
    }

    /**
     * Posted by the system and after-sales lists once they have marked their messages read.
     */
    @Subscribe(tags = {@Tag("REFRESH_UNREAD_MESSAGE")}, thread = EventThread.MAIN_THREAD)
    public void refreshUnread(String event) {
        mHelper.getMessageCount1(this);
    }
}
