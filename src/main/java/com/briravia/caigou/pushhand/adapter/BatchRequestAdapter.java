/*
 * Lists customers (ClientInfo) in a RecyclerView, showing name, phone, join time, avatar and a
 * checkbox. The checked state lives on each ClientInfo bean, and every bind copies it onto the
 * reused checkbox. Tapping the check area flips both the bean and the checkbox, then reports the
 * position and new state through ICheckBoxInterface.checkGroup. setCheckBoxInterface must be
 * called before the first tap, because the click handler calls the interface directly.
 */
package com.briravia.caigou.pushhand.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.pushhand.bean.ClientInfo;
import com.briravia.caigou.utils.ICheckBoxInterface;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

//用户管理
public class BatchRequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ClientInfo> dataList;
    private ICheckBoxInterface checkBoxInterface;

    public void setCheckBoxInterface(ICheckBoxInterface checkBoxInterface) {
        this.checkBoxInterface = checkBoxInterface;
    }

    public BatchRequestAdapter(Context context, List<ClientInfo> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent but attachToRoot false, so the RecyclerView can attach the row
        // itself while the layout params from the parent still apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_push_batch_request,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final MyViewHolder holder = (MyViewHolder) viewHolder;
        final ClientInfo bean = dataList.get(position);
        holder.tv_customer_name.setText(bean.getName());
        holder.tv_customer_phone.setText(bean.getPhone());
        // A localized prefix from resources followed by the customer's creation time.
        holder.tv_join_time.setText(context.getString(R.string.hand_goods_tip_52) + bean.getCreatedTime());
        Glide.with(context).load(bean.getHead() + "?x-oss-process=image/resize,w_150").into(holder.iv_head);
        // The tick comes from the bean on every bind. Without this, a recycled holder would keep
        // the previous customer's checkbox state.
        if (bean.isChecked()){
            holder.check_single.setChecked(true);
        }else {
            holder.check_single.setChecked(false);
        }
        holder.rel_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips according to what the box shows now. For example, an unchecked row sets
                // the bean and box to true and then calls checkGroup(position, true).
                if (holder.check_single.isChecked()){
                    bean.setChecked(false);
                    holder.check_single.setChecked(false);
                    checkBoxInterface.checkGroup(position,holder.check_single.isChecked());
                }else {
                    bean.setChecked(true);
                    holder.check_single.setChecked(true);
                    checkBoxInterface.checkGroup(position,holder.check_single.isChecked());
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Looks up each row's views once at creation, so binding only sets their contents.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        CircleImageView iv_head;
        TextView tv_customer_name;
        TextView tv_customer_phone;
        TextView tv_join_time;
        RelativeLayout rel_check;
        CheckBox check_single;

        public MyViewHolder(View convertView) {
            super(convertView);
            iv_head =convertView.findViewById(R.id.iv_head);
            tv_customer_name = convertView.findViewById(R.id.tv_customer_name);
            tv_customer_phone =convertView.findViewById(R.id.tv_customer_phone);
            tv_join_time =convertView.findViewById(R.id.tv_join_time);
            rel_check =convertView.findViewById(R.id.rel_check);
            check_single =convertView.findViewById(R.id.check_single);
        }
    }
}
