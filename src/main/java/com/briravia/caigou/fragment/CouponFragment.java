/*
 * Shows a paged list of the user's coupons for a status chosen by the title passed to getInstance.
 * Pages are loaded through CouponHelper, which reports back through addCouponListSucc or
 * addCouponListFail. Pull-down resets to page 1 and pull-up asks for the next page, and
 * handler_num records which one is in flight so a success posts the matching Handler message.
 * Results are staged in cache_dataList and copied into dataList, which the adapter shows. The
 * Handler also ends the refresh spinner and toggles the empty-state view rel_default.
 */
package com.briravia.caigou.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.briravia.caigou.R;
import com.briravia.caigou.adapter.CouponListAdapter;
import com.briravia.caigou.app.BaseFragment;
import com.briravia.caigou.bean.UserCoupon;
import com.briravia.caigou.helper.CouponHelper;
import com.briravia.caigou.utils.MyUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CouponFragment extends BaseFragment implements CouponHelper.CouponListCallBack {
    private View rootView;
    private List<UserCoupon> dataList = new ArrayList<>();
    private List<UserCoupon> cache_dataList = new ArrayList<>();
    private CouponListAdapter mAdapter;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private Handler handler;
    private CouponHelper couponHelper;

    /**
     * Message code for the next successful result: 1 replaces the shown list, 2 appends to it.
     */
    private int handler_num = 1;
    private RelativeLayout rel_default;

    /**
     * 1-based page number sent with each request.
     */
    private int curPage = 1;
    /**
     * Status code sent to the server and the adapter: 1, 2 or 3 from the title, or 0 if the title
     * matches none of them.
     */
    private int curType;

    public static CouponFragment getInstance(String titleName) {
        CouponFragment couponFragment = new CouponFragment();
        Bundle bundle = new Bundle();
        bundle.putString("titleName", titleName);
        couponFragment.setArguments(bundle);
        return couponFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_coupon, null);

        if (getArguments() != null) {
            // Title strings map to status codes; e.g. a title of "已使用" sets curType to 2.
            if ("未使用".equals(getArguments().getString("titleName"))) {
                curType = 1;
            } else if ("已使用".equals(getArguments().getString("titleName"))) {
                curType = 2;
            }
            if ("已过期".equals(getArguments().getString("titleName"))) {
                curType = 3;
            }
        }
        initView();
        return rootView;

    }


    private void initView() {
        couponHelper = new CouponHelper(getActivity(), this);
        rel_default = rootView.findViewById(R.id.rel_default);
        mPullToRefreshListView = rootView.findViewById(R.id.list_coupons);
        mListView = mPullToRefreshListView.getRefreshableView();
        // Both pull directions start enabled, and refreshLogic narrows this once a page's size is
        // known.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // curType has to be set by this point, because the adapter receives it at construction.
        mAdapter = new CouponListAdapter(getActivity(), dataList, curType);
        mListView.setAdapter(mAdapter);
        initHandler();

        initViewEvent();
        couponHelper.getCouponList(curType, curPage);
    }

    private void initViewEvent() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                handler_num = 1;
                curPage = 1;
                couponHelper.getCouponList(curType, curPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                handler_num = 2;
                // The page number is advanced before the request, and addCouponListFail steps it
                // back if the load fails.
                curPage++;
                couponHelper.getCouponList(curType, curPage);
            }
        });
    }

    /**
     * A page shorter than cpageSize is taken as the last one, so pull-up is turned off. With 10
     * per page, 7 results leave only pull-down, while 10 keep both directions.
     */
    private void refreshLogic(List mlist, PullToRefreshListView mPullToRefreshListView, int cpageSize) {
        if (mlist.size() < cpageSize) {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    private void initHandler() {
        // Created during onCreateView on the main thread, so handleMessage runs there, where the
        // list and views may be changed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Case 1, a first page: dataList is replaced by the staged items.
                    case 1:
                        dataList.clear();
                        dataList.addAll(cache_dataList);

                        refreshLogic(cache_dataList, mPullToRefreshListView, 10);
                        mAdapter.notifyDataSetChanged();
                        mPullToRefreshListView.onRefreshComplete();
                        break;
                    // Case 2, a later page: the staged items are appended to those already shown.
                    case 2:
                        mPullToRefreshListView.onRefreshComplete();
                        if (cache_dataList.size() > 0) {
                            dataList.addAll(cache_dataList);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            if (getActivity()!=null){
                                MyUtil.Tosi(getActivity(), "最后一页了");
                            }
                        }
                        refreshLogic(cache_dataList, mPullToRefreshListView, 10);
                        break;
                    // Case 3, an empty result: the empty view appears only if nothing is shown
                    // yet, so an empty later page keeps the earlier items visible.
                    case 3:
                        mPullToRefreshListView.onRefreshComplete();
                        if (dataList.size() <= 0) {
                            rel_default.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Case -1, a failure: the empty view is shown even if earlier items are still
                    // in the list.
                    case -1:
                        mPullToRefreshListView.onRefreshComplete();
                        rel_default.setVisibility(View.VISIBLE);
                        break;

                }
            }
        };
    }


    @Override
    public void addCouponListSucc(List<UserCoupon> list) {
        // A non-empty result is staged and handled as a first or appended page according to
        // handler_num. An empty result goes to case 3, whichever pull caused it.
        if (list.size() > 0) {
            rel_default.setVisibility(View.GONE);
            cache_dataList.clear();
            cache_dataList.addAll(list);
            handler.sendEmptyMessage(handler_num);
        } else {
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void addCouponListFail(String msg) {
        // Only a failed pull-up undoes its page increment, so the next pull-up asks for the same
        // page. Failing on page 3 sets curPage back to 2, and the next pull-up requests 3 again.
        if (handler_num == 2 && curPage > 1) {
            curPage--;
        }
        MyUtil.Tosi(getActivity(), msg);
        handler.sendEmptyMessage(-1);
    }

}
