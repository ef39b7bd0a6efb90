// Stand-in for the IM demo layer's ChatPresenter: drives a chat screen (ChatView) over one
// conversation of the in-memory messaging service: history pages, sending (the message shows at
// once as Sending, then refreshes when the service answers), read marks, drafts, revoking, and
// the new messages MessageEvent reports for this conversation (each shown once).
package com.tencent.qcloud.presentation.presenter;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.event.RefreshEvent;
import com.tencent.qcloud.presentation.viewfeatures.ChatView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class ChatPresenter implements Observer {
    private static final int LAST_MESSAGE_NUM = 20;

    private final ChatView view;
    private final TIMConversation conversation;
    private final Set<TIMMessage> shown = Collections.newSetFromMap(new IdentityHashMap<TIMMessage, Boolean>());
    private boolean isGettingMessage;

    public ChatPresenter(ChatView view, String identify, TIMConversationType type) {
        this.view = view;
        this.conversation = TIMManager.getInstance().getConversation(type, identify);
    }

    /** Starts listening, shows the draft if there is one, then the newest page of messages. */
    public void start() {
        MessageEvent.getInstance().addObserver(this);
        RefreshEvent.getInstance().addObserver(this);
        TIMConversationExt ext = new TIMConversationExt(conversation);
        if (ext.hasDraft()) {
            view.showDraft(ext.getDraft());
        }
        getMessage(null);
    }

    public void stop() {
        MessageEvent.getInstance().deleteObserver(this);
        RefreshEvent.getInstance().deleteObserver(this);
    }

    public void sendMessage(final TIMMessage message) {
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                view.onSendMessageFail(code, desc, message);
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                view.onSendMessageSuccess(msg);
                MessageEvent.getInstance().onNewMessage(null);
            }
        });
        MessageEvent.getInstance().onNewMessage(message);
    }

    /** Not stored; used for typing signals. */
    public void sendOnlineMessage(TIMMessage message) {
        conversation.sendOnlineMessage(message, null);
    }

    /** Sends the message and answers only cb (the screen has already shown it). */
    public void sendVideoMessage(TIMMessage message, TIMValueCallBack<TIMMessage> cb) {
        conversation.sendMessage(message, cb);
    }

    public void revokeMessage(final TIMMessage message) {
        new TIMConversationExt(conversation).revokeMessage(message, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                view.showRevokeMessageErrorTips(code);
            }

            @Override
            public void onSuccess() {
                MessageEvent.getInstance().onMessageRevoked(new TIMMessageLocator(message));
            }
        });
    }

    /** The page older than message (null: the newest page). */
    public void getMessage(TIMMessage message) {
        if (isGettingMessage) {
            return;
        }
        isGettingMessage = true;
        conversation.getMessage(LAST_MESSAGE_NUM, message, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                isGettingMessage = false;
            }

            @Override
            public void onSuccess(List<TIMMessage> messages) {
                isGettingMessage = false;
                List<TIMMessage> fresh = new ArrayList<TIMMessage>();
                for (TIMMessage m : messages) {
                    if (shown.add(m)) {
                        fresh.add(m);
                    }
                }
                view.showMessage(fresh);
                if (!messages.isEmpty()) {
                    readMessages(messages.get(0));
                }
            }
        });
    }

    public void readMessages(TIMMessage message) {
        new TIMConversationExt(conversation).setReadMessage(message, null);
    }

    /**
     * Keeps message's elements as the conversation's draft, and its custom string (if any) as
     * the draft's own data; null or an empty message clears the draft.
     */
    public void saveDraft(TIMMessage message) {
        TIMConversationExt ext = new TIMConversationExt(conversation);
        if (message == null || message.getElementCount() == 0) {
            ext.setDraft(null);
            return;
        }
        TIMMessageDraft draft = new TIMMessageDraft();
        for (int i = 0; i < message.getElementCount(); i++) {
            TIMElem elem = message.getElement(i);
            draft.addElem(elem);
        }
        if (!message.getCustomStr().isEmpty()) {
            draft.setUserDefinedData(message.getCustomStr().getBytes());
        }
        ext.setDraft(draft);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof MessageEvent) {
            if (data instanceof TIMMessageLocator) {
                view.showRevokeMessage((TIMMessageLocator) data);
            } else if (data == null) {
                view.showMessage((TIMMessage) null);
            } else if (data instanceof TIMMessage) {
                TIMMessage msg = (TIMMessage) data;
                TIMConversation c = msg.getConversation();
                if (c != null && c.getType() == conversation.getType() && c.getPeer().equals(conversation.getPeer())
                        && shown.add(msg)) {
                    view.showMessage(msg);
                }
            }
        } else if (observable instanceof RefreshEvent) {
            view.clearAllMessage();
            shown.clear();
            getMessage(null);
        }
    }
}
