// Stand-in for the IM SDK's TIMMessageLocator: what identifies a message across the sender's
// and the recipients' copies (instant messaging; the SDK can't be had here).
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;

public class TIMMessageLocator {
    private final long uniqueId;
    private final String sender;
    private final long timestamp;
    private final TIMConversationType type;
    private final String peer;

    public TIMMessageLocator(TIMMessage msg) {
        uniqueId = msg.getMsgUniqueId();
        sender = msg.getSender();
        timestamp = msg.timestamp();
        type = msg.getConversation() == null ? TIMConversationType.Invalid : msg.getConversation().getType();
        peer = msg.getConversation() == null ? "" : msg.getConversation().getPeer();
    }

    public long getUniqueId() {
        return uniqueId;
    }

    public String getSender() {
        return sender;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public TIMConversationType getConversationType() {
        return type;
    }

    public String getConversationId() {
        return peer;
    }
}
