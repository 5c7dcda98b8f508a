/*
 * Adapter that draws a chat history as bubbles, each row showing the record's creation time and
 * its description on one of two sides. Records whose type is above 100 go in the left bubble with
 * the agent's avatar from the record; all others go in the right bubble with the user's avatar,
 * read from the stored "USER_HEAD" setting. Avatars load through Glide with a resize query added
 * to the URL and a default head image on error.
 */
package com.briravia.caigou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.bean.ConversationHistoryBean;
import com.briravia.caigou.utils.PropertyConfig;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ConversationHistoryAdapter extends BaseAdapter

    {
        private List<ConversationHistoryBean> data;
        private Context context;
        private LayoutInflater inflater;

        /**
         * Keeps the given list as is, so changes to it show after the adapter is notified.
         */
        public ConversationHistoryAdapter(List<ConversationHistoryBean> data, Context context) {
            this.data = data;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHondler viewHondler = null;
            // On first inflation every child view is looked up once and stored in the tag;
            // recycled views reuse that holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_conversation, null);
                viewHondler = new ViewHondler();
                viewHondler.DateTv = (TextView) convertView.findViewById(R.id.DateTv);
                viewHondler.LeftConversationLinearlayout = (LinearLayout) convertView.findViewById(R.id.LeftConversationLinearlayout);
                viewHondler.LeftUserRiv = (CircleImageView) convertView.findViewById(R.id.LeftUserRiv);
                viewHondler.LeftTextTv = (TextView) convertView.findViewById(R.id.LeftTextTv);
                viewHondler.RightConversationRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.RightConversationRelativeLayout);
                viewHondler.RightUserRiv = (CircleImageView) convertView.findViewById(R.id.RightUserRiv);
                viewHondler.RightTextTv = (TextView) convertView.findViewById(R.id.RightTextTv);
                convertView.setTag(viewHondler);
            } else {
                viewHondler = (ViewHondler) convertView.getTag();
            }
            ConversationHistoryBean conversationHistoryBean = data.get(position);
            viewHondler.DateTv.setText(conversationHistoryBean.getCreatedTime());
            // The branch shows one bubble and hides the other, so a recycled row never shows both;
            // for example type 101 is left and type 100 is right.
            if (conversationHistoryBean.getType() > 100) {
                viewHondler.LeftConversationLinearlayout.setVisibility(View.VISIBLE);
                viewHondler.RightConversationRelativeLayout.setVisibility(View.GONE);
                viewHondler.LeftTextTv.setText(conversationHistoryBean.getDescription());
                // The agent icon URL comes from this record, so each left bubble can show a
                // different avatar.
                Glide.with(context)
                        .load(data.get(position).getAgentUserIcon()+"?x-oss-process=image/resize,w_400")
                        .error(R.mipmap.icon_demand_head_default)
                        .into(viewHondler.LeftUserRiv);
            } else {
                viewHondler.LeftConversationLinearlayout.setVisibility(View.GONE);
                viewHondler.RightConversationRelativeLayout.setVisibility(View.VISIBLE);
                viewHondler.RightTextTv.setText(conversationHistoryBean.getDescription());
                // The right avatar is the same stored value for every row, read from
                // PropertyConfig on each bind.
                Glide.with(context)
                        .load(PropertyConfig.getInstance(context).getString("USER_HEAD")+"?x-oss-process=image/resize,w_400")
                        .error(R.mipmap.icon_demand_head_default)
                        .into(viewHondler.RightUserRiv);
            }


            return convertView;
        }

        /**
         * Plain holder for the seven child views, filled only in getView's inflation branch.
         */
        class ViewHondler {
            private TextView DateTv;
            private LinearLayout LeftConversationLinearlayout;
            private CircleImageView LeftUserRiv;
            private TextView LeftTextTv;
            private RelativeLayout RightConversationRelativeLayout;
            private CircleImageView RightUserRiv;
            private TextView RightTextTv;

        }
    }
