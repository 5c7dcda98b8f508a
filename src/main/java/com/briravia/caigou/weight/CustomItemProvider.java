/*
 * Renders a CustomizeMessage, the goods card sent from the chat, as a bubble whose side follows
 * the message direction, with read state shown. newView inflates the layout, caches its views in a
 * ViewHolder and creates the Gson that bindView needs, so newView must run first. bindView sets
 * the bubble background, then, when the content is not empty, parses the JSON into a ChatCardBean,
 * fills in the name, origin, minimum order, price and image, and makes the bubble open a detail
 * screen chosen by activity type. getContentSummary and the long-press menu give the goods name
 * for previews and copying, and let the user delete the message.
 */
package com.briravia.caigou.weight;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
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
import com.briravia.caigou.bean.CustomizeMessage;
import com.briravia.caigou.utils.NumberUitls;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

@ProviderTag(messageContent = CustomizeMessage.class, showReadState = true)
public class CustomItemProvider extends IContainerItemProvider.MessageProvider<CustomizeMessage> {

    private Gson gson;
    /**
     * Replaced by each newView call; the click handler reads it when the tap happens, not when the
     * row is bound.
     */
    private Context context;

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        this.context = context;
        gson = new Gson();
        View view = LayoutInflater.from(context).inflate(R.layout.item_customize_message, null);
        ViewHolder holder = new ViewHolder();
        holder.iv_good = (ImageView) view.findViewById(R.id.iv_good);
        holder.tv_title = (TextView)view.findViewById(R.id.tv_title);
        holder.tv_origin = (TextView) view.findViewById(R.id.tv_origin);
        holder.tv_min_amount = (TextView)view.findViewById(R.id.tv_min_amount);
        holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
        holder.tv_unit_name = (TextView)view.findViewById(R.id.tv_unit_name);
        holder.message = (RelativeLayout)view.findViewById(R.id.message);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int i, CustomizeMessage customizeMessage, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // Sent messages use the right-hand file bubble; received ones, and any other direction,
        // use the left bubble.
        if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.message.setBackgroundResource(R.drawable.rc_ic_bubble_right_file);
        } else {
            holder.message.setBackgroundResource(R.drawable.rc_ic_bubble_no_left);
        }



        // Null or empty content skips all text, image and click binding. The bubble background
        // above is still set.
        if (!TextUtils.isEmpty(customizeMessage.getContent())){
            // Gson maps the JSON fields onto ChatCardBean; fields that are absent keep their
            // default values, so getActivityType falls into the plain goods branch when it is
            // missing.
            final ChatCardBean chatCardBean = gson.fromJson(customizeMessage.getContent(), ChatCardBean.class);

            holder.tv_title.setText(chatCardBean.getGoodsName());
            holder.tv_origin.setText(chatCardBean.getOriginal()+"产");
            // For example, minAmount 10 with unitName "箱" shows "10箱起订"; the unit is repeated
            // after the price as "/箱".
            holder.tv_min_amount.setText(chatCardBean.getMinAmount()+chatCardBean.getUnitName()+"起订");
            holder.tv_price.setText("¥"+ NumberUitls.kp2Num(chatCardBean.getSalePrice()));
            holder.tv_unit_name.setText("/"+chatCardBean.getUnitName());
            // Loading is skipped while no context has been stored; the icon URL gets a resize
            // query (w_250) appended.
            if (context != null)
                Glide.with(context).load(chatCardBean.getGoodsIcon()+"?x-oss-process=image/resize,w_250").into(holder.iv_good);
            holder.message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Types 1, 2 and 3 choose the promotion, group and advance screens and pass
                    // goodsActivityId; any other type opens the plain goods detail with just
                    // goodsId and agentGoodsId. All branches set isFromChat to true.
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
    }

    @Override
    public Spannable getContentSummary(CustomizeMessage data) {
        SpannableString content = null;
        // Null or empty content gives a null summary; otherwise a new Gson parses the content,
        // since the gson field is set only in newView.
        if (data != null && !TextUtils.isEmpty(data.getContent())) {
            Gson gson = new Gson();
            final ChatCardBean chatCardBean =gson.fromJson(data.getContent(),ChatCardBean.class);
            content = new SpannableString(chatCardBean.getGoodsName());
        }
        return content;
    }

    @Override
    public void onItemClick(View view, int i, CustomizeMessage customizeMessage, UIMessage uiMessage) {

    }

    @Override
    public void onItemLongClick(View view, int position, CustomizeMessage data, final UIMessage uiMessage) {

        // The option order fixes the dispatch below: position 0 is copy and position 1 is delete.
        String[] items;
        items = new String[2];
        items[0] = view.getContext().getResources().getString(R.string.rc_dialog_item_message_copy);
        items[1] = view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete);

        OptionsPopupDialog optionsPopupDialog = OptionsPopupDialog.newInstance(view.getContext(), items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            public void onOptionsItemClicked(int which) {
                if (which == 0) {
                    ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Puts the goods name from getContentSummary on the clipboard as unlabeled
                    // plain text.
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, getContentSummary(data)));

                } else if (which == 1) {
                    // Removes only this message by its id; with no callback, the result is never
                    // checked.
                    RongIM.getInstance().deleteMessages(new int[]{uiMessage.getMessageId()}, (RongIMClient.ResultCallback)null);
                }

            }
        });
        optionsPopupDialog.show();
    }

    /**
     * Holds the row's child views on the view tag, so rebinding a recycled row needs no new
     * findViewById lookups.
     */
    private static class ViewHolder {
        ImageView iv_good;
        TextView tv_title;
        TextView tv_origin;
        TextView tv_min_amount;
        TextView tv_price;
        TextView tv_unit_name;
        RelativeLayout message;
    }
}
