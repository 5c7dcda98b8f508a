/*
 * Two-column grid of store goods with paging, an item menu and a confirmation step for a status
 * change. ShopGoodsHelper loads pages, and its addSucc and addFail callbacks stage results in
 * cache_dataList. A message code then applies them on the handler: replace, append, end loading,
 * or empty view. The item menu opens editing or a MyWindow confirmation, and confirming calls
 * ModifyStatusHelper. A successful change, or a "goodsDataChanged" RxBus event, reloads page 1.
 * The RxBus subscription and both helpers follow the view's lifetime: they are set up in
 * onCreateView and released in onDestroyView.
 */
package com.briravia.caigou.pushhand.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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

public class CustomGoodsFragment extends BaseFragment implements ShopGoodsHelper.ShopGoodsCallBack, GoodsAdapter.ShowPopCallback, ModifyStatusHelper.ModifyStatusCallBack {

    public static final String TAG = CustomGoodsFragment.class.getSimpleName();

    private View rootView;
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private GoodsAdapter mGoodsAdapter;
    private ShopGoodsHelper helper;
    private ModifyStatusHelper modifyHelper;
    private RelativeLayout rel_no_order;

    /**
     * Backing list shared with GoodsAdapter and read by position in the click handlers. It is only
     * changed in place, so the adapter and those handlers always see the same instance.
     */
    private List<StoreGoods> dataList = new ArrayList<>();
    /**
     * Holds the latest page from the helper until the handler merges it into dataList.
     */
    private List<StoreGoods> cache_dataList = new ArrayList<>();
    private Handler handler;
    /**
     * Last page size reported by the helper, handed to refreshComplete when loading stops.
     */
    private int pageSize;
    private int curPage = 1;
    private int handler_num = 1;//当前 handler类型 1刷新 2获取更多


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_push_custom_goods,null);
        // Registration happens every time a view is created and is paired with unregister in
        // onDestroyView, so the fragment receives events only while its view exists.
        RxBus.get().register(this);//RxBus注册订阅者
        initView();
        return rootView;
    }

    private void initView() {

        helper = new ShopGoodsHelper(getActivity(),this);
        modifyHelper = new ModifyStatusHelper(getActivity(),this);

        rel_no_order = rootView.findViewById(R.id.rel_no_order);
        recyclerView = rootView.findViewById(R.id.recycleview);

        // Two columns, so the goods show as pairs of cards.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(manager);

        mGoodsAdapter = new GoodsAdapter(getActivity(),dataList,this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mGoodsAdapter);
        recyclerView.setAdapter(mLRecyclerViewAdapter);

        recyclerView.setLoadingMoreProgressStyle(22);
        recyclerView.setFooterViewColor(R.color.gray, R.color.font_middle, R.color.bg_normal_color);
        recyclerView.setFooterViewHint(getString(R.string.hand_goods_tip_9),getString(R.string.hand_goods_tip_10),getString(R.string.hand_goods_tip_11));

        GridItemDecoration divider = new GridItemDecoration.Builder(getActivity())
                .setHorizontal(R.dimen.grid_space_horizontal)
                .setVertical(R.dimen.grid_space_vertical)
                .setColorResource(R.color.bg_push)
                .build();
        recyclerView.addItemDecoration(divider);

        initViewEvent();
        initHandler();
        showLoadingDialog(getActivity(),getString(R.string.hand_net_loading_text));
        // Every page request uses the same filter arguments; only curPage changes between calls.
        helper.findStoreGoodsList(PropertyConfig.getInstance(getActivity()).getInt("USER_ID"),"FREE",0,"IN",curPage);
    }

    private void initViewEvent() {

        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), HandGoodsDetailActivity.class);
                // Opens the detail screen for the tapped goods, looked up by position in dataList.
                intent.putExtra("storeGoodsId", dataList.get(position).getStoreGoodsId());
                startActivity(intent);
            }
        });

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                handler_num = 1;
                // Pull-to-refresh starts again from page 1 and replaces the list.
                curPage = 1;
                helper.findStoreGoodsList(PropertyConfig.getInstance(getActivity()).getInt("USER_ID"),"FREE",0,"IN",curPage);
            }
        });

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                handler_num = 2;
                // curPage is advanced before the request; addFail steps it back if the request
                // fails.
                curPage++;
                helper.findStoreGoodsList(PropertyConfig.getInstance(getActivity()).getInt("USER_ID"),"FREE",0,"IN",curPage);
            }
        });

    }

    private void initHandler() {
        // No Looper is passed, so the handler binds to the thread running initView, and list
        // changes run there after the helper callback has finished.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        // The adapter is notified once after clearing and again after refilling
                        // with the staged page.
                        dataList.clear();
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                        dataList.addAll(cache_dataList);
                        recyclerView.refreshComplete(pageSize);
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        // Appends the next page, so 20 shown goods plus a page of 10 become 30.
                        dataList.addAll(cache_dataList);
                        recyclerView.refreshComplete(pageSize);
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        recyclerView.refreshComplete(pageSize);//防止页数超出,做停止加载处理
                        MyUtil.Tosi(getActivity(),getString(R.string.hand_goods_tip_10));
                        break;
                    case 4://没有物品
                        recyclerView.refreshComplete(pageSize);
                        rel_no_order.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        break;
                }
            }
        };
    }

    @Override
    public void addSucc(List<StoreGoods> list, int pageSize) {
        hideDialog();
        this.pageSize = pageSize;
        // A non-empty page makes the grid visible again in case an earlier empty result hid it.
        if (list.size() > 0) {
            rel_no_order.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            cache_dataList.clear();
            cache_dataList.addAll(list);
            handler.sendEmptyMessage(handler_num);
        }else {
            // An empty page after page 1 means no more goods remain; an empty page 1 means the
            // store has none.
            if (curPage != 1) {
                handler.sendEmptyMessage(3);
            } else {
                handler.sendEmptyMessage(4);
            }
        }
    }

    @Override
    public void addFail(String message) {
        hideDialog();
        MyUtil.Tosi(getActivity(),message);
        // Rolls back a failed load-more so the next scroll retries it: page 4 fails, curPage
        // returns to 3, and the next attempt asks for 4.
        if (curPage != 1) {
            curPage--;
            handler.sendEmptyMessage(3);
        } else if (dataList.size() > 0) {
            recyclerView.refreshComplete(pageSize);
        } else {
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void showPop(View itemView, int position) {
        showPopWindow(itemView,position);
    }

    /**
     * 设置 Pop
     */
    private void showPopWindow(View itemView, final int position) {
        //加载布局 准备 PopWindow 所需的变量
        final View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_window_push_more, null);
        // Measuring with UNSPECIFIED before the popup is shown gives the content its natural
        // width, which the horizontal offset further down depends on.
        contentView.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);//手动测量

        ImageView edit_image = contentView.findViewById(R.id.edit_image);
        ImageView out_image = contentView.findViewById(R.id.out_image);

        // 创建 PopWindow
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(getActivity(),45), true);
        // 获取宽度
        final int width = popupWindow.getContentView().getMeasuredWidth();
        // Edit: closes the menu and opens the edit screen for this goods, passing its id as a
        // string and marking the type as store goods.
        edit_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(getActivity(),HandEditGoodsActivity.class);
                intent.putExtra("goodsType","storeGoods");
                intent.putExtra("GoodsId",""+dataList.get(position).getStoreGoodsId());
                startActivity(intent);
            }
        });

        // Out: closes the menu and shows a centred confirmation dialog.
        out_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // position was captured when the menu opened. The confirm dialog takes the goods
                // at that index when it opens, so Sure changes that goods.
                MyWindow pop = new MyWindow(getString(R.string.hand_goods_tip_58), getString(R.string.hand_goods_tip_no), getString(R.string.hand_goods_tip_yes), position);
                pop.showAtLocation(recyclerView, Gravity.CENTER, 0, 0);
            }
        });

        // 设置点击外边可关闭
        popupWindow.setTouchable(true);
        // Outside touches close the menu because the popup is focusable (set by the constructor's
        // last argument) and has a background drawable.
        popupWindow.setOutsideTouchable(true);
        // 设置点击外边可关闭
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.hand_transparent_drawable));
        // 显示
        popupWindow.showAsDropDown(itemView, -width - 10, -DensityUtils.dip2px(getActivity(),36));
    }

    /**
     * RxBus订阅者,接收商品数据改变事件,刷新数据
     */
    @Subscribe(tags = {@Tag("goodsDataChanged")}, thread = EventThread.MAIN_THREAD)
    public void refreshData(String str) {
        handler_num = 1;//刷新
        curPage = 1;
        helper.findStoreGoodsList(PropertyConfig.getInstance(getActivity()).getInt("USER_ID"),"FREE",0,"IN",curPage);
    }

    @Override
    public void addModifySucc() {
        curPage = 1;
        handler_num = 1;
        helper.findStoreGoodsList(PropertyConfig.getInstance(getActivity()).getInt("USER_ID"),"FREE",0,"IN",curPage);
    }

    @Override
    public void addModifyFail(String msg) {
        MyUtil.Tosi(getActivity(),msg);
    }

    /**
     * 自定义PopWindow
     */
    public class MyWindow extends PopupWindow {

        private RelativeLayout rel_outside;
        private LinearLayout linear_pop;
        private TextView tv_cancel, tv_sure, tv_title;

        public MyWindow(String textTitle, String textCancel, String textSure, final int position) {
            // The goods is read here, at construction, so the confirm action below uses this
            // object and not whatever sits at that index later.
            final StoreGoods goods = dataList.get(position);
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_pop_push_tip, null);
            rel_outside = v.findViewById(R.id.rel_outside);
            linear_pop = v.findViewById(R.id.linear_pop);
            tv_cancel = v.findViewById(R.id.tv_cancel);
            tv_sure = v.findViewById(R.id.tv_sure);
            tv_title = v.findViewById(R.id.tv_title);
            tv_title.setText(textTitle);
            tv_cancel.setText(textCancel);
            tv_sure.setText(textSure);

            // Taps on the surrounding area close the dialog without a change.
            rel_outside.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // The panel's own listener consumes taps inside the dialog, so those taps do not fall
            // through to the outer layer's dismiss.
            linear_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    return;
                }
            });

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });


            tv_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Sends the single id wrapped in brackets, so id 57 becomes "[57]", with
                    // status "OUT"; success arrives in addModifySucc, which reloads page 1.
                    modifyHelper.changeStatus("["+goods.getStoreGoodsId()+"]","OUT");
                }
            });


            this.setContentView(v);
            // The full-screen size lets the outer layer catch every tap that misses the panel.
            this.setWidth(RecyclerView.LayoutParams.MATCH_PARENT);
            this.setHeight(RecyclerView.LayoutParams.MATCH_PARENT);
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.update();
            // A fully transparent background lets the popup handle outside touches and the back
            // key without any visible backdrop.
            ColorDrawable dw = new ColorDrawable(0x00000000);
            this.setBackgroundDrawable(dw);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both helpers are released when the view goes away, before the RxBus subscription is
        // dropped.
        if (helper != null)
            helper.onDestory();

        if (modifyHelper != null)
            modifyHelper.onDestory();

        RxBus.get().unregister(this);//RxBus取消监听订阅者

    }
}
