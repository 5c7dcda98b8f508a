/*
 * Shows one shop's goods as a horizontally scrolling, paged row of cards, with a cart-count badge
 * and an add-to-cart animation that flies the product image toward the badge. initView wires the
 * adapter to dataList and requests page curPage. Each successful page is copied into
 * cache_dataList and handed to a main-thread Handler. The message code in handler_num decides
 * whether that page replaces the list (1, the first load) or is appended (2, every load-more).
 * onResume refreshes the badge through findNum, and the adapter reports add-to-cart taps through
 * addAction, which starts the flying-image overlay.
 */
package com.briravia.caigou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.adapter.CardAdapter3;
import com.briravia.caigou.adapter.baseadapter.BaseAdapter;
import com.briravia.caigou.adapter.baseadapter.OnLoadMoreListener;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.CartNumInfo;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.view.jameson.library.CardScaleHelper;
import com.view.jameson.library.SpeedRecyclerView;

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
 * Implements CardAdapter3.AddCartCallback because the adapter is constructed with this activity as
 * its callback, so add-to-cart taps arrive in addAction.
 */
public class ShowVrGoodsActivity2 extends BaseActivity implements View.OnClickListener,CardAdapter3.AddCartCallback{

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.recyclerView)
    SpeedRecyclerView mRecyclerView;
    @ViewInject(R.id.card_default)
    CardView card_default;
    @ViewInject(R.id.rel_car)
    RelativeLayout rel_car;
    @ViewInject(R.id.tv_shopping_num)
    TextView tv_shopping_num;
    @ViewInject(R.id.tv_shop_name)
    TextView tv_shop_name;
    /**
     * Read from the launching Intent's "shopId" extra and sent unchanged with every goods request.
     */
    private String shopId;
    /**
     * Backing list handed to the adapter by reference, so it is only ever mutated in place and
     * then redisplayed from the handler.
     */
    private List<Goods> dataList = new ArrayList<>();
    /**
     * Holds only the most recently received page until the handler copies it into dataList.
     */
    private List<Goods> cache_dataList = new ArrayList<>();
    private CardAdapter3 adapter;
    private CardScaleHelper mCardScaleHelper = null;
    private Runnable mBlurRunnable;
    /**
     * One-based page number sent as pageNo; load-more raises it before requesting, and a failed
     * request lowers it again.
     */
    private int curPage = 1;
    private Handler handler;
    /**
     * Message code sent after a page arrives: 1 replaces dataList, 2 appends to it; it switches to
     * 2 on the first load-more and stays there.
     */
    private int handler_num = 1;
    /**
     * Decides whether an empty first page shows the placeholder card instead of the list; cleared
     * after the first code-0 response.
     */
    private boolean isFirstRequest = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vr_goods2);
        // Injection has to run before initView, which dereferences the injected views.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        shopId = getIntent().getStringExtra("shopId");
        // The handler must exist before getGoodsList, whose callback posts to it.
        initHandler();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(layoutManager);

        // The adapter keeps this same dataList instance, so the handler's clear/addAll calls
        // change what it displays.
        adapter = new CardAdapter3(this,dataList,true,this);
        adapter.setLoadingView(R.layout.load_loading_foot);//初始化加载更多view
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(BaseAdapter.LoadMode loadMode) {
                // Switching to code 2 makes the next page append instead of replacing the cards
                // already shown.
                handler_num = 2;
                curPage++;
                getGoodsList();
            }
        });
        mRecyclerView.setAdapter(adapter);

        mCardScaleHelper = new CardScaleHelper();
        // Starts the helper on the first card, matching the scroll position the handler resets to
        // on a full reload.
        mCardScaleHelper.setCurrentItemPos(0);
        mCardScaleHelper.attachToRecyclerView(mRecyclerView);

        initViewEvent();
        getGoodsList();
    }

    private void initViewEvent() {
        linear_back.setOnClickListener(this);
        rel_car.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the badge picks up cart changes made elsewhere,
        // e.g. in the cart screen.
        findNum();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.linear_back:
                finish();
                break;
            case R.id.rel_car:
                // The stored IS_VIP flag picks the destination: VIP users go to the cart, everyone
                // else to the membership screen.
                if (PropertyConfig.getInstance(this).getBoolean("IS_VIP")){
                    Intent intent = new Intent(this,ShoppingCarActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(this,JoinVipActivity.class);
                    intent.putExtra("isFromMain",true);
                    startActivity(intent);
                }
                break;
        }
    }

    private void initHandler() {
        // Created on the main thread during onCreate, so handleMessage touches views on the UI
        // thread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every code except 2 (an append) scrolls back to the first card and resets the
                // helper, so a reload never leaves the row mid-list.
                if(msg.what != 2) {
                    mRecyclerView.smoothScrollToPosition(0);
                    mCardScaleHelper.setCurrentItemPos(0);
                }
                switch (msg.what){
                    case 1:
                        dataList.clear();
                        dataList.addAll(cache_dataList);
                        // Reattaching the adapter rebinds the whole replaced list rather than
                        // notifying a change.
                        mRecyclerView.setAdapter(adapter);
                        break;
                    case 2:
                        dataList.addAll(cache_dataList);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    private void getGoodsList() {
        // Shows the loading footer again, replacing any end-of-list footer left by an earlier
        // empty page or failure.
        adapter.setLoadingView(R.layout.load_loading_foot);
        Map<String,Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        // The market is fixed at 1 here, whereas findNum reads MARKET_ID from stored preferences.
        map.put("marketId",1);
        map.put("shopId",shopId);
        map.put("pageNo",curPage);
        Call<ExampleList<Goods>> call = HttpMethods.getInstance()
                .getGitHubService()
                .getVrGoodsList(map);
        call.enqueue(new Callback<ExampleList<Goods>>() {
            @Override
            public void onResponse(Call<ExampleList<Goods>> call, Response<ExampleList<Goods>> response) {
                // Success needs both an HTTP success status and a body code of 0.
                if (response.isSuccessful() && response.body().getCode() == 0){
                    if (response.body().getData().size() > 0){
                        mRecyclerView.setVisibility(View.VISIBLE);
                        card_default.setVisibility(View.GONE);
                        cache_dataList.clear();
                        // The shop title comes from the first goods item, so it is rewritten on
                        // every non-empty page.
                        cache_dataList.addAll(response.body().getData());
                        tv_shop_name.setText(cache_dataList.get(0).getShopName());
                        for (int i = 0;i < cache_dataList.size();i++){
                            // Every received item is flagged with isFront 1 before display.
                            cache_dataList.get(i).setIsFront(1);
                        }
                        // For example, after two load-mores curPage is 3 and handler_num is 2, so
                        // page three is appended after the six or so cards already shown.
                        handler.sendEmptyMessage(handler_num);
                    }else {
                        // Only an empty first page hides the list and shows the placeholder card;
                        // a later empty page just swaps in the end-of-list footer.
                        if (isFirstRequest){
                            mRecyclerView.setVisibility(View.GONE);
                            card_default.setVisibility(View.VISIBLE);
                            adapter.setLoadEndView(R.layout.load_finish);//设置没有更多数据显示的view
                        }else {
                            adapter.setLoadEndView(R.layout.load_finish);//设置没有更多数据显示的view
                        }
                    }
                    // Runs after any code-0 response, including an empty one, so the placeholder
                    // can appear only once.
                    isFirstRequest = false;
                }else if (response.body() != null) {
                    MyUtil.Tosi(ShowVrGoodsActivity2.this,response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<ExampleList<Goods>> call, Throwable t) {
                // Undoing the increment makes the next load-more ask for the same page again; page
                // 1 is never decremented.
                if (curPage > 1){
                    curPage--;
                }
                // The end-of-list footer replaces the loading footer after a failure.
                adapter.setLoadEndView(R.layout.load_finish);
                MyUtil.Tosi(ShowVrGoodsActivity2.this,"网络连接失败");
            }
        });
    }

    private void findNum(){
        Map<String,Object> map = new HashMap<>();
        map.put("userId",PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("marketId",PropertyConfig.getInstance(this).getInt("MARKET_ID"));
        Call<Example<CartNumInfo>> call = HttpMethods.getInstance().getGitHubService().findNum(map);
        call.enqueue(new Callback<Example<CartNumInfo>>() {
            @Override
            public void onResponse(Call<Example<CartNumInfo>> call, Response<Example<CartNumInfo>> response) {
                if (response.isSuccessful() && response.body().getCode() == 0){
                    CartNumInfo num = response.body().getData();

                    // Counts above 99 are capped in the badge, e.g. 120 shows "99+" and 42 shows
                    // "42".
                    if (num.getNum() > 99){
                        tv_shopping_num.setText("99+");
                    }else {
                        tv_shopping_num.setText(num.getNum() + "");
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<CartNumInfo>> call, Throwable t) {

            }
        });

    }

    public void changeCartNum(String cartNum) {
        // Once the badge reads "99+" it stays capped; otherwise cartNum must be a decimal integer
        // string, or Integer.valueOf throws NumberFormatException.
        if ("99+".equals(tv_shopping_num.getText().toString().trim())){
            tv_shopping_num.setText("99+");
        }else {
            Integer num = Integer.valueOf(cartNum);
            if (num>99){
                tv_shopping_num.setText("99+");
            }else {
                tv_shopping_num.setText(num+"");
            }
        }
    }

    @Override
    public void addAction(View view,String imgUrl) {

        int[] position_end = new int[2];
        tv_shopping_num.getLocationOnScreen(position_end);

        // The target is the badge's centre in screen coordinates, the same space
        // getLocationOnScreen gives for the card view.
        int toCenterX = (int) (position_end[0]+tv_shopping_num.getMeasuredWidth()/2f);
        int toCenterY = (int) (position_end[1]+tv_shopping_num.getMeasuredHeight()/2f);
        // The end scale shrinks the image to the badge's width, e.g. a 40 px badge and a 400 px
        // card give 0.1.
        float finalScale = (float) tv_shopping_num.getMeasuredWidth()/view.getMeasuredWidth();
        animToTagOnWindows(view,toCenterX,toCenterY,finalScale,imgUrl);
    }

    public void animToTagOnWindows(View tagView, int toCenterX, int toCenterY,
                                   final float scale,String imgUrl){

        int[] winXY = new int[2];
        tagView.getLocationOnScreen(winXY);
        //目标，起点，相对目标的偏移值
        // The pivot is the target's offset from the view's top-left corner, in view sizes. With
        // the view at x=100, width 200 and target x=620, pivotX = 2.6, outside the view. Scaling
        // about that point pulls the image toward the target.
        final float pivotX = (toCenterX - winXY[0]) * 1.0f / tagView.getMeasuredWidth();
        final float pivotY = (toCenterY - winXY[1]) * 1.0f / tagView.getMeasuredHeight();

        //创建一个移动图像
        final ImageView tempMoveView = new ImageView(this);
        tempMoveView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(ShowVrGoodsActivity2.this)
                .load(imgUrl + "?x-oss-process=image/resize,w_400").into(tempMoveView);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                tagView.getMeasuredWidth(), tagView.getMeasuredHeight());
        // The overlay has the card's size and is placed at its screen position through margins
        // inside the window's root layout.
        params.setMargins(winXY[0],winXY[1],winXY[0] +
                tagView.getMeasuredWidth(),winXY[1] + tagView.getMeasuredHeight());
        tempMoveView.setLayoutParams(params);

        //添加view
        final FrameLayout frameLayout = (FrameLayout) getWindow().getDecorView().getRootView();
        frameLayout.addView(tempMoveView);


        if (tempMoveView != null) {
            //准备移动的动画
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 30, 0, -30);
            translateAnimation.setDuration(200);
            translateAnimation.setFillAfter(true);

            //准备边长的动画
            ScaleAnimation scanleAnim = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scanleAnim.setDuration(200);
            scanleAnim.setFillAfter(true);

            //准备透明度动画
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            // After the 200 ms delay it fades to half opacity and, in the same 500 ms, shrinks
            // about the badge-relative pivot.
            alphaAnimation.setStartOffset(200);

            //准备位移和缩放动画
            ScaleAnimation scaleAnimation = new ScaleAnimation(1f, scale, 1f, scale,
                    Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
            scaleAnimation.setDuration(500);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setStartOffset(200);

            //合成动画
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(scanleAnim);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(scaleAnimation);
            // Fill-after keeps the image at its final shrunken state until it is removed, so it
            // doesn't jump back to full size.
            animationSet.setFillAfter(true);

            tempMoveView.startAnimation(animationSet);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal is posted to the main looper, so the hierarchy changes only after
                    // the animation-end callback has returned.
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
