/*
 * Lists the markets of one city in a two-column grid and lets the user pick one. The city id comes
 * in through the arguments set by getInstance. onViewCreated asks MarketNetHelper for the markets,
 * and the helper answers through queryMarketSuc or queryMarketFail, which fill the shared
 * marketData list. The adapter marks the market whose id matches the stored MARKET_ID. Tapping a
 * logo saves the market and city ids, posts two RxBus events and finishes the host activity.
 */
package com.briravia.caigou.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseFragment;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.bean.Market;
import com.briravia.caigou.helper.MarketNetHelper;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.SpaceItemDecoration;
import com.hwangjr.rxbus.RxBus;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Response;

@ContentView(R.layout.fragment_area_market_layout)
public class AreaMarketFragment extends BaseFragment implements MarketNetHelper.QueryMarketInterface {

    private MarketNetHelper mMarketNetHelper;
    @ViewInject(R.id.market_recycler)
    RecyclerView market_recycler;

    private RecyclerViewAdapter mRecyclerViewAdapter;

    private List<Market> marketData = new ArrayList<>();

    private String cityId;

    /**
     * The city id goes into the argument Bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static AreaMarketFragment getInstance(String cityId) {
        AreaMarketFragment areaMarketFragment = new AreaMarketFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cityId", cityId);
        areaMarketFragment.setArguments(bundle);
        return areaMarketFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xUtils inflates the layout named in @ContentView and fills the @ViewInject fields before
        // onViewCreated runs.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before the request, because the success callback calls
        // notifyDataSetChanged on it.
        initView();
        if (getArguments() != null) {
            // Without arguments, cityId stays null and is passed to queryMarket as is.
            cityId = getArguments().getString("cityId");
        }
        mMarketNetHelper = new MarketNetHelper(this);
        showLoadingDialog(getActivity());
        mMarketNetHelper.queryMarket(cityId);
        // Registration here is undone in onDestroyView.
        RxBus.get().register(this);
    }

    private void initView() {
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        market_recycler.setLayoutManager(manager);
        mRecyclerViewAdapter = new RecyclerViewAdapter(getActivity(), marketData);
        market_recycler.setAdapter(mRecyclerViewAdapter);
        market_recycler.setItemAnimator(new DefaultItemAnimator());
        market_recycler.addItemDecoration(new SpaceItemDecoration(getActivity(), mRecyclerViewAdapter, 15));
        market_recycler.setNestedScrollingEnabled(false);
    }

    /**
     * The adapter holds the fragment's marketData list itself, so clearing and refilling that list
     * and then notifying updates the grid.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

        private Context context;
        private List<Market> data;

        public RecyclerViewAdapter(Context context, List<Market> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.item_area_market_layout, parent, false);
            ViewHolder viewHolder = new ViewHolder(contentView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // A resize query with width 300 is appended to the logo URL before Glide loads it.
            Glide.with(getActivity()).load(data.get(position).getLogo()+"?x-oss-process=image/resize,w_300").into(holder.marketImage);
            holder.marketName.setText(data.get(position).getName());
            // Only the market equal to the stored MARKET_ID shows the selected marker, and every
            // other cell hides it so that recycled cells do not keep an old marker.
            if (PropertyConfig.getInstance(context).getInt("MARKET_ID") == data.get(position).getMarketId()) {
                holder.selectedOperate.setVisibility(View.VISIBLE);
            } else {
                holder.selectedOperate.setVisibility(View.GONE);
            }
            holder.marketImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both ids are saved before the events are posted, so subscribers that read
                    // PropertyConfig see the new choice. The host activity then finishes.
                    PropertyConfig.getInstance(getActivity()).save("MARKET_ID",data.get(position).getMarketId());
                    PropertyConfig.getInstance(getActivity()).save("CITY_ID",data.get(position).getCityId());
                    RxBus.get().post("changeMarket",data.get(position));
                    RxBus.get().post("changeMarketData","changeMarketData");
                    getActivity().finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView marketImage;
            ImageView selectedOperate;
            TextView marketName;

            public ViewHolder(View itemView) {
                super(itemView);
                marketImage = (ImageView) itemView.findViewById(R.id.market_logo);
                selectedOperate = (ImageView) itemView.findViewById(R.id.market_select_state);
                marketName = (TextView) itemView.findViewById(R.id.market_name);
            }
        }

    }

    @Override
    public void queryMarketSuc(Response<ExampleList<Market>> response) {
        hideDialog();
        // A non-2xx response only hides the dialog. A nonzero code or an empty list shows the
        // server message and keeps the current grid. Example: code 0 with zero markets shows the
        // message, and marketData is left unchanged.
        if (response.isSuccessful()) {
            if (response.body().getCode() == 0 && response.body().getData().size() > 0) {
                marketData.clear();
                marketData.addAll(response.body().getData());
                mRecyclerViewAdapter.notifyDataSetChanged();
            } else {
                MyUtil.Tosi(getActivity(), response.body().getMessage());
            }
        }
    }

    @Override
    public void queryMarketFail() {
        hideDialog();
        MyUtil.Tosi(getActivity(), getString(R.string.net_request_failed));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.get().unregister(this);
    }
}
