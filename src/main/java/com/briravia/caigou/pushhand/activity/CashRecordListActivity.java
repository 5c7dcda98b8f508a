/*
 * Shows withdrawal records in pages of 20. Each RecyclerView row holds one group's date and a
 * nested ListView of that group's records. SettingNetHelper fetches a page and reports to
 * queryCashRecordSuccess or queryCashRecordFailed; handler_num records whether the request came
 * from a refresh (1, replace the list) or a load-more (2, append). pageIndex advances before a
 * load-more and is stepped back when that load fails, so a retry asks for the same page. A scroll
 * listener keeps month_text showing the date of the first visible group.
 */
package com.briravia.caigou.pushhand.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.briravia.caigou.R;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.pushhand.bean.TxRecordListBean;
import com.briravia.caigou.pushhand.helper.SettingNetHelper;
import com.briravia.caigou.utils.ListViewUtil;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Response;

public class CashRecordListActivity extends BasePushActivity implements View.OnClickListener, SettingNetHelper.QueryCashRecord {

    /**
     * Floating label that the scroll listener fills with the first visible group's date and hides
     * near the top.
     */
    @ViewInject(R.id.month_text)
    TextView month_text;
    @ViewInject(R.id.title_page_name)
    TextView title_page_name;
    @ViewInject(R.id.title_back_image)
    ImageView title_back_image;
    @ViewInject(R.id.title_right_operate_text)
    TextView title_right_operate_text;

    /**
     * no_data_view and data_view are toggled as a pair, so only one of them is visible at a time.
     */
    @ViewInject(R.id.no_data_view)
    LinearLayout no_data_view;
    @ViewInject(R.id.data_view)
    RelativeLayout data_view;

    @ViewInject(R.id.cash_recycler_view)
    LRecyclerView cash_recycler_view;

    private LinearLayoutManager linearLayoutManager;
    private MonthRecordAdapter monthRecordAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Shared with MonthRecordAdapter by reference, because the adapter stores this same list
     * object. Clearing or appending here, followed by notifyDataSetChanged, changes what the
     * adapter shows.
     */
    private List<TxRecordListBean> cashRecordData = new ArrayList<TxRecordListBean>();
    private SettingNetHelper mSettingNetHelper;
    /**
     * One-based page number; it starts at 1 and is reset to 1 by a refresh.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * 1 means refresh or first load (replace the data) and 2 means load-more (append); both result
     * callbacks branch on it.
     */
    private int handler_num = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_cash_record_list_layout);
        x.view().inject(this);
        initView();
        // The helper is created after initView. The first page is requested while handler_num is
        // still 1, so its result replaces the empty list.
        mSettingNetHelper = new SettingNetHelper(this,this);
        showLoadingDialog(getString(R.string.hand_net_loading_text));
        mSettingNetHelper.queryCashRecord(pageIndex,pageSize);
    }

    private void initView() {
        title_page_name.setText(getString(R.string.hand_cash_record_text));
        title_right_operate_text.setVisibility(View.GONE);
        title_back_image.setOnClickListener(this);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        cash_recycler_view.setLayoutManager(linearLayoutManager);
        monthRecordAdapter = new MonthRecordAdapter(cashRecordData,this);
        // LRecyclerView is given this wrapper rather than MonthRecordAdapter; data-change
        // notifications below still go to the inner adapter.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(monthRecordAdapter);
        cash_recycler_view.setAdapter(mLRecyclerViewAdapter);
        cash_recycler_view.setLoadingMoreProgressStyle(22);
        cash_recycler_view.setFooterViewColor(R.color.gray, R.color.font_middle, R.color.bg_normal_color);
        cash_recycler_view.setFooterViewHint(getString(R.string.hand_goods_tip_9), getString(R.string.hand_goods_tip_10), getString(R.string.hand_goods_tip_11));

        cash_recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    //获取最后一个可见view的位置
                    int lastItemPosition = linearManager.findLastVisibleItemPosition();
                    //获取第一个可见view的位置
                    int firstItemPosition = linearManager.findFirstVisibleItemPosition();
                    // First visible positions 0 and 1 hide the label, and from 2 on it shows.
                    // Example: at first visible position 5 the label shows the date of
                    // cashRecordData item 5.
                    if (firstItemPosition<2){
                        month_text.setVisibility(View.GONE);
                    }else {
                        month_text.setVisibility(View.VISIBLE);
                    }
                    // The date is read only when the position falls within the loaded data;
                    // otherwise the label keeps its previous text.
                    if (cashRecordData.size()>firstItemPosition){
                        if (cashRecordData.get(firstItemPosition) instanceof TxRecordListBean) {
                            TxRecordListBean headerBean = cashRecordData.get(firstItemPosition);
                            String resultString = headerBean.getDate();
                            month_text.setText(resultString);
                        }
                    }


                    System.out.println(lastItemPosition + "   " + firstItemPosition);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        cash_recycler_view.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh resets both the mode and the page so the response replaces the list
                // with page 1.
                handler_num = 1;
                pageIndex = 1;
                mSettingNetHelper.queryCashRecord(pageIndex,pageSize);
            }
        });
        cash_recycler_view.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A load-more sets mode 2 and advances the page before the request, e.g. from 2 to
                // 3. A failed response moves it back to 2.
                handler_num = 2;
                pageIndex = pageIndex+1;
                mSettingNetHelper.queryCashRecord(pageIndex,pageSize);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.title_back_image:
                finish();
                break;
        }
    }

    @Override
    public void queryCashRecordSuccess(Response<ExampleList<TxRecordListBean>> response) {
        hideDialog();
        // Called before the response is examined so the refresh or load-more indicator ends on
        // every outcome.
        cash_recycler_view.refreshComplete(pageIndex);

        if (response.isSuccessful()){
            if (response.body().getCode() ==0 && response.body().getData() != null){
                if (response.body().getData().size()>0){
                    // With data, a refresh clears the list before adding, while a load-more
                    // appends. Both then show the data view.
                    if (handler_num == 1){
                        cashRecordData.clear();
                        cashRecordData.addAll(response.body().getData());
                        monthRecordAdapter.notifyDataSetChanged();
                        no_data_view.setVisibility(View.GONE);
                        data_view.setVisibility(View.VISIBLE);
                    }else if(handler_num == 2){
                        cashRecordData.addAll(response.body().getData());
                        monthRecordAdapter.notifyDataSetChanged();
                        no_data_view.setVisibility(View.GONE);
                        data_view.setVisibility(View.VISIBLE);
                    }
                }else {
                    // An empty page on refresh shows the no-data view. On load-more it shows a
                    // toast and leaves pageIndex advanced, so the next load-more asks for the page
                    // after it.
                    if (handler_num == 1){
                        no_data_view.setVisibility(View.VISIBLE);
                        data_view.setVisibility(View.GONE);
                    }else if(handler_num == 2){
                        MyUtil.Tosi(this,getString(R.string.hand_goods_tip_12));
                    }
                }
            }else {
                // A non-zero code or null data counts as an error: a load-more steps its page back
                // before the message is shown, while a refresh keeps page 1.
                if (handler_num == 2){
                    pageIndex = pageIndex-1;
                }
                MyUtil.Tosi(this,response.body().getMessage());
            }
        }else {
            // A non-successful HTTP response gets the same rollback as a server error, but with
            // the generic network-error text.
            if (handler_num == 2){
                pageIndex = pageIndex-1;
            }
            MyUtil.Tosi(this,getString(R.string.hand_net_error_text));
        }
    }

    @Override
    public void queryCashRecordFailed() {
        hideDialog();
        cash_recycler_view.refreshComplete(pageIndex);
        // A transport failure rolls back a load-more the same way.
        if (handler_num == 2){
            pageIndex = pageIndex-1;
        }
        MyUtil.Tosi(this,getString(R.string.hand_net_error_text));
    }

    /**
     * One row per group: it binds the group's date and hands the group's records to a nested
     * ListView.
     */
    public class MonthRecordAdapter extends RecyclerView.Adapter<MonthRecordAdapter.RecordHoldView> {

        private Context context;
        /**
         * This is the same list object as cashRecordData, so it changes whenever the activity
         * updates that list.
         */
        private List<TxRecordListBean> txs;

        public MonthRecordAdapter(List<TxRecordListBean> txs, Context context) {
            this.txs = txs;
            this.context = context;

        }

        @Override
        public RecordHoldView onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_hand_tx1, null);
            RecordHoldView tx1Vh = new RecordHoldView(view);

            return tx1Vh;
        }

        class RecordHoldView extends RecyclerView.ViewHolder {
            private TextView textView;
            private ListView listView;

            public RecordHoldView(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.monthTv);
                listView = (ListView) itemView.findViewById(R.id.record_listview);
            }
        }

        @Override
        public void onBindViewHolder(RecordHoldView holder, int position) {
              TxRecordListBean bean = txs.get(position);
              holder.textView.setText(bean.getDate());
              // A new TxAdapter2 is built on every bind, so a recycled holder never keeps another
              // group's records.
              TxAdapter2 txAdapter2 = new TxAdapter2(context, bean.getCashRecordList());
              holder.listView.setAdapter(txAdapter2);
              // Called once the nested list holds this group's adapter.
              ListViewUtil.setListViewHeightBasedOnChildren(holder.listView);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return txs == null ? 0 : txs.size();
        }
    }

    /**
     * Fills one row for each entry of a group's cash record list, recycling rows through the TxVh
     * tag.
     */
    public class TxAdapter2 extends BaseAdapter {


        private Context context;
        private List<TxRecordListBean.CashRecordListBean> datas;

        public TxAdapter2(Context context, List<TxRecordListBean.CashRecordListBean> datas){
            this.context = context;
            this.datas = datas;
        }

        @Override
        public int getCount() {
            // A null record list yields zero rows, so a group without records shows only its date.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TxVh h = null;
            // A new view has its TextViews looked up once and stored as its tag; a recycled view
            // takes them back from the tag.
            if(convertView==null){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_hand_tx2,null);

                h = new TxVh();
                h.statuesTv = (TextView) convertView.findViewById(R.id.statuesTv);
                h.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
                h.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
                h.moneyTv = (TextView) convertView.findViewById(R.id.moneyTv);
                convertView.setTag(h);
            }else{
                h = (TxVh) convertView.getTag();
            }


            TxRecordListBean.CashRecordListBean history = datas.get(position);
            String status = history.getStatus();
            // UN_AUDIT and UN_PAID share the tip_13 text and colour. HAS_PAID uses tip_14, and
            // REFUSED uses tip_15 with the amount in the same colour as the status. Any other
            // non-empty status sets nothing here, so a recycled row keeps the status text and
            // colours it last showed.
            if (!TextUtils.isEmpty(status)){
                if (status.equals("UN_AUDIT")||status.equals("UN_PAID")){
                    h.statuesTv.setText(getString(R.string.hand_goods_tip_13));
                    h.statuesTv.setTextColor(getResources().getColor(R.color.hand_color_00B3BF));
                    h.moneyTv.setTextColor(getResources().getColor(R.color.hand_color_202020));
                }else if (status.equals("HAS_PAID")){
                    h.statuesTv.setText(getString(R.string.hand_goods_tip_14));
                    h.statuesTv.setTextColor(getResources().getColor(R.color.hand_color_43B02A));
                    h.moneyTv.setTextColor(getResources().getColor(R.color.hand_color_202020));
                }else if (status.equals("REFUSED")){
                    h.statuesTv.setText(getString(R.string.hand_goods_tip_15));
                    h.statuesTv.setTextColor(getResources().getColor(R.color.hand_color_D34841));
                    h.moneyTv.setTextColor(getResources().getColor(R.color.hand_color_D34841));
                }
            }else {
                // A null or empty status is shown the same way as UN_AUDIT.
                h.statuesTv.setText(getString(R.string.hand_goods_tip_13));
                h.statuesTv.setTextColor(getResources().getColor(R.color.hand_color_00B3BF));
                h.moneyTv.setTextColor(getResources().getColor(R.color.hand_color_202020));
            }

            h.moneyTv.setText(NumberUitls.kp2Num(history.getAccount()));
            // Both halves come from the same split. For a value of 10 characters or fewer, both
            // are null.
            h.dateTv.setText(strToDateLong(history.getCreatedTime())[0]);
            h.timeTv.setText(strToDateLong(history.getCreatedTime())[1]);

            return convertView;
        }

        class TxVh{
            private TextView statuesTv;
            private TextView dateTv;
            private TextView timeTv;
            private TextView moneyTv;

        }

        // Splits a timestamp into its first 10 characters (date) and the remainder (time)
        public String[] strToDateLong(String strDate) {
            // Both slots stay null unless the input is longer than 10 characters. Example: a
            // 19-character value puts characters 0–9 in time[0] and characters 10–18, starting
            // with the character at index 10, in time[1].
            String[] time = new String[2];
            if (!TextUtils.isEmpty(strDate) && strDate.length() > 10) {
                time[0] = strDate.substring(0,10);
                time[1] = strDate.substring(10, strDate.length());
            }
            return time;
        }
    }
}
