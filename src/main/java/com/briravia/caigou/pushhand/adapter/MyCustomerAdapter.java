/*
 * Binds ClientInfo customers to item_push_my_customer rows showing avatar, name, phone, join time,
 * an invite marker and a spending line. The list is kept by reference and read at bind time, so
 * the owner must notify the adapter after changing it.
 */
package com.briravia.caigou.pushhand.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.pushhand.bean.ClientInfo;
import com.briravia.caigou.utils.NumberUitls;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MyCustomerAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder>{

    private Context context;
    private List<ClientInfo> dataList;

    public MyCustomerAdapter(Context context, List<ClientInfo> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_push_my_customer, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MyViewHolder holder = (MyViewHolder) viewHolder;
        ClientInfo bean = dataList.get(position);

        holder.tv_customer_name.setText(bean.getName());
        holder.tv_customer_phone.setText(bean.getPhone());
        // There are three spending bands. Exactly 0 shows the hand_goods_tip_55 string, and up to
        // 10000 shows the amount. Above that, the amount is divided by 10000 and followed by 万, so
        // 25000 becomes kp2Num(2.5) followed by 万. Negative amounts fall into the middle band.
        if(dataList.get(position).getMoney().doubleValue() == 0) {
            holder.tv_consume_state.setText(context.getString(R.string.hand_goods_tip_55));
        } else if(dataList.get(position).getMoney().doubleValue() <= 10000) {
            holder.tv_consume_state.setText("消费: ¥"+ NumberUitls.kp2Num(bean.getMoney().doubleValue()));
        } else {
            holder.tv_consume_state.setText("消费: ¥"+ NumberUitls.kp2Num(bean.getMoney().doubleValue()/10000) + "万");
        }

        // As with the origin check in GoodsAdapter, the literal "null" and the empty string count
        // as no invite; the marker is then set to GONE so it takes no space.
        if(bean.getInvite() != null && !bean.getInvite().equals("null") && !bean.getInvite().equals("") ) {
            holder.iv_invite.setVisibility(View.VISIBLE);
        } else {
            holder.iv_invite.setVisibility(View.GONE);
        }

        // The join time is appended to the hand_goods_tip_52 label exactly as the bean returns it,
        // with no formatting.
        holder.tv_join_time.setText(context.getString(R.string.hand_goods_tip_52) + bean.getCreatedTime());
        // The avatar is requested 150 pixels wide.
        Glide.with(context).load(bean.getHead() + "?x-oss-process=image/resize,w_150").into(holder.iv_head);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0: dataList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView iv_head;
        TextView tv_customer_name, tv_customer_phone, tv_consume_state, tv_join_time;
        ImageView iv_invite;

        public MyViewHolder(View convertView) {
            super(convertView);
            iv_head = (CircleImageView) convertView.findViewById(R.id.iv_head);
            tv_customer_name = (TextView) convertView.findViewById(R.id.tv_customer_name);
            tv_customer_phone = (TextView) convertView.findViewById(R.id.tv_customer_phone);
            tv_consume_state = (TextView) convertView.findViewById(R.id.tv_consume_state);
            tv_join_time = (TextView) convertView.findViewById(R.id.tv_join_time);
            iv_invite = (ImageView) convertView.findViewById(R.id.iv_invite);
        }
    }
}
