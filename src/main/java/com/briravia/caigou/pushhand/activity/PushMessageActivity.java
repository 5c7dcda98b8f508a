/*
 * Shows order-kind messages in a pull-to-refresh list backed by messageList, which the adapter
 * reads directly. Every load goes through MessageHelper.newsList1 and ends in messageListSucc or
 * messageFail, which read pageNo to decide whether to replace, append or step back. pageNo is
 * shared by the pull listeners and these callbacks with no tracking of which request a reply
 * belongs to. A reply is therefore handled by whatever pageNo holds when it arrives. A delete
 * reloads from page 1.
 */
package com.briravia.caigou.pushhand.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.activity.message.MessageBean;
import com.briravia.caigou.activity.message.MessageHelper;
import com.briravia.caigou.activity.message.SystemMessageAdapter;
import com.briravia.caigou.bean.Page;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop's messages (order notices), from the message icon of the shop dashboard and the goods
 * picker. Opening it marks them read and clears the red dot those screens show (stored
 * IS_SHOW_RED_POINT). Pull down reloads, pull up loads the next page, swipe deletes.
 */
public class PushMessageActivity extends BasePushActivity implements View.OnClickListener,
        MessageHelper.MessageCallback, SystemMessageAdapter.MessageInterface {

    /**
     * Message kind asked from userMessage/list and userMessage/readAll.
     */
    private static final String TYPE = "order";

    @ViewInject(R.id.title_back_image)
    ImageView title_back_image;
    @ViewInject(R.id.title_page_name)
    TextView title_page_name;
    @ViewInject(R.id.list_message)
    PullToRefreshListView list_message;
    @ViewInject(R.id.empty_data_view)
    RelativeLayout empty_data_view;

    /**
     * The same list instance is given to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private List<MessageBean> messageList = new ArrayList<>();
    private SystemMessageAdapter mAdapter;
    private MessageHelper helper;
    /**
     * 1-based; a reply while it is 1 replaces the list, a later page is appended.
     */
    private int pageNo = 1;
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_message);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        title_page_name.setText(R.string.screens_push_message_title);
        title_back_image.setOnClickListener(this);
        // Cleared as soon as the screen opens, before the list or read-all request returns, so the
        // dot is gone even if both requests fail.
        PropertyConfig.getInstance(this).save("IS_SHOW_RED_POINT", false);
        mAdapter = new SystemMessageAdapter(this, messageList, this);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which fetches the next page,
        // in the listener below.
        list_message.setMode(PullToRefreshBase.Mode.BOTH);
        ListView listView = list_message.getRefreshableView();
        listView.setAdapter(mAdapter);
        // The listener uses helper, which is only assigned below; this works because a pull can
        // only come after initView has returned.
        list_message.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                helper.newsList1(PushMessageActivity.this, TYPE, pageNo, pageSize);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the request; messageListSucc or messageFail steps it back if that
                // page is empty or fails, e.g. 2 becomes 3, then back to 2.
                pageNo++;
                helper.newsList1(PushMessageActivity.this, TYPE, pageNo, pageSize);
            }
        });
        helper = new MessageHelper(this);
        showLoadingDialog(getString(R.string.screens_loading));
        helper.newsList1(this, TYPE, pageNo, pageSize);
        // readSucc and readFail ignore the result, so a failed mark-as-read goes unnoticed on
        // screen.
        helper.ReadAllMessage1(this, TYPE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_image:
                finish();
                break;
        }
    }

    @Override
    public void delete(int messageId) {
        // The adapter gives an int id, which is sent as its decimal string.
        helper.deleteNews1(this, messageId + "");
    }

    @Override
    public void messageListSucc(List<MessageBean> list, Page page) {
        hideDialog();
        list_message.onRefreshComplete();
        // Only a first-page reply chooses between the list and the empty view, so the empty view
        // can only appear after a page-1 load.
        if (pageNo == 1) {
            messageList.clear();
            if (list != null) {
                messageList.addAll(list);
            }
            boolean empty = messageList.isEmpty();
            list_message.setVisibility(empty ? View.GONE : View.VISIBLE);
            empty_data_view.setVisibility(empty ? View.VISIBLE : View.GONE);
        } else if (list != null && list.size() > 0) {
            messageList.addAll(list);
        } else {
            MyUtil.Tosi(this, getString(R.string.screens_last_page));
            // The empty page is asked again on the next pull.
            pageNo--;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void messageFail(String msg) {
        hideDialog();
        list_message.onRefreshComplete();
        // Only a pull-up raised pageNo, so only then is it undone; a failed page-1 load keeps the
        // rows already shown.
        if (pageNo > 1) {
            pageNo--;
        }
        MyUtil.Tosi(this, msg);
    }

    @Override
    public void readSucc(String msg) {
    }

    @Override
    public void readFail(String msg) {
    }

    /**
     * The list is read again from the first page, so the deleted message leaves it.
     */
    @Override
    public void deleteSucc(String msg) {
        MyUtil.Tosi(this, msg);
        // Going back to page 1 makes messageListSucc clear and refill the list, dropping later
        // pages, e.g. 30 loaded rows shrink to the first 10.
        pageNo = 1;
        helper.newsList1(this, TYPE, pageNo, pageSize);
    }

    @Override
    public void deleteFail(String msg) {
        MyUtil.Tosi(this, msg);
    }
}
