/*
 * Shows the current user's store goods, fetched with the arguments "RECOMMEND", 0 and "IN", as a
 * paged two-column grid. It supports pull-to-refresh and load-more, and lets each item be opened,
 * edited or taken off sale. Every fetch goes through ShopGoodsHelper.findStoreGoodsList with
 * curPage. Its callbacks addSucc and addFail copy the page into cache_dataList and post a message
 * to a Handler, whose what value decides how dataList changes. handler_num must be set before each
 * fetch: 1 replaces the list (first load, refresh, bus event, after a status change) and 2 appends
 * (load more). Taking an item off sale goes through a confirm dialog and ModifyStatusHelper, then
 * reloads from page 1.
 */
package com.briravia.caigou.pushhand.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.jdsjlzx.ItemDecoration.GridItemDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseFragment;
import com.briravia.caigou.pushhand.activity.HandEditGoodsActivity;
import com.briravia.caigou.pushhand.activity.HandGoodsDetailActivity;
import com.briravia.caigou.pushhand.adapter.GoodsAdapter;
import com.briravia.caigou.pushhand.bean.StoreGoods;
import com.briravia.caigou.pushhand.helper.ModifyStatusHelper;
import com.briravia.caigou.pushhand.helper.ShopGoodsHelper;
import com.briravia.caigou.utils.DensityUtils;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.ArrayList;
import java.util.List;

/**
 *  二次销售商品
 */

public class ResellGoodsFragment extends BaseFragment implements ShopGoodsHelper.ShopGoodsCallBack,GoodsAdapter.ShowPopCallback,ModifyStatusHelper.ModifyStatusCallBack {

    public static final String TAG = ResellGoodsFragment.class.getSimpleName();

    private ShopGoodsHelper helper;

    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private GoodsAdapter mGoodsAdapter;
    /**
     * dataList is the list GoodsAdapter renders, and click positions index into it. cache_dataList
     * holds only the last non-empty page received until the handler merges it.
     */
    private List<StoreGoods> dataList = new ArrayList<>();
    private List<StoreGoods> cache_dataList = new ArrayList<>();

    private View rootView;
    private RelativeLayout rel_no_order;

    /**
     * Page counter, starting at 1. Load-more raises it before fetching, and addFail lowers it
     * again, so after a failure it points back at the last page that loaded.
     */
    private int curPage = 1;
    private Handler handler;
    /**
     * Message code posted for a non-empty result: 1 clears dataList before adding the page, 2
     * appends the page.
     */
    private int handler_num = 1;
    /**
     * Size reported by the last addSucc, passed to every refreshComplete call.
     */
    private int pageSize;


    private ModifyStatusHelper modifyHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_push_custom_goods,null);
        // Registered here and unregistered in onDestroyView, so refreshData only receives
        // "goodsDataChanged" events while the view exists.
        RxBus.get().register(this);
        initView();
        return rootView;
    }

    private void initView(){
        helper = new ShopGoodsHelper(getActivity(),this);
        modifyHelper = new ModifyStatusHelper(getActivity(),this);
        rel_no_order = (RelativeLayout) rootView.findViewById(R.id.rel_no_order);

        recyclerView = (LRecyclerView) rootView.findViewById(R.id.recycleview);
        GridLayoutManager manager = new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(manager);
        mGoodsAdapter = new GoodsAdapter(getActivity(),dataList,this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mGoodsAdapter);
        recyclerView.setAdapter(mLRecyclerViewAdapter);
        recyclerView.setLoadingMoreProgressStyle(22);
        recyclerView.setFooterViewColor(R.color.gray, R.color.font_middle, R.color.bg_normal_color);
        recyclerView.setFooterViewHint(getString(R.string.hand_goods_tip_9), getString(R.string.hand_goods_tip_10), getString(R.string.hand_goods_tip_11));
        GridItemDecoration divider = new GridItemDecoration.Builder(getActivity())
                .setHorizontal(R.dimen.grid_space_horizontal)
                .setVertical(R.dimen.grid_space_vertical)
                .setColorResource(R.color.bg_push)
                .build();
        recyclerView.addItemDecoration(divider);
        initViewEvent();
        initHandler();
        // Closed by hideDialog in whichever of addSucc or addFail answers the first fetch.
        showLoadingDialog(getActivity(),getString(R.string.hand_net_loading_text));
        // First load asks for page 1 with handler_num at its initial 1, so a non-empty result
        // replaces the list.
        helper.findStoreGoodsList(PropertyConfig.getInstance(getActivity()).getInt("USER_ID"),"RECOMMEND",0,"IN",curPage);
    }


    private void initViewEvent(){

        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), HandGoodsDetailActivity.class);
                // The click position is used directly as an index into dataList.
                intent.putExtra("storeGoodsId",dataList.get(position).getStoreGoodsId());
                startActivity(intent);
            }
        });

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 in replace mode, discarding pages loaded so far once
                // results arrive.
                handler_num = 1;
                curPage = 1;
                helper.findStoreGoodsList(PropertyConfig.getInstance(getActivity()).getInt("USER_ID"),"RECOMMEND",0,"IN",curPage);
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                handler_num = 2;
                // Example: after page 1, this requests page 2 with handler_num 2, so a non-empty
                // result goes through case 2 and is appended after the first page.
                curPage ++;
                helper.findStoreGoodsList(PropertyConfig.getInstance(getActivity()).getInt("USER_ID"),"RECOMMEND",0,"IN",curPage);
            }
        });
    }

    private void initHandler(){
        // The no-argument Handler binds to the looper of the creating thread, which is the main
        // thread because initView runs from onCreateView. The cases below therefore touch views on
        // that thread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        // Replace mode: the old items are removed and the adapter told before the
                        // new page is added, then notified again to show it. Example: a refresh
                        // returning 10 items leaves exactly those 10.
                        dataList.clear();
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                        dataList.addAll(cache_dataList);
                        recyclerView.refreshComplete(pageSize);
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        // Append mode: a load-more returning 5 items after 10 leaves 15.
                        dataList.addAll(cache_dataList);
                        recyclerView.refreshComplete(pageSize);
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        // Load-more that returned nothing or failed: stops the footer loading
                        // state and shows the tip_10 toast.
                        recyclerView.refreshComplete(pageSize);
                        MyUtil.Tosi(getActivity(),getString(R.string.hand_goods_tip_10));
                        break;
                    // First page that is empty or failed: ends the refresh and shows the empty
                    // view. Only a later non-empty result in addSucc shows the list again.
                    case 4:
                        recyclerView.refreshComplete(pageSize);
                        rel_no_order.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        break;
                }
            }
        };
    }

    /**
     * 刷新数据
     * @param tag
     */
    @Subscribe(tags = {@Tag("goodsDataChanged")},thread = EventThread.MAIN_THREAD)
    public void refreshData(String tag){
        handler_num = 1;
        curPage = 1;
        helper.findStoreGoodsList(PropertyConfig.getInstance(getActivity()).getInt("USER_ID"),"RECOMMEND",0,"IN",curPage);
    }


    @Override
    public void addSucc(List<StoreGoods> list,int size) {
        hideDialog();
        // pageSize is updated even when the page is empty.
        pageSize = size;
        // A non-empty page always restores the list over the empty view, undoing an earlier case
        // 4.
        if (list.size() > 0){
            rel_no_order.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            cache_dataList.clear();
            cache_dataList.addAll(list);
            handler.sendEmptyMessage(handler_num);
        }else {
            // An empty page after page 1 only ends loading (3). An empty first page switches to
            // the empty view (4), whatever was listed before.
            if (curPage != 1){
                handler.sendEmptyMessage(3);
            }else {
                handler.sendEmptyMessage(4);
            }
        }
    }

    @Override
    public void addFail(String msg) {
        hideDialog();
        MyUtil.Tosi(getActivity(),msg);
        // A failure is mapped the same way as an empty result, except that a failed first page
        // keeps the goods already listed.
        if (curPage != 1){
            // Example: if page 3 fails, curPage goes back to 2, so the next load-more asks for
            // page 3 again.
            curPage --;
            handler.sendEmptyMessage(3);
        }else if (dataList.size() > 0){
            // A failed refresh with items already shown just stops the refresh indicator; the list
            // stays as it was.
            recyclerView.refreshComplete(pageSize);
        }else {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * 显示出下架弹框
     * @param v
     * @param position
     */
    @Override
    public void showPop(View v, int position) {
        showPopWindow(v,position);
    }

    /**
     * Small popup beside the tapped item, with an edit icon and a take-off-sale icon, both bound
     * to the item at position.
     */
    private void showPopWindow(View v, final int position){
        View contentView=LayoutInflater.from(getActivity()).inflate(R.layout.pop_window_push_more, null);
        // Measuring with unspecified sizes gives the content width before the popup is shown; that
        // width is used to place it left of the anchor.
        contentView.measure(0, 0);
        ImageView edit_image = (ImageView) contentView.findViewById(R.id.edit_image);
        ImageView out_image = (ImageView) contentView.findViewById(R.id.out_image);
        final PopupWindow  popupWindow =new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                DensityUtils.dip2px(getActivity(),45),true);
        int width = popupWindow.getContentView().getMeasuredWidth();
        edit_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(getActivity(),HandEditGoodsActivity.class);
                intent.putExtra("goodsType","storeGoods");
                // The id is sent as a string by concatenation, under the key "GoodsId".
                intent.putExtra("GoodsId",""+dataList.get(position).getStoreGoodsId());
                startActivity(intent);
            }
        });
        out_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                MyWindow pop = new MyWindow(getString(R.string.hand_goods_tip_58),getString(R.string.hand_goods_tip_no),getString(R.string.hand_goods_tip_yes),position);
                // The confirm dialog is shown centered over the grid after this popup is
                // dismissed.
                pop.showAtLocation(recyclerView, Gravity.CENTER,0,0);
            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background is set together with outside touch so that tapping outside the popup can
        // dismiss it.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.hand_transparent_drawable));
        // Example: a measured width of 100px puts the popup's left edge 110px left of the anchor.
        // It is also lifted 36dp from the anchor's bottom, inside the 45dp height.
        popupWindow.showAsDropDown(v,-width-10,-DensityUtils.dip2px(getActivity(),36));
    }


    /**
     * Full-screen confirm dialog with caller-supplied title and button texts; confirming sends the
     * item at position to ModifyStatusHelper.
     */
    public class MyWindow extends PopupWindow{
        private RelativeLayout rel_outside;
        private LinearLayout linear_pop;
        private TextView tv_cancel;
        private TextView tv_sure;
        private TextView tv_title;
        public MyWindow(String title,String cancel,String sure,final int position){
            // The item is looked up once when the dialog is built, so a later change to dataList
            // doesn't change which goods is sent.
            final StoreGoods goods = dataList.get(position);
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_pop_push_tip,null);
            rel_outside = (RelativeLayout)v.findViewById(R.id.rel_outside);
            linear_pop = (LinearLayout) v.findViewById(R.id.linear_pop);
            tv_cancel = (TextView)v.findViewById(R.id.tv_cancel);
            tv_sure = (TextView)v.findViewById(R.id.tv_sure);
            tv_title = (TextView) v.findViewById(R.id.tv_title);
            tv_title.setText(title);
            tv_cancel.setText(cancel);
            tv_sure.setText(sure);
            // Tapping the area around the dialog box dismisses it.
            rel_outside.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyWindow.this.dismiss();
                }
            });
            // The empty listener consumes taps on the box itself, so they don't fall through to
            // rel_outside and dismiss the dialog.
            linear_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyWindow.this.dismiss();
                }
            });
            tv_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyWindow.this.dismiss();
                    // Id is sent as a one-element bracketed list with status "OUT". The goods was
                    // taken from dataList when this dialog opened.
                    modifyHelper.changeStatus("["+goods.getStoreGoodsId()+"]","OUT");
                }
            });
            this.setContentView(v);
            // Match-parent in both directions makes rel_outside cover the whole screen.
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.update();
            // Fully transparent background: the window needs one, but the layout draws everything
            // visible.
            ColorDrawable dw = new ColorDrawable(0x00000000);
            this.setBackgroundDrawable(dw);
        }
    }


    @Override
    public void addModifySucc() {
        // After a status change, reloads page 1 in replace mode so the grid shows the server's
        // current list.
        curPage = 1;
        handler_num = 1;
        helper.findStoreGoodsList(PropertyConfig.getInstance(getActivity()).getInt("USER_ID"),"RECOMMEND",0,"IN",curPage);
    }

    @Override
    public void addModifyFail(String msg) {
        // A failed status change only shows the message; the list is left untouched.
        MyUtil.Tosi(getActivity(),msg);
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Helpers are released and the bus is unregistered together, matching the setup done in
        // onCreateView and initView.
        if (helper != null){
            helper.onDestory();
        }
        if (modifyHelper != null){
            modifyHelper.onDestory();
        }
        RxBus.get().unregister(this);
    }
}
