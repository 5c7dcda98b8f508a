/*
 * Shows a paged list of live rooms with pull-down to reload and pull-up to load the next page, and
 * opens a room's goods screen on tap. GetRoomList posts the request. Its callback fills
 * cache_dataList and sends handler_num to the main-thread handler, which replaces (1) or appends
 * (2) dataList, adjusts the pull modes and then asks the group manager for each room's member
 * count. Callers set handler_num and curPage before GetRoomList, because the callback reads them
 * only when the reply arrives. Building the view also registers with the login helper, and a
 * successful login records the user identity.
 */
package com.briravia.caigou.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.briravia.caigou.R;
import com.briravia.caigou.aboutlive.model.CurLiveInfo;
import com.briravia.caigou.aboutlive.model.MySelfInfo;
import com.briravia.caigou.aboutlive.presenters.LoginHelper;
import com.briravia.caigou.aboutlive.viewinface.LoginView;
import com.briravia.caigou.activity.ShowLiveGoodsActivity;
import com.briravia.caigou.adapter.RoomListAdapter;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.bean.LiveRoomBean;
import com.briravia.caigou.bean.Market;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class FragmentLiveList extends Fragment implements View.OnClickListener, LoginView {
    public static final String TAG = FragmentLiveList.class.getSimpleName();
    private View rootView;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private List<LiveRoomBean> dataList = new ArrayList();
    /**
     * Holds only the latest page from the server; the handler copies it into dataList, and it is
     * cleared before each successful fill.
     */
    private List<LiveRoomBean> cache_dataList = new ArrayList();
    private RoomListAdapter mAdapter;
    private Handler handler;
    /**
     * Message code the next non-empty page is delivered with: 1 replaces the shown list, 2 appends
     * to it.
     */
    private int handler_num = 1;
    private int curPage = 1;//当前页
    /**
     * Rows requested per page; a reply shorter than this turns off pull-up loading in
     * refreshLogic.
     */
    private int pageSize = 10;
    private LinearLayout linear_no_order;
    private LoginHelper mLoginHeloper;//登录等操作

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.liveframent_layout, container, false);
        initView();
        return rootView;
    }

    private void initView() {
        initHandler();
        mLoginHeloper = new LoginHelper(getActivity(), this);
        // Registers the identifier "G" followed by the stored phone with the login helper;
        // loginSucc later stores this same identifier.
        mLoginHeloper.standardTlsRegister("G" + PropertyConfig.getInstance(getActivity()).getString("USER_PHONE"), "YOUR_TLS_PASSWORD");
        linear_no_order = (LinearLayout) rootView.findViewById(R.id.linear_no_order);
        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.list_room_list);
        mListView = mPullToRefreshListView.getRefreshableView();
        // Both pull directions start enabled; refreshLogic narrows this after each page is shown.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The adapter is given dataList itself, so later changes to dataList appear after
        // notifyDataSetChanged.
        mAdapter = new RoomListAdapter(getActivity(), dataList);
        mListView.setAdapter(mAdapter);
        initViewEvent();
        GetRoomList();
    }

    private void initViewEvent() {
        //ListView Item的点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(getActivity(), ShowLiveGoodsActivity.class);
                // The tapped position is one more than the dataList index, so position 1 reads
                // room 0. Room details go into CurLiveInfo before the next screen starts.
                CurLiveInfo.setHostID(dataList.get(position - 1).getTimIdentify());
                intent.putExtra("room_bg", dataList.get(position - 1).getIcon());
                // The watch count is passed only when it is not null, not the text "null" and not
                // empty.
                if (dataList.get(position - 1).getWatchCount() != null && !dataList.get(position - 1).getWatchCount().equals("null") && !dataList.get(position - 1).getWatchCount().equals("")) {
                    intent.putExtra("watch_count", dataList.get(position - 1).getWatchCount());
                }
                CurLiveInfo.setTitle(dataList.get(position - 1).getTitle());
                CurLiveInfo.setHostName(dataList.get(position - 1).getUserName());
                CurLiveInfo.setHostAvator(dataList.get(position - 1).getUserHead());
                CurLiveInfo.setRoomNum(dataList.get(position - 1).getId());
                startActivity(intent);
            }
        });
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1 and replaces the list.
                handler_num = 1;
                curPage = 1;
                GetRoomList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Loading more moves to the next page and appends; onFailure steps curPage back if
                // this request fails.
                handler_num = 2;
                curPage = curPage + 1;
                GetRoomList();
            }
        });
    }

    @Subscribe(
            tags = {
                    @Tag("changeMarket")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void refreshMarketData(Market marketBean) {
        // A market change reloads the rooms from page 1, replacing the list.
        if (marketBean != null) {
            handler_num = 1;
            curPage = 1;
            GetRoomList();
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void initHandler() {
        // Created from onCreateView on the main thread, so messages run there and may touch views.
        // Codes: -1 ends a refresh with no new rows, 1 and 2 show a page, 3 redraws after a member
        // count arrives.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case -1:
                        mPullToRefreshListView.onRefreshComplete();
                        // The empty view appears only if no rows are shown, so a failed pull-up
                        // keeps the existing rows.
                        if (dataList.size() <= 0) {
                            linear_no_order.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        //显示数据
                        dataList.clear();
                        dataList.addAll(cache_dataList);
                        mListView.setAdapter(mAdapter);
                        refreshLogic(cache_dataList, mPullToRefreshListView, pageSize);
                        mAdapter.notifyDataSetChanged();
                        mPullToRefreshListView.onRefreshComplete();
                        // Member counts are requested only after the rows are in dataList, because
                        // getMemberList walks dataList.
                        getMemberList();
                        break;
                    case 2:
                        mPullToRefreshListView.onRefreshComplete();
                        if (cache_dataList.size() > 0) {
                            dataList.addAll(cache_dataList);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            if (getActivity() != null) {
                                MyUtil.Tosi(getActivity(), "最后一页了");
                            }
                        }
                        refreshLogic(cache_dataList, mPullToRefreshListView, pageSize);
                        getMemberList();
                        break;
                    case 3://刷新人数
                        mAdapter.notifyDataSetChanged();
                        break;
                }

            }
        };
    }

    /**
     * Example: a page of 7 rows with page size 10 counts as the last page, so only pull-down stays
     * enabled; a page of exactly 10 keeps pull-up on.
     */
    private void refreshLogic(List mlist, PullToRefreshListView mPullToRefreshListView, int cpageSize) {
        if (mlist.size() < cpageSize) {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }


    /**
     * 获取房间列表
     */
    public void GetRoomList() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(getActivity()).getInt("USER_ID"));
        map.put("pageNo", curPage);
        map.put("pageSize", pageSize);
        Call<ExampleList<LiveRoomBean>> call = HttpMethods.getInstance().getGitHubService().getRoomList(map);
        call.enqueue(new retrofit2.Callback<ExampleList<LiveRoomBean>>() {
            @Override
            public void onResponse(Call<ExampleList<LiveRoomBean>> call, Response<ExampleList<LiveRoomBean>> response) {
                // A reply with code 0 and rows is delivered with the code held in handler_num;
                // with no rows, -1 only ends the refresh. Other replies that have a body just
                // toast the server message.
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    cache_dataList.clear();
                    if (response.body().getData().size() > 0) {
                        cache_dataList.addAll(response.body().getData());
                        handler.sendEmptyMessage(handler_num);
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                } else if (response.body() != null) {
                    MyUtil.Tosi(getActivity(), response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<ExampleList<LiveRoomBean>> call, Throwable t) {
                // Only a failed pull-up rolls the page back, e.g. curPage 3 returns to 2 so the
                // next pull-up asks for page 3 again.
                if (handler_num == 2 && curPage > 1) {
                    curPage = curPage - 1;
                }
                if (getActivity() != null) {
                    MyUtil.Tosi(getActivity(), "网络连接失败");
                }
                handler.sendEmptyMessage(-1);
            }
        });
    }

    /**
     * 获取各房间的群成员数量
     */
    public void getMemberList() {
        for (int i = 0; i < dataList.size(); i++) {
            // The room is copied to a final variable so each callback updates the room it was
            // requested for.
            final LiveRoomBean room = dataList.get(i);
            // The room id, as text, is the group id. Requests run independently and each success
            // sends its own message 3, so n rooms may cause n redraws.
            TIMGroupManager.getInstance().getGroupMembers(dataList.get(i).getId() + "", new TIMValueCallBack<List<TIMGroupMemberInfo>>() {//获取群

                @Override
                public void onError(int errid, String errinfo) {
                    Log.e(TAG, "get MemberList error");
                }

                @Override
                public void onSuccess(List<TIMGroupMemberInfo> infoList) {
                    Log.e(TAG, "get MemberList success");
                    // The member count becomes the room's watch count, stored as text.
                    room.setWatchCount(infoList.size() + "");
                    handler.sendEmptyMessage(3);
                }
            });
        }
    }

    @Override
    public void loginSucc() {
        Log.e(TAG, "成功");
        // Nickname and id are both set to the same "G"-prefixed phone identifier used for
        // registration.
        MySelfInfo.getInstance().setNickName("G" + PropertyConfig.getInstance(getActivity()).getString("USER_PHONE"));
        MySelfInfo.getInstance().setId("G" + PropertyConfig.getInstance(getActivity()).getString("USER_PHONE"));

    }

    @Override
    public void loginFail(String module, int errCode, String errMsg) {
        // A failed login is only logged; the room list still loads, as initView requests it
        // without waiting for login.
        Log.e(TAG, "失败");
    }

}
