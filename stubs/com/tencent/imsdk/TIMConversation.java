// Stand-in for the IM SDK's TIMConversation: one user's conversation with a peer (a user for C2C,
// a group id for Group) in the in-memory messaging service (IMStandIn).
package com.tencent.imsdk;

import java.util.List;

public class TIMConversation {
    final String owner;
    final TIMConversationType type;
    final String peer;

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner == null ? "" : owner;
        this.type = type;
        this.peer = peer == null ? "" : peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /**
     * Stores the message in this conversation at once (status Sending), then on the main thread
     * delivers it to the peer side (status SendSucc) or marks it SendFail, and answers cb.
     */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        IMStandIn.send(this, msg, cb, false);
    }

    /** Sent and not stored (typing signals); no one else is online in this process. */
    public void sendOnlineMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        IMStandIn.send(this, msg, cb, true);
    }

    /** Up to count messages older than lastMsg (null: the newest), newest first. */
    public void getMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> cb) {
        IMStandIn.succeed(cb, IMStandIn.history(this, count, lastMsg));
    }

    /** Used by the ext stand-ins: the user whose conversation this is. */
    public String owner() {
        return owner;
    }
}
