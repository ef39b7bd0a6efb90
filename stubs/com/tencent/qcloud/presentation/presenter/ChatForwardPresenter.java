// Stand-in for the IM demo layer's ChatForwardPresenter: sends a (forwarded) message into one
// conversation of the in-memory messaging service and reports it through MessageEvent.
package com.tencent.qcloud.presentation.presenter;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.presentation.event.MessageEvent;

public class ChatForwardPresenter {
    private final String identify;
    private final TIMConversationType type;
    private TIMConversation conversation;

    public ChatForwardPresenter(String identify, TIMConversationType type) {
        this.identify = identify;
        this.type = type;
    }

    public void start() {
        conversation = TIMManager.getInstance().getConversation(type, identify);
    }

    /** Nothing to let go of: the presenter listens to nothing. */
    public void stop() {
    }

    public void sendMessage(TIMMessage message) {
        if (conversation == null) {
            start();
        }
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                MessageEvent.getInstance().onNewMessage(null);
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                MessageEvent.getInstance().onNewMessage(null);
            }
        });
        MessageEvent.getInstance().onNewMessage(message);
    }
}
