// Stand-in for the IM SDK's TIMConversationExt: local history, unread count, read mark, draft
// and revoking for one conversation of the in-memory messaging service (IMStandIn).
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.IMStandIn;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.List;

public class TIMConversationExt {
    private final TIMConversation conversation;

    public TIMConversationExt(TIMConversation conversation) {
        this.conversation = conversation;
    }

    /** Up to count messages older than lastMsg (null: the newest), newest first. */
    public void getLocalMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> cb) {
        IMStandIn.localMessages(conversation, count, lastMsg, cb);
    }

    /** The newest count messages, newest first. */
    public List<TIMMessage> getLastMsgs(long count) {
        return IMStandIn.lastMessages(conversation, count);
    }

    public long getUnreadMessageNum() {
        return IMStandIn.unreadCount(conversation);
    }

    /** Marks the whole conversation read (msg may be null). */
    public void setReadMessage(TIMMessage msg, TIMCallBack cb) {
        IMStandIn.markRead(conversation);
        IMStandIn.succeed(cb);
    }

    public boolean hasDraft() {
        return IMStandIn.getDraft(conversation) != null;
    }

    public TIMMessageDraft getDraft() {
        return IMStandIn.getDraft(conversation);
    }

    /** null clears the draft. */
    public void setDraft(TIMMessageDraft draft) {
        IMStandIn.setDraft(conversation, draft);
    }

    /**
     * Revokes an own sent message at most 2 minutes old; errors 10030 (already revoked), 10031
     * (older than 2 minutes), 10032 (can't be revoked). Its status becomes HasRevoked, for the
     * recipients' copies too.
     */
    public void revokeMessage(TIMMessage msg, TIMCallBack cb) {
        IMStandIn.revoke(msg, cb);
    }
}
