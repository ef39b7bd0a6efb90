// Stand-in for the IM demo layer's MessageEvent: an Observable that tells its observers of each
// new message (data: the TIMMessage; null means "refresh what you show") and of revoked messages
// (data: a TIMMessageLocator). Fed by the in-memory messaging service on the main thread, and by
// the app through onNewMessage.
package com.tencent.qcloud.presentation.event;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.imsdk.ext.message.TIMMessageRevokedListener;
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt;

import java.util.List;
import java.util.Observable;

public class MessageEvent extends Observable implements TIMMessageListener, TIMMessageRevokedListener {
    private static volatile MessageEvent instance;

    private MessageEvent() {
        TIMManager.getInstance().addMessageListener(this);
    }

    public static MessageEvent getInstance() {
        if (instance == null) {
            synchronized (MessageEvent.class) {
                if (instance == null) {
                    instance = new MessageEvent();
                }
            }
        }
        return instance;
    }

    public TIMUserConfig init(TIMUserConfig config) {
        TIMManager.getInstance().addMessageListener(this);
        new TIMUserConfigMsgExt(config).setMessageRevokedListener(this);
        return config;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        for (TIMMessage item : list) {
            onNewMessage(item);
        }
        return false;
    }

    /** Tells the observers of msg (null: refresh). */
    public void onNewMessage(TIMMessage msg) {
        setChanged();
        notifyObservers(msg);
    }

    @Override
    public void onMessageRevoked(TIMMessageLocator locator) {
        setChanged();
        notifyObservers(locator);
    }

    /** Forgets observers and listeners (logout); the next getInstance starts afresh. */
    public void clear() {
        deleteObservers();
        TIMManager.getInstance().removeMessageListener(this);
        synchronized (MessageEvent.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
