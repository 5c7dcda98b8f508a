/*
 * Shows the store's income records as a paged list with pull-to-refresh and load-more. onCreate
 * injects the views, and initView wraps RevenueRecyclerAdapter in an LRecyclerView and requests
 * the first page for the STORE_ID read from PropertyConfig. The refresh and load-more listeners
 * set handler_num and pageIndex, then call IncomeNetHelper. Its success or failure callback reads
 * handler_num to decide whether to replace rows, append rows, show the empty view or show a toast.
 * A loading dialog is shown only for the first request, and both callbacks hide it.
 */
package com.briravia.caigou.pushhand.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.briravia.caigou.R;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.pushhand.bean.IncomeRecordBean;
import com.briravia.caigou.pushhand.helper.IncomeNetHelper;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.SpaceItemDecoration2;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Response;

public class RevenueDetailListActivity extends BasePushActivity implements View.OnClickListener, IncomeNetHelper.IncomeRecordListDetailListener {

    @ViewInject(R.id.title_back_image)
    ImageView title_back_image;

    @ViewInject(R.id.title_page_name)
    TextView title_page_name;

    @ViewInject(R.id.title_right_operate_text)
    TextView title_right_operate_text;


    @ViewInject(R.id.revenue_recycler_view)
    LRecyclerView revenue_recycler_view;


    private LinearLayoutManager linearLayoutManager;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;

    @ViewInject(R.id.no_data_view)
    LinearLayout no_data_view;

    /**
     * The adapter holds this same list object as its data field, and onBindViewHolder reads
     * incomeData directly. The callbacks change it in place and then call notifyDataSetChanged. If
     * this field were pointed at a new list, getItemCount and onBindViewHolder would read
     * different lists.
     */
    private List<IncomeRecordBean> incomeData = new ArrayList<>();
    private RevenueRecyclerAdapter revenueRecyclerAdapter;
    /**
     * Pages start at 1. Refresh resets the page to 1, and load-more increments it before sending
     * the request. A load-more that fails or gets an error reply rolls it back. An empty page does
     * not, so the next load-more asks for the page after it.
     */
    private int pageIndex = 1;
    /**
     * Number of records asked for per page, sent unchanged with every request.
     */
    private int pageSize = 10;

    private IncomeNetHelper mIncomeNetHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_revenue_detail_list_layout);
        x.view().inject(this);

        initView();
    }


    /**
     * 初始化UI
     */
    private void initView() {
        title_page_name.setText(getString(R.string.hand_income_detail));
        title_right_operate_text.setVisibility(View.GONE);

        title_back_image.setOnClickListener(this);

        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        revenue_recycler_view.setLayoutManager(linearLayoutManager);

        // The list is emptied before the adapter is built on it, so the first reply starts from
        // zero rows.
        incomeData.clear();

        revenueRecyclerAdapter = new RevenueRecyclerAdapter(this, incomeData);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(revenueRecyclerAdapter);
        revenue_recycler_view.setAdapter(mLRecyclerViewAdapter);
        revenue_recycler_view.setLoadingMoreProgressStyle(22);
        revenue_recycler_view.setFooterViewColor(R.color.gray, R.color.font_middle, R.color.bg_normal_color);
        revenue_recycler_view.setFooterViewHint(getString(R.string.hand_goods_tip_9), getString(R.string.hand_goods_tip_10), getString(R.string.hand_goods_tip_11));
        revenue_recycler_view.setItemAnimator(new DefaultItemAnimator());
        revenue_recycler_view.addItemDecoration(new SpaceItemDecoration2(this, revenueRecyclerAdapter, 10));
        revenue_recycler_view.setNestedScrollingEnabled(false);

        revenue_recycler_view.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 1 marks the reply as a refresh: its rows replace the list, and zero rows show
                // no_data_view.
                handler_num = 1;
                //请求数据
                pageIndex = 1;
                mIncomeNetHelper.incomeRecordListDetail(PropertyConfig.getInstance(RevenueDetailListActivity.this).getInt("STORE_ID"), pageIndex, pageSize);

            }
        });

        revenue_recycler_view.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // 2 marks the reply as a load-more: its rows are appended, zero rows only show a
                // toast, and an error rolls pageIndex back.
                handler_num = 2;
                //请求数据
                pageIndex++;
                mIncomeNetHelper.incomeRecordListDetail(PropertyConfig.getInstance(RevenueDetailListActivity.this).getInt("STORE_ID"), pageIndex, pageSize);

            }
        });

        // The listeners above read mIncomeNetHelper only when they fire, and that happens after
        // initView has set it here.
        mIncomeNetHelper = new IncomeNetHelper(this, this);
        // The first load goes out with pageIndex 1 while handler_num still has its initial value
        // 1, so its reply is handled like a refresh.
        mIncomeNetHelper.incomeRecordListDetail(PropertyConfig.getInstance(this).getInt("STORE_ID"), pageIndex, pageSize);
        showLoadingDialog(getString(R.string.hand_net_loading_text));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_image:
                finish();
                break;
        }
    }

    /**
     * Only one value is kept for whichever request went out last. A refresh and a load-more in
     * flight at the same time are both handled by the latest value set.
     */
    private int handler_num = 1;

    @Override
    public void onIncomeRecordListDetailSuccess(Response<ExampleList<IncomeRecordBean>> response) {
        hideDialog();
        // This runs before the body is checked, so the refresh header or load footer stops on
        // every reply, errors included. It receives pageIndex as it was before any rollback below.
        revenue_recycler_view.refreshComplete(pageIndex);

        // A non-successful HTTP response shows the network error.
        if (response.isSuccessful()) {
            // The rows are used only when code is 0 and data is present. Any other code shows the
            // server's own message.
            if (response.body().getCode() == 0 && response.body().getData() != null) {

                if (response.body().getData().size() > 0) {
                    if (handler_num == 1) {
                        incomeData.clear();
                        incomeData.addAll(response.body().getData());
                        revenueRecyclerAdapter.notifyDataSetChanged();
                        no_data_view.setVisibility(View.GONE);
                        revenue_recycler_view.setVisibility(View.VISIBLE);
                    } else if (handler_num == 2) {
                        incomeData.addAll(response.body().getData());
                        revenueRecyclerAdapter.notifyDataSetChanged();
                        no_data_view.setVisibility(View.GONE);
                        revenue_recycler_view.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On a refresh, an empty page hides the list behind no_data_view. Rows already
                    // in incomeData stay there, unseen.
                    if (handler_num == 1) {
                        no_data_view.setVisibility(View.VISIBLE);
                        revenue_recycler_view.setVisibility(View.GONE);
                    } else if (handler_num == 2) {
                        MyUtil.Tosi(this, getString(R.string.hand_goods_tip_10));
                    }
                }


            } else {
                // For example, a load-more raised pageIndex from 2 to 3 and got an error. The page
                // drops back to 2, so the next load-more asks for page 3 again. The guard keeps
                // the page from going below 1.
                if (handler_num == 2 && pageIndex > 1) {
                    pageIndex--;
                }
                MyUtil.Tosi(this, response.body().getMessage());
            }
        } else {
            if (handler_num == 2 && pageIndex > 1) {
                pageIndex--;
            }
            MyUtil.Tosi(this, getString(R.string.hand_net_error_text));
        }
    }

    @Override
    public void onIncomeRecordListDetailFailed() {
        hideDialog();
        // A request that got no response at all ends the refresh or loading state in the same way,
        // and it rolls back a load-more page so that page is requested again.
        revenue_recycler_view.refreshComplete(pageIndex);
        if (handler_num == 2 && pageIndex > 1) {
            pageIndex--;
        }
        MyUtil.Tosi(this, getString(R.string.hand_net_error_text));
    }


    /**
     * Inner adapter. getItemCount counts its own data reference, while onBindViewHolder reads the
     * activity's incomeData and resources. Both point at the same list.
     */
    public class RevenueRecyclerAdapter extends RecyclerView.Adapter<RevenueRecyclerAdapter.IncomeItemViewHolder> {

        private Context mContext;
        private List<IncomeRecordBean> data;

        public RevenueRecyclerAdapter(Context mContext, List<IncomeRecordBean> data) {
            this.mContext = mContext;
            this.data = data;
        }

        /**
         * Returns the default type, so every row uses item_hand_income_view.
         */
        @Override
        public int getItemViewType(int position) {


            return super.getItemViewType(position);
        }

        @Override
        public IncomeItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_hand_income_view, parent, false);
            IncomeItemViewHolder incomeItemViewHolder = new IncomeItemViewHolder(view);
            return incomeItemViewHolder;
        }

        @Override
        public void onBindViewHolder(IncomeItemViewHolder holder, int position) {

            IncomeRecordBean listBean = incomeData.get(position);
            String createTime = listBean.getCreatedTime();
            // A non-empty time needs at least 10 characters: characters 0 to 9 go to the date
            // view, and everything from index 10 to the end goes to the time view. A null or empty
            // time leaves both views showing whatever the recycled holder last held.
            if (!TextUtils.isEmpty(createTime)) {
                holder.income_date_text.setText(createTime.substring(0, 10));
                holder.income_time_text.setText(createTime.substring(10, createTime.length()));
            }

            holder.income_amount_text.setText(listBean.getAmount());
            // The summary string is formatted with the user name and the goods count.
            holder.income_info_text.setText(getString(R.string.hand_income_summary_text, listBean.getUserName(), listBean.getGoodsCount()));

            // Only statuses 0, 1 and 2 set a label and color. Any other value keeps the text and
            // color of the recycled holder.
            int status = listBean.getStatus();
            switch (status) {
                case 0:
                    holder.income_status_text.setText(getString(R.string.hand_income_trade_text));
                    holder.income_status_text.setTextColor(getResources().getColor(R.color.hand_color_00B3BF));
                    break;
                case 1:
                    holder.income_status_text.setText(getString(R.string.hand_income_cash_text));
                    holder.income_status_text.setTextColor(getResources().getColor(R.color.hand_color_F46530));
                    break;
                case 2:
                    holder.income_status_text.setText(getString(R.string.hand_goods_tip_43));
                    holder.income_status_text.setTextColor(getResources().getColor(R.color.hand_color_43B02A));
                    break;
            }


        }


        @Override
        public int getItemCount() {
            // Returns zero rows when no list was given.
            return data == null ? 0 : data.size();
        }

        /**
         * Looks up the row's five TextViews once per inflated row and keeps them for each later
         * bind.
         */
        class IncomeItemViewHolder extends RecyclerView.ViewHolder {

            TextView income_date_text;
            TextView income_time_text;
            TextView income_amount_text;
            TextView income_info_text;
            TextView income_status_text;

            public IncomeItemViewHolder(View itemView) {
                super(itemView);

                income_date_text = (TextView) itemView.findViewById(R.id.income_date_text);
                income_time_text = (TextView) itemView.findViewById(R.id.income_time_text);
                income_amount_text = (TextView) itemView.findViewById(R.id.income_amount_text);
                income_info_text = (TextView) itemView.findViewById(R.id.income_info_text);
                income_status_text = (TextView) itemView.findViewById(R.id.income_status_text);
            }
        }
    }

}
