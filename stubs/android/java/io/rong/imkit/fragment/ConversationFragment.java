// Stand-in for RongCloud IMKit's ConversationFragment: lists the in-memory messages of the host activity's conversation and sends text.
package io.rong.imkit.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

public class ConversationFragment extends Fragment {
    private String targetId;
    private ListView listView;
    private EditText input;
    private MessageAdapter adapter;

    private final DataSetObserver messagesObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reload();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        targetId = readTargetId();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        listView = new ListView(context);
        listView.setStackFromBottom(true);
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setDivider(null);
        adapter = new MessageAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.itemClick(view, position, false);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return adapter.itemClick(view, position, true);
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        input = new EditText(context);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (TextUtils.isEmpty(text.trim())) {
                    return;
                }
                // This stub sends every message as a private conversation, whatever type the
                // host's Uri names, and passes null for the push content, push data and callback,
                // so no send result comes back here; IMKit's own fragment takes the conversation
                // type from that Uri.
                RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId,
                        TextMessage.obtain(text), null, null, null);
                input.setText("");
            }
        });
        bar.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        RongIM.getInstance().registerMessagesObserver(messagesObserver);
        reload();
        return root;
    }

    @Override
    public void onDestroyView() {
        RongIM.getInstance().unregisterMessagesObserver(messagesObserver);
        super.onDestroyView();
    }

    /** targetId from the host activity's intent: the data Uri's "targetId" query, else the "targetId" extra. */
    private String readTargetId() {
        Activity activity = getActivity();
        if (activity == null || activity.getIntent() == null) {
            return null;
        }
        Intent intent = activity.getIntent();
        Uri data = intent.getData();
        String id = data != null && data.isHierarchical() ? data.getQueryParameter("targetId") : null;
        return id != null ? id : intent.getStringExtra("targetId");
    }

    private void reload() {
        if (adapter != null) {
            adapter.messages = RongIM.getInstance().getMessages(targetId);
            adapter.notifyDataSetChanged();
        }
    }

    private static class MessageAdapter extends BaseAdapter {
        private final Context context;
        private final List<IContainerItemProvider.MessageProvider> providers;
        private List<Message> messages = new ArrayList<>();

        MessageAdapter(Context context) {
            this.context = context;
            this.providers = RongIM.getInstance().getMessageTemplates();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMessageId();
        }

        @Override
        public int getViewTypeCount() {
            return providers.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            IContainerItemProvider.MessageProvider provider = providerFor(getItem(position));
            return provider != null ? providers.indexOf(provider) : providers.size();
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Message message = getItem(position);
            IContainerItemProvider.MessageProvider provider = providerFor(message);
            if (provider == null) {
                TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                row.setPadding(24, 12, 24, 12);
                row.setGravity(message.getMessageDirection() == Message.MessageDirection.SEND
                        ? Gravity.RIGHT : Gravity.LEFT);
                row.setText(textOf(message.getContent()));
                return row;
            }
            LinearLayout row;
            View itemView;
            if (convertView instanceof LinearLayout) {
                row = (LinearLayout) convertView;
                itemView = row.getChildAt(0);
            } else {
                row = new LinearLayout(context);
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                row.setPadding(24, 12, 24, 12);
                itemView = provider.newView(context, row);
                row.addView(itemView);
            }
            ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
            if (tag != null && tag.centerInHorizontal()) {
                row.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                row.setGravity(message.getMessageDirection() == Message.MessageDirection.SEND
                        ? Gravity.RIGHT : Gravity.LEFT);
            }
            provider.bindView(itemView, position, message.getContent(), UIMessage.obtain(message));
            return row;
        }

        /** Passes a row click or long click to the row's provider; false when no provider drew it. */
        @SuppressWarnings("unchecked")
        boolean itemClick(View row, int position, boolean longClick) {
            Message message = getItem(position);
            IContainerItemProvider.MessageProvider provider = providerFor(message);
            if (provider == null || !(row instanceof LinearLayout)) {
                return false;
            }
            View itemView = ((LinearLayout) row).getChildAt(0);
            if (longClick) {
                provider.onItemLongClick(itemView, position, message.getContent(), UIMessage.obtain(message));
            } else {
                provider.onItemClick(itemView, position, message.getContent(), UIMessage.obtain(message));
            }
            return true;
        }

        private IContainerItemProvider.MessageProvider providerFor(Message message) {
            MessageContent content = message.getContent();
            if (content == null) {
                return null;
            }
            IContainerItemProvider.MessageProvider provider = RongIM.getInstance().getMessageTemplate(content.getClass());
            return providers.contains(provider) ? provider : null;
        }

        private static String textOf(MessageContent content) {
            if (content instanceof TextMessage) {
                return ((TextMessage) content).getContent();
            }
            return content == null ? "" : "[" + content.getClass().getSimpleName() + "]";
        }
    }
}
