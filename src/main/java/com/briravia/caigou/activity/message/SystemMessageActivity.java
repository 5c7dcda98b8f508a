/*
 * Shows the "system" messages as a paged pull-to-refresh list and marks them all read when the
 * screen opens. init sends the first page request and the mark-all-read request; pulling down
 * reloads page 1 and pulling up asks for the next page. MessageHelper answers through the
 * MessageCallback methods below, and messageListSucc uses pageNo to decide whether to replace or
 * append. messageList is the same list object the adapter holds, so changing it and then calling
 * notifyDataSetChanged is how rows update. Failure and delete results are sent through handler,
 * which shows their text as a toast.
 */
package com.briravia.caigou.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.Page;
import com.briravia.caigou.utils.MyUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hwangjr.rxbus.RxBus;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SystemMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener, SystemMessageAdapter.MessageInterface, MessageHelper.MessageCallback, View.OnClickListener {
    /**
     * Passed to the adapter in init and never reassigned, so clear and addAll here change what the
     * list view shows once the adapter is notified.
     */
    private List<MessageBean> messageList = new ArrayList<>();
    private SystemMessageAdapter systemMessageAdapter;
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.system_list_message)
    PullToRefreshListView system_list_message;
    private ListView listView;
    /**
     * 1-based number of the page most recently requested. The callbacks read it when the response
     * arrives, not when the request was sent, and roll it back when a later page comes back empty
     * or fails.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    MessageHelper helper;
    @ViewInject(R.id.empty_data_view)
    RelativeLayout empty_data_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message_layout);
        // Must run after setContentView so the @ViewInject fields can be found in the inflated
        // layout; init uses them right away.
        x.view().inject(this);
        init();
    }

    private void init() {
        linear_back.setOnClickListener(this);
        systemMessageAdapter = new SystemMessageAdapter(this, messageList, this);
        // BOTH turns on pull-down, which leads to refreshList, and pull-up, which leads to
        // loadList.
        system_list_message.setMode(PullToRefreshBase.Mode.BOTH);
        listView = system_list_message.getRefreshableView();
        listView.setAdapter(systemMessageAdapter);
        // Whichever callback arrives hides this dialog: messageListSucc, messageFail, readSucc or
        // readFail.
        showLoadingDialog("加载中...");
        helper = new MessageHelper(this);
        helper.newsList1(this, "system", pageNo, pageSize);
        // Sent alongside the page-1 request without waiting for it; its result only hides the
        // dialog or posts the unread-refresh event.
        helper.ReadAllMessage1(this, "system");
        system_list_message.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadList();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_back:
                finish();
                break;
        }
    }

    private void refreshList() {
        // Going back to 1 makes messageListSucc clear the list instead of appending.
        pageNo = 1;
        helper.newsList1(this, "system", pageNo, pageSize);
    }

    private void loadList() {
        // Incremented before the request, so the callbacks can undo it. Example: pageNo 2 becomes
        // 3; an empty response sets it back to 2, so the next pull-up asks for page 3 again.
        pageNo++;
        helper.newsList1(this, "system", pageNo, pageSize);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, null);
        intent.putExtra("messageId", messageList.get(position).getMessageId());
        startActivity(intent);
    }

    @Override
    public void delete(int messageId) {
        // The adapter's delete button calls this with the row's id as a string. messageList is not
        // changed here; the outcome arrives in deleteSucc or deleteFail.
        helper.deleteNews1(this, messageId + "");
    }

    @Override
    public void messageListSucc(List<MessageBean> messages, Page page) {
        hideDialog();
        // Ends the pull animation in both branches, whether it was a refresh or a load-more.
        system_list_message.onRefreshComplete();
        if (pageNo == 1) {
            //首页加载数据
            messageList.clear();
            // A null page on the first load is treated as empty, which switches to the empty-data
            // view.
            if (messages != null) {
                messageList.addAll(messages);
            }
            if (messageList != null && messageList.size() != 0) {
                system_list_message.setVisibility(View.VISIBLE);
                empty_data_view.setVisibility(View.GONE);
            } else {
                system_list_message.setVisibility(View.GONE);
                empty_data_view.setVisibility(View.VISIBLE);
            }
            systemMessageAdapter.notifyDataSetChanged();
        } else {
            //加载更多
            if (messages != null && messages.size() != 0) {
                messageList.addAll(messages);
                systemMessageAdapter.notifyDataSetChanged();
            } else {
                MyUtil.Tosi(SystemMessageActivity.this, "最后一页了");
                // The page was empty, so pageNo goes back to the last page that had data.
                pageNo--;
            }
        }
    }

    @Override
    public void messageFail(String msg) {
        system_list_message.onRefreshComplete();
        hideDialog();
        // On page 1 there is no increment to undo, so a failed first load stays at 1.
        if (pageNo > 1) {
            // Undoes the increment from loadList so the failed page is asked for again.
            pageNo--;
        }
        // what = 0 selects the toast case in handler; obj carries the text.
        Message message = Message.obtain();
        message.what = 0;
        message.obj = msg;
        handler.sendMessage(message);
    }

    @Override
    public void readSucc(String result) {
        hideDialog();
        // Posts under the tag "REFRESH_UNREAD_MESSAGE" so subscribers registered for that tag can
        // update their unread state.
        RxBus.get().post("REFRESH_UNREAD_MESSAGE", "REFRESH_UNREAD_MESSAGE");
    }

    @Override
    public void readFail(String result) {
        hideDialog();
    }

    @Override
    public void deleteSucc(String msg) {
        // Only shows the server's text; messageList and the adapter are left as they are.
        hideDialog();
        Message message = Message.obtain();
        message.what = 0;
        message.obj = msg;
        handler.sendMessage(message);
    }

    @Override
    public void deleteFail(String msg) {
        hideDialog();
        Message message = Message.obtain();
        message.what = 0;
        message.obj = msg;
        handler.sendMessage(message);
    }

    /**
     * Created with no Looper argument while the activity is built on the main thread, so
     * handleMessage runs on the UI thread. Every case calls msg.obj.toString(), so each message
     * needs a non-null obj.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // show the message text as a toast
                    String message = msg.obj.toString();
                    MyUtil.Tosi(SystemMessageActivity.this, "" + message);
                    break;
                case 1:
                    String message1 = msg.obj.toString();
                    // Redraws rows from messageList without changing it.
                    systemMessageAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    String message2 = msg.obj.toString();
                    break;
                case 3:
                    String message3 = msg.obj.toString();
                    // Shows the empty-data view in place of the list.
                    system_list_message.setVisibility(View.GONE);
                    empty_data_view.setVisibility(View.VISIBLE);
                    break;


            }

        }
    };
}
