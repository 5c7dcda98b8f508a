// Stand-in for RongCloud IMKit's ConversationListFragment: lists the stand-in RongIM's in-memory
// conversations (name and latest message); a tap opens that private chat. No IM server is reached.
package io.rong.imkit.fragment;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

public class ConversationListFragment extends Fragment {
    private final List<String> targetIds = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    private final DataSetObserver messagesObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reload();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        ListView listView = new ListView(context);
        // Each row is plain text of the name and latest message summary only; the IMKit list also
        // shows each conversation's portrait, last message time and unread count, which this stub
        // leaves out.
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String targetId = targetIds.get(position);
                RongIM.getInstance().startPrivateChat(getActivity(), targetId, nameOf(targetId));
            }
        });
        RongIM.getInstance().registerMessagesObserver(messagesObserver);
        reload();
        return listView;
    }

    @Override
    public void onDestroyView() {
        RongIM.getInstance().unregisterMessagesObserver(messagesObserver);
        super.onDestroyView();
    }

    private void reload() {
        if (adapter == null) {
            return;
        }
        targetIds.clear();
        targetIds.addAll(RongIM.getInstance().getConversationTargetIds());
        adapter.clear();
        for (String targetId : targetIds) {
            List<Message> messages = RongIM.getInstance().getMessages(targetId);
            adapter.add(nameOf(targetId) + "\n" + summaryOf(messages.get(messages.size() - 1).getContent()));
        }
    }

    private static String nameOf(String targetId) {
        String name = RongIM.getInstance().getUserName(targetId);
        return name != null ? name : targetId;
    }

    @SuppressWarnings("unchecked")
    private static String summaryOf(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        }
        IContainerItemProvider.MessageProvider provider =
                content == null ? null : RongIM.getInstance().getMessageTemplate(content.getClass());
        Spannable summary = provider == null ? null : provider.getContentSummary(content);
        return summary != null ? summary.toString() : "";
    }
}
