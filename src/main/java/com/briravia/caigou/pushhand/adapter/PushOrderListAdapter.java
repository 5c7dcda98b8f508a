/*
 * Binds StoreOrder entries to item_push_order_list rows showing the buyer's avatar and name from
 * the nested user, plus the paid amount, goods count and creation time. Each row also has a status
 * label and an optional action button, tv_operation. setStatus turns the numeric status into the
 * label text and decides whether tv_operation is visible and what it says. One
 * View.OnClickListener, set through setChangeStatusListener, is attached to every tv_operation.
 * Each row stores its position as that view's tag so the single listener can tell rows apart.
 */
package com.briravia.caigou.pushhand.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.pushhand.bean.StoreOrder;
import com.briravia.caigou.utils.NumberUitls;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class PushOrderListAdapter extends RecyclerView.Adapter<PushOrderListAdapter.MyViewHolder> {
    /**
     * All rows share this listener. Set it before rows are bound, because onBindViewHolder copies
     * the current value into each tv_operation and rows bound earlier keep what they got.
     */
    private View.OnClickListener changeStatusListener;
    private Context context;
    private List<StoreOrder> dataList;
    /**
     * Created once in the constructor from the given context and reused for every row.
     */
    private LayoutInflater inflater;

    public void setChangeStatusListener(View.OnClickListener changeStatusListener) {
        this.changeStatusListener = changeStatusListener;
    }

    public PushOrderListAdapter(Context context, List<StoreOrder> dataList) {
        this.context = context;
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_push_order_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        StoreOrder bean = dataList.get(position);

        // The user is read through getUser(), so each order is expected to carry a user object;
        // the avatar is requested 150 pixels wide.
        Glide.with(context).load(bean.getUser().getHead()+ "?x-oss-process=image/resize,w_150").into(holder.iv_head);
        holder.tv_name.setText(bean.getUser().getName());
        // This runs before the listener is attached; both touch tv_operation, but setStatus only
        // changes its text and visibility.
        setStatus(bean.getStatus(), holder.tv_state, holder.tv_operation);
        holder.tv_price.setText("¥ "+ NumberUitls.kp2Num(bean.getPayAmount().doubleValue()));
        holder.tv_goods_num.setText("(购买共"+ bean.getGoodsCount() +"件商品)");
        holder.tv_time.setText(bean.getCreatedTime());
        holder.tv_operation.setOnClickListener(changeStatusListener);
        // The tag holds the position at bind time and is refreshed only when the row is bound
        // again.
        holder.tv_operation.setTag(position);
    }

    @Override
    public int getItemCount() {
        return dataList == null?0: dataList.size();
    }

    /**
     * Maps each status code to a label and a button state. Code 0 shows a cancel-order button and
     * code 3 shows a button with the hand_goods_tip_47 text. Every other handled code hides the
     * button. Code 6 clears the label and hides the button. Values outside 0 to 9 have no branch.
     */
    private void setStatus(int status, TextView tv, TextView btn) {
        // Each test is an equality, so the order of the checks, with 6 last, does not change the
        // result. A code outside 0 to 9 leaves both views as a recycled row last set them.
        if( status == 0 ) {
            tv.setText(context.getString(R.string.order_wait_pay));
            btn.setVisibility(View.VISIBLE);
            btn.setText(context.getString(R.string.cancel_order));
        } else if( status == 1 ) {
            tv.setText(context.getString(R.string.hand_goods_tip_36));
            btn.setVisibility(View.GONE);
        } else if( status == 2 ) {
            tv.setText(context.getString(R.string.hand_goods_tip_37));
            btn.setVisibility(View.GONE);
        } else if( status == 3 ) {
            tv.setText(context.getString(R.string.order_wait_send));
            btn.setVisibility(View.VISIBLE);
            btn.setText(context.getString(R.string.hand_goods_tip_47));
        } else if( status == 4 ) {
            tv.setText(context.getString(R.string.order_wait_get));
            btn.setVisibility(View.GONE);
        } else if( status == 5 ) {
            tv.setText(context.getString(R.string.hand_goods_tip_38));
            btn.setVisibility(View.GONE);
        } else if( status == 7 ) {
            tv.setText(context.getString(R.string.hand_goods_tip_39));
            btn.setVisibility(View.GONE);
        } else if( status == 8 ) {
            tv.setText(context.getString(R.string.hand_goods_tip_40));
            btn.setVisibility(View.GONE);
        } else if( status == 9 ) {
            tv.setText(context.getString(R.string.hand_goods_tip_41));
            btn.setVisibility(View.GONE);
        } else if( status == 6 ) {
            tv.setText("");
            btn.setVisibility(View.GONE);
        }
    }

    /**
     * The row's views are cached once, when the holder is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView iv_head;
        TextView tv_name, tv_price, tv_goods_num, tv_time, tv_operation, tv_state;
        public MyViewHolder(View convertView) {
            super(convertView);
            iv_head = (CircleImageView) convertView.findViewById(R.id.iv_head);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            tv_goods_num = (TextView) convertView.findViewById(R.id.tv_goods_num);
            tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            tv_operation = (TextView) convertView.findViewById(R.id.tv_operation);
            tv_state = (TextView) convertView.findViewById(R.id.tv_state);
        }
    }
}
