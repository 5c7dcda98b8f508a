/*
 * Binds a list of MessageItem entries to rows showing an icon, a name, an unread badge and a short
 * time. getView inflates a row layout only when no recycled view is given, keeping its child views
 * in a MessageViewHolder stored as the view tag, and then fills them from the item at that
 * position. The time text comes from getHm, which cuts a full timestamp down to hours and minutes.
 */
package com.briravia.caigou.activity.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.caigou.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private Context mContext;
    private List<MessageItem> data;
    public MessageAdapter(Context context, List<MessageItem> list){
        mContext = context;
        data = list;
    }
    @Override
    public int getCount() {
        // A null list counts as zero rows; getItem and getView still assume a non-null list.
        return data == null ? 0 :data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder messageViewHolder;
        // Recycled rows reuse the holder from their tag, which skips repeated findViewById
        // lookups.
        if (convertView == null){
            messageViewHolder = new MessageViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.message_item_layout, null);
            messageViewHolder.messageType = (ImageView)convertView.findViewById(R.id.message_type);
            messageViewHolder.messageName = (TextView)convertView.findViewById(R.id.message_name);
            messageViewHolder.messageCountView = (LinearLayout) convertView.findViewById(R.id.message_count_view);
            messageViewHolder.messageCount = (TextView)convertView.findViewById(R.id.message_count);
            messageViewHolder.messageTime = (TextView)convertView.findViewById(R.id.message_time);
            convertView.setTag(messageViewHolder);
        }else {
            messageViewHolder = (MessageViewHolder) convertView.getTag();
        }

        // The badge and its count are hidden when the count string is empty, null or exactly "0";
        // any other text is shown as is.
        if(TextUtils.isEmpty(data.get(position).getMsgCount()) || data.get(position).getMsgCount().equals("0")){
            messageViewHolder.messageCountView.setVisibility(View.GONE);
            messageViewHolder.messageCount.setVisibility(View.GONE);
        }else {
            messageViewHolder.messageCountView.setVisibility(View.VISIBLE);
            messageViewHolder.messageCount.setVisibility(View.VISIBLE);
            messageViewHolder.messageCount.setText(data.get(position).getMsgCount());
        }
        messageViewHolder.messageType.setImageDrawable(data.get(position).getIcon());
        messageViewHolder.messageName.setText(data.get(position).getMsgName());
        messageViewHolder.messageTime.setText(getHm(data.get(position).getTime()));
        return convertView;
    }

    /**
     * Caches the row's child views; one instance lives in each inflated row's tag.
     */
    class MessageViewHolder{
        private ImageView messageType;
        private TextView messageName;
        private LinearLayout messageCountView;
        private TextView messageCount;
        private TextView messageTime;
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string and reformats it as "HH:mm", e.g. a time part of
     * 14:05:09 yields "14:05"; on a ParseException it logs the trace and returns "". New
     * formatters per call avoid sharing SimpleDateFormat, which is not thread-safe.
     */
    String getHm(String dateStr){
        SimpleDateFormat dateFormat =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateFormat1 =   new   SimpleDateFormat("HH:mm");
        String hm = "";
        try {
            Date date =   dateFormat.parse(dateStr);
            hm = dateFormat1.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return hm;
    }
}
