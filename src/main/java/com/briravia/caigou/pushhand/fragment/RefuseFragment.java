/*
 * Shows a paged list of ClientInfo records fetched through ClientHistoryHelper.getList, using the
 * USER_ID from PropertyConfig, the fixed argument "2" and the page number. Refresh and load-more
 * set curPage and handler_num before each request. HistoryCallBack results park the page in
 * cache_dataList and post a message code to a main-thread Handler. That Handler replaces the list,
 * appends to it, ends loading with a toast, or shows the empty placeholder.
 */
package com.briravia.caigou.pushhand.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseFragment;
import com.briravia.caigou.pushhand.adapter.RequestHistoryAdapter;
import com.briravia.caigou.pushhand.bean.ClientInfo;
import com.briravia.caigou.pushhand.helper.ClientHistoryHelper;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 被拒绝申请的客户界面
 */
public class RefuseFragment extends BaseFragment implements ClientHistoryHelper.HistoryCallBack{
    public static final String TAG = RefuseFragment.class.getSimpleName();
    private View rootView;
    private RelativeLayout rel_no_order;
    private LRecyclerView recyclerView;
    private RequestHistoryAdapter mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * This list is passed to the adapter and changed only in place, so the adapter and this list
     * stay the same object.
     */
    private List<ClientInfo> dataList = new ArrayList<>();
    private List<ClientInfo> cache_dataList = new ArrayList<>();
    private int curPage = 1;
    private int pageSize;
    /**
     * This is the success message code: 1 replaces dataList and 2 appends to it.
     */
    private int handler_num = 1;
    private Handler handler;
    private ClientHistoryHelper helper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_push_agree, null);
        initView();
        return rootView;
    }

    private void initView() {
        helper = new ClientHistoryHelper(getActivity(), this);
        rel_no_order = (RelativeLayout) rootView.findViewById(R.id.rel_no_order);
        recyclerView = (LRecyclerView) rootView.findViewById(R.id.recycleview);
        mAdapter = new RequestHistoryAdapter(getActivity(), dataList, false);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        recyclerView.setAdapter(mLRecyclerViewAdapter);
        recyclerView.setLoadingMoreProgressStyle(22);
        recyclerView.setFooterViewColor(R.color.gray, R.color.font_middle, R.color.bg_normal_color);
        recyclerView.setFooterViewHint(getString(R.string.hand_goods_tip_9),
                getString(R.string.hand_goods_tip_10), getString(R.string.hand_goods_tip_11));
        DividerDecoration divider = new DividerDecoration.Builder(getActivity())
                .setHeight(R.dimen.grid_space_vertical)
                .setColorResource(R.color.bg_push).build();
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        initHandler();
        initViewEvent();
        // The initial request relies on the field defaults curPage = 1 and handler_num = 1, so the
        // first result replaces the list. No loading dialog is shown here.
        helper.getList(PropertyConfig.getInstance(getActivity()).getInt("USER_ID"),
                "2", curPage);
    }

    private void initViewEvent() {
        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh goes back to page 1 and replaces the rows.
                handler_num = 1;
                curPage = 1;
                helper.getList( PropertyConfig.getInstance(getActivity()).getInt("USER_ID"),
                        "2", curPage);
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more requests the next page and appends. For example, with page 2 shown it
                // requests page 3; on failure addFail sets curPage back to 2.
                handler_num = 2;
                curPage = curPage + 1;
                helper.getList( PropertyConfig.getInstance(getActivity()).getInt("USER_ID"),
                        "2", curPage);
            }
        });
    }

    private void initHandler() {
        // Created during onCreateView, so the list updates and refreshComplete calls run on the
        // main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Code 1 clears and refills dataList from the cache, and only then notifies
                    // the wrapper adapter.
                    case 1:
                        dataList.clear();
                        dataList.addAll(cache_dataList);
                        recyclerView.refreshComplete(pageSize);
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                        break;
                    // Code 2 adds the new page after the existing rows.
                    case 2:
                        dataList.addAll(cache_dataList);
                        recyclerView.refreshComplete(pageSize);
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                        break;
                    // Code 3 comes from an empty or failed later page. It stops the footer and
                    // shows the hand_goods_tip_10 toast without changing the rows.
                    case 3:
                        recyclerView.refreshComplete(pageSize);
                        MyUtil.Tosi(getActivity(), getString(R.string.hand_goods_tip_10));
                        break;
                    // Code 4 comes from an empty or failed first page. It hides the list, which
                    // becomes visible again only when addSucc receives rows.
                    case 4:
                        recyclerView.refreshComplete(pageSize);
                        rel_no_order.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void addSucc(List<ClientInfo> list, int size) {
        // Stored before the branch, so refreshComplete always receives the size from the latest
        // successful response.
        pageSize = size;
        if (list.size() > 0) {
            rel_no_order.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            cache_dataList.clear();
            cache_dataList.addAll(list);
            // Whether this replaces or appends was decided by the caller that set handler_num.
            handler.sendEmptyMessage(handler_num);
        } else {
            // An empty later page means the end of the data. An empty first page shows the
            // placeholder.
            if (curPage != 1) {
                handler.sendEmptyMessage(3);
            } else {
                handler.sendEmptyMessage(4);
            }
        }
    }

    @Override
    public void addFail(String msg) {
        MyUtil.Tosi(getActivity(), msg);
        // A failed first page keeps the rows already shown; with none it shows the placeholder.
        if (curPage != 1) {
            // Undoes the load-more increment, so the same page is requested again next time.
            curPage = curPage - 1;
            handler.sendEmptyMessage(3);
        } else if (dataList.size() > 0) {
            recyclerView.refreshComplete(pageSize);
        } else {
            handler.sendEmptyMessage(4);
        }
    }
}
