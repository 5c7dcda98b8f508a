/*
 * Binds a list of Goods to two-faced product cards in a RecyclerView. Each card has a front and a
 * back layout with the same labels, and a per-item isFront flag records which face is showing so a
 * rebound view restores it. Tapping the source icon flips the card and, after the animation
 * duration, swaps the faces through switchViewVisibility; if the item has video content it also
 * asks VideoHepler for video info. Cart icons check the stored VIP flag, notify the host through
 * AddCartCallback, then post the add-to-cart request 800 ms later; a successful reply updates the
 * ShopActivity cart count and the local database.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.activity.GoodsDetailActivity;
import com.briravia.caigou.activity.JoinVipActivity;
import com.briravia.caigou.activity.ShopActivity;
import com.briravia.caigou.activity.video.AliVideoBean;
import com.briravia.caigou.activity.video.AliVideoPlayActivity;
import com.briravia.caigou.activity.video.VideoHepler;
import com.briravia.caigou.bean.CartNumBean;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.DataBaseUtil;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.utils.ViewAnimUtils;
import com.briravia.caigou.weight.RoundAngleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements VideoPlayInfo and hands itself to its VideoHepler in the constructor, so that helper
 * holds this adapter as its listener.
 */
public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.ViewHolder> implements VideoHepler.VideoPlayInfo {

    /**
     * The caller's list reference is kept, not copied; switchViewVisibility writes isFront back
     * into these Goods objects, so the caller's list also carries the current face of each card.
     */
    private List<Goods> dataList;
    private Context context;
    private AddCartCallback callback;
    /**
     * Serves both as the length passed to ViewAnimUtils.flip and as the delay before the faces are
     * swapped, so the swap is scheduled for when the flip's time has elapsed.
     */
    private int duration = 400;// 动画的时长
    private VideoHepler videoHepler;
    private Integer categoryId;


    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * callback may be null; then cart taps by VIP users do nothing, because both cart listeners
     * act only when it is set.
     */
    public RecommendAdapter(Context context, List<Goods> dataList,AddCartCallback callback) {
        this.context = context;
        this.dataList = dataList;
        this.callback=callback;
        this.videoHepler=new VideoHepler(this);
    }

    /**
     * Implemented by the host to react to a cart tap; it receives the tapped cart icon, front or
     * back, before the delayed request is sent.
     */
    public interface AddCartCallback {
        void addAction(View view);
    }

    /**
     * Holds a front and a back copy of each label (the *_back fields), plus card, the card_default
     * container that is flipped, and the video start button and first-frame image.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        LinearLayout card,card_default,linear_card_front;
        ImageView mImageView;
        TextView tv_title,tv_goods_price,tv_origin,tv_unitname,tv_shop_name,tv_unit_name,tv_market_name,tv_unitPcs,tv_unitPcsName;
        ImageView iv_shopping_cart;
        ImageView iv_source;
        LinearLayout linear_card_back;
        TextView tv_title_back,tv_goods_price_back,tv_origin_back,tv_unitname_back,tv_unit_name_back,tv_market_name_back,tv_unitPcs_back,tv_unitPcsName_back;
        ImageView iv_shopping_cart_back;
        ImageView iv_source_back;

        ImageView iv_video_start;
        RoundAngleImageView iv_first_img;

        public ViewHolder(View convertView) {
            super(convertView);
            card = (LinearLayout) convertView.findViewById(R.id.card);
            card_default = (LinearLayout) convertView.findViewById(R.id.card_default);
            linear_card_front = (LinearLayout) convertView.findViewById(R.id.linear_card_front);
            mImageView = (ImageView) convertView.findViewById(R.id.imageView);
            tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
            tv_origin = (TextView) convertView.findViewById(R.id.tv_origin);
            tv_unitname = (TextView) convertView.findViewById(R.id.tv_unitname);
            iv_shopping_cart = (ImageView) convertView.findViewById(R.id.iv_shopping_cart);
            tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shopname);
            tv_market_name=(TextView)convertView.findViewById(R.id.tv_market_name);
            tv_unitPcs=(TextView)convertView.findViewById(R.id.tv_unitPcs);
            tv_unitPcsName=(TextView)convertView.findViewById(R.id.tv_unitPcsName);
            tv_unit_name=(TextView)convertView.findViewById(R.id.tv_unit_name);
            iv_source = (ImageView) convertView.findViewById(R.id.iv_source);
            linear_card_back = (LinearLayout) convertView.findViewById(R.id.linear_card_back);
            tv_title_back = (TextView) convertView.findViewById(R.id.tv_title_back);
            tv_goods_price_back = (TextView) convertView.findViewById(R.id.tv_goods_price_back);
            tv_origin_back = (TextView) convertView.findViewById(R.id.tv_origin_back);
            tv_unitname_back = (TextView) convertView.findViewById(R.id.tv_unitname_back);
            iv_shopping_cart_back = (ImageView) convertView.findViewById(R.id.iv_shopping_cart_back);
            tv_market_name_back=(TextView)convertView.findViewById(R.id.tv_market_name_back);
            tv_unitPcs_back=(TextView)convertView.findViewById(R.id.tv_unitPcs_back);
            tv_unitPcsName_back=(TextView)convertView.findViewById(R.id.tv_unitPcsName_back);
            tv_unit_name_back=(TextView)convertView.findViewById(R.id.tv_unit_name_back);
            iv_source_back = (ImageView)convertView.findViewById(R.id.iv_source_back);
            iv_video_start = (ImageView)convertView.findViewById(R.id.iv_video_start);
            iv_first_img = (RoundAngleImageView)convertView.findViewById(R.id.iv_first_img);
        }
    }

    @Override
    public RecommendAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item itself; passing parent
        // still lets the layout's width and height parameters be resolved.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_recommend_item, parent,false);
        RecommendAdapter.ViewHolder holder = new RecommendAdapter.ViewHolder(convertView);

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecommendAdapter.ViewHolder holder, final int position){
        //设置填充色
        holder.card.setBackgroundColor(context.getResources().getColor(R.color.bg_color));
        // Every lookup uses position % dataList.size(); since getItemCount equals the list size,
        // position is always below it and the index equals position, e.g. position 3 in a list of
        // 10 gives 3.
        holder.tv_title.setText(dataList.get(position % dataList.size()).getGoodsName());
        // The sale price is formatted by NumberUitls.kp2Num and prefixed with a fixed sign
        // character.
        holder.tv_goods_price.setText("\u00A5" + NumberUitls.kp2Num(dataList.get(position % dataList.size()).getSalePrice()));
        holder.tv_shop_name.setText(dataList.get(position % dataList.size()).getShopName());
        holder.tv_origin.setText(dataList.get(position % dataList.size()).getOriginal());
        // Both unit labels get the same unit name with a leading slash.
        holder.tv_unitname.setText("/" + dataList.get(position % dataList.size()).getUnitName());
        holder.tv_unit_name.setText("/" +dataList.get(position % dataList.size()).getUnitName());
        holder.tv_market_name.setText(dataList.get(position % dataList.size()).getMarketName());
        // Concatenating with an empty string turns the unit count into text, e.g. 12 becomes "12";
        // a numeric value passed straight to setText would pick the resource-id overload.
        holder.tv_unitPcs.setText(""+dataList.get(position % dataList.size()).getUnitPcs());

        holder.tv_unitPcsName.setText(dataList.get(position % dataList.size()).getUnitPcsName());

        // The icon URL gets a resize query parameter asking for width 400; covers and room images
        // use the same pattern with other widths.
        Glide.with(context).load(dataList.get(position%dataList.size()).getGoodsIcon()+"?x-oss-process=image/resize,w_400").into(holder.mImageView);
        // Restores the face recorded in the item: isFront 1 shows the front layout, any other
        // value shows the back.
        if (dataList.get(position % dataList.size()).getIsFront()==1){
            holder.linear_card_back.setVisibility(View.GONE);
            holder.linear_card_front.setVisibility(View.VISIBLE);
        }else {
            holder.linear_card_front.setVisibility(View.GONE);
            holder.linear_card_back.setVisibility(View.VISIBLE);
        }
        // hasResource 0 hides the source icon with INVISIBLE rather than GONE, so its space stays
        // in the layout; the back labels and back listeners are bound only in the other branch.
        if (dataList.get(position % dataList.size()).getHasResource()==0){//无资源
            holder.iv_source.setVisibility(View.INVISIBLE);
        }else{//有资源
            holder.iv_source.setVisibility(View.VISIBLE);
            //正面背面数据一样
            holder.tv_title_back.setText(dataList.get(position % dataList.size()).getGoodsName());
            holder.tv_goods_price_back.setText("\u00A5" + NumberUitls.kp2Num(dataList.get(position % dataList.size()).getSalePrice()));
            holder.tv_origin_back.setText(dataList.get(position % dataList.size()).getOriginal());
            holder.tv_unitname_back.setText("/" + dataList.get(position % dataList.size()).getUnitName());
            holder.tv_unit_name_back.setText("/" +dataList.get(position % dataList.size()).getUnitName());
            holder.tv_market_name_back.setText(dataList.get(position % dataList.size()).getMarketName());
            holder.tv_unitPcs_back.setText(""+dataList.get(position % dataList.size()).getUnitPcs());
            holder.tv_unitPcsName_back.setText(dataList.get(position % dataList.size()).getUnitPcsName());
            // Same VIP check, callback and delayed request as the front cart icon, but the
            // callback receives the back icon.
            holder.iv_shopping_cart_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (PropertyConfig.getInstance(context).getBoolean("IS_VIP")){
                        if (callback!=null){
                            callback.addAction(holder.iv_shopping_cart_back);
                            // The Handler is created on the thread running onClick, the main
                            // thread, and the request runs 800 ms after the host is notified; the
                            // item is looked up again then, using the position captured at bind
                            // time.
                            Handler handler=new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addSingleGood(dataList.get(position % dataList.size()).getShopId(),
                                            dataList.get(position % dataList.size()).getGoodsId(),dataList.get(position % dataList.size()).getMgCatId());
                                }
                            },800);
                        }
                    }else {
                        // Users whose stored IS_VIP flag is false are sent to JoinVipActivity with
                        // isFromMain set to true instead of adding to the cart.
                        Intent intent=new Intent(context, JoinVipActivity.class);
                        intent.putExtra("isFromMain",true);
                        context.startActivity(intent);
                    }
                }
            });
            //播放视频
            holder.iv_video_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The player opens only when the video content is non-empty, passing it as the
                    // videoId extra; otherwise a toast reports the empty video.
                    if (!TextUtils.isEmpty(dataList.get(position % dataList.size()).getGoodsVideoContent())){
                        Intent intent= new Intent(context, AliVideoPlayActivity.class);
                        intent.putExtra("videoId",dataList.get(position % dataList.size()).getGoodsVideoContent());
                        context.startActivity(intent);
                    }else {
                        MyUtil.Tosi(context,"视频为空！");
                    }
                }
            });
            //点击资源按钮
            holder.iv_source_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The back source icon runs the same flip and delayed switchViewVisibility as
                    // the front one, toggling the faces again.
                    ViewAnimUtils.flip(holder.card_default, duration, -1);
                    holder.card.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switchViewVisibility(holder.linear_card_front, holder.linear_card_back, dataList.get(position%dataList.size()));
                        }
                    },duration);
                }
            });
        }
         //点击购物车按钮
        holder.iv_shopping_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The front cart icon is bound for every item, unlike the back icons, which are
                // bound only when hasResource is non-zero.
                if (PropertyConfig.getInstance(context).getBoolean("IS_VIP")){
                    if (callback!=null){
                        callback.addAction(holder.iv_shopping_cart);
                        Handler handler=new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addSingleGood(dataList.get(position % dataList.size()).getShopId(),
                                        dataList.get(position % dataList.size()).getGoodsId(),dataList.get(position % dataList.size()).getMgCatId());
                            }
                        },800);
                    }
                }else {
                    Intent intent=new Intent(context, JoinVipActivity.class);
                    intent.putExtra("isFromMain",true);
                    context.startActivity(intent);
                }

            }
        });
        //点击图片启动进入商品详情
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens GoodsDetailActivity with goodsId, shopId, agentGoodsId and a categoryId
                // extra taken from the item's mgCatId, not from the adapter's categoryId field.
                Intent intent = new Intent(context, GoodsDetailActivity.class);
                intent.putExtra("goodsId",dataList.get(position % dataList.size()).getGoodsId());
                intent.putExtra("shopId",dataList.get(position % dataList.size()).getShopId());
                intent.putExtra("categoryId",dataList.get(position%dataList.size()).getMgCatId());
                intent.putExtra("agentGoodsId",dataList.get(position%dataList.size()).getAgentGoodsId());

                context.startActivity(intent);
            }
        });
        //点击资源动画
        holder.iv_source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only items with video content trigger the VideoHepler lookup, which is given
                // iv_first_img; the flip below runs either way.
                if (!TextUtils.isEmpty(dataList.get(position % dataList.size()).getGoodsVideoContent())){
                    videoHepler.getVideoInfo1(dataList.get(position % dataList.size()).getGoodsVideoContent(),holder.iv_first_img);
                }

                // The faces are swapped only after duration ms; switchViewVisibility picks the
                // direction from what is currently shown, not from isFront.
                ViewAnimUtils.flip(holder.card_default, duration, -1);
                holder.card.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchViewVisibility(holder.linear_card_front, holder.linear_card_back, dataList.get(position%dataList.size()));
                    }
                }, duration);
            }
        });
    }



    @Override
    public int getItemCount() {
        // A null list reports zero items, so onBindViewHolder never runs its modulo with a size of
        // 0.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Loads the cover at width 200 into the image view it receives, only when the cover URL is
     * non-empty; an empty cover leaves that view as it was.
     */
    @Override
    public void getVideoSucc(AliVideoBean aliVideoBean, RoundAngleImageView iv) {
        //设置视频第一帧图片
        if (!TextUtils.isEmpty(aliVideoBean.getCover())){//阿里云的视频封面
            Glide.with(context).load(aliVideoBean.getCover()+"?x-oss-process=image/resize,w_200").into(iv);
        }
    }

    @Override
    public void getVideoFail(String msg) {

    }


    /**
     * If the back layout is shown, the front is shown and isFront becomes 1; otherwise the back is
     * shown and isFront becomes 0, so the next bind of this item restores that face. isShown also
     * needs every ancestor visible, so a back layout inside a hidden parent counts as not shown.
     */
    private void switchViewVisibility(LinearLayout linear_card_front, LinearLayout linear_card_back,Goods data) {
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

    //添加单品商品到购物车
    private void addSingleGood(final Integer shopId, final Integer goodsId, Integer categoryId) {
        //接口参数
        Map<String, Object> map = new HashMap<>();
        // The request body joins the stored USER_ID and AGENT_SHOP_ID with the item's shopId and
        // goodsId, the mgCatId passed as the categoryId parameter (which shadows the field of that
        // name) and a fixed addType of 1.
        map.put("userId", PropertyConfig.getInstance(context).getInt("USER_ID"));
        map.put("mgCatId", categoryId);
        map.put("agentShopId", PropertyConfig.getInstance(context).getInt("AGENT_SHOP_ID"));
        map.put("shopId", shopId);
        map.put("goodsId", goodsId);
        map.put("addType", 1);
        // The request is asynchronous. The results below arrive on the callback, and onFailure
        // shows a toast.
        Call<Example<CartNumBean>> call = HttpMethods.getInstance().getGitHubService().addSingleGood(map);
        call.enqueue(new Callback<Example<CartNumBean>>() {
            @Override
            public void onResponse(Call<Example<CartNumBean>> call, Response<Example<CartNumBean>> response) {
                // Non-2xx responses show a toast. A code of 0 counts as success; any other
                // code shows the server message.
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        //购物车数量
                        CartNumBean bean = response.body().getData();
                        // The cart count becomes a string, e.g. 5 becomes "5". The context must be
                        // a ShopActivity here, since it is cast before changeCartNum; the goods id
                        // is then recorded in the local database.
                        String cartNum = bean.getCartNum() + "";
                        //改变购物车数量
                        ((ShopActivity) context).changeCartNum(cartNum);
                        //写入数据库
                        DataBaseUtil.addCarToSqlite(context, goodsId);
                    } else {
                        MyUtil.Tosi(context, response.body().getMessage());
                    }
                } else {
                    MyUtil.Tosi(context, "加入购物车失败！");
                }

            }

            @Override
            public void onFailure(Call<Example<CartNumBean>> call, Throwable t) {
                MyUtil.Tosi(context, "加入购物车失败！");
            }
        });
    }
}
