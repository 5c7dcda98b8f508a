/*
 * Paged list of client history records. On view creation it builds an LRecyclerView around a
 * header/footer adapter, shows a loading dialog and asks ClientHistoryHelper for page 1.
 * Pull-to-refresh resets to page 1, and load-more advances curPage. The helper answers through
 * addSucc or addFail, which stage the page in cache_dataList and post a message code: 1 replaces
 * the list, 2 appends to it, 3 ends loading with a toast, and 4 shows the empty view. handler_num
 * must be set before each request so that the reply is applied as a replace or as an append.
 */
package com.briravia.caigou.pushhand.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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

public class AgreeFragment extends BaseFragment implements ClientHistoryHelper.HistoryCallBack {

    public static final String TAG = AgreeFragment.class.getSimpleName();

    private View rootView;
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private RequestHistoryAdapter mAdapter;
    private ClientHistoryHelper helper;
    private RelativeLayout rel_no_order;

    /**
     * Backing list shared with RequestHistoryAdapter. It is only changed in place with clear and
     * addAll and is never reassigned, so the adapter keeps reading the same instance.
     */
    private List<ClientInfo> dataList = new ArrayList<>();
    /**
     * Holds the latest page between the helper callback and the handler message that merges it
     * into dataList.
     */
    private List<ClientInfo> cache_dataList = new ArrayList<>();
    private Handler handler;
    /**
     * Last page size reported by the helper, handed to refreshComplete whenever a refresh or
     * load-more ends.
     */
    private int pageSize;
    private int curPage = 1;
    /**
     * Message code used for the next non-empty reply: 1 after a refresh (replace) and 2 after
     * load-more (append). It starts at 1, so the first load replaces.
     */
    private int handler_num = 1;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_push_agree,null);
        initView();
        return rootView;
    }

    private void initView() {

        // The fragment is the helper's callback target, so results come back through addSucc and
        // addFail.
        helper = new ClientHistoryHelper(getActivity(),this);

        rel_no_order = rootView.findViewById(R.id.rel_no_order);
        recyclerView = rootView.findViewById(R.id.recycleview);
        mAdapter = new RequestHistoryAdapter(getActivity(), dataList, true);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        recyclerView.setAdapter(mLRecyclerViewAdapter);

        recyclerView.setLoadingMoreProgressStyle(22);
        recyclerView.setFooterViewColor(R.color.gray, R.color.font_middle, R.color.bg_normal_color);
        recyclerView.setFooterViewHint(getString(R.string.hand_goods_tip_9),getString(R.string.hand_goods_tip_10),getString(R.string.hand_goods_tip_11));

        DividerDecoration divider = new DividerDecoration.Builder(getActivity())
                .setHeight(R.dimen.grid_space_vertical)
                .setColorResource(R.color.bg_push)
                .build();
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        initHandler();
        initViewEvent();
        showLoadingDialog(getActivity());
        // Requests page 1 for the stored user id; whichever callback answers closes the loading
        // dialog opened just above.
        helper.getList(PropertyConfig.getInstance(getActivity()).getInt("USER_ID"), "1", curPage);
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
                handler_num = 1;
                curPage = 1;
                helper.getList(PropertyConfig.getInstance(getActivity()).getInt("USER_ID"), "1", curPage);

            }
        });

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                handler_num = 2;
                // curPage goes up before the request, for example from 2 to 3; addFail moves it
                // back if that page fails.
                curPage++;
                helper.getList(PropertyConfig.getInstance(getActivity()).getInt("USER_ID"), "1", curPage);

            }
        });

    }

    private void initHandler() {
        // Created without a Looper argument, so it uses the looper of the thread running initView.
        // Each list update therefore runs on that thread once the callback has returned.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // Refresh: the staged page replaces every row, so 25 shown rows become the
                        // 10 new ones.
                        dataList.clear();
                        dataList.addAll(cache_dataList);
                        recyclerView.refreshComplete(pageSize);
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        // Load-more: the staged page is appended, so 10 rows plus a page of 10
                        // give 20.
                        dataList.addAll(cache_dataList);
                        recyclerView.refreshComplete(pageSize);
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        recyclerView.refreshComplete(pageSize);//防止页数超出,做停止加载处理
                        MyUtil.Tosi(getActivity(), getString(R.string.hand_goods_tip_10));
                        break;
                    case 4://没有物品
                        recyclerView.refreshComplete(pageSize);
                        rel_no_order.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        break;
                }
            }
        };
    }



    @Override
    public void addSucc(List<ClientInfo> list, int pageSize) {
        hideDialog();
        this.pageSize = pageSize;
        // A non-empty page hides the empty view again, in case an earlier empty result showed it,
        // before the page is staged for the handler.
        if (list.size() > 0) {
            rel_no_order.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            cache_dataList.clear();
            cache_dataList.addAll(list);
            handler.sendEmptyMessage(handler_num);
        }else {
            // An empty reply past page 1 means there is nothing more to load; an empty reply on
            // page 1 means the whole list is empty.
            if (curPage != 1) {
                handler.sendEmptyMessage(3);
            } else {
                handler.sendEmptyMessage(4);
            }
        }
    }

    @Override
    public void addFail(String message) {
        hideDialog();
        MyUtil.Tosi(getActivity(),message);
        // A failed later page is undone so the next load-more asks for it again: page 3 fails,
        // curPage returns to 2, and the next scroll requests 3.
        if (curPage != 1) {
            curPage--;
            handler.sendEmptyMessage(3);
        } else if (dataList.size() > 0) {
            recyclerView.refreshComplete(pageSize);
        } else {
            handler.sendEmptyMessage(4);
        }
    }
}
