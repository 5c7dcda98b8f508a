/*
 * Shows the goods of one category as a paged two-column grid and lets the user add a goods item to
 * their shop or edit it. GoodsNetHelper does the network calls and reports back through the three
 * callback interfaces this class implements. Before each list request, pageIndex and handler_num
 * are set, and the list callback reads them to decide whether to replace or append goodsData, the
 * list the adapter also holds. A per-item popup starts the add-to-shop call. When the add
 * succeeds, its storeGoodsId is saved and a second popup sends a recommendation text of at most 20
 * characters for it.
 */
package com.briravia.caigou.pushhand.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.jdsjlzx.ItemDecoration.GridItemDecoration;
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
import com.briravia.caigou.pushhand.activity.HandPickGoodsDetailActivity;
import com.briravia.caigou.pushhand.bean.PickGoodsBean;
import com.briravia.caigou.pushhand.bean.RecommendSuccessBean;
import com.briravia.caigou.pushhand.helper.GoodsNetHelper;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.weight.RoundAngleImageView;
import com.hwangjr.rxbus.RxBus;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Response;

/**
 * One instance serves as the list callback, the NormalListener and the add-goods callback, so
 * GoodsNetHelper is constructed with this in all three roles.
 */
@ContentView(R.layout.fragment_hand_goods_layout)
public class GoodsFragment extends BaseFragment implements GoodsNetHelper.GoodsListInterface, NormalListener, GoodsNetHelper.AddGoodsInterface {

    /**
     * Assigned in onViewCreated after initRecyclerView, so the refresh, load-more and popup
     * handlers only use it once view creation has finished.
     */
    private GoodsNetHelper mGoodsNetHelper;
    @ViewInject(R.id.goods_recycler_view)
    LRecyclerView goods_recycler_view;
    @ViewInject(R.id.empty_view)
    LinearLayout empty_view;
    /**
     * Category id sent with every list request; it stays 30 when no arguments were set or the
     * "categoryId" key is absent.
     */
    private int mCategoryId = 30;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Stays -1 until an add-to-shop call returns code 0, and each later success overwrites it. The
     * recommend popup's confirm button sends it with the text.
     */
    private int storeGoodsId = -1;

    /**
     * Puts the category in the arguments bundle under "categoryId", where onCreate reads it back,
     * rather than passing it through a constructor.
     */
    public static GoodsFragment getInstance(int categoryId) {
        GoodsFragment goodsFragment = new GoodsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("categoryId", categoryId);
        goodsFragment.setArguments(bundle);
        return goodsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCategoryId = getArguments().getInt("categoryId", 30);
        }
        // Subscribes this fragment to RxBus; onDestroyView does the matching unregister.
        RxBus.get().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xUtils inflates the layout named in @ContentView and fills the @ViewInject fields, so
        // goods_recycler_view and empty_view can be used from onViewCreated on.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView();
        mGoodsNetHelper = new GoodsNetHelper(getActivity(), this, this, this);
        // The first load asks for page 1 in replace mode behind a loading dialog, and both list
        // callbacks hide that dialog.
        showLoadingDialog(getActivity(), getString(R.string.hand_net_loading_text));
        mGoodsNetHelper.findGoodsList(mCategoryId, pageIndex);
    }

    /**
     * goodsData is the same list instance the adapter reads. Changes made here show up in the grid
     * after a notify call.
     */
    private List<PickGoodsBean> goodsData = new ArrayList<>();
    public GoodsRecyclerViewAdapter adapter;
    /**
     * pageIndex is the 1-based page last requested. handler_num is 1 when the reply should replace
     * the list and 2 when it should be appended.
     */
    private int pageIndex = 1;
    private int handler_num = 1;

    private void initRecyclerView() {
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        goods_recycler_view.setLayoutManager(manager);
        // Resets the paging state so that a rebuilt view starts over from page 1 in replace mode.
        goodsData.clear();
        handler_num = 1;
        pageIndex = 1;

        // The plain adapter is wrapped in LRecyclerViewAdapter, which gives the list its refresh
        // and load-more footer. Item clicks are therefore registered on the wrapper, not on the
        // inner adapter.
        adapter = new GoodsRecyclerViewAdapter(goods_recycler_view, goodsData, getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        goods_recycler_view.setAdapter(mLRecyclerViewAdapter);
        goods_recycler_view.setLoadingMoreProgressStyle(22);
        goods_recycler_view.setFooterViewColor(R.color.gray, R.color.font_middle, R.color.bg_normal_color);
        // The three strings are the footer hints LRecyclerView shows for its load-more states.
        goods_recycler_view.setFooterViewHint(getString(R.string.hand_goods_tip_9), getString(R.string.hand_goods_tip_10), getString(R.string.hand_goods_tip_11));//拖动Loading底部文字

        final GridItemDecoration divider = new GridItemDecoration.Builder(getActivity())
                .setHorizontal(R.dimen.grid_space_horizontal)
                .setVertical(R.dimen.grid_space_vertical)
                .setColorResource(R.color.bg_push).build();
        goods_recycler_view.addItemDecoration(divider);

        goods_recycler_view.setItemAnimator(new DefaultItemAnimator());
        goods_recycler_view.setNestedScrollingEnabled(false);
        goods_recycler_view.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh asks for page 1 in replace mode without a loading dialog, and
                // the old items stay on screen until the reply arrives.
                handler_num = 1;
                pageIndex = 1;
                mGoodsNetHelper.findGoodsList(mCategoryId, pageIndex);
            }
        });

        goods_recycler_view.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more moves to the next page before sending, for example from 2 to 3. If the
                // request fails, the callbacks step it back so the same page is asked for again.
                handler_num = 2;
                pageIndex++;
                mGoodsNetHelper.findGoodsList(mCategoryId, pageIndex);
            }
        });

        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the detail screen with the GoodsId of the entry at the clicked position in
                // goodsData.
                Intent intent = new Intent(getActivity(), HandPickGoodsDetailActivity.class);
                intent.putExtra("GoodsId", goodsData.get(position).getGoodsId());
                startActivity(intent);
            }
        });
    }

    /**
     * Unlike pull-to-refresh, this empties the grid at once and shows the loading dialog, then
     * reloads page 1 in replace mode.
     */
    public void refreshGoodsData() {
        goodsData.clear();
        mLRecyclerViewAdapter.notifyDataSetChanged();
        handler_num = 1;
        pageIndex = 1;
        showLoadingDialog(getActivity(), getString(R.string.hand_net_loading_text));
        mGoodsNetHelper.findGoodsList(mCategoryId, pageIndex);
    }

    @Override
    public void onGoodsListSuccess(Response<ExampleList<PickGoodsBean>> response) {
        hideDialog();
        // Called before any check on the reply, so the refresh or load-more indicator stops in
        // every outcome. If the HTTP response is not successful, nothing else here runs: the list,
        // the page index and the toasts are left as they are.
        goods_recycler_view.refreshComplete(pageIndex);
        if (response.isSuccessful()) {
            // A reply counts as usable only when its code is 0 and its data list is non-null.
            if (response.body().getCode() == 0 && response.body().getData() != null) {
                if (response.body().getData().size() > 0) {
                    // Replace mode clears the list and then adds the new page, which drops items
                    // from earlier pages. For example, after a refresh the grid holds only page 1.
                    if (handler_num == 1) {
                        goodsData.clear();
                        adapter.notifyDataSetChanged();
                        goodsData.addAll(response.body().getData());
                        adapter.notifyDataSetChanged();
                        empty_view.setVisibility(View.GONE);
                        goods_recycler_view.setVisibility(View.VISIBLE);
                    } else if (handler_num == 2) {
                        goodsData.addAll(response.body().getData());
                        adapter.notifyDataSetChanged();
                        empty_view.setVisibility(View.GONE);
                        goods_recycler_view.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An empty page in replace mode shows the empty view instead of the grid. In
                    // append mode it only shows a no-more-data toast and leaves the current items
                    // visible.
                    if (handler_num == 1) {
                        empty_view.setVisibility(View.VISIBLE);
                        goods_recycler_view.setVisibility(View.GONE);
                    } else if (handler_num == 2) {
                        MyUtil.Tosi(getActivity(), "无更多数据");
                    }
                }
            } else {
                // A non-zero code shows the server message and leaves the current list untouched;
                // a failed load-more steps the page index back.
                if (handler_num == 2 && pageIndex > 1) {
                    pageIndex--;
                }
                MyUtil.Tosi(getActivity(), response.body().getMessage());
            }
        }
    }

    @Override
    public void onGoodsListFailed() {
        // Network failure: a failed load-more from page 3 sets pageIndex back to 2, so the next
        // load-more asks for page 3 again. Page 1 is never decremented.
        hideDialog();
        goods_recycler_view.refreshComplete(pageIndex);
        if (handler_num == 2 && pageIndex > 1) {
            pageIndex--;
        }
        MyUtil.Tosi(getActivity(), getString(R.string.hand_net_error_text));
    }


    /**
     * The status string tells the requests apart. Only "RecommendWord" shows a toast, with the
     * server message. Every tag hides the loading dialog that the confirm button shows.
     */
    @Override
    public void onSuccess(Response<Example> response, String status) {
        hideDialog();
        switch (status) {
            case "RecommendWord":
                if (response.isSuccessful()) {
                    MyUtil.Tosi(getActivity(), response.body().getMessage());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Failure counterpart of onSuccess: only the "RecommendWord" tag shows the network-error
     * toast.
     */
    @Override
    public void onFailed(String status) {
        hideDialog();
        switch (status) {
            case "RecommendWord":
                MyUtil.Tosi(getActivity(), getString(R.string.hand_net_error_text));
                break;
            default:
                break;
        }
    }

    /**
     * No dialog is hidden here, because the add request is sent from the popup without a loading
     * dialog. On code 0, a "goodsDataChanged" event is posted on RxBus and the recommend popup
     * opens over the grid.
     */
    @Override
    public void onAddGoodsSuccess(Response<Example<RecommendSuccessBean>> response) {
        if (response.isSuccessful()) {
            if (response.body().getCode() == 0) {
                RxBus.get().post("goodsDataChanged", "goodsDataChanged");
                // Must be stored before the popup opens, because the popup's confirm button reads
                // this field when the user taps it.
                storeGoodsId = response.body().getData().getStoreGoodsId();
                goodsRecommendSuccessPopupWindow(goods_recycler_view);
            } else {
                MyUtil.Tosi(getActivity(), response.body().getMessage());
            }
        }
    }

    @Override
    public void onAddGoodsFailed() {
        MyUtil.Tosi(getActivity(), getString(R.string.hand_net_error_text));
    }


    /**
     * Animates translationX from offsetX to 0 over 1000 ms, slowing down at the end. With offsetX
     * set to the item width, the view slides in from the item's right edge.
     */
    public static void objectAnimEnter(View view, float offsetX) {
        ObjectAnimator translationUp = ObjectAnimator.ofFloat(view, "translationX", new float[]{offsetX, 0});
        translationUp.setInterpolator(new DecelerateInterpolator());
        translationUp.setDuration(1000);
        translationUp.start();
    }

    /**
     * Reverse of objectAnimEnter: moves from 0 to offsetX and leaves the view translated out of
     * the item without changing its visibility.
     */
    public static void objectAnimExit(View view, float offsetX) {
        ObjectAnimator translationUp = ObjectAnimator.ofFloat(view, "translationX", new float[]{0, offsetX});
        translationUp.setInterpolator(new DecelerateInterpolator());
        translationUp.setDuration(1000);
        translationUp.start();
    }

    /**
     * A non-static inner class, so it can call the fragment's getActivity, getString,
     * startActivity and goodsOperatePopupWindow. It reads from the same list object as goodsData.
     */
    public class GoodsRecyclerViewAdapter extends RecyclerView.Adapter<GoodsRecyclerViewAdapter.ViewHolder> {

        private List<PickGoodsBean> data;
        private RecyclerView mRecyclerView;
        private Context context;

        public GoodsRecyclerViewAdapter(RecyclerView mRecyclerView, List<PickGoodsBean> data, Context context) {
            this.data = data;
            this.mRecyclerView = mRecyclerView;
            this.context = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_hand_goods_recyclerview, viewGroup, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final PickGoodsBean goods = data.get(position);
            // The image URL gets a resize query with a width of 150 added to it.
            Glide.with(context).load(goods.getGoodsIcon() + "?x-oss-process=image/resize,w_150").into(holder.goods_icon);
            holder.goods_name_text.setText(goods.getGoodsName());
            // Builds the price as "¥" + kp2Num(salePrice) + "/" + unit name.
            holder.goods_unit_price.setText("¥" + NumberUitls.kp2Num(goods.getSalePrice()) + "/" + goods.getUnitName());
            String origin = goods.getOriginal();
            // When the origin is null, the literal text "null" or empty, the field is cleared.
            // Otherwise it makes sure the origin ends with 产: "山东" is shown as "山东产", and "山东产" is
            // left as it is.
            if (origin != null && !origin.equals("null") && !origin.equals("")) {
                if ("产".equals(origin.substring(origin.length() - 1, origin.length()))) {
                    holder.goods_original_text.setText(goods.getOriginal());
                } else {
                    holder.goods_original_text.setText(goods.getOriginal() + "产");
                }
            } else {
                holder.goods_original_text.setText("");
            }
            holder.shop_name_text.setText(goods.getShopName());
            // Joins unitPcs, the piece-unit name, "/" and the unit name into the packaging text.
            holder.unit_text.setText(goods.getUnitPcs() + goods.getUnitPcsName() + "/" + goods.getUnitName());
            holder.min_buy_amount_text.setText(getString(R.string.hand_goods_mim_text_length, goods.getMinAmount(), goods.getUnitPcsName()));
            holder.goods_sale_amount.setText(goods.getGoodsSales() + goods.getUnitName());

            // The marker shows only when the item has a positive storeGoodsId. Both branches set
            // visibility because holders are reused for other items.
            if (goods.getStoreGoodsId() > 0) {
                holder.recommend_state_image.setVisibility(View.VISIBLE);
            } else {
                holder.recommend_state_image.setVisibility(View.GONE);
            }

            // Tapping the image opens the same detail screen as tapping the item.
            holder.goods_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), HandPickGoodsDetailActivity.class);
                    intent.putExtra("GoodsId", goodsData.get(position).getGoodsId());
                    startActivity(intent);
                }
            });

            // Registering these empty listeners makes the views clickable, so a tap on them is
            // handled there and does nothing.
            holder.goods_name_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            holder.goods_original_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            holder.goods_unit_price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Opens the operation popup for this row's bean, anchored to the operate icon.
            holder.goods_operate_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goodsOperatePopupWindow(holder.goods_operate_image, data.get(position));
                }
            });

            // Slides the shop-info overlay in from the item's right edge, using the item width as
            // the offset, and makes it visible. A tap on the overlay slides it back out.
            holder.goods_text_info_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    objectAnimEnter(holder.shop_info_view, holder.itemView.getWidth());
                    holder.shop_info_view.setVisibility(View.VISIBLE);
                }
            });

            holder.shop_info_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    objectAnimExit(holder.shop_info_view, holder.itemView.getWidth());
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
            return data == null ? 0 : data.size();
        }

        /**
         * Looks up every child view once per holder, so onBindViewHolder only sets values on it.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView recommend_state_image;
            RoundAngleImageView goods_icon;
            RelativeLayout goods_text_info_view;
            TextView goods_name_text;
            TextView goods_original_text;
            TextView goods_unit_price;
            ImageView goods_operate_image;

            //货源信息
            LinearLayout shop_info_view;
            CircleImageView shop_icon_image;
            TextView shop_name_text;
            TextView unit_text;
            TextView min_buy_amount_text;
            TextView goods_sale_amount;

            public ViewHolder(View v) {
                super(v);

                recommend_state_image = (ImageView) v.findViewById(R.id.recommend_state_image);
                goods_icon = (RoundAngleImageView) v.findViewById(R.id.goods_icon);
                goods_text_info_view = (RelativeLayout) v.findViewById(R.id.goods_text_info_view);
                goods_name_text = (TextView) v.findViewById(R.id.goods_name_text);

                goods_original_text = (TextView) v.findViewById(R.id.goods_original_text);
                goods_unit_price = (TextView) v.findViewById(R.id.goods_unit_price);
                goods_operate_image = (ImageView) v.findViewById(R.id.goods_operate_image);

                shop_info_view = (LinearLayout) v.findViewById(R.id.shop_info_view);
                shop_icon_image = (CircleImageView) v.findViewById(R.id.shop_icon_image);
                shop_name_text = (TextView) v.findViewById(R.id.shop_name_text);
                unit_text = (TextView) v.findViewById(R.id.unit_text);
                min_buy_amount_text = (TextView) v.findViewById(R.id.min_buy_amount_text);
                goods_sale_amount = (TextView) v.findViewById(R.id.goods_sale_amount);

            }

        }
    }


    /**
     * 采货
     */
    private void goodsOperatePopupWindow(final View view, final PickGoodsBean goodsBean) {
        //设置背景透明度
        backgroundAlpha(getActivity(), 0.5f);
        //由layout文件创建一个View对象
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_hand_goods_operate_layout, null);
        // Dims the activity window to 0.5 and fills the popup with the chosen goods' image, name,
        // price and origin. The popup covers the whole screen and takes focus, and a tap on
        // pop_view closes it.
        LinearLayout pop_view = (LinearLayout) contentView.findViewById(R.id.pop_view);
        RoundAngleImageView goods_icon = (RoundAngleImageView) contentView.findViewById(R.id.goods_icon);
        TextView goods_name_text = (TextView) contentView.findViewById(R.id.goods_name_text);
        TextView goods_original_text = (TextView) contentView.findViewById(R.id.goods_original_text);
        TextView goods_unit_price = (TextView) contentView.findViewById(R.id.goods_unit_price);
        TextView goods_recommend_text = (TextView) contentView.findViewById(R.id.goods_recommend_text);
        contentView.findViewById(R.id.view_line);
        TextView goods_edit_operate_text = (TextView) contentView.findViewById(R.id.goods_edit_operate_text);

        // 加载商品图片
        Glide.with(getActivity()).load(goodsBean.getGoodsIcon() + "?x-oss-process=image/resize,w_150").into(goods_icon);
        goods_name_text.setText(goodsBean.getGoodsName());
        // Here the price goes through the return_money string resource, whereas the grid row adds
        // "¥" itself.
        goods_unit_price.setText(getString(R.string.return_money, NumberUitls.kp2Num(goodsBean.getSalePrice()) + "/" + goodsBean.getUnitName()));
        goods_original_text.setText(goodsBean.getOriginal());

        //创建PopupWindow实例
        final PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        // Closing the popup runs popOnDismissListener, which sets the window alpha back to 1.
        pop_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        //点击添加到店铺
        goods_recommend_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result of the add arrives in onAddGoodsSuccess or onAddGoodsFailed. If it
                // succeeds, the recommend popup follows.
                popupWindow.dismiss();
                backgroundAlpha(getActivity(), 1f);
                mGoodsNetHelper.addGoodsToShop(goodsBean.getGoodsId());
            }
        });
        goods_edit_operate_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                backgroundAlpha(getActivity(), 1f);
                // The edit screen gets goodsType "Goods" and the GoodsId as a String, while the
                // detail screen gets the id as returned by getGoodsId.
                Intent intent = new Intent(getActivity(), HandEditGoodsActivity.class);
                intent.putExtra("goodsType", "Goods");
                intent.putExtra("GoodsId", "" + goodsBean.getGoodsId());
                startActivity(intent);
            }
        });
        // Turns off dismissal on outside touches. The popup fills the screen anyway, so it closes
        // through pop_view, the buttons or its dismiss listener.
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        //加载弹出框的背景
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.hand_transparent_drawable));
        //popupWindow消失屏幕变为不透明
        popupWindow.setOnDismissListener(new popOnDismissListener());
        //设置layout在PopupWindow中显示的位置
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }


    //点击采货后推荐成功弹框
    private void goodsRecommendSuccessPopupWindow(final View view) {
        //设置背景透明度
        backgroundAlpha(getActivity(), 0.1f);
        //由layout文件创建一个View对象
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_hand_goods_recommend_success_layout, null);
        // Opens after a successful add and dims the window to 0.1, darker than the operation
        // popup's 0.5.
        LinearLayout pop_view = (LinearLayout) contentView.findViewById(R.id.pop_view);
        RelativeLayout content_view = (RelativeLayout) contentView.findViewById(R.id.content_view);
        ImageView close_view_image = (ImageView) contentView.findViewById(R.id.close_view_image);


        final EditText edit_recommend_content = (EditText) contentView.findViewById(R.id.edit_recommend_content);
        final TextView recommend_text_length_text = (TextView) contentView.findViewById(R.id.recommend_text_length_text);

        TextView recommend_tip = (TextView) contentView.findViewById(R.id.recommend_tip);
        // Colors two fixed character ranges of the tip text. The text must be at least 28
        // characters long, or setSpan throws IndexOutOfBoundsException.
        SpannableString s = new SpannableString(recommend_tip.getText().toString());
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.hand_color_00B3BF)), 2, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.hand_color_00B3BF)), 19, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        recommend_tip.setText(s);

        TextView sure_operate_text = (TextView) contentView.findViewById(R.id.sure_operate_text);

        edit_recommend_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the cursor at the end and limits the text to 20 characters. If 25
                // characters are pasted, setText keeps the first 20 and a toast is shown. That
                // setText runs this watcher again with length 20, which sets the counter to "20".
                if (s.toString().length() != 0) {
                    edit_recommend_content.setSelection(s.toString().length());
                    if (s.toString().length() < 21) {
                        // Lengths from 1 to 20 only update the counter. Clearing the text sets it
                        // to "0" in the else branch below.
                        recommend_text_length_text.setText("" + s.toString().length());
                    } else {
                        edit_recommend_content.setText(s.toString().substring(0, 20));
                        MyUtil.Tosi(getActivity(), getString(R.string.hand_edit_name_length_max_text, 20));
                    }
                } else {
                    recommend_text_length_text.setText("0");
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //创建PopupWindow实例
        final PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        pop_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Makes content_view clickable, so a tap on it is handled there and does nothing.
        content_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        close_view_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                backgroundAlpha(getActivity(), 1f);
            }
        });


        // Sends the text only when it is not empty, together with the storeGoodsId saved from the
        // add reply. The reply comes back through the NormalListener callbacks, which hide the
        // loading dialog.
        sure_operate_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                backgroundAlpha(getActivity(), 1f);
                if (!TextUtils.isEmpty(edit_recommend_content.getText().toString())) {
                    showLoadingDialog(getActivity(), getString(R.string.hand_net_loading_text));
                    mGoodsNetHelper.updateRecommendWord(storeGoodsId, edit_recommend_content.getText().toString());
                }
            }
        });


        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        //加载弹出框的背景
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.hand_transparent_drawable));
        //popupWindow消失屏幕变为不透明
        popupWindow.setOnDismissListener(new popOnDismissListener());
        //设置layout在PopupWindow中显示的位置
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }


    //popupWindow消失监听方法
    class popOnDismissListener implements PopupWindow.OnDismissListener {
        /**
         * Used by both popups, so every dismissal sets the window back to full opacity, including
         * dismissals that do not set the alpha themselves.
         */
        @Override
        public void onDismiss() {
            backgroundAlpha(getActivity(), 1f);
        }
    }

    //设置窗口背景透明度
    private static void backgroundAlpha(Activity activity, float bgAlpha) {
        // Changes the alpha of the whole activity window: 1 is fully opaque, and the popups use
        // 0.5 and 0.1 to dim what lies behind them.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in onCreate.
        RxBus.get().unregister(this);
    }
}
