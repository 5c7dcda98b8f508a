/*
 * Shows a shop's recommended goods in a zooming RecyclerView carousel and animates an item flying
 * toward the cart count. When the view is created it reads the shop id, sets up the layout manager
 * and requests the list through Retrofit. The callback stages results in cache_dataList and posts
 * a message, and the handler copies them into dataList (shared with the adapter), attaches the
 * adapter and centers the scroll. An error response or non-zero code shows the card_default
 * placeholder instead, and the adapter calls addAction back when an item is added to the cart.
 */
package com.briravia.caigou.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.adapter.RecommendAdapter;
import com.briravia.caigou.app.BaseFragment;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.CenterScrollListener;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.utils.ScrollZoomLayoutManager;
import com.briravia.caigou.weight.NXHooldeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecommendFragment extends BaseFragment implements RecommendAdapter.AddCartCallback {

    public final static String TAG = RecommendFragment.class.getSimpleName();
    /**
     * Read from the "shopId" argument in initView; Bundle.getInt yields 0 if the key is absent.
     */
    private Integer shopId;
    public RecyclerView recyclerView;
    /**
     * Backing list handed to the adapter; only the handler's handleMessage changes it.
     */
    private List<Goods> dataList = new ArrayList<>();
    /**
     * Staging list filled by the network callback before the handler copies it into dataList.
     */
    private List<Goods> cache_dataList = new ArrayList<>();
    private RecommendAdapter recommendAdapter;
    private Handler handler;
    private int curPage = 1;
    private LinearLayout card_default;
    private View rootView;
    private ScrollZoomLayoutManager scrollZoomLayoutManager;
    private TextView tv_cart_num;
    /**
     * Mirrors the user-visible hint; read only to decide whether the loading dialog appears.
     */
    protected boolean isVisible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recommend_good, null);
        initView();
        return rootView;
    }

    private void initView() {
        initHandler();
        shopId = getArguments().getInt("shopId");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // The 40dp value is converted to pixels for the current screen density before it reaches
        // the layout manager.
        scrollZoomLayoutManager = new ScrollZoomLayoutManager(Dp2px(40));
        scrollZoomLayoutManager.setEnableEndlessScroll(false);
        recyclerView.addOnScrollListener(new CenterScrollListener());
        // The adapter is created here but attached to the RecyclerView only on the first
        // successful load.
        recommendAdapter = new RecommendAdapter(getActivity(), dataList, this);
        recyclerView.setLayoutManager(scrollZoomLayoutManager);

        card_default = (LinearLayout) rootView.findViewById(R.id.card_default);
        // Looked up in the activity's layout rather than this fragment's; it is the end point of
        // the add-to-cart animation.
        tv_cart_num = (TextView) getActivity().findViewById(R.id.tv_shopping_num);
        getShopRecommendList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
        } else {
            isVisible = false;
        }
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 40dp at density 2.0 gives 80.5, so
     * 80; at 1.5 it gives 60.5, so 60.
     */
    private int Dp2px(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Sent when the HTTP call failed or the body code is non-zero; empties the
                    // list and shows the placeholder.
                    case -1:
                        dataList.clear();
                        recyclerView.setVisibility(View.GONE);
                        card_default.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        dataList.clear();
                        dataList.addAll(cache_dataList);
                        recyclerView.setAdapter(recommendAdapter);
                        recommendAdapter.notifyDataSetChanged();
                        // Starts the carousel in the middle: with 5 goods it scrolls to position
                        // 2, and with 4 goods also to position 2.
                        recyclerView.scrollToPosition(recommendAdapter.getItemCount() / 2);
                        break;
                }
            }
        };
    }

    private void getShopRecommendList() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(getActivity()).getInt("USER_ID"));
        map.put("marketId", 1);
        map.put("shopId", shopId);
        // Because this runs from onCreateView, the dialog shows only if the visible hint was
        // already true by then.
        if (isVisible) {
            showLoadingDialog(getActivity(), "正在加载");
        }
        Call<ExampleList<Goods>> call = HttpMethods.getInstance().getGitHubService().getShopRecommendList(map);
        call.enqueue(new Callback<ExampleList<Goods>>() {
            @Override
            public void onResponse(Call<ExampleList<Goods>> call, Response<ExampleList<Goods>> response) {
                hideDialog();
                // Success needs both an HTTP success status and a body code of 0.
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    if (response.body().getData().size() > 0) {
                        card_default.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // Results are staged in the cache and marked with isFront 1, so dataList
                        // is replaced only inside the handler.
                        cache_dataList.clear();
                        cache_dataList.addAll(response.body().getData());
                        for (int i = 0; i < cache_dataList.size(); i++) {
                            cache_dataList.get(i).setIsFront(1);
                        }
                        handler.sendEmptyMessage(1);
                    } else {
                        // An empty result hides the list but leaves dataList and the adapter as
                        // they were.
                        recyclerView.setVisibility(View.GONE);
                        card_default.setVisibility(View.VISIBLE);
                    }
                } else {
                    handler.sendEmptyMessage(-1);
                }
            }

            @Override
            public void onFailure(Call<ExampleList<Goods>> call, Throwable throwable) {
                // A network failure only dismisses the dialog and prints the error; the views keep
                // their current state.
                hideDialog();
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public void addAction(View view) {
        // Gets the start point from the clicked view's window position and the end point from the
        // cart count view, then runs the NXHooldeView animation between them.
        NXHooldeView nxHooldeView = new NXHooldeView(getActivity());
        int position[] = new int[2];
        view.getLocationInWindow(position);
        nxHooldeView.setStartPosition(new Point(position[0], position[1]));
        // the animation view is drawn on top of the activity's decor view
        ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
        // This local rootView is the window's decor view, not the fragment's rootView field it
        // shadows.
        rootView.addView(nxHooldeView);
        int endPosition[] = new int[2];
        tv_cart_num.getLocationInWindow(endPosition);
        nxHooldeView.setEndPosition(new Point(endPosition[0], endPosition[1]));
        nxHooldeView.startBeizerAnimation();
    }
}
