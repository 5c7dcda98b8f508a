/*
 * Feeds the intro pager count pages, creating each one as a SpinFragment that carries only its
 * page index in its arguments bundle; the fragment turns that index into a background picture when
 * its view is built.
 */
package com.briravia.caigou.adapter.classify;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briravia.caigou.R;

/**
 * Pages of the first-install intro (SpinActivity): count pages, each a full-screen picture.
 */
public class SpinAdater extends FragmentPagerAdapter {

    private int count;

    public SpinAdater(FragmentManager fm, int count) {
        super(fm);
        // count alone sets the page total; it need not match the three pictures, since pages past
        // the third wrap round.
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        return SpinFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * One intro page; its background picture is chosen by the page index.
     */
    public static class SpinFragment extends Fragment {
        private static final String ARG_INDEX = "index";
        private static final int[] BACKGROUNDS = {
                R.drawable.screens_spin_page_1, R.drawable.screens_spin_page_2, R.drawable.screens_spin_page_3};

        public static SpinFragment newInstance(int index) {
            SpinFragment fragment = new SpinFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_INDEX, index);
            // Storing the index in the arguments, not in a field, keeps it when the system
            // recreates the fragment.
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_spin_page, container, false);
            int index = getArguments() == null ? 0 : getArguments().getInt(ARG_INDEX);
            // Index 4 gives 4 % 3 = 1, the second picture; index 0, also used when the arguments
            // are missing, gives the first.
            view.setBackgroundResource(BACKGROUNDS[index % BACKGROUNDS.length]);
            return view;
        }
    }
}
