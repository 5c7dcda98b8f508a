/*
 * Binds each Goods item to a two-faced card in a RecyclerView list. The front face shows the name,
 * price, origin, shop, market and unit data with a picture, and items that have a resource also
 * get a filled back face. Tapping the source icon flips the card and, once the animation duration
 * has passed, swaps the faces and records the visible face in the item's isFront flag so a rebind
 * restores it. Cart taps check the IS_VIP preference: members get a delayed add-to-cart request
 * whose count is pushed to the hosting ShowVrGoodsActivity2, and others are sent to
 * JoinVipActivity.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.GsonBuilder;
import com.briravia.caigou.R;
import com.briravia.caigou.activity.GoodsDetailActivity;
import com.briravia.caigou.activity.JoinVipActivity;
import com.briravia.caigou.activity.ShowVrGoodsActivity2;
import com.briravia.caigou.adapter.baseadapter.BaseAdapter;
import com.briravia.caigou.adapter.baseadapter.ViewHolder;
import com.briravia.caigou.bean.CartNumBean;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.utils.ViewAnimUtils;
import com.view.jameson.library.CardAdapterHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardAdapter3 extends BaseAdapter<Goods> {
    /**
     * Receives the item view of each holder of view type 100001, both when the holder is created
     * and on every bind, together with the position and the item count.
     */
    private CardAdapterHelper mCardAdapterHelper = new CardAdapterHelper();
    private Context context;
    /**
     * Flip length in milliseconds. The same 400 is the delay before the faces are swapped, so the
     * swap happens once the flip time has elapsed.
     */
    private int duration = 400;
    /**
     * Category passed to GoodsDetailActivity, and null until setCategoryId is called. It is
     * separate from each item's mgCatId, which is what the cart requests send.
     */
    private Integer categoryId;
    /**
     * May be null, in which case cart taps by a member send no request at all.
     */
    private AddCartCallback callback;

    public CardAdapter3(Context context, List<Goods> datas, boolean isOpenLoadMore, AddCartCallback callback) {
        super(context, datas, isOpenLoadMore);
        this.context = context;
        this.callback = callback;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Receives the picture view and icon URL of a front-side cart tap before the cart request is
     * scheduled.
     */
    public interface AddCartCallback {
        void addAction(View view, String goodIcon);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base adapter builds the holder, and only type 100001 is also handed to the card
        // helper; holders of other types are returned untouched.
        ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        if (viewType == 100001) {
            mCardAdapterHelper.onCreateViewHolder(parent, viewHolder.getConvertView());
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The helper gets the position and the total from getItemCount before the base class binds
        // the holder.
        if (holder.getItemViewType() == 100001) {
            mCardAdapterHelper.onBindViewHolder(holder.itemView, position, this.getItemCount());
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.view_card_item;
    }

    @Override
    protected void convert(ViewHolder holder, final Goods finalData) {
        final Goods data = finalData;
        final CardView card;
        card = (CardView) holder.getView(R.id.card);
        card.setBackgroundColor(context.getResources().getColor(R.color.bg_color));

        LinearLayout linear_card_front =
                (LinearLayout) holder.getView(R.id.linear_card_front);
        LinearLayout linear_card_back =
                (LinearLayout) holder.getView(R.id.linear_card_back);

        CardView card_default =
                (CardView) holder.getView(R.id.card_default);
        //照片
        final ImageView mImageView = (ImageView) holder.getView(R.id.imageView);
        //名称
        TextView tv_title = (TextView) holder.getView(R.id.tv_title);
        //价格
        TextView tv_goods_price = (TextView) holder.getView(R.id.tv_goods_price);
        //产地
        TextView tv_origin = (TextView) holder.getView(R.id.tv_origin);
        TextView tv_unitname = (TextView) holder.getView(R.id.tv_unitname);
        //条目购物车ImageView
        final ImageView iv_shopping_cart = (ImageView) holder.getView(R.id.iv_shopping_cart);
        //存储店名
        TextView tv_shop_name = (TextView) holder.getView(R.id.tv_shopname);
        //存储市场
        TextView tv_market_name = (TextView) holder.getView(R.id.tv_market_name);
        TextView tv_unitPcs = (TextView) holder.getView(R.id.tv_unitPcs);
        TextView tv_unitPcsName = (TextView) holder.getView(R.id.tv_unitPcsName);
        TextView tv_unit_name = (TextView) holder.getView(R.id.tv_unit_name);
        ImageView iv_source = (ImageView) holder.getView(R.id.iv_source);
        tv_title.setText(data.getGoodsName());
        // The price is prefixed with ¥ and formatted by NumberUitls.kp2Num. The unit name is shown
        // after a slash, so a unit name "kg" gives "/kg".
        tv_goods_price.setText("¥" + NumberUitls.kp2Num((data.getSalePrice().doubleValue())));
        tv_shop_name.setText(data.getShopName());
        tv_origin.setText(data.getOriginal());
        tv_unitname.setText("/" + data.getUnitName());
        tv_unit_name.setText("/" + data.getUnitName());
        tv_market_name.setText(data.getMarketName());
        tv_unitPcs.setText(data.getUnitPcs() + "");
        tv_unitPcsName.setText(data.getUnitPcsName());
        // A fixed resize query string is appended to the icon URL before Glide loads it into the
        // picture.
        Glide.with(context)
                .load(data.getGoodsIcon() + "?x-oss-process=image/resize,w_400")
                .into(mImageView);
        // An isFront of 1 shows the front face and any other value shows the back, so the face
        // last chosen by switchViewVisibility survives recycling.
        if (data.getIsFront() == 1) {
            linear_card_back.setVisibility(View.GONE);
            linear_card_front.setVisibility(View.VISIBLE);
        } else {
            linear_card_front.setVisibility(View.GONE);
            linear_card_back.setVisibility(View.VISIBLE);
        }

        // Items with a resource get a visible source icon and a bound back face. For other items
        // the icon is INVISIBLE, which keeps its layout space, and the back-face views keep
        // whatever a recycled holder left in them.
        if (data.getHasResource() != 0) {
            iv_source.setVisibility(View.VISIBLE);

            TextView tv_title_back = (TextView) holder.getView(R.id.tv_title_back);

            //价格
            TextView tv_goods_price_back = (TextView) holder.getView(R.id.tv_goods_price_back);
            //产地
            TextView tv_origin_back = (TextView) holder.getView(R.id.tv_origin_back);
            TextView tv_unitname_back = (TextView) holder.getView(R.id.tv_unitname_back);
            //条目购物车ImageView
            final ImageView iv_shopping_cart_back = (ImageView) holder.getView(R.id.iv_shopping_cart_back);
            //存储市场
            TextView tv_market_name_back = (TextView) holder.getView(R.id.tv_market_name_back);
            TextView tv_unitPcs_back = (TextView) holder.getView(R.id.tv_unitPcs_back);
            TextView tv_unitPcsName_back = (TextView) holder.getView(R.id.tv_unitPcsName_back);
            TextView tv_unit_name_back = (TextView) holder.getView(R.id.tv_unit_name_back);
            ImageView iv_source_back = (ImageView) holder.getView(R.id.iv_source_back);
            ImageView iv_video_start = (ImageView) holder.getView(R.id.iv_video_start);
            ImageView iv_first_img = (ImageView) holder.getView(R.id.iv_first_img);
            tv_title_back.setText(data.getGoodsName());
            tv_goods_price_back.setText("¥" + NumberUitls.kp2Num((data.getSalePrice().doubleValue())));

            tv_origin_back.setText(data.getOriginal());
            tv_unitname_back.setText("/" + data.getUnitName());
            tv_market_name_back.setText(data.getMarketName());
            tv_unit_name_back.setText("/" + data.getUnitName());
            tv_unitPcs_back.setText(data.getUnitPcs() + "");
            tv_unitPcsName_back.setText(data.getUnitPcsName());
            GsonBuilder builder = new GsonBuilder();
            builder.create();
            // Uses the same VIP check and delayed request as the front cart button, but addAction
            // is not invoked from here.
            iv_shopping_cart_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PropertyConfig.getInstance(context).getBoolean("IS_VIP")) {
                        if (callback != null) {
                            Handler handler = new Handler();
                            // The request runs 800 ms after the tap on a Handler created during
                            // the click, so it runs on that thread's looper.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    // A usable agent goods id is sent through addSingleGood.
                                    // Otherwise addSingleGood2 sends the same fields without
                                    // agentGoodsId.
                                    if (data.getAgentGoodsId() != null && !data.getAgentGoodsId().equals("null") && !data.getAgentGoodsId().equals("")) {
                                        addSingleGood(PropertyConfig.getInstance(context).getInt("AGENT_SHOP_ID"),
                                                data.getShopId(), data.getGoodsId(), data.getAgentGoodsId(), data.getMgCatId());
                                    } else {
                                        addSingleGood2(PropertyConfig.getInstance(context).getInt("AGENT_SHOP_ID"),
                                                data.getShopId(), data.getGoodsId(), data.getMgCatId());
                                    }
                                }
                            }, 800);

                        }

                    } else {
                        Intent intent = new Intent(context, JoinVipActivity.class);
                        intent.putExtra("isFromMain", true);
                        context.startActivity(intent);
                    }
                }
            });
            iv_video_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // The back-face source button runs the same flip-then-swap sequence as the front
            // source icon.
            iv_source_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewAnimUtils.flip(card_default, duration, -1);
                    card.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switchViewVisibility(linear_card_front, linear_card_back,
                                    data);
                        }
                    }, duration);
                }
            });
        } else {
            iv_source.setVisibility(View.INVISIBLE);
        }

        // For a member with a callback, addAction gets the picture view and icon URL at once and
        // the cart request follows 800 ms later. Non-members open JoinVipActivity with isFromMain
        // set to true.
        iv_shopping_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //购物车 +1
                if (PropertyConfig.getInstance(context).getBoolean("IS_VIP")) {
                    if (callback != null) {
                        callback.addAction(mImageView, data.getGoodsIcon());

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (data.getAgentGoodsId() != null && !data.getAgentGoodsId().equals("null") && !data.getAgentGoodsId().equals("")) {
                                    addSingleGood(PropertyConfig.getInstance(context).getInt("AGENT_SHOP_ID"),
                                            data.getShopId(), data.getGoodsId(), data.getAgentGoodsId(), data.getMgCatId());
                                } else {
                                    addSingleGood2(PropertyConfig.getInstance(context).getInt("AGENT_SHOP_ID"),
                                            data.getShopId(), data.getGoodsId(), data.getMgCatId());
                                }
                            }
                        }, 800);
                    }
                } else {
                    Intent intent = new Intent(context, JoinVipActivity.class);
                    intent.putExtra("isFromMain", true);
                    context.startActivity(intent);
                }
            }
        });

        mImageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, GoodsDetailActivity.class);
                        intent.putExtra("goodsId", data.getGoodsId());
                        intent.putExtra("shopId", data.getShopId());
                        // This is the adapter-wide value from setCategoryId, not the item's
                        // mgCatId, and it may be null.
                        intent.putExtra("categoryId", categoryId);
                        intent.putExtra("agentGoodsId", data.getAgentGoodsId());
                        context.startActivity(intent);
                    }
                }

        );

        iv_source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the flip on card_default, then swaps the faces through a runnable posted
                // on the card after duration (400 ms), so the faces change only once the flip time
                // has passed.
                ViewAnimUtils.flip(card_default, duration, -1);
                card.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchViewVisibility(linear_card_front, linear_card_back,
                                data);
                    }
                }, duration);
            }
        });
    }

    /**
     * Decides from isShown on the back face, which is true only if that view and all its ancestors
     * are visible and attached to a window. For example, with isFront 1 and the back GONE, the
     * back is shown and isFront is set to 0, so a later rebind also shows the back.
     */
    private void switchViewVisibility(LinearLayout linear_card_front,
                                      LinearLayout linear_card_back, Goods data) {
        if (linear_card_back.isShown()) {
            linear_card_back.setVisibility(View.GONE);
            linear_card_front.setVisibility(View.VISIBLE);
            data.setIsFront(1);
        } else {
            linear_card_back.setVisibility(View.VISIBLE);
            linear_card_front.setVisibility(View.GONE);
            data.setIsFront(0);
        }
    }

    /**
     * Sends an add-to-cart request with the stored USER_ID, the given ids and addType fixed at 1,
     * where categoryId is the item's mgCatId and is sent under the key mgCatId. The call is
     * asynchronous, and Retrofit on Android delivers its callbacks on the main thread.
     */
    private void addSingleGood(Integer agentShopId, Integer shopId, Integer goodsId, Integer agentGoodsId, Integer categoryId) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(context).getInt("USER_ID"));
        map.put("mgCatId", categoryId);
        map.put("agentShopId", agentShopId);
        map.put("shopId", shopId);
        map.put("goodsId", goodsId);
        map.put("agentGoodsId", agentGoodsId);
        map.put("addType", 1);
        Call<Example<CartNumBean>> call = HttpMethods.getInstance().getGitHubService().addSingleGood(map);
        call.enqueue(new Callback<Example<CartNumBean>>() {
            @Override
            public void onResponse(Call<Example<CartNumBean>> call, Response<Example<CartNumBean>> response) {
                // Only a successful HTTP response with code 0 updates the count, and any other
                // response is ignored silently. The cart number is turned into a string and passed
                // to changeCartNum, which requires the context to be a ShowVrGoodsActivity2.
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    CartNumBean cartNumBean = response.body().getData();
                    String cartCount = cartNumBean.getCartNum() + "";
                    ((ShowVrGoodsActivity2) context).changeCartNum(cartCount);
                }
            }

            @Override
            public void onFailure(Call<Example<CartNumBean>> call, Throwable t) {
                Toast.makeText(context, "加入购物车失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Identical to addSingleGood except that no agentGoodsId key is put in the map; both call the
     * same service method.
     */
    private void addSingleGood2(Integer agentShopId, Integer shopId, Integer goodsId, Integer categoryId) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(context).getInt("USER_ID"));
        map.put("mgCatId", categoryId);
        map.put("agentShopId", agentShopId);
        map.put("shopId", shopId);
        map.put("goodsId", goodsId);
        map.put("addType", 1);
        Call<Example<CartNumBean>> call = HttpMethods.getInstance().getGitHubService().addSingleGood(map);
        call.enqueue(new Callback<Example<CartNumBean>>() {
            @Override
            public void onResponse(Call<Example<CartNumBean>> call, Response<Example<CartNumBean>> response) {
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    CartNumBean cartNumBean = response.body().getData();
                    String cartCount = cartNumBean.getCartNum() + "";
                    ((ShowVrGoodsActivity2) context).changeCartNum(cartCount);
                }
            }

            @Override
            public void onFailure(Call<Example<CartNumBean>> call, Throwable t) {
                Toast.makeText(context, "加入购物车失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
