/*
 * Fills AdapterView rows with live room entries: each row shows the room title, host name, watch
 * count, a circular head image and a background image. Rows are recycled through convertView, with
 * the found views kept in a ViewHolder stored as the view's tag, so findViewById runs once per
 * inflated row.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.bean.LiveRoomBean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RoomListAdapter extends BaseAdapter {

    private List<LiveRoomBean> dataList;
    private Context mContext;
    private LayoutInflater inflater;
    public RoomListAdapter(Context context, List<LiveRoomBean> data) {
        dataList = data;
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataList==null?0:dataList.size();
    }

    @Override
    public Object getItem(int i) {
        // Reads the list directly, so callers must pass a position below getCount.
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so an id follows the slot, not the room, when the list
        // changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            // The row is inflated with a null parent, so it is not attached here; the AdapterView
            // adds the returned view itself.
            convertView = inflater.inflate(R.layout.item_room_list,null);
            holder = new ViewHolder();
            holder.iv_bg = (ImageView)convertView.findViewById(R.id.iv_bg);
            holder.tv_room_name = (TextView)convertView.findViewById(R.id.tv_room_name);
            holder.tv_watch_num = (TextView)convertView.findViewById(R.id.tv_watch_num);
            holder.iv_head = (CircleImageView)convertView.findViewById(R.id.iv_head);
            holder.tv_agent_name = (TextView)convertView.findViewById(R.id.tv_agent_name);
            convertView.setTag(holder);
        }else{
            // A recycled row reuses its holder, so each field must be set on every call or it
            // would keep the previous room's values; for this reason the watch count branch below
            // clears the text instead of skipping it.
            holder=(ViewHolder)convertView.getTag();
        }
        // The watch count is shown only when it is not null, not the literal text "null" and not
        // empty. Otherwise the text view is cleared.
        if (dataList.get(i).getWatchCount()!=null && !dataList.get(i).getWatchCount().equals("null")
                && !dataList.get(i).getWatchCount().equals("")){
            holder.tv_watch_num.setText(dataList.get(i).getWatchCount());
        }else{
            holder.tv_watch_num.setText("");
        }
        holder.tv_room_name.setText(dataList.get(i).getTitle());
        holder.tv_agent_name.setText(dataList.get(i).getUserName());
            // The head image is requested at width 250 and the background at width 400 through the
            // resize parameter on each URL.
            Glide.with(mContext).load(dataList.get(i).getUserHead()+"?x-oss-process=image/resize,w_250").into(holder.iv_head);
        Glide.with(mContext).load(dataList.get(i).getIcon()+"?x-oss-process=image/resize,w_400").into(holder.iv_bg);
        return convertView;
    }


    private class ViewHolder{
        ImageView iv_bg;
        TextView tv_room_name,tv_watch_num,tv_agent_name;
        CircleImageView iv_head;
    }
}
