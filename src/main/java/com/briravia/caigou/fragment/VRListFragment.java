/*
 * Lists VR entries: the first is featured in a top card and the rest fill a grid, and tapping
 * either opens BuyerVersionVR with the entry's URL. VRHelper performs the load and reports back
 * through addEntryVRSucc or addEntryVRFail. The same load runs when the view is created and
 * whenever a "changeMarketData" RxBus event arrives. The fragment registers with RxBus in
 * onCreateView, unregisters in onDestroyView and releases the helper in onDestroy.
 */
package com.briravia.caigou.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.activity.BuyerVersionVR;
import com.briravia.caigou.adapter.VRListAdapter;
import com.briravia.caigou.app.BaseFragment;
import com.briravia.caigou.bean.VR;
import com.briravia.caigou.helper.VRHelper;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.weight.CustomGridView;
import com.briravia.caigou.weight.LxpAngleImageView;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.ArrayList;
import java.util.List;

public class VRListFragment extends BaseFragment implements VRHelper.EntryVRCallBack{

    public final static String TAG = VRListFragment.class.getSimpleName();
    private View rootView;
    private FrameLayout frame_top_vr;
    private RelativeLayout rel_no_data;
    private LinearLayout linear_top;
    private ScrollView scroll_view;
    private LxpAngleImageView iv_top_vr;
    private TextView tv_top_vr_name;
    private CustomGridView gridview;
    /**
     * Full list from the last successful load; element 0 drives the top card.
     */
    private List<VR> vrList = new ArrayList<>();
    /**
     * Grid contents: vrList without its first entry, padded to an even count; this is the list
     * mAdapter shows.
     */
    private List<VR> dataList = new ArrayList<>();
    private VRListAdapter mAdapter;
    private VRHelper vrHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vr_list, null);
        // Registered here and unregistered in onDestroyView, so market change events are received
        // only while the view exists.
        RxBus.get().register(this);
        initView();
        return rootView;
    }

    private void initView() {
        vrHelper = new VRHelper(getActivity(), this);
       scroll_view = (ScrollView) rootView.findViewById(R.id.scroll_view);
       linear_top = (LinearLayout) rootView.findViewById(R.id.linear_top);
       gridview = (CustomGridView) rootView.findViewById(R.id.gridview);
       frame_top_vr = (FrameLayout) rootView.findViewById(R.id.frame_top_vr);
       iv_top_vr = (LxpAngleImageView) rootView.findViewById(R.id.iv_top_vr);
       tv_top_vr_name = (TextView) rootView.findViewById(R.id.tv_top_vr_name);
       rel_no_data = (RelativeLayout) rootView.findViewById(R.id.rel_no_data);

        //让主布局第一次显示在顶部
        linear_top.setFocusable(true);
        linear_top.setFocusableInTouchMode(true);
        linear_top.requestFocus();

       mAdapter = new VRListAdapter(getActivity(), dataList);
       gridview.setAdapter(mAdapter);
       initViewEvent();
       // The dialog is dismissed in both addEntryVRSucc and addEntryVRFail.
       showLoadingDialog(getActivity());
       vrHelper.entryVr("");
    }
    private void initViewEvent(){
        frame_top_vr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // Does nothing until a load has returned at least one entry.
              if(vrList.size() > 0){
                  Intent intent = new Intent(getActivity(), BuyerVersionVR.class);
                  intent.putExtra("VR_URL", vrList.get(0).getVrUrl());
                  startActivity(intent);
              }
            }
        });

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps on entries whose URL is null, the text "null" or empty open nothing.
                if(dataList.get(i).getVrUrl()!=null && !dataList.get(i).getVrUrl().equals("null") && !dataList.get(i).getVrUrl().equals("")){
                    Intent intent = new Intent(getActivity(), BuyerVersionVR.class);
                    intent.putExtra("VR_URL", dataList.get(i).getVrUrl());
                    startActivity(intent);
                }

            }
        });

    }
    @Subscribe(
            tags = {
                    @Tag("changeMarketData")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void refreshMarketData(String marketData) {
        // The event payload is ignored; this reruns the same load as initView but without showing
        // a loading dialog.
        vrHelper.entryVr("");
    }

    @Override
    public void addEntryVRSucc(List<VR> list) {
        hideDialog();
        vrList.clear();
        vrList.addAll(list);
        // Cleared before the size check, so an empty result also empties the grid.
        dataList.clear();
        if(vrList.size() > 0){
            rel_no_data.setVisibility(View.GONE);
            scroll_view.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(vrList.get(0).getLogo()).into(iv_top_vr);
            tv_top_vr_name.setText(vrList.get(0).getName());
            // Starts at index 1 because entry 0 goes to the top card; for example, 4 entries give
            // 3 grid items, padded to 4 below.
            for(int i=1;i<vrList.size();i++){
                dataList.add(vrList.get(i));
            }
            if(dataList.size() % 2 == 1){
                dataList.add(new VR());
            }
            mAdapter.notifyDataSetChanged();
        }else{
            rel_no_data.setVisibility(View.VISIBLE);
            // Rebinds the adapter to the now empty dataList while the no-data view is shown.
            gridview.setAdapter(mAdapter);
            scroll_view.setVisibility(View.GONE);
        }
    }

    @Override
    public void addEntryVRFail(String msg) {
        hideDialog();
        // A null message dismisses the dialog without showing a toast.
        if(msg != null)
            MyUtil.Tosi(getActivity(), msg);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.get().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null-checked because onDestroy can run without onCreateView ever having created the
        // helper.
        if(vrHelper!=null){
            vrHelper.onDestory();
        }
    }
}
