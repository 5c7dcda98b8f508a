/*
 * Hosts a ViewPager that pages through child fragments and builds them once, when the view is
 * created. initView runs inside onCreateView after the layout is inflated, so its view lookups
 * rely on rootView already being set. The pager's list holds a single VRListFragment at index 0,
 * which is selected at start.
 */
package com.briravia.caigou.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.adapter.MyFragmentPagerAdapter;
import com.briravia.caigou.app.BaseFragment;

import java.util.ArrayList;

/**
 * 看档口Fragment
 */

public class BrowseVRFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = BrowseVRFragment.class.getSimpleName();

    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private Fragment VrFragment, liveFragment;
    private View rootView;
    private RelativeLayout rel_vr_market;
    private TextView tv_vr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied; rootView
        // must be assigned before initView reads views from it.
        rootView = inflater.inflate(R.layout.fragment_browse_vr, null);
        initView();
        return rootView;
    }

    private void initView() {
        viewPager = rootView.findViewById(R.id.viewpager);
        rel_vr_market = rootView.findViewById(R.id.rel_vr_market);
        tv_vr = rootView.findViewById(R.id.tv_vr);

        fragments = new ArrayList<>();

        VrFragment = new VRListFragment();
        liveFragment = new FragmentLiveList();
        fragments.add(VrFragment);

        // The adapter is given the activity's fragment manager rather than this fragment's child
        // manager, so the paged fragments are managed at activity level.
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getActivity().getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }

    }

}
