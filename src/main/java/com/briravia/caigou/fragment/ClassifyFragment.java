/*
 * Shows first-level goods categories in a list and passes the selected one, with the server's host
 * string, to a child SecondClassifyFragment placed in the container. onCreateView registers with
 * RxBus, then initView wires the list, attaches or reuses the child fragment, and loads categories
 * from the server. A "changeMarketData" event reloads them, and onDestroyView unregisters. The
 * datas list is shared by the adapter, the click handler and the network callback. The callback
 * replaces the list's contents and marks the first entry chosen, and hostString keeps the last
 * host so list clicks can pass it on.
 */
package com.briravia.caigou.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.briravia.caigou.R;
import com.briravia.caigou.activity.SearchActivity;
import com.briravia.caigou.adapter.classify.Classify1Adapter;
import com.briravia.caigou.app.BaseFragment;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.category.GoodsCategory;
import com.briravia.caigou.bean.category.GoodsCategory2;
import com.briravia.caigou.bean.category.GoodsCategory3;
import com.briravia.caigou.bean.category.GoodsCategoryDataBean;
import com.briravia.caigou.fragment.classify.SecondClassifyFragment;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.LogUtils;
import com.briravia.caigou.utils.PropertyConfig;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClassifyFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private ListView classify_lv;
    Classify1Adapter adapter;
    private LinearLayout classify_search_ll;
    Intent intent;
    private SecondClassifyFragment secondClassifyFragment;
    public static final String TAG = ClassifyFragment.class.getSimpleName();
    private String hostString;


    /**
     * Passed by reference to Classify1Adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    List<GoodsCategory> datas = new ArrayList<>();///一级分类cache

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The RxBus registration that follows is matched by unregister in onDestroyView, so each
        // view lifetime registers once.
        rootView = inflater.inflate(R.layout.fragment_classify, null);
        //注册RxBus
        RxBus.get().register(this);
        initView();

        return rootView;
    }

    private void initView() {
        classify_search_ll = rootView.findViewById(R.id.classify_search_ll);
        classify_lv = rootView.findViewById(R.id.classify_lv);
        classify_search_ll.setOnClickListener(this);
        adapter = new Classify1Adapter(datas, getActivity());
        classify_lv.setAdapter(adapter);
        classify_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Ignores clicks while the list is empty, e.g. before the first response has
                // filled it.
                if (datas == null || datas.size() == 0)
                    return;
                // Single selection: every category's choose flag is reset to 0 and only the
                // clicked one is set to 1. With 10 entries and a click at position 3, only
                // datas.get(3) reads 1 when the adapter redraws.
                for (int i = 0; i < datas.size(); i++) {
                    datas.get(i).setChoose(0);
                }
                datas.get(position).setChoose(1);
                adapter.notifyDataSetChanged();
                LogUtils.showLog("onItemClick" + position);
                // Uses hostString from the last successful load; until a load succeeds it is still
                // null.
                secondClassifyFragment.updata(datas.get(position), hostString);
            }
        });

        // After recreation the child manager may already hold a restored SecondClassifyFragment in
        // the container, and reusing it avoids stacking a second one. Otherwise a new instance
        // with empty arguments is created and committed.
        if (getChildFragmentManager().findFragmentById(R.id.classify_containner_fl) instanceof SecondClassifyFragment) {
            secondClassifyFragment = (SecondClassifyFragment) getChildFragmentManager().findFragmentById(R.id.classify_containner_fl);
        } else {
            secondClassifyFragment = SecondClassifyFragment.newInstance("", "");
            getChildFragmentManager().beginTransaction().add(R.id.classify_containner_fl, secondClassifyFragment).commit();
        }

        // The request is asynchronous; secondClassifyFragment is already assigned above, so the
        // callback can call updata on it.
        goodsCategoryList();

    }

    /**
     * 刷新
     */
    @Subscribe(
            tags = {
                    @Tag("changeMarketData")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void refreshMarketData(String s) {
        // Any post on the "changeMarketData" tag triggers a reload; the String payload is not
        // used, and the market id is read again inside goodsCategoryList.
        goodsCategoryList();
    }

    private void getData() {

        //static data
        for (int i = 0; i < 10; i++) {
            GoodsCategory category1 = new GoodsCategory();
            category1.setName("category1 " + i);
            List<GoodsCategory2> category21List = new ArrayList<>();
            for (int j = 0; j < 5; j++) {
                GoodsCategory2 category21 = new GoodsCategory2();
                category21.setName("category" + i + ":" + j);


                List<GoodsCategory3> category3List = new ArrayList<>();
                for (int k = 0; k < 10; k++) {
                    GoodsCategory3 category3 = new GoodsCategory3();
                    category3.setName("category" + j + ":" + k);
                    category3List.add(category3);
                }
                category21.setChildren(category3List);
                category21List.add(category21);
            }
            category1.setChildren(category21List);
            if (i == 0) {
                category1.setChoose(1);
            } else {
                category1.setChoose(0);
            }
            datas.add(category1);
        }
        adapter.notifyDataSetChanged();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.classify_search_ll:
                intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 货品分类
     */
    private void goodsCategoryList() {
        //请求参数
        Map<String, Object> params = new HashMap<>();
        // marketId is read from stored config on every call, so a changed market applies on the
        // next reload.
        params.put("marketId", PropertyConfig.getInstance(getActivity()).getInt("MARKET_ID"));
        Call<Example<GoodsCategoryDataBean>> call = HttpMethods.getInstance().getGitHubService().goodsCategoryList(params);
        // enqueue sends the request in the background and calls back later, where datas, the
        // adapter and the child fragment are updated.
        call.enqueue(new Callback<Example<GoodsCategoryDataBean>>() {
            @Override
            public void onResponse(Call<Example<GoodsCategoryDataBean>> call, Response<Example<GoodsCategoryDataBean>> response) {
                if (response.isSuccessful()) {//http请求成功
                    // A successful HTTP status is not enough: the body's code must be 0. Any other
                    // code shows the network_fail toast and leaves datas unchanged.
                    if (response.body().getCode() == 0) {//数据加载成功
                        // Cleared before either branch, so an empty result also empties the list
                        // on screen.
                        datas.clear();
                        // For a null or empty list, the host is still stored and the child
                        // fragment is given a null category.
                        if (response.body().getData().getList() == null || response.body().getData().getList().size() <= 0) {
                            adapter.setHostString(response.body().getData().getHost());
                            adapter.notifyDataSetChanged();
                            hostString = response.body().getData().getHost();
                            secondClassifyFragment.updata(null, response.body().getData().getHost());
                        } else {

                            datas.addAll(response.body().getData().getList());
                            adapter.setHostString(response.body().getData().getHost());
                            adapter.notifyDataSetChanged();
                            // The first category becomes the default selection and is pushed to
                            // the child fragment, as a click on position 0 would do.
                            datas.get(0).setChoose(1);
                            hostString = response.body().getData().getHost();
                            secondClassifyFragment.updata(datas.get(0), response.body().getData().getHost());
                        }
                    } else {//数据加载失败
                        Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
                    }
                } else {//http请求失败
                    Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Example<GoodsCategoryDataBean>> call, Throwable t) {
                // Covers transport errors such as no connection, and shows a different message
                // than the HTTP-level failures above.
                Toast.makeText(getActivity(), R.string.net_request_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so events are no longer delivered once this
        // view is gone.
        RxBus.get().unregister(this);
    }
}
