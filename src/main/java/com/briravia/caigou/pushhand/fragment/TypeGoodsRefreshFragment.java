/*
 * Shows a paged list of store goods, filtered by a style and a status that come from the fragment
 * arguments, with pull-to-refresh and load-more. onViewCreated builds the list and requests page 1
 * through GoodsNetHelper. The refresh and load-more listeners first set handler_num and pageIndex
 * and then send the same request. The results come back in onGoodsListSuccess or
 * onGoodsListFailed, which replace or append to goodsData, the list the adapter reads. A row's
 * operate button opens a popup whose confirm window calls batchModifyGoodsStatus, and a success
 * there is posted as a "goodsDataChanged" RxBus event; the fragment registers with RxBus in
 * onCreate and unregisters in onDestroyView.
 */
package com.briravia.caigou.pushhand.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseFragment;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.listener.NormalListener;
import com.briravia.caigou.pushhand.activity.HandEditGoodsActivity;
import com.briravia.caigou.pushhand.activity.HandGoodsDetailActivity;
import com.briravia.caigou.pushhand.bean.StoreGoods;
import com.briravia.caigou.pushhand.helper.GoodsNetHelper;
import com.briravia.caigou.utils.DensityUtils;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.weight.SpaceItemDecoration;
import com.hwangjr.rxbus.RxBus;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Response;

/**
 * 品类商品Fragment
 * 传递参数类型  String:style(商品类型)，status(商品状态)
 */

@ContentView(R.layout.fragment_hand_type_goods_refresh_layout)
public class TypeGoodsRefreshFragment extends BaseFragment implements GoodsNetHelper.StoreGoodsListInterface, NormalListener {

    /**
     * The adapter is given this same list object, so clearing or filling it and then calling
     * notifyDataSetChanged is how rows change; item clicks also index into it by position.
     */
    private List<StoreGoods> goodsData = new ArrayList<>();
    /**
     * Created in onViewCreated, so changeGoodsStatus and refreshGoodsData may only be called after
     * the view exists.
     */
    private GoodsNetHelper mGoodsNetHelper;
    private RecyclerViewAdapter recyclerViewAdapter;
    @ViewInject(R.id.type_goods_recycler_view)
    LRecyclerView type_goods_recycler_view;  //RecyclerView
    @ViewInject(R.id.no_data_view)
    LinearLayout no_data_view;  //无数据视图
    private LinearLayoutManager linearLayoutManager;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;  // 加载更多控件

    /**
     * These defaults apply only when the fragment has no arguments; otherwise onCreate overwrites
     * both with the argument values.
     */
    private String style = "ALL";
    private String status = "IN";
    /**
     * One-based page number. Load-more increments it before the request, and a failed load-more
     * rolls it back.
     */
    private int pageIndex = 1;  //分页查询
    /**
     * Tells the result callback what to do with a page: 1 replaces the list, 2 appends to it.
     */
    private int handler_num = 1;  //1-刷新，2-加载更多

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist when the fragment is built through getInstance, which sets both keys.
        if (getArguments()!=null){
            style = getArguments().getString("style");
            status = getArguments().getString("status");
        }
        // Paired with the unregister call in onDestroyView.
        RxBus.get().register(this);
    }

    //创建实例并传递参数
    public static TypeGoodsRefreshFragment getInstance(String style, String status){
        // Putting style and status in the arguments Bundle, rather than in fields, lets Android
        // restore them when it recreates the fragment; onCreate reads them back.
        TypeGoodsRefreshFragment typeGoodsFragment = new TypeGoodsRefreshFragment();
        Bundle bundle = new Bundle();
        bundle.putString("style",style);
        bundle.putString("status",status);
        typeGoodsFragment.setArguments(bundle);
        return typeGoodsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout named in @ContentView and fills the @ViewInject fields; initViewData
        // depends on those views being set.
        return x.view().inject(this,inflater,container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list and adapter must exist before the first response arrives, because
        // onGoodsListSuccess writes to them.
        initViewData();  //初始化列表视图
        mGoodsNetHelper = new GoodsNetHelper(getActivity(),this,this);
        // The dialog is closed by hideDialog in onGoodsListSuccess or onGoodsListFailed.
        showLoadingDialog(getActivity(),getString(R.string.hand_net_loading_text));  //耗时操作，加载弹窗
        mGoodsNetHelper.findStoreGoodsList(style,status,pageIndex);
    }

    //切换在售/下架状态并重新加载商品
    public void changeGoodsStatus(){
        // The old rows are cleared before the request so items of the previous status are not
        // shown while loading. The status then flips between IN and OUT; for example "IN" becomes
        // "OUT" and page 1 of OUT is requested. Any other status value leaves the list empty and
        // sends no request.
        goodsData.clear();  //清空数据
        recyclerViewAdapter.notifyDataSetChanged();  //重新加载数据
        handler_num = 1;
        pageIndex = 1;  //页码重置
        //判断当前是在售中的商品还是下架商品
        if (status.equals("IN")){
            status = "OUT";
            showLoadingDialog(getActivity(),getString(R.string.hand_net_loading_text));  //耗时操作，加载弹窗
            mGoodsNetHelper.findStoreGoodsList(style,status,pageIndex);
        }else if (status.equals("OUT")){
            status = "IN";
            showLoadingDialog(getActivity(),getString(R.string.hand_net_loading_text));  //耗时操作，加载弹窗
            mGoodsNetHelper.findStoreGoodsList(style,status,pageIndex);
        }
    }

    //刷新数据
    public void refreshGoodsData(){
        // Same reset as changeGoodsStatus, but keeps the current style and status.
        goodsData.clear();  //清空数据
        recyclerViewAdapter.notifyDataSetChanged();  //重新加载数据
        handler_num = 1;
        pageIndex = 1;  //页码重置
        showLoadingDialog(getActivity(),getString(R.string.hand_net_loading_text));  //耗时操作，加载弹窗
        mGoodsNetHelper.findStoreGoodsList(style,status,pageIndex);
    }


    // 数据初始化
    private void initViewData() {
        // Sets up the list view and its listeners. It does no network work, so it is independent
        // of mGoodsNetHelper.
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        type_goods_recycler_view.setLayoutManager(linearLayoutManager);
        goodsData.clear();  //列表数据
        handler_num = 1;
        pageIndex = 1;
        // Passes goodsData by reference, which is why fragment code can mutate it directly.
        recyclerViewAdapter = new RecyclerViewAdapter(goodsData, getActivity());  //适配器
        // The LRecyclerViewAdapter wrapper provides the refresh header, the load-more footer and
        // item clicks around the plain adapter.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(recyclerViewAdapter);  //加载更多控件
        type_goods_recycler_view.setAdapter(mLRecyclerViewAdapter);  //设置加载数据适配器
        type_goods_recycler_view.setLoadingMoreProgressStyle(22);  //设置加载动画
        type_goods_recycler_view.setFooterViewColor(R.color.gray, R.color.font_middle, R.color.bg_normal_color);  //上拉加载控件的颜色等配置
        type_goods_recycler_view.setFooterViewHint(getString(R.string.hand_goods_tip_9), getString(R.string.hand_goods_tip_10), getString(R.string.hand_goods_tip_11));  //正在加载、加载完成、网络错误
        type_goods_recycler_view.setItemAnimator(new DefaultItemAnimator());  //设置列表项动画
        type_goods_recycler_view.addItemDecoration(new SpaceItemDecoration(getActivity(), recyclerViewAdapter, 0.5f)); //分割线
        type_goods_recycler_view.setNestedScrollingEnabled(false);   //禁止嵌套滚动
        // Unlike refreshGoodsData, pull-to-refresh shows no dialog and does not clear the list;
        // the old rows stay until a non-empty page 1 replaces them.
        type_goods_recycler_view.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                handler_num = 1;
                pageIndex  = 1;  //页码重置
                mGoodsNetHelper.findStoreGoodsList(style,status,pageIndex);
            }
        });
        //加载更多
        type_goods_recycler_view.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // pageIndex is bumped before the request. For example, if page 2 fails,
                // onGoodsListFailed sets it back to 1, so the next scroll asks for page 2 again.
                handler_num = 2;
                pageIndex ++;
                mGoodsNetHelper.findStoreGoodsList(style,status,pageIndex);
            }
        });
        //列表子视图点击事件
        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is used directly as an index into goodsData to get the id for the
                // detail screen.
                Intent intent = new Intent(getActivity(), HandGoodsDetailActivity.class);  //跳转到商品详情页
                intent.putExtra("storeGoodsId",goodsData.get(position).getStoreGoodsId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onGoodsListSuccess(Response<ExampleList<StoreGoods>> response) {
        // The dialog and the refresh/footer animation are stopped before the body is checked, so
        // they stop for any response. A non-2xx response does nothing more.
        hideDialog();
        type_goods_recycler_view.refreshComplete(pageIndex);  //刷新停止
        if (response.isSuccessful()){
            // Success means code 0 and a non-null data list. Anything else goes to the message
            // toast below.
            if (response.body().getCode() == 0 && response.body().getData()!=null){
                if (response.body().getData().size() >0){
                    // Refresh path: the old rows are dropped and the new page is shown. The empty
                    // view is hidden in case an earlier empty result displayed it.
                    if (handler_num == 1){
                        goodsData.clear();  //清空数据
                        recyclerViewAdapter.notifyDataSetChanged();  //重新加载数据
                        goodsData.addAll(response.body().getData());
                        recyclerViewAdapter.notifyDataSetChanged();
                        no_data_view.setVisibility(View.GONE);
                        type_goods_recycler_view.setVisibility(View.VISIBLE);
                    }else if (handler_num == 2){
                        goodsData.addAll(response.body().getData());
                        recyclerViewAdapter.notifyDataSetChanged();
                        no_data_view.setVisibility(View.GONE);
                        type_goods_recycler_view.setVisibility(View.VISIBLE);
                    }
                }else {
                    // An empty page 1 switches to the no-data view. An empty later page only shows
                    // the hand_goods_tip_10 toast, the same string the footer uses for its "load
                    // complete" hint.
                    if (handler_num == 1){
                        no_data_view.setVisibility(View.VISIBLE);
                        type_goods_recycler_view.setVisibility(View.GONE);
                    }else if (handler_num == 2){
                        MyUtil.Tosi(getActivity(), getString(R.string.hand_goods_tip_10));
                    }
                }
            }else {
                // On a server error during load-more the page is rolled back so the same page is
                // asked for again. The pageIndex > 1 guard keeps it at 1 or above.
                if (handler_num == 2 && pageIndex > 1){
                    pageIndex --;
                }
                MyUtil.Tosi(getActivity(), response.body().getMessage());
            }
        }
    }

    @Override
    public void onGoodsListFailed() {
        // A transport failure keeps the rows already loaded. Only the spinner stops, and the page
        // is rolled back as on a server error.
        hideDialog();
        type_goods_recycler_view.refreshComplete(pageIndex);  //刷新停止
        if (handler_num == 2 && pageIndex > 1){
            pageIndex --;
        }
    }


    /**
     * Callback through NormalListener. Code 0 is broadcast as the "goodsDataChanged" RxBus event
     * for registered subscribers; goodsData is not edited here.
     */
    @Override
    public void onSuccess(Response<Example> response, String status) {
        hideDialog();
        if (response.isSuccessful()){
            if (response.body().getCode() == 0){
                RxBus.get().post("goodsDataChanged", "goodsDataChanged");
            }else {
                MyUtil.Tosi(getActivity(), response.body().getMessage());
            }
        }
    }

    @Override
    public void onFailed(String status) {
        // Any failure shows the generic network error toast.
        hideDialog();
        MyUtil.Tosi(getActivity(), getString(R.string.hand_net_error_text));
    }


    /**
     * An inner, non-static class, so it can call the fragment's getActivity, getString and
     * popView.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>  {
        private List<StoreGoods> data;
        private Context context;

        public RecyclerViewAdapter(List<StoreGoods> data, Context context) {
            this.data = data;
            this.context = context;
        }

        @Override
        public RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.item_hand_type_goods_layout, parent, false);
            RecyclerViewAdapter.ViewHolder viewHolder = new RecyclerViewAdapter.ViewHolder(contentView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Appends an OSS image-processing query so the server resizes the icon to 150 pixels
            // wide before download.
            Glide.with(getActivity()).load(data.get(position).getGoodsIcon()+"?x-oss-process=image/resize,w_150").into(holder.goodsImage);  //加载图片
            //商品名称
            holder.goodsName.setText(data.get(position).getGoodsName());
            //商品售价
            holder.goodsPrice.setText(getString(R.string.return_money,NumberUitls.kp2Num(data.get(position).getSalePrice())));
            //商品售价单位
            holder.goodsPriceUnit.setText("/"+data.get(position).getUnitPcsName());
            //规格
            String unit = getString(R.string.hand_goods_unit_text)+data.get(position).getUnitPcs()+data.get(position).getUnitPcsName()+"/"+data.get(position).getUnitName();
            // The spec text is the label, then pieces per unit, then the unit name; for example
            // getUnitPcs 12, getUnitPcsName "bottle" and getUnitName "box" give the label followed
            // by "12bottle/box".
            holder.goodsUnit.setText(unit);
            //产地
            String original = getString(R.string.hand_goods_original_text)+data.get(position).getOriginal();
            holder.goodsOriginal.setText(original);
            //库存
            String stock = getString(R.string.hand_goods_stock_text)+data.get(position).getStock()+data.get(position).getUnitName();
            // Stock is shown in the larger unit from getUnitName, the same unit that ends the spec
            // text above.
            holder.goodsStock.setText(stock);
            //设置商品操作按钮监听事件
            holder.goodsOperate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's own status decides which popup opens. This is passed on as
                    // lowercase "in" or "out"; a row with any other status opens nothing.
                    if (data.get(position).getStatus().equals("IN")){
                        popView(holder.goodsOperate, String.valueOf(data.get(position).getStoreGoodsId()),"in");
                    }else if (data.get(position).getStatus().equals("OUT")){
                        popView(holder.goodsOperate, String.valueOf(data.get(position).getStoreGoodsId()),"out");
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list instead of throwing.
            return data == null ? 0 : data.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * The views are looked up once per holder and reused on each bind.
             */
            ImageView goodsImage, goodsOperate;
            TextView goodsName, goodsPrice, goodsPriceUnit, goodsUnit, goodsOriginal, goodsStock;
            public ViewHolder(View itemView) {
                super(itemView);
                goodsImage = (ImageView) itemView.findViewById(R.id.hand_type_goods_image);
                goodsName = (TextView) itemView.findViewById(R.id.hand_type_goods_name);
                goodsPrice = (TextView) itemView.findViewById(R.id.hand_type_goods_price);
                goodsPriceUnit = (TextView) itemView.findViewById(R.id.hand_type_goods_price_unit);
                goodsUnit = (TextView) itemView.findViewById(R.id.hand_type_goods_unit);
                goodsOriginal = (TextView) itemView.findViewById(R.id.hand_type_goods_original);
                goodsStock = (TextView) itemView.findViewById(R.id.hand_type_goods_stock);
                goodsOperate = (ImageView) itemView.findViewById(R.id.hand_type_goods_operate);
            }
        }
    }


    /**
     *  商品操作弹窗
     */
    private void popView(View view, String id, String status){
        // Maps the current status to the popup to open and to the target status for the confirm
        // step: "in" leads to OUT, "out" leads to IN.
        if (status.equals("in")){
            inGoodsOperatePopupWindow(view,id,"OUT");
        }else if (status.equals("out")){
            outGoodsOperatePopupWindow(view,id,"IN");
        }
    }

    //在售商品操作弹窗
    private void inGoodsOperatePopupWindow(View view,String id, String status) {
        // Inflated with a null parent because a PopupWindow has no container; its size is set in
        // the constructor below, which also makes it focusable.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_hand_type_in_goods_operate_layout, null);  //加载自定义弹窗视图
        ImageView edit_image, out_image, share_image;
        edit_image = (ImageView) contentView.findViewById(R.id.edit_image);  //编辑按钮
        out_image = (ImageView) contentView.findViewById(R.id.out_image);  //下架按钮
        share_image = (ImageView) contentView.findViewById(R.id.share_image);  //分享按钮
        //实例化自定义弹窗
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,DensityUtils.dip2px(getActivity(),45), true);
        //编辑商品按钮点击事件
        edit_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is closed first so it is not left over the screen after the edit
                // activity returns.
                popupWindow.dismiss();
                Intent intent = new Intent(getActivity(), HandEditGoodsActivity.class);  //跳转到商品编辑页面
                intent.putExtra("goodsType", "storeGoods");
                intent.putExtra("GoodsId", id);
                startActivity(intent);
            }
        });
        //下架商品按钮点击事件
        out_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // Nothing changes yet: MyWindow holds the id and the target status "OUT", and only
                // its confirm button sends the request.
                MyWindow pop = new MyWindow(getString(R.string.hand_goods_tip_58),getString(R.string.hand_goods_tip_no),getString(R.string.hand_goods_tip_yes),id,status);
                pop.showAtLocation(type_goods_recycler_view, Gravity.CENTER, 0, 0);
            }
        });
        share_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share button only closes the popup.
                popupWindow.dismiss();
            }
        });
        // With outside touch off and an interceptor that returns false, touches are handled
        // normally and the popup does not close on its own from an outside tap.
        popupWindow.setTouchable(true);     //设置弹窗可以触摸
        popupWindow.setOutsideTouchable(false);   //设置弹窗范围之外触摸后不会自动消失
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;   //设置返回true，弹窗不会因为点击外部而消失
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.hand_transparent_drawable));
        // The offsets shift the popup 105dp left and 41dp up from the operate icon's default
        // drop-down position.
        popupWindow.showAsDropDown(view, -DensityUtils.dip2px(getActivity(),105), -DensityUtils.dip2px(getActivity(),41));  //显示位置
    }

    //下架商品操作弹窗
    private void outGoodsOperatePopupWindow(View view,String id, String status) {
        // Same structure as the in-goods popup, plus a delete button; target status "IN" comes
        // from popView.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_hand_type_out_goods_operate_layout, null);  //加载自定义弹窗视图
        ImageView edit_image, in_image, share_image, delete_image;
        edit_image = (ImageView) contentView.findViewById(R.id.edit_image);
        in_image = (ImageView) contentView.findViewById(R.id.in_image);
        share_image = (ImageView) contentView.findViewById(R.id.share_image);
        delete_image = (ImageView) contentView.findViewById(R.id.delete_image);
        //实例化自定义弹窗
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,DensityUtils.dip2px(getActivity(),45), true);
        //编辑商品按钮点击事件
        edit_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                Intent intent = new Intent(getActivity(), HandEditGoodsActivity.class);  //跳转到商品编辑页面
                intent.putExtra("goodsType", "storeGoods");
                intent.putExtra("GoodsId", id);
                startActivity(intent);
            }
        });
        //上架商品按钮点击事件
        in_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // Confirmation carries the target status "IN" to put the item back on sale.
                MyWindow pop = new MyWindow(getString(R.string.hand_goods_tip_61),getString(R.string.hand_goods_tip_no),getString(R.string.hand_goods_tip_yes),id,status);
                pop.showAtLocation(type_goods_recycler_view, Gravity.CENTER, 0, 0);
            }
        });
        share_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        delete_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // Delete goes through the same status call, with "DEL" as the state instead of IN
                // or OUT.
                MyWindow pop = new MyWindow(getString(R.string.hand_goods_tip_62),getString(R.string.hand_goods_tip_no),getString(R.string.hand_goods_tip_yes),id,"DEL");
                pop.showAtLocation(type_goods_recycler_view, Gravity.CENTER, 0, 0);
            }
        });

        popupWindow.setTouchable(true);     //设置弹窗可以触摸
        popupWindow.setOutsideTouchable(false);   //设置弹窗范围之外触摸后不会自动消失
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;   //设置返回true，弹窗不会因为点击外部而消失
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.hand_transparent_drawable));
        // The four-button layout is shifted 160dp left, compared with 105dp for the three-button
        // one.
        popupWindow.showAsDropDown(view, -DensityUtils.dip2px(getActivity(),160), -DensityUtils.dip2px(getActivity(),41));  //显示位置
    }

    /**
     * 自定义弹窗Class
     */
    public class MyWindow extends PopupWindow {
        /**
         * A full-screen confirm window. rel_outside is the dimmed backdrop and linear_pop is the
         * card that holds the title and buttons.
         */
        private RelativeLayout rel_outside;
        private LinearLayout linear_pop;
        private TextView tv_cancel, tv_sure, tv_title;

        public MyWindow(String title, String cancel, String sure, final String id, final String state) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_pop_push_tip, null);
            rel_outside = v.findViewById(R.id.rel_outside);
            linear_pop = v.findViewById(R.id.linear_pop);
            tv_cancel = v.findViewById(R.id.tv_cancel);
            tv_sure = v.findViewById(R.id.tv_sure);
            tv_title = v.findViewById(R.id.tv_title);
            tv_title.setText(title);
            tv_cancel.setText(cancel);
            tv_sure.setText(sure);

            // A tap on the backdrop cancels the window.
            rel_outside.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
            // The empty listener swallows taps on the card so they do not reach the backdrop and
            // close the window.
            linear_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                    // The id is wrapped in brackets as a one-item list for the batch call; for
                    // example id "57" is sent as "[57]". The loading dialog is closed in onSuccess
                    // or onFailed.
                    dismiss();
                    showLoadingDialog(getActivity(),getString(R.string.hand_net_loading_text));
                    mGoodsNetHelper.batchModifyGoodsStatus("["+id+"]", state);
                }
            });
            setContentView(v);
            // Full-screen size lets the backdrop cover the whole screen, so every tap outside the
            // card lands on rel_outside.
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setOutsideTouchable(true);

            // Applies the size and focus settings. A non-null background is then set so
            // PopupWindow handles outside touches and the back key; ColorDrawable(0) keeps it
            // fully transparent.
            update();
            // 实例化一个透明的ColorDrawable
            ColorDrawable dw = new ColorDrawable(0);
            // 设置弹出窗体的背景
            setBackgroundDrawable(dw);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the RxBus registration made in onCreate.
        RxBus.get().unregister(this);
    }
}
