/*
 * Renders a goods card message in the chat list, centred and without a portrait, and lets the user
 * send that card as a chat message. newView inflates the layout, caches its views in a ViewHolder
 * and creates the Gson instance that bindView uses, so newView must run on an instance before
 * bindView. bindView parses the message's JSON content into a ChatCardBean, fills the texts and
 * image, and wires two clicks: the send button posts the same JSON as a CustomizeMessage to the
 * user named in the card, and the card body opens a detail screen chosen by the activity type.
 * getContentSummary gives the goods name, which the long-press copy action puts on the clipboard.
 */
package com.briravia.caigou.weight;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.briravia.caigou.R;
import com.briravia.caigou.activity.AdvanceDetailActivity;
import com.briravia.caigou.activity.GoodsDetailActivity;
import com.briravia.caigou.activity.GroupDetailActivity;
import com.briravia.caigou.activity.PromotionDetailActivity;
import com.briravia.caigou.bean.ChatCardBean;
import com.briravia.caigou.bean.CustomCardMessage;
import com.briravia.caigou.bean.CustomizeMessage;
import com.briravia.caigou.utils.NumberUitls;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

@ProviderTag(messageContent = CustomCardMessage.class,showPortrait = false, centerInHorizontal = true)
public class CustomCardProvider extends IContainerItemProvider.MessageProvider<CustomCardMessage> {

    private Gson gson;
    /**
     * Overwritten by each newView call and read when a click fires, so every row's intents start
     * from the context of the most recently inflated row.
     */
    private Context context;
    private String goodsName;

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        this.context = context;
        gson = new Gson();
        View view = LayoutInflater.from(context).inflate(R.layout.item_custom_card, null);
        ViewHolder holder = new ViewHolder();
        holder.iv_good = (ImageView) view.findViewById(R.id.iv_good);
        holder.tv_title = (TextView)view.findViewById(R.id.tv_title);
        holder.tv_origin = (TextView) view.findViewById(R.id.tv_origin);
        holder.tv_min_amount = (TextView)view.findViewById(R.id.tv_min_amount);
        holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
        holder.tv_unit_name = (TextView)view.findViewById(R.id.tv_unit_name);
        holder.message = (RelativeLayout)view.findViewById(R.id.message);
        holder.tv_send_good = (TextView) view.findViewById(R.id.tv_send_good);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int i, CustomCardMessage customizeMessage, UIMessage uiMessage) {
        // The holder was stored as the view tag in newView, so this cast needs a view inflated by
        // this provider.
        ViewHolder holder = (ViewHolder) view.getTag();
        String content = customizeMessage.getContent();

        // Created final so both click listeners below can capture it.
        final ChatCardBean chatCardBean = gson.fromJson(customizeMessage.getContent(), ChatCardBean.class);
        goodsName = chatCardBean.getGoodsName();
        holder.tv_title.setText(chatCardBean.getGoodsName());
        // Suffix labels are appended to the raw values, e.g. minAmount 5 with unitName "kg" shows
        // "5kg起订", and the price is "¥" followed by the value formatted by NumberUitls.kp2Num.
        holder.tv_origin.setText(chatCardBean.getOriginal() + "产");
        holder.tv_min_amount.setText(chatCardBean.getMinAmount() + chatCardBean.getUnitName() + "起订");
        holder.tv_price.setText("¥" + NumberUitls.kp2Num(chatCardBean.getSalePrice()));
        holder.tv_unit_name.setText("/" + chatCardBean.getUnitName());
        // The image loads only once newView has stored a context; the icon URL gets a resize query
        // (w_250) appended before loading.
        if (context != null)
            Glide.with(context).load(chatCardBean.getGoodsIcon() + "?x-oss-process=image/resize,w_250").into(holder.iv_good);
        holder.tv_send_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the bound message parameter. It wraps the same raw JSON
                // content, so the receiver gets a CustomizeMessage, the type CustomItemProvider is
                // tagged for.
                CustomizeMessage customizeMessage = CustomizeMessage.obtain(content);
                // Sent to a private conversation with the card's ryUserId. The two null arguments
                // are the push content and push data, and the outcome is only logged.
                RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, chatCardBean.getRyUserId(), customizeMessage, null, null, new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

                        Log.e("自定义消息", "-----onError--"+errorCode);
                    }

                    @Override
                    public void onSuccess(Integer integer) {
                        Log.e("自定义消息", "-----onSuccess--"+integer);
                    }
                });
            }
        });
        holder.message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Activity types 1, 2 and 3 each open their own detail screen and also pass
                // goodsActivityId; any other value opens the plain goods detail with only the two
                // goods ids. Every branch sets isFromChat to true.
                if (chatCardBean.getActivityType() == 1){
                    Intent intent = new Intent(context, PromotionDetailActivity.class);
                    intent.putExtra("goodsId",chatCardBean.getGoodsId());
                    intent.putExtra("agentGoodsId",chatCardBean.getAgentGoodsId());
                    intent.putExtra("goodsActivityId",chatCardBean.getGoodsActivityId());
                    intent.putExtra("isFromChat",true);
                    context.startActivity(intent);
                }else if (chatCardBean.getActivityType() == 2){
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("goodsId",chatCardBean.getGoodsId());
                    intent.putExtra("agentGoodsId",chatCardBean.getAgentGoodsId());
                    intent.putExtra("goodsActivityId",chatCardBean.getGoodsActivityId());
                    intent.putExtra("isFromChat",true);
                    context.startActivity(intent);
                }else if (chatCardBean.getActivityType() == 3){
                    Intent intent = new Intent(context, AdvanceDetailActivity.class);
                    intent.putExtra("goodsId",chatCardBean.getGoodsId());
                    intent.putExtra("agentGoodsId",chatCardBean.getAgentGoodsId());
                    intent.putExtra("goodsActivityId",chatCardBean.getGoodsActivityId());
                    intent.putExtra("isFromChat",true);
                    context.startActivity(intent);
                }else {
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    intent.putExtra("goodsId",chatCardBean.getGoodsId());
                    intent.putExtra("agentGoodsId",chatCardBean.getAgentGoodsId());
                    intent.putExtra("isFromChat",true);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public Spannable getContentSummary(CustomCardMessage data) {
        SpannableString content = null;
        // A null message or empty content returns null, so the copy action would then copy null
        // text.
        if (data != null && !TextUtils.isEmpty(data.getContent())) {
            Gson gson = new Gson();
            final ChatCardBean chatCardBean =gson.fromJson(data.getContent(),ChatCardBean.class);
            content = new SpannableString(chatCardBean.getGoodsName());
        }
        return content;
    }

    @Override
    public void onItemClick(View view, int i, CustomCardMessage customizeMessage, UIMessage uiMessage) {

    }

    @Override
    public void onItemLongClick(View view, int position, CustomCardMessage data, final UIMessage uiMessage) {

        // The indices matter: index 0 is copy and index 1 is delete, and the listener below
        // dispatches on these positions.
        String[] items;
        items = new String[2];
        items[0] = view.getContext().getResources().getString(R.string.rc_dialog_item_message_copy);
        items[1] = view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete);

        OptionsPopupDialog optionsPopupDialog = OptionsPopupDialog.newInstance(view.getContext(), items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            public void onOptionsItemClicked(int which) {
                if (which == 0) {
                    ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the goods name from getContentSummary as plain text with no label.
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, getContentSummary(data)));

                } else if (which == 1) {
                    // Deletes only this message, by its id, and passes no result callback, so
                    // failures are not reported.
                    RongIM.getInstance().deleteMessages(new int[]{uiMessage.getMessageId()}, (RongIMClient.ResultCallback)null);
                }

            }
        });
        optionsPopupDialog.show();
    }

    /**
     * Holds the card's child views on the row's tag, so bindView skips findViewById lookups when a
     * row is rebound.
     */
    private static class ViewHolder {
        ImageView iv_good;
        TextView tv_title;
        TextView tv_origin;
        TextView tv_min_amount;
        TextView tv_price;
        TextView tv_unit_name;
        RelativeLayout message;
        TextView tv_send_good;
    }
}
