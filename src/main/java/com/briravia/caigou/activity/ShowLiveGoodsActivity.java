/*
 * Shows the goods list for the current live room, with a header filled from intent extras and
 * CurLiveInfo, a cart-count badge, and an animation that flies an item toward that badge.
 * getGoodsList fetches one page into cache_dataList, then posts a message to the handler:
 * handler_num (1 to replace the list, 2 to append) or -1 for an empty or failed result. The
 * handler copies that page into dataList, which the adapter reads. The pull listeners must set
 * curPage and handler_num before each fetch. findNum refreshes the badge, and the adapter calls
 * addAction to start the fly-to-cart animation.
 */
package com.briravia.caigou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.aboutlive.model.CurLiveInfo;
import com.briravia.caigou.aboutlive.views.LiveActivity;
import com.briravia.caigou.adapter.ShowLiveGoodAdapter;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.CartNumInfo;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.Eyes;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.hdodenhof.circleimageview.CircleImageView;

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
 * 展示直播商品列表的页面
 */
public class ShowLiveGoodsActivity extends BaseActivity implements View.OnClickListener, ShowLiveGoodAdapter.AddCartCallback {

    /**
     * Created in initHandler from onCreate, so it handles messages on the thread that created the
     * activity.
     */
    private Handler handler;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.iv_video_start)
    ImageView iv_video_start;
    @ViewInject(R.id.rel_car)
    RelativeLayout rel_car;
    @ViewInject(R.id.tv_shopping_num)
    TextView tv_shopping_num;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private ShowLiveGoodAdapter mAdapter;
    /**
     * The list the adapter renders; it changes only inside the handler, followed by
     * notifyDataSetChanged.
     */
    private List<Goods> dataList = new ArrayList<>();
    /**
     * The most recent page from the server; it is cleared only on a successful response, so after
     * a network failure it still holds the previous page.
     */
    private List<Goods> cache_dataList = new ArrayList<>();
    /**
     * Set to 1 on pull-down or 2 on pull-up, then sent as the message code once a non-empty page
     * arrives.
     */
    private int handler_num = 1;
    @ViewInject(R.id.rel_default)
    RelativeLayout rel_default;
    private Integer curPage = 1;
    private Integer shopId;
    @ViewInject(R.id.iv_bg)
    ImageView iv_bg;
    private String icon;
    /**
     * Page size reported by the last successful response; it stays 0 until one arrives.
     */
    private int pageSize;
    @ViewInject(R.id.tv_watch_count)
    TextView tv_watch_count;
    private String watchCount;
    @ViewInject(R.id.tv_agent_name)
    TextView tv_agent_name;
    @ViewInject(R.id.iv_host_head)
    CircleImageView iv_host_head;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Eyes.translucentStatusBar(this,false);
        setContentView(R.layout.activity_show_live_goods);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        initHandler();
        icon = getIntent().getStringExtra("room_bg");
        watchCount = getIntent().getStringExtra("watch_count");
        // Rejects null, the literal text "null" and empty text, so the layout's default watch
        // count stays in those cases.
        if (watchCount!=null&&!watchCount.equals("null")&& !watchCount.equals("")) {
            tv_watch_count.setText(watchCount);
        }
        tv_title.setText(CurLiveInfo.getTitle());
        tv_agent_name.setText(CurLiveInfo.getHostName());
        // The query string asks the image host for a 250-pixel-wide resize instead of the full
        // image.
        Glide.with(this).load(CurLiveInfo.getHostAvator()+"?x-oss-process=image/resize,w_250").into(iv_host_head);
        Glide.with(this).load(icon+"?x-oss-process=image/resize,w_400").into(iv_bg);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_goods);
        mListView = mPullToRefreshListView.getRefreshableView();
        // Both pull directions start enabled; refreshLogic narrows this after each load.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mAdapter = new ShowLiveGoodAdapter(this,dataList,this);
        mListView.setAdapter(mAdapter);
        initViewEvent();
        // findNum also runs in onResume, so the first display requests the cart count twice.
        findNum();
        getGoodsList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the cart count after returning from the cart or a detail page, where the count
        // may have changed.
        findNum();
    }

    private void initViewEvent() {
        iv_back.setOnClickListener(this);
        iv_video_start.setOnClickListener(this);
        rel_car.setOnClickListener(this);
        //mListView点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ShowLiveGoodsActivity.this,GoodsDetailActivity.class);
                // Positions are shifted by one because the pull-to-refresh list puts its header at
                // position 0.
                intent.putExtra("goodsId",dataList.get(position-1).getGoodsId());
                intent.putExtra("shopId",dataList.get(position-1).getShopId());
                intent.putExtra("agentGoodsId",dataList.get(position-1).getAgentGoodsId());
                startActivity(intent);
            }
        });
        // 下拉刷新
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                handler_num = 1;
                // Resets to the first page, and the handler will replace the list instead of
                // appending.
                curPage = 1;
                getGoodsList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                handler_num = 2;
                // Moves to the next page before fetching; if that fetch brings nothing, case -1 in
                // the handler moves it back.
                curPage++;
                getGoodsList();
            }
        });
    }

    private void refreshLogic(List mlist,PullToRefreshListView mPullToRefreshListView,int cpageSize) {
        // A page shorter than pageSize is treated as the last one, so pull-up is turned off. For
        // example, pageSize 10 with 7 items gives PULL_FROM_START. With pageSize still 0, even an
        // empty list keeps BOTH.
        if (mlist.size() < cpageSize) {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//禁用上拉
        } else {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);//可拉动
        }
    }

    private void initHandler() {
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Handles an empty page, a server error or a network failure.
                    case -1:
                        if (handler_num == 2) {
                            // Undoes the increment from onPullUpToRefresh, so the next pull-up
                            // asks for the same page again.
                            curPage--;
                        }
                        mPullToRefreshListView.onRefreshComplete();
                        // With nothing ever shown, the placeholder appears and refreshLogic is
                        // skipped, leaving the pull mode unchanged.
                        if (dataList.size()<=0) {
                            rel_default.setVisibility(View.VISIBLE);
                            return;
                        }
                        // On a network failure, cache_dataList still holds the previous page, so
                        // the mode is judged from that page.
                        refreshLogic(cache_dataList, mPullToRefreshListView,pageSize);
                        break;
                    case 1:
                        dataList.clear();
                        dataList.addAll(cache_dataList);
                        // Setting the adapter again after a replace resets the list's scroll
                        // position to the top.
                        mListView.setAdapter(mAdapter);
                        refreshLogic(cache_dataList, mPullToRefreshListView,pageSize);
                        mAdapter.notifyDataSetChanged();
                        mPullToRefreshListView.onRefreshComplete();
                        break;
                    case 2:
                        mPullToRefreshListView.onRefreshComplete();
                        if (cache_dataList.size()>0) {
                            // Appends the new page after the rows already shown.
                            dataList.addAll(cache_dataList);
                            mAdapter.notifyDataSetChanged();
                        }else{
                            if (ShowLiveGoodsActivity.this!=null) {
                                MyUtil.Tosi(ShowLiveGoodsActivity.this,"最后一页了");
                            }
                        }
                        refreshLogic(cache_dataList, mPullToRefreshListView,pageSize);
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
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_video_start:
                Intent intent = new Intent(this, LiveActivity.class);
                // Passes the watch count as currently displayed, so it may be the layout default
                // if no extra was given.
                intent.putExtra("watchNum", tv_watch_count.getText().toString().trim());
                startActivity(intent);
                break;
            case R.id.rel_car:
                // Only members flagged IS_VIP reach the cart; everyone else goes to the membership
                // page, marked as coming from the main flow.
                if (PropertyConfig.getInstance(this).getBoolean("IS_VIP")) {
                    Intent intent2 = new Intent(this,ShoppingCarActivity.class);
                    startActivity(intent2);
                }else{
                    Intent intent2 = new Intent(ShowLiveGoodsActivity.this,JoinVipActivity.class);
                    intent2.putExtra("isFromMain",true);
                    startActivity(intent2);
                }
                break;
        }
    }

    /**
     * 购物车数字  数字大于99就显示99+
     * @param cartNum  购物车的数量
     */
    public void changeCartNum(String cartNum) {
        // Once the badge shows "99+", it stays that way and cartNum is ignored.
        if ("99+".equals(tv_shopping_num.getText().toString().trim())) {
            tv_shopping_num.setText("99+");
        }else {
            // cartNum must be decimal integer text; other text makes Integer.valueOf throw. For
            // example, "120" shows "99+" and "5" shows "5".
            Integer num = Integer.valueOf(cartNum);
            if (num>99) {
                tv_shopping_num.setText("99+");
            }else{
                tv_shopping_num.setText(num+"");
            }
        }
    }

    private void findNum() {
        Map<String,Object> map = new HashMap<>();
        // User and market ids come from PropertyConfig.
        map.put("userId",PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("marketId",PropertyConfig.getInstance(this).getInt("MARKET_ID"));
        Call<Example<CartNumInfo>> call = HttpMethods.getInstance().getGitHubService().findNum(map);
        call.enqueue(new Callback<Example<CartNumInfo>>() {
            @Override
            public void onResponse(Call<Example<CartNumInfo>> call, Response<Example<CartNumInfo>> response) {
                // Updates the badge only when the HTTP call succeeds and the body's code is 0;
                // anything else, and onFailure, leaves the badge as it was.
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    CartNumInfo num = response.body().getData();
                    if (num.getNum()>99) {
                        tv_shopping_num.setText("99+");
                    }else{
                        tv_shopping_num.setText(num.getNum()+"");
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<CartNumInfo>> call, Throwable t) {
            }
        });
    }

    private void getGoodsList() {
        // Logged-in users see their agent shop's goods; others send shop id 0.
        if (PropertyConfig.getInstance(this).getBoolean("IS_LOGIN")) {
            shopId = PropertyConfig.getInstance(this).getInt("AGENT_SHOP_ID");
        }else{
            shopId = 0;
        }
        Map<String,Object> map = new HashMap<>();
        map.put("userId",PropertyConfig.getInstance(this).getInt("USER_ID"));
        // The market id here is fixed at 1, unlike findNum, which sends the stored MARKET_ID.
        map.put("marketId",1);
        map.put("agentShopId",shopId);
        map.put("pageNo",curPage);
        // The loading dialog is hidden in both onResponse and onFailure, so each request closes
        // it.
        showLoadingDialog("正在加载");
        Call<ExampleList<Goods>> call = HttpMethods.getInstance().getGitHubService().getGoodsList(map);
        call.enqueue(new Callback<ExampleList<Goods>>() {
            @Override
            public void onResponse(Call<ExampleList<Goods>> call, Response<ExampleList<Goods>> response) {
                hideDialog();
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    cache_dataList.clear();
                    // pageSize is recorded even when the page is empty, so refreshLogic in case -1
                    // compares against the latest value.
                    pageSize = response.body().getPage().getPageSize();
                    if (response.body().getData().size()>0) {
                        rel_default.setVisibility(View.GONE);
                        cache_dataList.addAll(response.body().getData());
                        // The page size decides the outcome: non-empty pages go to the replace or
                        // append branch chosen by handler_num, and empty pages go to -1.
                        handler.sendEmptyMessage(handler_num);
                    }else{
                        handler.sendEmptyMessage(-1);
                    }
                }else{
                    // Shows the server's message when there is a body, otherwise the HTTP status
                    // message.
                    MyUtil.Tosi(ShowLiveGoodsActivity.this,response.body() != null ? response.body().getMessage() : response.message());
                    handler.sendEmptyMessage(-1);
                }
            }

            @Override
            public void onFailure(Call<ExampleList<Goods>> call, Throwable t) {
                hideDialog();
                handler.sendEmptyMessage(-1);
                MyUtil.Tosi(ShowLiveGoodsActivity.this,t+"");
            }
        });
    }

    @Override
    public void addAction(View view, String imgUrl) {
        //终点的屏幕坐标
        int[] position_end = new int[2];
        // Screen coordinates of the badge, the animation's end point.
        tv_shopping_num.getLocationOnScreen(position_end);

        //让动画移至购物车的正中央。
        int centerX = (int) (position_end[0] + tv_shopping_num.getMeasuredWidth() / 2f);
        // Adding half the measured width and height turns the top-left corner into the badge's
        // centre.
        int centerY = (int)(position_end[1] + tv_shopping_num.getMeasuredHeight() / 2f);

        //计算缩放比例
        float scale = (float) tv_shopping_num.getMeasuredWidth() / view.getMeasuredWidth();
        animToTagOnWindows( view, centerX, centerY,scale, imgUrl);
    }

    //动画
    public void animToTagOnWindows(View tagView, int toCenterX, int toCenterY, float scale, String imgUrl) {
        //记下最后执行动画的view的坐标
        int[] winXY = new int[2];
        tagView.getLocationOnScreen(winXY);

        // The pivot is the target centre as a fraction of the item's own size. For example, an
        // item at x 100 with width 200 and a target at x 500 gives pivotX 2.0, a point outside the
        // item that the shrink moves toward.
        float pivotX = 1f * (toCenterX - winXY[0]) / tagView.getMeasuredWidth();
        float pivotY = 1f * (toCenterY - winXY[1]) / tagView.getMeasuredHeight();

        //使得提示可以在任何地方显示  在window最上层
        final ImageView tempMoveView = new ImageView(this);

        //centerCrop  按长宽比例缩放图片，宽高都=控件宽高，不显示的部分会被切掉
        tempMoveView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(this).load(imgUrl+"?x-oss-process=image/resize,w_200").into(tempMoveView);
        // The overlay copies the item's measured size, and the margins place it over the item's
        // screen position in the decor view.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tagView.getMeasuredWidth(), tagView.getMeasuredHeight());
        //设置坐标
        params.setMargins(winXY[0], winXY[1], winXY[0] + tagView.getMeasuredWidth(), winXY[1] + tagView.getMeasuredHeight());
        tempMoveView.setLayoutParams(params);
        //将移动的view添加到窗口顶层
        final FrameLayout frameLayout = (FrameLayout) getWindow().getDecorView().getRootView();
        // Adding the overlay to the window's root lets it move over every other view, including
        // the list and the header.
        frameLayout.addView(tempMoveView);
        if (tempMoveView != null) {
            // First phase (0 to 200 ms): the overlay moves 30 pixels right and 30 up, and grows 10
            // percent about its centre.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 30, 0, -30);
            translateAnimation.setDuration(200);
            translateAnimation.setFillAfter(true);

            //放大动画
            ScaleAnimation scanleAnim=new ScaleAnimation(1, 1.1f, 1,1.1f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scanleAnim.setDuration(200);
            scanleAnim.setFillAfter(true);


            // Second phase (200 to 700 ms, set by the start offsets): the overlay fades to half
            // opacity and shrinks by scale toward the badge pivot.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.5f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setStartOffset(200);

            //缩小动画
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, scale, 1, scale,
                    ScaleAnimation.RELATIVE_TO_SELF, pivotX, ScaleAnimation.RELATIVE_TO_SELF, pivotY);
            scaleAnimation.setDuration(500);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setStartOffset(200);

            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(scanleAnim);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(scaleAnimation);

            // Fill-after keeps the overlay in its final shrunken, faded state until it is removed,
            // instead of jumping back to the start.
            animationSet.setFillAfter(true);
            tempMoveView.startAnimation(animationSet);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal is posted to the main looper so it runs after the animation callback
                    // returns, not while the view is still being drawn.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            frameLayout.removeView(tempMoveView);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }
}
