/*
 * Turns a list of MessageBean into swipeable message rows. Each row shows the title, the content
 * and the created time split into a date part and a time part. Rows are recycled through a
 * ViewHolder stored in the view's tag. The delete button sends the row's id back through
 * MessageInterface and closes the swipe menu. getDate and getTime parse date and time strings with
 * fixed patterns.
 */
package com.briravia.caigou.activity.message;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SystemMessageAdapter extends BaseAdapter {
    private Context mContext ;
    /**
     * The caller's list itself is kept, so its changes appear here after notifyDataSetChanged.
     */
    private List<MessageBean> data ;
    private MessageInterface mMessageInterface ;

    public SystemMessageAdapter( Context context ,  List<MessageBean> list, MessageInterface messageInterface ) {
        mContext = context ;
        data = list ;
        mMessageInterface = messageInterface ;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return data == null ? 0 : data.size() ;
    }

    @Override
    public Object getItem(int i) {
        return data.get(i) ;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i ;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder ;
        final ViewHolder holder ;
        // Views are looked up only when a new row is inflated; a recycled row gets its holder back
        // from the tag. Text and listeners are set again on every call because a recycled row now
        // shows position i.
        if( convertView == null ) {
            viewHolder = new ViewHolder() ;
            // With a null parent the root's layout_* attributes in the item layout are not
            // applied.
            convertView = LayoutInflater.from( mContext ).inflate( R.layout.system_message_item_layout, null ) ;

            viewHolder.message_tip = (TextView) convertView.findViewById(R.id.message_tip) ;

            viewHolder.swipe_view = (SwipeMenuLayout) convertView.findViewById(R.id.item_swipe_view) ;
            viewHolder.message_content_view = (RelativeLayout) convertView.findViewById(R.id.message_content_view) ;
            viewHolder.order_message_content = (TextView) convertView.findViewById(R.id.order_message_content) ;
            viewHolder.messageDelete = (Button) convertView.findViewById(R.id.message_delete) ;
            viewHolder.order_message_time = (TextView) convertView.findViewById(R.id.order_message_time) ;
            viewHolder.order_message_time1 = (TextView) convertView.findViewById(R.id.order_message_time1) ;

            convertView.setTag( viewHolder ) ;
        } else {
            viewHolder = (ViewHolder) convertView.getTag() ;
        }

        // Concatenating with "" shows a null title as the text "null".
        viewHolder.message_tip.setText(data.get(i).getTitle()+"") ;
        viewHolder.order_message_content.setText( data.get(i).getContent() ) ;
        // split "yyyy-MM-dd HH:mm..." into date and time parts
        if (data.get(i).getCreatedTime().length()>=16){
            // Characters 0 to 9 give the date and 11 to 15 give hour:minute. The check requires
            // at least 16 characters, so both substrings fit.
            viewHolder.order_message_time.setText( data.get(i).getCreatedTime().substring(0,10)) ;
            viewHolder.order_message_time1.setText( data.get(i).getCreatedTime().substring(11,16)) ;
        }else{
            // Strings shorter than 16 characters show the format patterns themselves as
            // placeholder text.
            viewHolder.order_message_time.setText( "yyyy-MM-dd") ;
            viewHolder.order_message_time1.setText( "HH:mm") ;
        }

        // A final copy, so the delete listener below can reach this row's swipe view.
        holder = viewHolder ;

        // Setting a listener makes the content view clickable, so it takes taps and does nothing
        // with them.
        viewHolder.message_content_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        viewHolder.messageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the bean's getId() for the position this row was bound to, then closes the
                // swipe menu right away.
                mMessageInterface.delete(data.get(i).getId());
                holder.swipe_view.quickClose();
            }
        });

        return convertView ;
    }


    private class ViewHolder {
        public TextView message_tip ;
        public SwipeMenuLayout swipe_view ;
        public RelativeLayout message_content_view ;
        public TextView order_message_content ;
        public Button messageDelete ;
        public TextView order_message_time ;
        public TextView order_message_time1 ;
    }

    public interface MessageInterface {
        void delete(@NonNull int messageId) ;
    }
    /**
     * Returns "" for a null or empty input and also when parsing fails, after printing the stack
     * trace. On success it returns Date.toString() of the parsed day, not the input pattern.
     */
    public String getDate(String data) {
        String date = "";
        if (TextUtils.isEmpty(data)) {
            return date;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d = format.parse(data);
            date = d.toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Same flow as getDate with pattern HH:mm:ss; the fields not in the pattern keep their
     * defaults in the Date that gets printed.
     */
    public String getTime(String data) {
        String time = "";
        if (TextUtils.isEmpty(data)) {
            return time;
        }
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        try {
            Date d = format.parse(data);
            time = d.toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
}
