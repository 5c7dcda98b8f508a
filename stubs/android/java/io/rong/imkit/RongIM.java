// Stand-in for RongCloud IMKit's RongIM: keeps messages in memory per target id and reaches no IM server.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static final RongIM INSTANCE = new RongIM();

    private static Context appContext;
    private static final Set<Class<? extends MessageContent>> messageTypes = new LinkedHashSet<>();
    private static final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider> templates =
            new LinkedHashMap<>();
    private static UserInfoProvider userInfoProvider;

    private final Map<String, List<Message>> conversations = new HashMap<>();
    private final Map<String, UserInfo> userInfoCache = new HashMap<>();
    private final DataSetObservable messagesObservable = new DataSetObservable();
    private int lastMessageId;
    private String currentUserId;
    private boolean messageAttachedUserInfo;

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private RongIM() {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        messageTypes.add(type);
    }

    /** Registers a row provider for the content type named by its {@link ProviderTag}. */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException("ProviderTag not found on " + provider.getClass().getName());
        }
        templates.put(tag.messageContent(), provider);
    }

    /**
     * No server: a non-empty token always connects, as the user id found before the first '@' of
     * the token (the whole token when it has none); an empty token is refused.
     */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                    return;
                }
                int at = token.indexOf('@');
                String userId = at > 0 ? token.substring(0, at) : token;
                INSTANCE.currentUserId = userId;
                if (callback != null) {
                    callback.onSuccess(userId);
                }
            }
        });
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo != null) {
            userInfoCache.put(userInfo.getUserId(), userInfo);
        }
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            currentUserId = userInfo.getUserId();
            userInfoCache.put(userInfo.getUserId(), userInfo);
        }
    }

    public void setMessageAttachedUserInfo(boolean attached) {
        messageAttachedUserInfo = attached;
    }

    /** Stores a message in the conversation without sending it; its direction is SEND when the sender is the current user. */
    public void insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                              MessageContent content, final RongIMClient.ResultCallback<Message> callback) {
        final Message message = store(type, targetId, senderUserId, content,
                senderUserId != null && senderUserId.equals(currentUserId)
                        ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }
        });
    }

    /** Stores an outgoing message in the conversation; nothing leaves the device. */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, final RongIMClient.SendMessageCallback callback) {
        if (TextUtils.isEmpty(targetId) || content == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(0, RongIMClient.ErrorCode.PARAMETER_ERROR);
                    }
                }
            });
            return;
        }
        final Message message = store(type, targetId, currentUserId, content, Message.MessageDirection.SEND);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(message.getMessageId());
                }
            }
        });
    }

    /** Opens the app's conversation screen: VIEW rong://<package>/conversation/private?targetId=..&title=.. */
    public void startPrivateChat(Context context, String targetUserId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(Conversation.ConversationType.PRIVATE.getName())
                .appendQueryParameter("targetId", targetUserId)
                .appendQueryParameter("title", title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void deleteMessages(int[] messageIds) {
        deleteMessages(messageIds, null);
    }

    public void deleteMessages(int[] messageIds, final RongIMClient.ResultCallback<Boolean> callback) {
        synchronized (conversations) {
            for (List<Message> messages : conversations.values()) {
                for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
                    int id = it.next().getMessageId();
                    for (int messageId : messageIds) {
                        if (id == messageId) {
                            it.remove();
                            break;
                        }
                    }
                }
            }
        }
        notifyMessagesChanged();
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }
        });
    }

    // ---- used by the stand-in ConversationFragment ----

    /** The messages of a conversation, oldest first (a copy). */
    public List<Message> getMessages(String targetId) {
        synchronized (conversations) {
            List<Message> messages = conversations.get(targetId);
            return messages == null ? new ArrayList<Message>() : new ArrayList<>(messages);
        }
    }

    /** Target ids of the conversations that hold messages, the latest active first. */
    public List<String> getConversationTargetIds() {
        List<String> ids = new ArrayList<>();
        List<Message> latest = new ArrayList<>();
        synchronized (conversations) {
            for (Map.Entry<String, List<Message>> e : conversations.entrySet()) {
                if (e.getValue().isEmpty()) {
                    continue;
                }
                Message last = e.getValue().get(e.getValue().size() - 1);
                int at = 0;
                while (at < latest.size() && latest.get(at).getMessageId() > last.getMessageId()) {
                    at++;
                }
                latest.add(at, last);
                ids.add(at, e.getKey());
            }
        }
        return ids;
    }

    /** Name of a user as cached by refreshUserInfoCache / setCurrentUserInfo or the provider, else null. */
    public String getUserName(String userId) {
        UserInfo info = userInfoCache.get(userId);
        if (info == null && userInfoProvider != null) {
            info = userInfoProvider.getUserInfo(userId);
        }
        return info == null ? null : info.getName();
    }

    /** Row provider registered for a content type, or null. */
    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        return templates.get(type);
    }

    /** All registered row providers, in registration order. */
    public List<IContainerItemProvider.MessageProvider> getMessageTemplates() {
        return new ArrayList<>(templates.values());
    }

    /** Observers are told (on the main thread) when a message is stored or deleted. */
    public void registerMessagesObserver(DataSetObserver observer) {
        messagesObservable.registerObserver(observer);
    }

    public void unregisterMessagesObserver(DataSetObserver observer) {
        messagesObservable.unregisterObserver(observer);
    }

    private Message store(Conversation.ConversationType type, String targetId, String senderUserId,
                          MessageContent content, Message.MessageDirection direction) {
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(senderUserId);
        message.setMessageDirection(direction);
        message.setSentTime(System.currentTimeMillis());
        synchronized (conversations) {
            message.setMessageId(++lastMessageId);
            List<Message> messages = conversations.get(targetId);
            if (messages == null) {
                messages = new ArrayList<>();
                conversations.put(targetId, messages);
            }
            messages.add(message);
        }
        notifyMessagesChanged();
        return message;
    }

    private void notifyMessagesChanged() {
        post(new Runnable() {
            @Override
            public void run() {
                messagesObservable.notifyChanged();
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
