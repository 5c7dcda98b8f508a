/*
 * Shows the user's collected goods in a pull-to-refresh list with swipe-to-delete rows, filtered
 * by a horizontal strip of market categories. At startup the categories load first, a "全部" entry
 * with id 0 is put in front of them, and then the collect list is paged in for the selected
 * category. Each list response fills cache_dataList and sends a Handler message. The message's
 * what-code decides whether dataList is replaced, appended to, reset with the adapter set again,
 * or cleared to show the empty view. Callers must set categoryId, tempCategoryId, curPage and
 * handler_num before calling getCollectList, because the response branch depends on them.
 */
package com.briravia.caigou.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.briravia.caigou.R;
import com.briravia.caigou.adapter.CollectAdapter;
import com.briravia.caigou.adapter.MyCollectAdapter;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.bean.MarketGoodsCategory;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.HorizontalListView;
import com.briravia.caigou.weight.MyPopWindow;
import com.hankkin.library.RefreshSwipeMenuListView;
import com.hankkin.library.SwipeMenu;
import com.hankkin.library.SwipeMenuCreator;
import com.hankkin.library.SwipeMenuItem;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Response;

public class MyCollectActivity extends BaseActivity implements View.OnClickListener, RefreshSwipeMenuListView.OnRefreshListener {
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.rel_default)
    RelativeLayout rel_default;
    @ViewInject(R.id.horizontal_listview)
    HorizontalListView horizontal_listview;
    /**
     * Entries for the category strip; once getGoodsType succeeds, index 0 is the "全部" placeholder
     * with id 0.
     */
    private List<MarketGoodsCategory> typeList = new ArrayList<>();
    /**
     * categoryId is the selected category and tempCategoryId the one requested before it; both go
     * to getCollectList so the response can tell a category switch (not ==) from a refresh or page
     * load (==).
     */
    private Integer categoryId, tempCategoryId;
    private Handler handler;
    private CollectAdapter collectAdapter;
    private List<Goods> dataList = new ArrayList<>();
    /**
     * Staging list filled inside each collect-list response; the Handler copies it into dataList,
     * the list the adapter shows.
     */
    private List<Goods> cache_dataList = new ArrayList<>();
    /**
     * curPage is the 1-based page sent as pageNo; curPos is the selected index in the category
     * strip.
     */
    private int curPage = 1,curPos = 0;
    private RefreshSwipeMenuListView rsmLv;
    private MyCollectAdapter mAdapter;
    /**
     * handler_num is the what-code sent for a non-empty result in the same category: 1 replaces
     * the rows, 2 appends them.
     */
    private int pageSize, handler_num = 1, po;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        // The Handler has to exist before any network callback can send to it, and getGoodsType
        // runs last so adapters and listeners are in place before data arrives.
        initHandler();
        rsmLv = (RefreshSwipeMenuListView) findViewById(R.id.swipe);
        collectAdapter=new CollectAdapter(this,typeList);
        horizontal_listview.setAdapter(collectAdapter);
        mAdapter = new MyCollectAdapter(MyCollectActivity.this,dataList);
        rsmLv.setAdapter(mAdapter);
        rsmLv.setListViewMode(0);
        rsmLv.setOnRefreshListener(this);
        // Builds one swipe action per row, an 80dp delete button, which the menu listener receives
        // as index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem argeeItem = new SwipeMenuItem(MyCollectActivity.this.getApplicationContext());
                argeeItem.setBackground(R.drawable.bg_collect_delete);
                argeeItem.setWidth(dp2px(80, MyCollectActivity.this.getApplicationContext()));
                argeeItem.setTitle("删除");
                argeeItem.setTitleSize(16);
                argeeItem.setTitleColor(0xffffffff);
                menu.addMenuItem(argeeItem);
            }
        };
        rsmLv.setMenuCreator(creator);
        initViewEvent();
        getGoodsType();
    }
    private void initViewEvent() {
        linear_back.setOnClickListener(this);
        // The old tempCategoryId is passed before it is updated, so the response sees a switch;
        // e.g. on "全部" (0), tapping an entry with id 5 calls getCollectList(5, 0), then sets
        // tempCategoryId to 5.
        horizontal_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                curPos=position;
                collectAdapter.setCurPos(curPos);
                categoryId=typeList.get(position).getCategoryId();
                curPage = 1;
                handler_num=1;
                getCollectList(categoryId, tempCategoryId);
                tempCategoryId=typeList.get(position).getCategoryId();
            }
        });

        rsmLv.setOnMenuItemClickListener(new RefreshSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Deletion only happens from the sure button; cancel just closes the
                        // popup, and the swipe position is used directly as the dataList index.
                        final MyPopWindow pop = new MyPopWindow(MyCollectActivity.this, "确认删除该收藏？");
                        pop.setCancelOnclickListener(new MyPopWindow.onCancelOnclickListener() {
                            @Override
                            public void onCancelClick() {
                                pop.dismiss();
                            }
                        });
                        pop.setSureOnclickListener(new MyPopWindow.onSureOnclickListener() {
                            @Override
                            public void onSureClick() {
                                pop.dismiss();
                                deleteCollect(dataList.get(position).getGoodsId(), position);
                            }
                        });
                        pop.showPopupWindow(linear_back);
                        break;
                }
            }
        });
        rsmLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item-click positions run one ahead of dataList indices, hence position - 1.
                // Goods whose activity is null, empty or the text "null" open the plain detail
                // screen; otherwise activityType 1 opens promotion, 2 opens group, and any other
                // value opens the advance detail screen.
                if (dataList.get(position - 1).getGoodsActivity()==null||dataList.get(position - 1).getGoodsActivity().equals("")||dataList.get(position - 1).getGoodsActivity().equals("null")) {
                    Intent intent = new Intent(MyCollectActivity.this, GoodsDetailActivity.class);
                    intent.putExtra("goodsId", dataList.get(position - 1).getGoodsId());
                    intent.putExtra("shopId", dataList.get(position - 1).getShopId());
                    intent.putExtra("categoryId", dataList.get(position - 1).getMgCatId());
                    intent.putExtra("agentGoodsId", dataList.get(position - 1).getAgentGoodsId());
                    startActivity(intent);
                } else {
                    //已参与活动
                    if (dataList.get(position - 1).getGoodsActivity().getActivityType()==1) {
                        Intent intent = new Intent(MyCollectActivity.this, PromotionDetailActivity.class);
                        intent.putExtra("goodsId", dataList.get(position - 1).getGoodsId());
                        intent.putExtra("shopId", dataList.get(position - 1).getShopId());
                        intent.putExtra("categoryId", dataList.get(position - 1).getMgCatId());
                        intent.putExtra("agentGoodsId", dataList.get(position - 1).getAgentGoodsId());
                        intent.putExtra("goodsActivityId", dataList.get(position - 1).getGoodsActivity().getId());
                        intent.putExtra("isFinishedOrNoStock", dataList.get(position - 1).isFinishedOrNoStock());
                        startActivity(intent);
                    } else if (dataList.get(position - 1).getGoodsActivity().getActivityType()==2) {
                        Intent intent = new Intent(MyCollectActivity.this, GroupDetailActivity.class);
                        intent.putExtra("goodsId", dataList.get(position - 1).getGoodsId());
                        intent.putExtra("shopId", dataList.get(position - 1).getShopId());
                        intent.putExtra("categoryId", dataList.get(position - 1).getMgCatId());
                        intent.putExtra("agentGoodsId", dataList.get(position - 1).getAgentGoodsId());
                        intent.putExtra("goodsActivityId", dataList.get(position - 1).getGoodsActivity().getId());
                        intent.putExtra("isFinishedOrNoStock", dataList.get(position - 1).isFinishedOrNoStock());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MyCollectActivity.this, AdvanceDetailActivity.class);
                        intent.putExtra("goodsId", dataList.get(position - 1).getGoodsId());
                        intent.putExtra("shopId", dataList.get(position - 1).getShopId());
                        intent.putExtra("categoryId", dataList.get(position - 1).getMgCatId());
                        intent.putExtra("agentGoodsId", dataList.get(position - 1).getAgentGoodsId());
                        intent.putExtra("goodsActivityId", dataList.get(position - 1).getGoodsActivity().getId());
                        intent.putExtra("isFinishedOrNoStock", dataList.get(position - 1).isFinishedOrNoStock());
                        startActivity(intent);
                    }
                }
            }
        });
    }
    private void initHandler() {
        // Created in onCreate on the main thread, so handleMessage runs there and every change to
        // dataList and the adapter happens on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    // Server returned a non-zero code: stop the refresh spinner and show the
                    // default view, keeping whatever rows are already shown.
                    case -1:
                        rsmLv.complete();
                        rel_default.setVisibility(View.VISIBLE);
                        break;
                    // First page of the same category: the fetched rows replace the current ones.
                    case 1:
                        rsmLv.complete();
                        dataList.clear();
                        dataList.addAll(cache_dataList);
                        mAdapter.notifyDataSetChanged();
                        break;
                    // Load-more result: append when rows came back; an empty page only shows the
                    // no-more-data toast.
                    case 2:
                        rsmLv.complete();
                        if (cache_dataList.size() > 0) {
                            dataList.addAll(cache_dataList);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            MyUtil.Tosi(MyCollectActivity.this, "无更多数据");
                        }
                        break;
                    // Category switch with rows: replace the list and set the adapter on the list
                    // view again before notifying.
                    case 3:
                        dataList.clear();
                        dataList.addAll(cache_dataList);
                        rsmLv.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        rsmLv.complete();
                        break;
                    // No rows for a new category, or for page one: clear the list and show the
                    // default view.
                    case 4:
                        rsmLv.complete();
                        dataList.clear();
                        rsmLv.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        rel_default.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        };
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * RxBus events tagged REFRESH_COLLECT_LIST are handled on the main thread and reload page one
     * of the current category, so a non-empty result replaces the rows through code 1.
     */
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag("REFRESH_COLLECT_LIST")
            }
    )
    public void refreshCollectList(String str) {
        curPage = 1;
        handler_num=1;
        getCollectList(categoryId, tempCategoryId);
    }

    /**
     * marketId is fixed at 1. On success with at least one category, the strip is rebuilt with
     * "全部" first and the list loads for curPos with both ids equal, so the first result takes the
     * handler_num path. An empty category list loads nothing, and a server error or failure shows
     * the default view.
     */
    private void getGoodsType() {
        Map<String, Object> map = new HashMap<>();
        map.put("marketId", 1);
        Call<ExampleList<MarketGoodsCategory>> call = HttpMethods.getInstance().getGitHubService().getGoodsType(map);
        call.enqueue(new retrofit2.Callback<ExampleList<MarketGoodsCategory>>() {
            @Override
            public void onResponse(Call<ExampleList<MarketGoodsCategory>> call, Response<ExampleList<MarketGoodsCategory>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        if (response.body().getData().size() > 0) {
                            typeList.clear();
                            MarketGoodsCategory marketGoodsCategory=new MarketGoodsCategory("全部",0);
                            typeList.add(marketGoodsCategory);
                            typeList.addAll(response.body().getData());
                            collectAdapter.notifyDataSetChanged();
                            tempCategoryId = typeList.get(curPos).getCategoryId();
                            categoryId=typeList.get(curPos).getCategoryId();
                            getCollectList(typeList.get(curPos).getCategoryId(), tempCategoryId);
                        }
                    } else {
                        rel_default.setVisibility(View.VISIBLE);
                        MyUtil.Tosi(MyCollectActivity.this, response.body().getMessage());
                    }
                } else {
                    MyUtil.Tosi(MyCollectActivity.this, "请求失败");
                }
            }

            @Override
            public void onFailure(Call<ExampleList<MarketGoodsCategory>> call, Throwable t) {
                t.printStackTrace();
                rel_default.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The callback reads these parameters, not the fields, so it compares the ids as they were
     * when the request went out.
     */
    private void getCollectList(Integer categoryId,Integer tempCategoryId){
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(MyCollectActivity.this).getInt("USER_ID"));
        map.put("pageNo",curPage);
        // categoryId is unboxed here only when set. Null, before categories have loaded, and 0,
        // the "全部" entry, send no categoryId.
        if(categoryId!=null&&categoryId!=0){
            map.put("categoryId",categoryId);
        }
        showLoadingDialog("正在加载");
        Call<ExampleList<Goods>> call = HttpMethods.getInstance().getGitHubService().getCollectList(map);
        call.enqueue(new retrofit2.Callback<ExampleList<Goods>>() {
            @Override
            public void onResponse(Call<ExampleList<Goods>> call, Response<ExampleList<Goods>> response) {
                hideDialog();
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        if (response.body().getData().size() > 0) {
                            rel_default.setVisibility(View.GONE);
                            pageSize = response.body().getPage().getPageSize();
                            cache_dataList.clear();
                            cache_dataList.addAll(response.body().getData());
                            // Non-empty result: ids that are == mean same category and use
                            // handler_num (1 replace, 2 append); otherwise code 3 resets the list.
                            if(categoryId==tempCategoryId){
                                handler.sendEmptyMessage(handler_num);
                            }else{
                                handler.sendEmptyMessage(3);
                            }
                        } else {
                            cache_dataList.clear();
                            // Empty result: a switched category sends 4. In the same category it
                            // sends 2 (no-more-data toast) only past page one with rows already
                            // shown; otherwise it sends 4 and the empty view appears.
                            if(categoryId!=tempCategoryId){
                                handler.sendEmptyMessage(4);
                            }else{
                                if (dataList.size() > 0 && curPage > 1) {
                                    handler.sendEmptyMessage(2);
                                } else {
                                    handler.sendEmptyMessage(4);
                                }
                            }
                        }
                    } else {
                        handler.sendEmptyMessage(-1);
                        MyUtil.Tosi(MyCollectActivity.this, response.body().getMessage());
                    }
                } else {
                    onCollectListError();
                }
            }

            @Override
            public void onFailure(Call<ExampleList<Goods>> call, Throwable t) {
                hideDialog();
                onCollectListError();
            }
        });
    }

    /**
     * Steps the page back so the next load-more retries it: if loading page 3 fails, curPage goes
     * back to 2 and the next load-more requests page 3 again. Page 1 is never decremented.
     */
    private void onCollectListError() {
        rsmLv.complete();
        if (curPage > 1) {
            curPage--;
        }
        MyUtil.Tosi(MyCollectActivity.this, "请求失败");
    }

    @Override
    public void onRefresh() {
        // Runs after 500 ms. Setting tempCategoryId to categoryId makes the response a
        // same-category result, and handler_num 1 replaces the rows with page one.
        rsmLv.postDelayed(new Runnable() {
            @Override
            public void run() {
                tempCategoryId=categoryId;
                handler_num = 1;
                curPage = 1;
                getCollectList(categoryId, tempCategoryId);
            }
        }, 500);
    }

    @Override
    public void onLoadMore() {
        // Same as refresh, but curPage is increased first and handler_num 2 makes a non-empty page
        // append.
        rsmLv.postDelayed(new Runnable() {
            @Override
            public void run() {
                tempCategoryId=categoryId;
                handler_num = 2;
                curPage++;
                getCollectList(categoryId, tempCategoryId);
            }
        }, 500);
    }

    /**
     * On success, the row view is looked up at position + 1 minus the first visible position,
     * matching the one-ahead item positions. A failure with a body toasts its message, and a
     * network failure only closes the dialog.
     */
    private void deleteCollect(Integer goodsId, final int position) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(MyCollectActivity.this).getInt("USER_ID"));
        map.put("goodsId", goodsId);
        showLoadingDialog("取消收藏");
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().deleteCollect(map);
        call.enqueue(new retrofit2.Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                hideDialog();
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    del(position,rsmLv.getChildAt(position + 1 - rsmLv.getFirstVisiblePosition()));
                } else if (response.body() != null) {
                    MyUtil.Tosi(MyCollectActivity.this, response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {
                hideDialog();
            }
        });
    }
    /**
     * Plays list_anim on the row view; the dataList entry is removed only when the animation ends,
     * so the row stays on screen while it runs.
     */
    private void del(final int index, View v) {
        //删除动画
        final Animation animation = AnimationUtils.loadAnimation(v.getContext(),
                R.anim.list_anim);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                dataList.remove(index);
                po = index;
                mAdapter.notifyDataSetChanged();
                animation.cancel();
            }
        });

        v.startAnimation(animation);
    }
    /**
     * Converts density-independent pixels using the screen density; e.g. 80dp at density 2.0 gives
     * 160px, and the int cast truncates any fraction.
     */
    public int dp2px(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }
}
