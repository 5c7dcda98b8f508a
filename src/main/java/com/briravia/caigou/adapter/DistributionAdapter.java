/*
 * Turns the activity's AgentUserInfo list into item_distribution rows showing the agent's name and
 * phone. Row views are recycled through a ViewHolder kept in the tag. Position is used as the item
 * id, so ids are not stable across changes to the list.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.AgentUserInfo;

import java.util.List;

/**
 * Delivery points near the chosen district (DistributionActivity): agent name and phone.
 */
public class DistributionAdapter extends BaseAdapter {
    private List<AgentUserInfo> dataList;
    private LayoutInflater inflater;

    public DistributionAdapter(Context context, List<AgentUserInfo> dataList) {
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching it, so the row's layout params come
            // from the list.
            convertView = inflater.inflate(R.layout.item_distribution, parent, false);
            holder = new ViewHolder();
            holder.tv_agent_name = (TextView) convertView.findViewById(R.id.tv_agent_name);
            holder.tv_agent_phone = (TextView) convertView.findViewById(R.id.tv_agent_phone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AgentUserInfo bean = dataList.get(position);
        holder.tv_agent_name.setText(bean.getAgentUserName());
        holder.tv_agent_phone.setText(bean.getAgentUserPhone());
        return convertView;
    }

    class ViewHolder {
        TextView tv_agent_name, tv_agent_phone;
    }
}
