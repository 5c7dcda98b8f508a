/*
 * Shows the "service" message list in a pull-to-refresh list, 20 items per page, and marks those
 * messages read. init binds an adapter to messageList, then asks MessageHelper for page 1 and for
 * a read-all; results arrive through the MessageCallback methods, which fill the list, switch
 * between list and empty view, and correct pageNo. pageNo is shared by all paging steps: pull-down
 * resets it to 1, pull-up raises it before the request, and the callbacks lower it again when a
 * later page is empty or fails. Error and delete texts are shown as toasts through the handler.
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

public class AfterSalesMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener, SystemMessageAdapter.MessageInterface , MessageHelper.MessageCallback,View.OnClickListener {

    /**
     * Wraps the same messageList instance, so changing that list and then calling
     * notifyDataSetChanged is what redraws the rows.
     */
    private SystemMessageAdapter afterSalesMessageAdapter;
    @ViewInject(R.id.after_sales_list_message)
    PullToRefreshListView after_sales_list_message;
    @ViewInject(R.id.empty_data_view)
    RelativeLayout empty_data_view;
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;

    /**
     * 1-based page index; page 1 replaces the list, higher pages append to it.
     */
    private int pageNo = 1;
    private int pageSize= 20;
    /**
     * Handed to the adapter once in init, so it must be changed in place (clear/addAll) and never
     * reassigned, or the adapter keeps drawing the old list.
     */
    private List<MessageBean> messageList = new ArrayList<>();
    MessageHelper helper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_sales_message_layout);
        // Injection must run before init, which dereferences the injected views.
        x.view().inject(this);
        init();
    }

    private void init(){
        linear_back.setOnClickListener(this);

        // Passing this as the adapter's MessageInterface routes row delete actions back into
        // delete().
        afterSalesMessageAdapter = new SystemMessageAdapter(this, messageList, this);
        after_sales_list_message.setAdapter(afterSalesMessageAdapter);

        // Each helper callback calls hideDialog, so the dialog closes on the first reply from
        // either of the two requests below.
        showLoadingDialog("加载中...");
        helper = new MessageHelper(this);
        // The list request and the read-all request are independent async calls and may finish in
        // either order.
        helper.newsList1(this,"service",pageNo,pageSize);
        helper.ReadAllMessage1(this,"service");

        // BOTH enables pull-down (refreshList) and pull-up (loadList).
        after_sales_list_message.setMode(PullToRefreshBase.Mode.BOTH);

        after_sales_list_message.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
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
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, null);
        intent.putExtra("messageId",messageList.get(position).getMessageId());
        startActivity(intent);
    }

    @Override
    public void delete(int messageId) {
        // The id is sent as a string; the local list is not changed here, and deleteSucc only
        // shows the server text.
        helper.deleteNews1(this,"" + messageId);
    }

    @Override
    public void messageListSucc(List<MessageBean> messages,Page page) {
        hideDialog();
        after_sales_list_message.onRefreshComplete();
        // On page 1 the old rows are dropped first, so a refresh never duplicates items; a null
        // result counts as empty.
        if (pageNo == 1){
            messageList.clear();
            if (messages != null){
                messageList.addAll(messages);
            }
            // An empty first page hides the list and shows the empty view; otherwise the reverse.
            if (messageList != null && messageList.size() != 0){
                after_sales_list_message.setVisibility(View.VISIBLE);
                empty_data_view.setVisibility(View.GONE);
            }else {
                after_sales_list_message.setVisibility(View.GONE);
                empty_data_view.setVisibility(View.VISIBLE);
            }
            afterSalesMessageAdapter.notifyDataSetChanged();
        }else {
            // An empty later page undoes the pull-up increment, so the next pull-up asks for the
            // same page again; e.g. pageNo 3 returns nothing, drops to 2, and the next pull-up
            // requests 3 once more.
            if (messages != null && messages.size() != 0){
                messageList.addAll(messages);
                afterSalesMessageAdapter.notifyDataSetChanged();
            }else {
                MyUtil.Tosi(this,"最后一页了");
                pageNo--;
            }
        }
    }

    @Override
    public void messageFail(String msg) {
        hideDialog();
        after_sales_list_message.onRefreshComplete();
        // Undo the pull-up increment on failure but never go below 1; e.g. a failed load of page 3
        // leaves pageNo at 2, while a failed page 1 stays at 1.
        if (pageNo > 1){
            pageNo--;
        }
        // Posts the text to the handler with what 0, which shows it as a toast.
        Message message = Message.obtain();
        message.what = 0;
        message.obj = msg;
        handler.sendMessage(message);
    }
    @Override
    public void readSucc(String msg) {
        hideDialog();
        // Posts on RxBus under the tag REFRESH_UNREAD_MESSAGE so subscribers to that tag can
        // reload unread counts after the read-all succeeds.
        RxBus.get().post("REFRESH_UNREAD_MESSAGE","REFRESH_UNREAD_MESSAGE");
    }

    @Override
    public void readFail(String msg) {
        hideDialog();
    }

    @Override
    public void deleteSucc(String msg) {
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
     * Created with the no-argument constructor while the activity is built, so it uses that
     * thread's looper; what 0 toasts msg.obj, which must be non-null because toString is called on
     * it.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    String message  = msg.obj.toString();
                    MyUtil.Tosi(AfterSalesMessageActivity.this,""+message);
                    break;
                case 1:
                    String successmsg  = msg.obj.toString();
                    afterSalesMessageAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    String emptymsg  = msg.obj.toString();
                    break;
                case 3:
                    String emptydatamsg  = msg.obj.toString();
                    after_sales_list_message.setVisibility(View.GONE);
                    empty_data_view.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };


    private void refreshList(){
        // Resetting to 1 makes messageListSucc replace the rows rather than append.
        pageNo = 1;
        helper.newsList1(AfterSalesMessageActivity.this,"service",pageNo,pageSize);
    }

    private void loadList(){
        // Raised before the request; messageListSucc and messageFail lower it again when the page
        // is empty or the call fails.
        pageNo++;
        helper.newsList1(AfterSalesMessageActivity.this,"service",pageNo,pageSize);
    }
}
