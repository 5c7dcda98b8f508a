/*
 * Feeds a RecyclerView of goods cards, choosing one of five layouts per item from its content type
 * and, for type "3", from its goods activity's type. Binding fills a front face and, when the item
 * has a resource, a back face. It also wires clicks that open detail, shop, video, membership and
 * order screens, or that pass cart additions to an AddCartCallback. For the three activity
 * layouts, getCountTime runs first in each bind and sets the order buttons' clickability, which
 * the bind checks before attaching order listeners. Two flags are written back into the shared
 * Goods objects: the showing face and finished-or-no-stock.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import com.briravia.caigou.activity.AdvanceDetailActivity;
import com.briravia.caigou.activity.GoodsDetailActivity;
import com.briravia.caigou.activity.GroupDetailActivity;
import com.briravia.caigou.activity.JoinVipActivity;
import com.briravia.caigou.activity.PromotionDetailActivity;
import com.briravia.caigou.activity.ShopActivity;
import com.briravia.caigou.activity.SureAdvanceOrderActivity;
import com.briravia.caigou.activity.SureGroupOrderActivity;
import com.briravia.caigou.activity.SurePromotionOrderActivity;
import com.briravia.caigou.activity.video.AliVideoPlayActivity;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.bean.MarketGoodsCategory;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.utils.ViewAnimUtils;
import com.briravia.caigou.weight.RoundAngleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Keeps the caller's list by reference, so the caller and the adapter see each other's changes,
 * including the face and stock flags written here. Nothing in this class calls a notify method, so
 * whoever changes the list must tell the RecyclerView.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Milliseconds passed to every flip animation call and used as the delay for the matching face
     * swap, so the swap happens once that span ends. Changing this one field keeps the animation
     * and the swap in step.
     */
    private int duration = 400;
    /**
     * View-type codes returned by getItemViewType and matched again in onCreateViewHolder and
     * onBindViewHolder. Each code maps to exactly one layout and one holder class, and the casts
     * in onBindViewHolder rely on the holder having been created for the same code.
     */
    public static final int COMMON = 0;
    public static final int PROMOTION = 1;
    public static final int GROUP = 2;
    public static final int ADVANCE = 3;
    public static final int DEFAULT = 4;
    public int currentType = COMMON;
    /**
     * Used for every Glide load, the membership preference lookup, the toast and each
     * startActivity call made by the click handlers.
     */
    private Context context;
    private List<Goods> dataList;
    /**
     * May be null. Both cart buttons check it, so a member's tap does nothing when no callback was
     * given.
     */
    private AddCartCallback callback;
    /**
     * Both are set together by setCategoryId. categoryId is read when a detail click happens, not
     * at bind time. marketGoodsCategory supplies the placeholder image shown for content type "2".
     */
    private MarketGoodsCategory marketGoodsCategory;
    private Integer categoryId;

    /**
     * The list and callback are stored as given. Every item lookup takes the position modulo the
     * list size, so these lookups need a non-empty list whenever anything is bound.
     */
    public HomeAdapter(Context context, List<Goods> dataList, AddCartCallback callback) {
        this.context = context;
        this.dataList = dataList;
        this.callback = callback;
    }

    /**
     * Must be given a non-null category before any content-type "2" item is bound, because the
     * DEFAULT branch reads its image without a check. A later call changes the categoryId sent by
     * detail clicks that follow, with no rebind needed.
     */
    public void setCategoryId(Integer categoryId, MarketGoodsCategory marketGoodsCategory) {
        this.categoryId = categoryId;
        this.marketGoodsCategory = marketGoodsCategory;
    }

    /**
     * Content type "1" gives COMMON and "2" gives DEFAULT. For "3", activity type 1, 2 or 3 gives
     * PROMOTION, GROUP or ADVANCE, so contentType "3" with activity type 2 yields GROUP. Any other
     * content type, and any type-"3" item whose activity type is none of the three, falls through
     * to COMMON. Type-"3" items need a non-null goods activity. Because getItemCount returns the
     * list size, position % size equals position for every position RecyclerView asks about.
     */
    @Override
    public int getItemViewType(int position) {
        if ("1".equals(dataList.get(position % dataList.size()).getContentType())) {
            return COMMON;
        } else if ("2".equals(dataList.get(position % dataList.size()).getContentType())) {
            return DEFAULT;
        } else if ("3".equals(dataList.get(position % dataList.size()).getContentType())) {
            // The activity is looked up again for each comparison. An activity type such as 4
            // matches none of these and reaches the final return, so it is drawn as a plain common
            // card.
            if (1 == dataList.get(position % dataList.size()).getGoodsActivity().getActivityType()) {
                return PROMOTION;
            } else if (2 == dataList.get(position % dataList.size()).getGoodsActivity().getActivityType()) {
                return GROUP;
            } else if (3 == dataList.get(position % dataList.size()).getGoodsActivity().getActivityType()) {
                return ADVANCE;
            }
        }
        return COMMON;
    }


    /**
     * Inflates the layout for the given code without attaching it, since RecyclerView attaches
     * item views itself. The holder constructor then resolves every child view once, so binding
     * only reads fields. The five branches cover every code getItemViewType returns, so the
     * initial null holder is not returned for those codes.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        RecyclerView.ViewHolder holder = null;
        if (viewType == COMMON) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_item, parent, false);
            holder = new CommonViewHolder(itemView);
        } else if (viewType == PROMOTION) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_item_promotion, parent, false);
            holder = new PromotionViewHolder(itemView);
        } else if (viewType == GROUP) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_item_group, parent, false);
            holder = new GroupViewHolder(itemView);
        } else if (viewType == ADVANCE) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_item_advance, parent, false);
            holder = new AdvanceViewHolder(itemView);
        } else if (viewType == DEFAULT) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_item_default, parent, false);
            holder = new DefaultViewHolder(itemView);
        }
        return holder;
    }

    /**
     * Recomputes the type from the item and casts the holder to the matching class. This holds
     * only while the item's content type and activity type stay as they were when the holder was
     * made, or the change was notified. Holders are recycled, so each branch rewrites every field
     * it shows and attaches its listeners again. Click handlers capture this bind's position and
     * fetch the item when clicked, so they see flags written after binding.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewholder, final int position) {
        if (getItemViewType(position) == COMMON) {
            // A final alias that the anonymous listeners below can capture. The casts of
            // viewholder on the following lines refer to the same object.
            final CommonViewHolder holder = (CommonViewHolder) viewholder;
            ((CommonViewHolder) viewholder).tv_title.setText(dataList.get(position % dataList.size()).getGoodsName());
            ((CommonViewHolder) viewholder).tv_goods_price.setText(NumberUitls.kp2Num(dataList.get(position % dataList.size()).getSalePrice().doubleValue()));
            ((CommonViewHolder) viewholder).tv_shop_name.setText(dataList.get(position % dataList.size()).getShopName());
            ((CommonViewHolder) viewholder).tv_origin.setText("产地: " + dataList.get(position % dataList.size()).getOriginal());
            ((CommonViewHolder) viewholder).tv_unitname.setText("/" + dataList.get(position % dataList.size()).getUnitName());
            ((CommonViewHolder) viewholder).tv_unit_name.setText("/" + dataList.get(position % dataList.size()).getUnitName());
            ((CommonViewHolder) viewholder).tv_unitPcs.setText("" + dataList.get(position % dataList.size()).getUnitPcs());
            ((CommonViewHolder) viewholder).tv_unitPcsName.setText(dataList.get(position % dataList.size()).getUnitPcsName());
            // Appends an image-processing query asking the server for a copy 400 pixels wide, so
            // list cards fetch smaller images. The concatenation assumes the icon URL carries no
            // query string of its own. Glide drops any earlier load aimed at this recycled
            // ImageView.
            Glide.with(context).load(dataList.get(position % dataList.size()).getGoodsIcon() + "?x-oss-process=image/resize,w_400")
                    .into(((CommonViewHolder) viewholder).mImageView);
            // Restores the face stored on the Goods by switchViewVisibility, so a recycled holder
            // shows the side this item was last turned to rather than its previous item's side.
            // Only the value 1 shows the front; any other value shows the back.
            if (dataList.get(position % dataList.size()).getIsFront() == 1) {
                ((CommonViewHolder) viewholder).linear_card_back.setVisibility(View.GONE);
                ((CommonViewHolder) viewholder).linear_card_front.setVisibility(View.VISIBLE);
            } else {
                ((CommonViewHolder) viewholder).linear_card_front.setVisibility(View.GONE);
                ((CommonViewHolder) viewholder).linear_card_back.setVisibility(View.VISIBLE);
            }
            // With no resource, the flip button is hidden but still takes layout space, since
            // INVISIBLE keeps its size and GONE would not. The back face's texts and listeners are
            // then not touched in this bind, so it keeps whatever a previous item left there.
            if (dataList.get(position % dataList.size()).getHasResource() == 0) {
                ((CommonViewHolder) viewholder).iv_source.setVisibility(View.INVISIBLE);
            } else {
                ((CommonViewHolder) viewholder).iv_source.setVisibility(View.VISIBLE);
                ((CommonViewHolder) viewholder).tv_title_back.setText(dataList.get(position % dataList.size()).getGoodsName());
                ((CommonViewHolder) viewholder).tv_goods_price_back.setText(NumberUitls.kp2Num(dataList.get(position % dataList.size())
                        .getSalePrice().doubleValue()));
                ((CommonViewHolder) viewholder).tv_origin_back.setText("产地: " + dataList.get(position % dataList.size()).getOriginal());
                ((CommonViewHolder) viewholder).tv_unitname_back.setText("/" + dataList.get(position % dataList.size()).getUnitName());
                ((CommonViewHolder) viewholder).tv_unit_name_back.setText("/" + dataList.get(position % dataList.size()).getUnitName());
                ((CommonViewHolder) viewholder).tv_shop_name_back.setText(dataList.get(position % dataList.size()).getShopName());
                ((CommonViewHolder) viewholder).tv_unitPcs_back.setText("" + dataList.get(position % dataList.size()).getUnitPcs());
                ((CommonViewHolder) viewholder).tv_unitPcsName_back.setText(dataList.get(position % dataList.size()).getUnitPcsName());
                ((CommonViewHolder) viewholder).iv_shopping_cart_back.setOnClickListener(new View.OnClickListener() {
                    // Membership is read from preferences at tap time, so a user who joins later
                    // can add without a rebind. Members reach the callback with the back cart icon
                    // and the item's agent shop, shop, goods and agent goods ids. Others are sent
                    // to the membership screen.
                    @Override
                    public void onClick(View v) {
                        if (PropertyConfig.getInstance(context).getBoolean("IS_VIP")) {
                            if (callback != null)
                                callback.addAction(holder.iv_shopping_cart_back,
                                        dataList.get(position % dataList.size()).getAgentShopId(),
                                        dataList.get(position % dataList.size()).getShopId(),
                                        dataList.get(position % dataList.size()).getGoodsId(),
                                        dataList.get(position % dataList.size()).getAgentGoodsId());
                        } else {
                            // isFromMain is set to true on every membership redirect from this
                            // adapter, from either cart button.
                            Intent intent = new Intent(context, JoinVipActivity.class);
                            intent.putExtra("isFromMain", true);
                            context.startActivity(intent);
                        }
                    }
                });
                // Attached only when the item has a resource. The player opens only when the goods
                // has video content, which is passed as the video id. A null or empty value, which
                // TextUtils.isEmpty treats alike, shows a toast saying the video is empty.
                holder.iv_video_start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(dataList.get(position % dataList.size()).getGoodsVideoContent())) {
                            Intent intent = new Intent(context, AliVideoPlayActivity.class);
                            intent.putExtra("videoId", dataList.get(position % dataList.size()).getGoodsVideoContent());
                            context.startActivity(intent);
                        } else {
                            MyUtil.Tosi(context, "视频为空！");
                        }
                    }
                });
                ((CommonViewHolder) viewholder).iv_source_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flip runs on the inner container, while the face swap is posted on
                        // the outer container after the same duration. Every flip call in this
                        // adapter passes -1 as its last argument. The direction of the swap comes
                        // from which face is showing when the posted task runs.
                        ViewAnimUtils.flip(holder.linear_default, duration, -1);
                        // postDelayed runs the task on the main thread after duration
                        // milliseconds. The swap works on this holder's two faces and on the Goods
                        // found at the captured position when the task runs.
                        holder.linear.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                switchViewVisibility(holder.linear_card_front, holder.linear_card_back, dataList.get(position % dataList.size()));
                            }
                        }, duration);
                    }
                });
            }
            ((CommonViewHolder) viewholder).iv_shopping_cart.setOnClickListener(new View.OnClickListener() {
                // Attached on every bind, whether or not the item has a resource. It follows the
                // same membership rule as the back cart button and passes the front icon as the
                // view.
                @Override
                public void onClick(View v) {
                    if (PropertyConfig.getInstance(context).getBoolean("IS_VIP")) {
                        if (callback != null)
                            callback.addAction(holder.iv_shopping_cart,
                                    dataList.get(position % dataList.size()).getAgentShopId(),
                                    dataList.get(position % dataList.size()).getShopId(),
                                    dataList.get(position % dataList.size()).getGoodsId(),
                                    dataList.get(position % dataList.size()).getAgentGoodsId());
                    } else {
                        Intent intent = new Intent(context, JoinVipActivity.class);
                        intent.putExtra("isFromMain", true);
                        context.startActivity(intent);
                    }
                }
            });
            ((CommonViewHolder) viewholder).mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends goodsId, shopId and agentGoodsId from the item, plus the adapter's
                    // categoryId as it stands at tap time. This lets the detail screen reflect the
                    // most recent setCategoryId call.
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    intent.putExtra("goodsId", dataList.get(position % dataList.size()).getGoodsId());
                    intent.putExtra("shopId", dataList.get(position % dataList.size()).getShopId());
                    intent.putExtra("categoryId", categoryId);
                    intent.putExtra("agentGoodsId", dataList.get(position % dataList.size()).getAgentGoodsId());
                    context.startActivity(intent);
                }
            });
            ((CommonViewHolder) viewholder).iv_source.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flip-then-swap sequence as the back button. It is attached on every
                    // bind, but the button is invisible for items without a resource, and
                    // invisible views receive no taps.
                    ViewAnimUtils.flip(holder.linear_default, duration, -1);
                    holder.linear.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switchViewVisibility(holder.linear_card_front, holder.linear_card_back, dataList.get(position % dataList.size()));
                        }
                    }, duration);
                }
            });
            ((CommonViewHolder) viewholder).tv_shop_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the item up by position without the modulo used elsewhere. The result
                    // is the same for every position below getItemCount.
                    Intent intent = new Intent(context, ShopActivity.class);
                    intent.putExtra("shopId", dataList.get(position).getShopId());
                    context.startActivity(intent);
                }
            });
        } else if (getItemViewType(position) == PROMOTION) {
            final PromotionViewHolder holder = (PromotionViewHolder) viewholder;
            // Must run before any listener is attached, because it sets the clickable state of
            // both buy buttons and the item's finished-or-no-stock flag. The isClickable checks
            // and the detail click below read those. Its four strings come straight from the goods
            // activity and are parsed inside.
            getCountTime(dataList.get(position % dataList.size()).getGoodsActivity().getSysDate(),
                    dataList.get(position % dataList.size()).getGoodsActivity().getEndTime(),
                    dataList.get(position % dataList.size()).getGoodsActivity().getGoodsStock(),
                    dataList.get(position % dataList.size()).getGoodsActivity().getAlreadySales(),
                    ((PromotionViewHolder) viewholder).tv_countdown,
                    ((PromotionViewHolder) viewholder).iv_exercise_tip,
                    ((PromotionViewHolder) viewholder).tv_buy_soon,
                    ((PromotionViewHolder) viewholder).tv_buy_soon_back, position);
            ((PromotionViewHolder) viewholder).tv_title.setText(dataList.get(position % dataList.size()).getGoodsName());
            ((PromotionViewHolder) viewholder).tv_goods_price.setText(NumberUitls.kp2Num(dataList.get(position % dataList.size())
                    .getGoodsActivity().getGoodsPrice().doubleValue()));
            ((PromotionViewHolder) viewholder).tv_init_price.setText("¥" + NumberUitls.kp2Num(
                    dataList.get(position % dataList.size()).getSalePrice().doubleValue()) + "/" +
                    dataList.get(position % dataList.size()).getUnitName());
            ((PromotionViewHolder) viewholder).tv_init_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            ((PromotionViewHolder) viewholder).tv_shop_name.setText(dataList.get(position % dataList.size()).getShopName());
            ((PromotionViewHolder) viewholder).tv_origin.setText("产地: " + dataList.get(position % dataList.size()).getOriginal());
            ((PromotionViewHolder) viewholder).tv_unitname.setText("/" + dataList.get(position % dataList.size()).getUnitName());
            ((PromotionViewHolder) viewholder).tv_unit_name.setText("/" + dataList.get(position % dataList.size()).getUnitName());
            ((PromotionViewHolder) viewholder).tv_unitPcs.setText("" + dataList.get(position % dataList.size()).getUnitPcs());
            ((PromotionViewHolder) viewholder).tv_unitPcsName.setText(dataList.get(position % dataList.size()).getUnitPcsName());
            ((PromotionViewHolder) viewholder).tv_already_amount.setText(dataList.get(position % dataList.size()).getGoodsActivity().getAlreadySales());
            ((PromotionViewHolder) viewholder).tv_already_unit.setText(dataList.get(position % dataList.size()).getUnitName());
            // The regular-price lines above are formatted as "¥", the kp2Num price, "/" and the
            // unit. setFlags replaces the paint's whole flag set with strike-through plus
            // anti-aliasing rather than adding to the flags it had.
            Glide.with(context).load(dataList.get(position % dataList.size()).getGoodsIcon() + "?x-oss-process=image/resize,w_400")
                    .into(((PromotionViewHolder) viewholder).mImageView);
            // Same face restore as the common card, reading the isFront value this item last
            // stored.
            if (dataList.get(position % dataList.size()).getIsFront() == 1) {
                ((PromotionViewHolder) viewholder).linear_card_back.setVisibility(View.GONE);
                ((PromotionViewHolder) viewholder).linear_card_front.setVisibility(View.VISIBLE);
            } else {
                ((PromotionViewHolder) viewholder).linear_card_front.setVisibility(View.GONE);
                ((PromotionViewHolder) viewholder).linear_card_back.setVisibility(View.VISIBLE);
            }
            // As on the common card, only items with a resource get their back face filled. The
            // back mirrors the front: activity price, struck-through sale price and sales so far.
            if (dataList.get(position % dataList.size()).getHasResource() == 0) {
                ((PromotionViewHolder) viewholder).iv_source.setVisibility(View.INVISIBLE);
            } else {
                ((PromotionViewHolder) viewholder).iv_source.setVisibility(View.VISIBLE);
                ((PromotionViewHolder) viewholder).tv_title_back.setText(dataList.get(position % dataList.size()).getGoodsName());
                ((PromotionViewHolder) viewholder).tv_goods_price_back.setText(NumberUitls.kp2Num(dataList.get(position % dataList.size())
                        .getGoodsActivity().getGoodsPrice().doubleValue()));
                ((PromotionViewHolder) viewholder).tv_init_price_back.setText("¥" + NumberUitls.kp2Num(dataList.get(position % dataList.size())
                        .getSalePrice().doubleValue()) + "/" + dataList.get(position % dataList.size()).getUnitName());
                ((PromotionViewHolder) viewholder).tv_init_price_back.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                ((PromotionViewHolder) viewholder).tv_origin_back.setText("产地: " + dataList.get(position % dataList.size()).getOriginal());
                ((PromotionViewHolder) viewholder).tv_unitname_back.setText("/" + dataList.get(position % dataList.size()).getUnitName());
                ((PromotionViewHolder) viewholder).tv_unit_name_back.setText("/" + dataList.get(position % dataList.size()).getUnitName());
                ((PromotionViewHolder) viewholder).tv_shop_name_back.setText(dataList.get(position % dataList.size()).getShopName());
                ((PromotionViewHolder) viewholder).tv_unitPcs_back.setText("" + dataList.get(position % dataList.size()).getUnitPcs());
                ((PromotionViewHolder) viewholder).tv_unitPcsName_back.setText(dataList.get(position % dataList.size()).getUnitPcsName());
                ((PromotionViewHolder) viewholder).tv_already_amount_back.setText(dataList.get(position % dataList.size()).getGoodsActivity().getAlreadySales());
                ((PromotionViewHolder) viewholder).tv_already_unit_back.setText(dataList.get(position % dataList.size()).getUnitName());
                ((PromotionViewHolder) viewholder).iv_video_start_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(dataList.get(position % dataList.size()).getGoodsVideoContent())) {
                            Intent intent = new Intent(context, AliVideoPlayActivity.class);
                            intent.putExtra("videoId", dataList.get(position % dataList.size()).getGoodsVideoContent());
                            context.startActivity(intent);
                        } else {
                            MyUtil.Tosi(context, "视频为空！");
                        }
                    }
                });
                ((PromotionViewHolder) viewholder).iv_source_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewAnimUtils.flip(holder.linear_default, duration, -1);
                        holder.linear.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                switchViewVisibility(holder.linear_card_front, holder.linear_card_back, dataList.get(position % dataList.size()));
                            }
                        }, duration);
                    }
                });
                // getCountTime has already run for this item, so isClickable reflects its stock
                // and end time. The listener is attached only when it is true, because
                // setOnClickListener would itself make the view clickable again and undo the
                // disabled state. A recycled, now-disabled button may keep an older listener, but
                // a non-clickable view does not respond to taps.
                if (holder.tv_buy_soon_back.isClickable()) {
                    holder.tv_buy_soon_back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The order confirmation screen receives the whole Goods object under
                            // "goods" rather than separate ids.
                            Intent intent = new Intent(context, SurePromotionOrderActivity.class);
                            intent.putExtra("goods", dataList.get(position % dataList.size()));
                            context.startActivity(intent);
                        }
                    });
                }
            }
            ((PromotionViewHolder) viewholder).mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Besides the ids common cards send, promotion details get the activity id and
                    // the finished-or-no-stock flag that getCountTime wrote during this bind.
                    Intent intent = new Intent(context, PromotionDetailActivity.class);
                    intent.putExtra("goodsId", dataList.get(position % dataList.size()).getGoodsId());
                    intent.putExtra("shopId", dataList.get(position % dataList.size()).getShopId());
                    intent.putExtra("categoryId", categoryId);
                    intent.putExtra("agentGoodsId", dataList.get(position % dataList.size()).getAgentGoodsId());
                    intent.putExtra("goodsActivityId", dataList.get(position % dataList.size()).getGoodsActivity().getId());
                    intent.putExtra("isFinishedOrNoStock", dataList.get(position % dataList.size()).isFinishedOrNoStock());
                    context.startActivity(intent);
                }
            });
            ((PromotionViewHolder) viewholder).iv_source.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Front flip button for promotion cards, using the same delayed swap as its
                    // back counterpart.
                    ViewAnimUtils.flip(holder.linear_default, duration, -1);
                    holder.linear.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switchViewVisibility(holder.linear_card_front, holder.linear_card_back, dataList.get(position % dataList.size()));
                        }
                    }, duration);
                }
            });
            // Same clickable guard as the back buy button, attached after getCountTime has decided
            // whether buying is open.
            if (holder.tv_buy_soon.isClickable()) {
                holder.tv_buy_soon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SurePromotionOrderActivity.class);
                        intent.putExtra("goods", dataList.get(position % dataList.size()));
                        context.startActivity(intent);
                    }
                });
            }
            ((PromotionViewHolder) viewholder).tv_shop_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShopActivity.class);
                    // Direct position lookup, the same item as the modulo lookups for any bound
                    // position.
                    intent.putExtra("shopId", dataList.get(position).getShopId());
                    context.startActivity(intent);
                }
            });
        } else if (getItemViewType(position) == GROUP) {
            final GroupViewHolder holder = (GroupViewHolder) viewholder;
            // Group cards pass their join buttons as the two views to enable or disable.
            // getCountTime therefore opens or closes joining exactly as it does buying on
            // promotion cards.
            getCountTime(dataList.get(position % dataList.size()).getGoodsActivity().getSysDate(),
                    dataList.get(position % dataList.size()).getGoodsActivity().getEndTime(),
                    dataList.get(position % dataList.size()).getGoodsActivity().getGoodsStock(),
                    dataList.get(position % dataList.size()).getGoodsActivity().getAlreadySales(),
                    ((GroupViewHolder) viewholder).tv_countdown,
                    ((GroupViewHolder) viewholder).iv_exercise_tip,
                    ((GroupViewHolder) viewholder).tv_join_group,
                    ((GroupViewHolder) viewholder).tv_join_group_back, position);
            ((GroupViewHolder) viewholder).tv_title.setText(dataList.get(position % dataList.size()).getGoodsName());
            ((GroupViewHolder) viewholder).tv_goods_price.setText(NumberUitls.kp2Num(dataList.get(position % dataList.size())
                    .getGoodsActivity().getGoodsPrice().doubleValue()));
            ((GroupViewHolder) viewholder).tv_init_price.setText("¥" + NumberUitls.kp2Num(
                    dataList.get(position % dataList.size()).getSalePrice().doubleValue()) + "/" +
                    dataList.get(position % dataList.size()).getUnitName());
            ((GroupViewHolder) viewholder).tv_init_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            ((GroupViewHolder) viewholder).tv_shop_name.setText(dataList.get(position % dataList.size()).getShopName());
            ((GroupViewHolder) viewholder).tv_origin.setText("产地: " + dataList.get(position % dataList.size()).getOriginal());
            ((GroupViewHolder) viewholder).tv_unitname.setText("/" + dataList.get(position % dataList.size()).getUnitName());
            ((GroupViewHolder) viewholder).tv_unit_name.setText("/" + dataList.get(position % dataList.size()).getUnitName());
            ((GroupViewHolder) viewholder).tv_unitPcs.setText("" + dataList.get(position % dataList.size()).getUnitPcs());
            ((GroupViewHolder) viewholder).tv_unitPcsName.setText(dataList.get(position % dataList.size()).getUnitPcsName());
            ((GroupViewHolder) viewholder).tv_already_amount.setText(dataList.get(position % dataList.size()).getGoodsActivity().getAlreadySales());
            ((GroupViewHolder) viewholder).tv_already_unit.setText(dataList.get(position % dataList.size()).getUnitName());
            // Same 400-pixel-wide image request and face restore as the other cards.
            Glide.with(context).load(dataList.get(position % dataList.size()).getGoodsIcon() + "?x-oss-process=image/resize,w_400")
                    .into(((GroupViewHolder) viewholder).mImageView);
            if (dataList.get(position % dataList.size()).getIsFront() == 1) {
                ((GroupViewHolder) viewholder).linear_card_back.setVisibility(View.GONE);
                ((GroupViewHolder) viewholder).linear_card_front.setVisibility(View.VISIBLE);
            } else {
                ((GroupViewHolder) viewholder).linear_card_front.setVisibility(View.GONE);
                ((GroupViewHolder) viewholder).linear_card_back.setVisibility(View.VISIBLE);
            }
            // Back face for group cards, filled only when the item has a resource. It mirrors the
            // front's prices, units and sales.
            if (dataList.get(position % dataList.size()).getHasResource() == 0) {
                ((GroupViewHolder) viewholder).iv_source.setVisibility(View.INVISIBLE);
            } else {
                ((GroupViewHolder) viewholder).iv_source.setVisibility(View.VISIBLE);
                ((GroupViewHolder) viewholder).tv_title_back.setText(dataList.get(position % dataList.size()).getGoodsName());
                ((GroupViewHolder) viewholder).tv_goods_price_back.setText(NumberUitls.kp2Num(dataList.get(position % dataList.size())
                        .getGoodsActivity().getGoodsPrice().doubleValue()));
                ((GroupViewHolder) viewholder).tv_init_price_back.setText("¥" + NumberUitls.kp2Num(dataList.get(position % dataList.size())
                        .getSalePrice().doubleValue()) + "/" + dataList.get(position % dataList.size()).getUnitName());
                ((GroupViewHolder) viewholder).tv_init_price_back.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                ((GroupViewHolder) viewholder).tv_origin_back.setText("产地: " + dataList.get(position % dataList.size()).getOriginal());
                ((GroupViewHolder) viewholder).tv_unitname_back.setText("/" + dataList.get(position % dataList.size()).getUnitName());
                ((GroupViewHolder) viewholder).tv_unit_name_back.setText("/" + dataList.get(position % dataList.size()).getUnitName());
                ((GroupViewHolder) viewholder).tv_shop_name_back.setText(dataList.get(position % dataList.size()).getShopName());
                ((GroupViewHolder) viewholder).tv_unitPcs_back.setText("" + dataList.get(position % dataList.size()).getUnitPcs());
                ((GroupViewHolder) viewholder).tv_unitPcsName_back.setText(dataList.get(position % dataList.size()).getUnitPcsName());
                ((GroupViewHolder) viewholder).tv_already_amount_back.setText(dataList.get(position % dataList.size()).getGoodsActivity().getAlreadySales());
                ((GroupViewHolder) viewholder).tv_already_unit_back.setText(dataList.get(position % dataList.size()).getUnitName());
                ((GroupViewHolder) viewholder).iv_video_start_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(dataList.get(position % dataList.size()).getGoodsVideoContent())) {
                            Intent intent = new Intent(context, AliVideoPlayActivity.class);
                            intent.putExtra("videoId", dataList.get(position % dataList.size()).getGoodsVideoContent());
                            context.startActivity(intent);
                        } else {
                            MyUtil.Tosi(context, "视频为空！");
                        }
                    }
                });
                ((GroupViewHolder) viewholder).iv_source_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewAnimUtils.flip(holder.linear_default, duration, -1);
                        holder.linear.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                switchViewVisibility(holder.linear_card_front, holder.linear_card_back, dataList.get(position % dataList.size()));
                            }
                        }, duration);
                    }
                });
                // Same clickable guard as the promotion buy button. An enabled join button opens
                // the group order confirmation with the whole item.
                if (holder.tv_join_group_back.isClickable()) {
                    holder.tv_join_group_back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, SureGroupOrderActivity.class);
                            intent.putExtra("goods", dataList.get(position % dataList.size()));
                            context.startActivity(intent);
                        }
                    });
                }
            }
            ((GroupViewHolder) viewholder).mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Group details receive the same extras as promotion details, including the
                    // activity id and the finished-or-no-stock flag.
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("goodsId", dataList.get(position % dataList.size()).getGoodsId());
                    intent.putExtra("shopId", dataList.get(position % dataList.size()).getShopId());
                    intent.putExtra("categoryId", categoryId);
                    intent.putExtra("agentGoodsId", dataList.get(position % dataList.size()).getAgentGoodsId());
                    intent.putExtra("goodsActivityId", dataList.get(position % dataList.size()).getGoodsActivity().getId());
                    intent.putExtra("isFinishedOrNoStock", dataList.get(position % dataList.size()).isFinishedOrNoStock());
                    context.startActivity(intent);
                }
            });
            ((GroupViewHolder) viewholder).iv_source.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewAnimUtils.flip(holder.linear_default, duration, -1);
                    holder.linear.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switchViewVisibility(holder.linear_card_front, holder.linear_card_back, dataList.get(position % dataList.size()));
                        }
                    }, duration);
                }
            });
            // Front join button, attached only while getCountTime left it clickable.
            if (holder.tv_join_group.isClickable()) {
                holder.tv_join_group.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SureGroupOrderActivity.class);
                        intent.putExtra("goods", dataList.get(position % dataList.size()));
                        context.startActivity(intent);
                    }
                });
            }
            ((GroupViewHolder) viewholder).tv_shop_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShopActivity.class);
                    // Direct position lookup, matching the modulo lookups for any bound position.
                    intent.putExtra("shopId", dataList.get(position).getShopId());
                    context.startActivity(intent);
                }
            });
        } else if (getItemViewType(position) == ADVANCE) {
            final AdvanceViewHolder holder = (AdvanceViewHolder) viewholder;
            // Advance cards hand LinearLayouts instead of text buttons to getCountTime. It only
            // needs plain Views to set selection and clickability.
            getCountTime(dataList.get(position % dataList.size()).getGoodsActivity().getSysDate(),
                    dataList.get(position % dataList.size()).getGoodsActivity().getEndTime(),
                    dataList.get(position % dataList.size()).getGoodsActivity().getGoodsStock(),
                    dataList.get(position % dataList.size()).getGoodsActivity().getAlreadySales(),
                    ((AdvanceViewHolder) viewholder).tv_countdown,
                    ((AdvanceViewHolder) viewholder).iv_exercise_tip,
                    ((AdvanceViewHolder) viewholder).linear_start_advance,
                    ((AdvanceViewHolder) viewholder).linear_start_advance_back, position);
            ((AdvanceViewHolder) viewholder).tv_title.setText(dataList.get(position % dataList.size()).getGoodsName());
            ((AdvanceViewHolder) viewholder).tv_goods_price.setText(NumberUitls.kp2Num(dataList.get(position % dataList.size())
                    .getGoodsActivity().getGoodsPrice().doubleValue()));
            ((AdvanceViewHolder) viewholder).tv_shop_name.setText(dataList.get(position % dataList.size()).getShopName());
            ((AdvanceViewHolder) viewholder).tv_origin.setText("产地: " + dataList.get(position % dataList.size()).getOriginal());
            ((AdvanceViewHolder) viewholder).tv_unitname.setText("/" + dataList.get(position % dataList.size()).getUnitName());
            ((AdvanceViewHolder) viewholder).tv_unit_name.setText("/" + dataList.get(position % dataList.size()).getUnitName());
            ((AdvanceViewHolder) viewholder).tv_unitPcs.setText("" + dataList.get(position % dataList.size()).getUnitPcs());
            ((AdvanceViewHolder) viewholder).tv_unitPcsName.setText(dataList.get(position % dataList.size()).getUnitPcsName());
            ((AdvanceViewHolder) viewholder).tv_already_amount.setText(dataList.get(position % dataList.size()).getGoodsActivity().getAlreadySales());
            ((AdvanceViewHolder) viewholder).tv_already_unit.setText(dataList.get(position % dataList.size()).getUnitName());
            ((AdvanceViewHolder) viewholder).tv_front_money.setText("¥" + NumberUitls.kp2Num(
                    dataList.get(position % dataList.size()).getGoodsActivity().getFrontMoney()));
            // Advance cards have no struck-through regular price. Instead the front-money line
            // above shows "¥" followed by the kp2Num-formatted value from the goods activity.
            Glide.with(context).load(dataList.get(position % dataList.size()).getGoodsIcon() + "?x-oss-process=image/resize,w_400")
                    .into(((AdvanceViewHolder) viewholder).mImageView);
            if (dataList.get(position % dataList.size()).getIsFront() == 1) {
                ((AdvanceViewHolder) viewholder).linear_card_back.setVisibility(View.GONE);
                ((AdvanceViewHolder) viewholder).linear_card_front.setVisibility(View.VISIBLE);
            } else {
                ((AdvanceViewHolder) viewholder).linear_card_front.setVisibility(View.GONE);
                ((AdvanceViewHolder) viewholder).linear_card_back.setVisibility(View.VISIBLE);
            }
            // Back face for advance cards, filled only when the item has a resource, including its
            // own front-money line.
            if (dataList.get(position % dataList.size()).getHasResource() == 0) {
                ((AdvanceViewHolder) viewholder).iv_source.setVisibility(View.INVISIBLE);
            } else {
                ((AdvanceViewHolder) viewholder).iv_source.setVisibility(View.VISIBLE);
                ((AdvanceViewHolder) viewholder).tv_title_back.setText(dataList.get(position % dataList.size()).getGoodsName());
                ((AdvanceViewHolder) viewholder).tv_goods_price_back.setText(NumberUitls.kp2Num(dataList.get(position % dataList.size())
                        .getGoodsActivity().getGoodsPrice().doubleValue()));
                ((AdvanceViewHolder) viewholder).tv_origin_back.setText("产地: " + dataList.get(position % dataList.size()).getOriginal());
                ((AdvanceViewHolder) viewholder).tv_unitname_back.setText("/" + dataList.get(position % dataList.size()).getUnitName());
                ((AdvanceViewHolder) viewholder).tv_unit_name_back.setText("/" + dataList.get(position % dataList.size()).getUnitName());
                ((AdvanceViewHolder) viewholder).tv_shop_name_back.setText(dataList.get(position % dataList.size()).getShopName());
                ((AdvanceViewHolder) viewholder).tv_unitPcs_back.setText("" + dataList.get(position % dataList.size()).getUnitPcs());
                ((AdvanceViewHolder) viewholder).tv_unitPcsName_back.setText(dataList.get(position % dataList.size()).getUnitPcsName());
                ((AdvanceViewHolder) viewholder).tv_already_amount_back.setText(dataList.get(position % dataList.size()).getGoodsActivity().getAlreadySales());
                ((AdvanceViewHolder) viewholder).tv_already_unit_back.setText(dataList.get(position % dataList.size()).getUnitName());
                ((AdvanceViewHolder) viewholder).tv_front_money_back.setText("¥" + NumberUitls.kp2Num(dataList.get(position % dataList.size())
                        .getGoodsActivity().getFrontMoney()));
                ((AdvanceViewHolder) viewholder).iv_video_start_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(dataList.get(position % dataList.size()).getGoodsVideoContent())) {
                            Intent intent = new Intent(context, AliVideoPlayActivity.class);
                            intent.putExtra("videoId", dataList.get(position % dataList.size()).getGoodsVideoContent());
                            context.startActivity(intent);
                        } else {
                            MyUtil.Tosi(context, "视频为空！");
                        }
                    }
                });
                ((AdvanceViewHolder) viewholder).iv_source_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewAnimUtils.flip(holder.linear_default, duration, -1);
                        holder.linear.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                switchViewVisibility(holder.linear_card_front, holder.linear_card_back, dataList.get(position % dataList.size()));
                            }
                        }, duration);
                    }
                });
                // The back order layout gets a listener only while clickable, for the same reason
                // as the promotion buy buttons.
                if (holder.linear_start_advance_back.isClickable()) {
                    holder.linear_start_advance_back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, SureAdvanceOrderActivity.class);
                            intent.putExtra("goods", dataList.get(position % dataList.size()));
                            context.startActivity(intent);
                        }
                    });
                }
            }
            ((AdvanceViewHolder) viewholder).mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Advance details receive the same extras as promotion and group details.
                    Intent intent = new Intent(context, AdvanceDetailActivity.class);
                    intent.putExtra("goodsId", dataList.get(position % dataList.size()).getGoodsId());
                    intent.putExtra("shopId", dataList.get(position % dataList.size()).getShopId());
                    intent.putExtra("categoryId", categoryId);
                    intent.putExtra("agentGoodsId", dataList.get(position % dataList.size()).getAgentGoodsId());
                    intent.putExtra("goodsActivityId", dataList.get(position % dataList.size()).getGoodsActivity().getId());
                    intent.putExtra("isFinishedOrNoStock", dataList.get(position % dataList.size()).isFinishedOrNoStock());
                    context.startActivity(intent);
                }
            });
            ((AdvanceViewHolder) viewholder).iv_source.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewAnimUtils.flip(holder.linear_default, duration, -1);
                    holder.linear.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switchViewVisibility(holder.linear_card_front, holder.linear_card_back, dataList.get(position % dataList.size()));
                        }
                    }, duration);
                }
            });
            // The front order layout gets a listener only while getCountTime left it clickable.
            if (holder.linear_start_advance.isClickable()) {
                holder.linear_start_advance.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SureAdvanceOrderActivity.class);
                        intent.putExtra("goods", dataList.get(position % dataList.size()));
                        context.startActivity(intent);
                    }
                });
            }
            ((AdvanceViewHolder) viewholder).tv_shop_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShopActivity.class);
                    // Direct position lookup, matching the modulo lookups for any bound position.
                    intent.putExtra("shopId", dataList.get(position).getShopId());
                    context.startActivity(intent);
                }
            });
        } else if (getItemViewType(position) == DEFAULT) {
            // Shows only the category placeholder image with no listener, and none of the item's
            // own fields are used. It depends on setCategoryId having supplied the category first.
            DefaultViewHolder holder = (DefaultViewHolder) viewholder;
            Glide.with(context).load(marketGoodsCategory.getImageDefault() + "?x-oss-process=image/resize,w_400").into(holder.iv_default);
        }
    }

    /**
     * One row per list item, so the modulo lookups never wrap. An empty list yields zero rows, so
     * no lookup divides by a size of zero.
     */
    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Receives cart additions from members. The view is the tapped cart icon, front or back,
     * followed by the item's agent shop, shop, goods and agent goods ids in that order.
     */
    public interface AddCartCallback {
        void addAction(View item, Integer agentShopId, Integer shopId, Integer goodsId, Integer agentGoodsId);
    }

    /*********************
     * 切换卡片正反面显示
     ***************************/
    private void switchViewVisibility(LinearLayout linear_card_front, LinearLayout linear_card_back, Goods data) {
        // isShown is true only when the back face and every ancestor are VISIBLE and attached to a
        // window. So a card showing its back turns to the front, and any other state turns to the
        // back. The result is written to the Goods as 1 for front and 0 for back, and the next
        // bind reads it to restore the face.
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
     * Remaining stock (stock minus sales) is checked first, so an exhausted item reads sold out
     * even with time left. Otherwise a positive time difference shows a countdown, and anything
     * else shows ended. Only the countdown case leaves both views selected and clickable, and the
     * item's finished-or-no-stock flag is set to match. Any parse failure, including a null or
     * non-numeric string, is caught silently and leaves the views and flag as they were.
     */
    private void getCountTime(String sysTime, String endTime, String stock, String alreadySale,
                              TextView tv_countdown, ImageView iv, View view_front, View view_back, int position) {
        // A new formatter per call, so no instance is shared. Both strings are parsed with the
        // same pattern and the same default time zone before they are subtracted.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = df.parse(sysTime);
            Date d2 = df.parse(endTime);

            // Milliseconds per second, minute, hour and day. The day value, 86,400,000, still fits
            // in an int, and the products below are computed as long because days and hours are
            // long.
            int ss = 1000;
            int mi = ss * 60;
            int hh = mi * 60;
            int dd = hh * 24;

            // For a difference of 93,780,000 ms: days = 93,780,000 / 86,400,000 = 1; hours =
            // 7,380,000 / 3,600,000 = 2; minutes = 180,000 / 60,000 = 3. That gives 1 day 2 hours
            // 3 minutes, and the leftover seconds are dropped by integer division. A zero or
            // negative difference never uses these parts, because it goes to the ended branch.
            long diff = d2.getTime() - d1.getTime();
            long days = diff / dd;
            long hours = (diff - days * dd) / hh;
            long minutes = (diff - days * dd - hours * hh) / mi;

            // Stock and sales arrive as strings and are parsed as doubles, so fractional
            // quantities work. Stock "50" with sales "50" gives 0, which counts as sold out.
            Double surplusGoods = Double.parseDouble(stock) - Double.parseDouble(alreadySale);
            if (surplusGoods <= 0) {
                // The text means "sold out", and the tip image switches to the no-stock icon.
                tv_countdown.setText("已抢完");
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.mipmap.icon_no_stock);

                // Both faces' order views are deselected and made unclickable together, so neither
                // side of the card can start an order. The bind then skips attaching listeners
                // because isClickable is now false.
                view_front.setSelected(false);
                view_back.setSelected(false);
                view_front.setClickable(false);
                view_back.setClickable(false);
                // Stored on the Goods so a detail click made later can pass it on.
                dataList.get(position % dataList.size()).setFinishedOrNoStock(true);
            } else if (diff > 0) {
                // The text reads "until end", then days, hours and minutes, for example "距结束
                // 1天2小时3分" for the worked difference above. The tip image is removed, and both
                // order views become selected and clickable.
                tv_countdown.setText("距结束  " + days + "天" + hours + "小时" + minutes + "分");
                iv.setVisibility(View.GONE);

                view_front.setSelected(true);
                view_back.setSelected(true);
                view_front.setClickable(true);
                view_back.setClickable(true);
                dataList.get(position % dataList.size()).setFinishedOrNoStock(false);
            } else {
                // Reached when the difference is zero or negative and stock remains. It shows the
                // text for "ended" with the finished icon and disables both order views, as the
                // sold-out branch does.
                tv_countdown.setText("已结束");
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.mipmap.icon_exercise_finished);

                view_front.setSelected(false);
                view_back.setSelected(false);
                view_front.setClickable(false);
                view_back.setClickable(false);
                dataList.get(position % dataList.size()).setFinishedOrNoStock(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Holder for content-type "2" cards, keeping only the placeholder image view.
     */
    public class DefaultViewHolder extends RecyclerView.ViewHolder {
        RoundAngleImageView iv_default;

        public DefaultViewHolder(View itemView) {
            super(itemView);
            iv_default = itemView.findViewById(R.id.iv_default);
        }
    }

    /**
     * Resolves both faces' views once per inflated card. Back-face views use the front ids with a
     * "_back" suffix. linear receives the delayed face swap, and linear_default is the view passed
     * to the flip animation.
     */
    public class CommonViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linear;
        LinearLayout linear_default;
        LinearLayout linear_card_front;
        RoundAngleImageView mImageView;
        TextView tv_title;
        TextView tv_goods_price;
        TextView tv_origin;
        TextView tv_unitname;
        ImageView iv_shopping_cart;
        TextView tv_shop_name;
        TextView tv_unitPcs;
        TextView tv_unitPcsName;
        TextView tv_unit_name;
        ImageView iv_source;
        LinearLayout linear_card_back;
        TextView tv_title_back;
        TextView tv_goods_price_back;
        TextView tv_origin_back;
        TextView tv_unitname_back;
        ImageView iv_shopping_cart_back;
        TextView tv_shop_name_back;
        TextView tv_unitPcs_back;
        TextView tv_unitPcsName_back;
        TextView tv_unit_name_back;
        ImageView iv_source_back;
        ImageView iv_video_start;
        RoundAngleImageView iv_first_img;

        /**
         * An id absent from the inflated layout leaves its field null, and binding that field
         * would then throw. These ids must stay in step with the common card layout.
         */
        public CommonViewHolder(View convertView) {
            super(convertView);
            linear = convertView.findViewById(R.id.linear);
            linear_default = convertView.findViewById(R.id.linear_default);
            linear_card_front = convertView.findViewById(R.id.linear_card_front);
            mImageView = convertView.findViewById(R.id.imageView);
            tv_title = convertView.findViewById(R.id.tv_title);
            tv_goods_price = convertView.findViewById(R.id.tv_goods_price);
            tv_origin = convertView.findViewById(R.id.tv_origin);
            tv_unitname = convertView.findViewById(R.id.tv_unitname);
            iv_shopping_cart = convertView.findViewById(R.id.iv_shopping_cart);
            tv_shop_name = convertView.findViewById(R.id.tv_shop_name);
            tv_unitPcs = convertView.findViewById(R.id.tv_unitPcs);
            tv_unitPcsName = convertView.findViewById(R.id.tv_unitPcsName);
            tv_unit_name = convertView.findViewById(R.id.tv_unit_name);
            iv_source = convertView.findViewById(R.id.iv_source);
            linear_card_back = convertView.findViewById(R.id.linear_card_back);
            tv_title_back = convertView.findViewById(R.id.tv_title_back);
            tv_goods_price_back = convertView.findViewById(R.id.tv_goods_price_back);
            tv_origin_back = convertView.findViewById(R.id.tv_origin_back);
            tv_unitname_back = convertView.findViewById(R.id.tv_unitname_back);
            iv_shopping_cart_back = convertView.findViewById(R.id.iv_shopping_cart_back);
            tv_shop_name_back = convertView.findViewById(R.id.tv_shop_name_back);
            tv_unitPcs_back = convertView.findViewById(R.id.tv_unitPcs_back);
            tv_unitPcsName_back = convertView.findViewById(R.id.tv_unitPcsName_back);
            tv_unit_name_back = convertView.findViewById(R.id.tv_unit_name_back);
            iv_source_back = convertView.findViewById(R.id.iv_source_back);
            iv_video_start = convertView.findViewById(R.id.iv_video_start);
            iv_first_img = convertView.findViewById(R.id.iv_first_img);
        }
    }

    /**
     * Adds countdown text, a tip image for the sold-out and ended states, a struck-through regular
     * price, sales so far, and a buy button on each face. getCountTime enables or disables those
     * buy buttons.
     */
    public class PromotionViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linear;
        LinearLayout linear_default;
        TextView tv_buy_soon;
        ImageView iv_exercise_tip;
        TextView tv_countdown;
        LinearLayout linear_card_front;
        ImageView mImageView;
        TextView tv_title;
        TextView tv_goods_price;
        TextView tv_init_price;
        TextView tv_origin;
        TextView tv_unitname;
        ImageView iv_shopping_cart;
        TextView tv_shop_name;
        TextView tv_unitPcs;
        TextView tv_unitPcsName;
        TextView tv_unit_name;
        ImageView iv_source;
        TextView tv_already_amount;
        TextView tv_already_unit;
        TextView tv_buy_soon_back;
        LinearLayout linear_card_back;
        ImageView mImageView_back;
        TextView tv_title_back;
        TextView tv_goods_price_back;
        TextView tv_init_price_back;
        TextView tv_origin_back;
        TextView tv_unitname_back;
        ImageView iv_video_start_back;
        TextView tv_unitPcs_back;
        TextView tv_unitPcsName_back;
        TextView tv_unit_name_back;
        ImageView iv_source_back;
        TextView tv_already_amount_back;
        TextView tv_already_unit_back;
        TextView tv_shop_name_back;

        /**
         * All lookups run against the promotion layout, so each id used here must exist there.
         */
        public PromotionViewHolder(View convertView) {
            super(convertView);
            linear = convertView.findViewById(R.id.linear);
            linear_default = convertView.findViewById(R.id.linear_default);
            tv_buy_soon = convertView.findViewById(R.id.tv_buy_soon);
            iv_exercise_tip = convertView.findViewById(R.id.iv_exercise_tip);
            tv_countdown = convertView.findViewById(R.id.tv_countdown);
            linear_card_front = convertView.findViewById(R.id.linear_card_front);
            mImageView = convertView.findViewById(R.id.imageView);
            tv_title = convertView.findViewById(R.id.tv_title);
            tv_goods_price = convertView.findViewById(R.id.tv_goods_price);
            tv_init_price = convertView.findViewById(R.id.tv_init_price);
            tv_origin = convertView.findViewById(R.id.tv_origin);
            tv_unitname = convertView.findViewById(R.id.tv_unitname);
            iv_shopping_cart = convertView.findViewById(R.id.iv_shopping_cart);
            tv_shop_name = convertView.findViewById(R.id.tv_shop_name);
            tv_unitPcs = convertView.findViewById(R.id.tv_unitPcs);
            tv_unitPcsName = convertView.findViewById(R.id.tv_unitPcsName);
            tv_unit_name = convertView.findViewById(R.id.tv_unit_name);
            iv_source = convertView.findViewById(R.id.iv_source);
            tv_already_amount = convertView.findViewById(R.id.tv_already_amount);
            tv_already_unit = convertView.findViewById(R.id.tv_already_unit);
            tv_buy_soon_back = convertView.findViewById(R.id.tv_buy_soon_back);
            linear_card_back = convertView.findViewById(R.id.linear_card_back);
            mImageView_back = convertView.findViewById(R.id.imageView_back);
            tv_title_back = convertView.findViewById(R.id.tv_title_back);
            tv_goods_price_back = convertView.findViewById(R.id.tv_goods_price_back);
            tv_init_price_back = convertView.findViewById(R.id.tv_init_price_back);
            tv_origin_back = convertView.findViewById(R.id.tv_origin_back);
            tv_unitname_back = convertView.findViewById(R.id.tv_unitname_back);
            iv_video_start_back = convertView.findViewById(R.id.iv_video_start_back);
            tv_unitPcs_back = convertView.findViewById(R.id.tv_unitPcs_back);
            tv_unitPcsName_back = convertView.findViewById(R.id.tv_unitPcsName_back);
            tv_unit_name_back = convertView.findViewById(R.id.tv_unit_name_back);
            iv_source_back = convertView.findViewById(R.id.iv_source_back);
            tv_already_amount_back = convertView.findViewById(R.id.tv_already_amount_back);
            tv_already_unit_back = convertView.findViewById(R.id.tv_already_unit_back);
            tv_shop_name_back = convertView.findViewById(R.id.tv_shop_name_back);
        }
    }

    /**
     * Same structure as the promotion holder, with a join button on each face in place of the buy
     * buttons.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linear;
        LinearLayout linear_default;
        ImageView iv_exercise_tip;
        TextView tv_countdown;
        LinearLayout linear_card_front;
        ImageView mImageView;
        TextView tv_title;
        TextView tv_goods_price;
        TextView tv_init_price;
        TextView tv_origin;
        TextView tv_unitname;
        ImageView iv_shopping_cart;
        TextView tv_shop_name;
        TextView tv_unitPcs;
        TextView tv_unitPcsName;
        TextView tv_unit_name;
        ImageView iv_source;
        TextView tv_already_amount;
        TextView tv_already_unit;
        TextView tv_join_group;
        LinearLayout linear_card_back;
        ImageView mImageView_back;
        TextView tv_title_back;
        TextView tv_goods_price_back;
        TextView tv_init_price_back;
        TextView tv_origin_back;
        TextView tv_unitname_back;
        ImageView iv_video_start_back;
        TextView tv_unitPcs_back;
        TextView tv_unitPcsName_back;
        TextView tv_unit_name_back;
        ImageView iv_source_back;
        TextView tv_already_amount_back;
        TextView tv_already_unit_back;
        TextView tv_shop_name_back;
        TextView tv_join_group_back;

        /**
         * All lookups run against the group layout, so each id used here must exist there.
         */
        public GroupViewHolder(View convertView) {
            super(convertView);
            linear = convertView.findViewById(R.id.linear);
            linear_default = convertView.findViewById(R.id.linear_default);
            iv_exercise_tip = convertView.findViewById(R.id.iv_exercise_tip);
            tv_countdown = convertView.findViewById(R.id.tv_countdown);
            linear_card_front = convertView.findViewById(R.id.linear_card_front);
            mImageView = convertView.findViewById(R.id.imageView);
            tv_title = convertView.findViewById(R.id.tv_title);
            tv_goods_price = convertView.findViewById(R.id.tv_goods_price);
            tv_init_price = convertView.findViewById(R.id.tv_init_price);
            tv_origin = convertView.findViewById(R.id.tv_origin);
            tv_unitname = convertView.findViewById(R.id.tv_unitname);
            iv_shopping_cart = convertView.findViewById(R.id.iv_shopping_cart);
            tv_shop_name = convertView.findViewById(R.id.tv_shop_name);
            tv_unitPcs = convertView.findViewById(R.id.tv_unitPcs);
            tv_unitPcsName = convertView.findViewById(R.id.tv_unitPcsName);
            tv_unit_name = convertView.findViewById(R.id.tv_unit_name);
            iv_source = convertView.findViewById(R.id.iv_source);
            tv_already_amount = convertView.findViewById(R.id.tv_already_amount);
            tv_already_unit = convertView.findViewById(R.id.tv_already_unit);
            tv_join_group = convertView.findViewById(R.id.tv_join_group);
            linear_card_back = convertView.findViewById(R.id.linear_card_back);
            mImageView_back = convertView.findViewById(R.id.imageView_back);
            tv_title_back = convertView.findViewById(R.id.tv_title_back);
            tv_goods_price_back = convertView.findViewById(R.id.tv_goods_price_back);
            tv_init_price_back = convertView.findViewById(R.id.tv_init_price_back);
            tv_origin_back = convertView.findViewById(R.id.tv_origin_back);
            tv_unitname_back = convertView.findViewById(R.id.tv_unitname_back);
            iv_video_start_back = convertView.findViewById(R.id.iv_video_start_back);
            tv_unitPcs_back = convertView.findViewById(R.id.tv_unitPcs_back);
            tv_unitPcsName_back = convertView.findViewById(R.id.tv_unitPcsName_back);
            tv_unit_name_back = convertView.findViewById(R.id.tv_unit_name_back);
            iv_source_back = convertView.findViewById(R.id.iv_source_back);
            tv_already_amount_back = convertView.findViewById(R.id.tv_already_amount_back);
            tv_already_unit_back = convertView.findViewById(R.id.tv_already_unit_back);
            tv_shop_name_back = convertView.findViewById(R.id.tv_shop_name_back);
            tv_join_group_back = convertView.findViewById(R.id.tv_join_group_back);
        }
    }

    /**
     * Uses a LinearLayout as the order button on each face and adds a front-money line per face.
     * It has no struck-through price field.
     */
    public class AdvanceViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linear;
        LinearLayout linear_default;
        LinearLayout linear_start_advance;
        ImageView iv_exercise_tip;
        TextView tv_countdown;
        LinearLayout linear_card_front;
        ImageView mImageView;
        TextView tv_title;
        TextView tv_goods_price;
        TextView tv_origin;
        TextView tv_unitname;
        ImageView iv_shopping_cart;
        TextView tv_shop_name;
        TextView tv_unitPcs;
        TextView tv_unitPcsName;
        TextView tv_unit_name;
        ImageView iv_source;
        TextView tv_already_amount;
        TextView tv_already_unit;
        TextView tv_front_money;
        LinearLayout linear_start_advance_back;
        LinearLayout linear_card_back;
        ImageView mImageView_back;
        TextView tv_title_back;
        TextView tv_goods_price_back;
        TextView tv_origin_back;
        TextView tv_unitname_back;
        ImageView iv_video_start_back;
        TextView tv_unitPcs_back;
        TextView tv_unitPcsName_back;
        TextView tv_unit_name_back;
        ImageView iv_source_back;
        TextView tv_already_amount_back;
        TextView tv_already_unit_back;
        TextView tv_shop_name_back;
        TextView tv_front_money_back;

        /**
         * All lookups run against the advance layout, so each id used here must exist there.
         */
        public AdvanceViewHolder(View convertView) {
            super(convertView);
            linear = convertView.findViewById(R.id.linear);
            linear_default = convertView.findViewById(R.id.linear_default);
            linear_start_advance = convertView.findViewById(R.id.linear_start_advance);
            iv_exercise_tip = convertView.findViewById(R.id.iv_exercise_tip);
            tv_countdown = convertView.findViewById(R.id.tv_countdown);
            linear_card_front = convertView.findViewById(R.id.linear_card_front);
            mImageView = convertView.findViewById(R.id.imageView);
            tv_title = convertView.findViewById(R.id.tv_title);
            tv_goods_price = convertView.findViewById(R.id.tv_goods_price);
            tv_origin = convertView.findViewById(R.id.tv_origin);
            tv_unitname = convertView.findViewById(R.id.tv_unitname);
            iv_shopping_cart = convertView.findViewById(R.id.iv_shopping_cart);
            tv_shop_name = convertView.findViewById(R.id.tv_shop_name);
            tv_unitPcs = convertView.findViewById(R.id.tv_unitPcs);
            tv_unitPcsName = convertView.findViewById(R.id.tv_unitPcsName);
            tv_unit_name = convertView.findViewById(R.id.tv_unit_name);
            iv_source = convertView.findViewById(R.id.iv_source);
            tv_already_amount = convertView.findViewById(R.id.tv_already_amount);
            tv_already_unit = convertView.findViewById(R.id.tv_already_unit);
            tv_front_money = convertView.findViewById(R.id.tv_front_money);
            linear_start_advance_back = convertView.findViewById(R.id.linear_start_advance_back);
            linear_card_back = convertView.findViewById(R.id.linear_card_back);
            mImageView_back = convertView.findViewById(R.id.imageView_back);
            tv_title_back = convertView.findViewById(R.id.tv_title_back);
            tv_goods_price_back = convertView.findViewById(R.id.tv_goods_price_back);
            tv_origin_back = convertView.findViewById(R.id.tv_origin_back);
            tv_unitname_back = convertView.findViewById(R.id.tv_unitname_back);
            iv_video_start_back = convertView.findViewById(R.id.iv_video_start_back);
            tv_unitPcs_back = convertView.findViewById(R.id.tv_unitPcs_back);
            tv_unitPcsName_back = convertView.findViewById(R.id.tv_unitPcsName_back);
            tv_unit_name_back = convertView.findViewById(R.id.tv_unit_name_back);
            iv_source_back = convertView.findViewById(R.id.iv_source_back);
            tv_already_amount_back = convertView.findViewById(R.id.tv_already_amount_back);
            tv_already_unit_back = convertView.findViewById(R.id.tv_already_unit_back);
            tv_shop_name_back = convertView.findViewById(R.id.tv_shop_name_back);
            tv_front_money_back = convertView.findViewById(R.id.tv_front_money_back);
        }
    }
}
