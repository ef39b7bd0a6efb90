// Stand-in for the IM SDK's TIMMessage: a message of the in-memory messaging service (IMStandIn),
// a list of elements with sender, conversation, time, status and a unique id shared by the
// sender's message and the copies the recipients get.
package com.tencent.imsdk;

import com.tencent.imcore.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class TIMMessage {
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis());

    final List<TIMElem> elems = new ArrayList<TIMElem>();
    String sender;
    TIMConversation conversation;
    long timestamp;
    TIMMessageStatus status = TIMMessageStatus.Sending;
    long uniqueId;
    boolean stored;
    private TIMMessageOfflinePushSettings pushSettings;
    private String customStr = "";
    private final Msg msg = new Msg();

    public TIMMessage() {
        uniqueId = IDS.incrementAndGet();
        sender = IMStandIn.loginUser();
        timestamp = System.currentTimeMillis() / 1000;
    }

    /** Returns 0 when added, 1 for a null element. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    /** The element at index i, null when there is none. */
    public TIMElem getElement(int i) {
        return i >= 0 && i < elems.size() ? elems.get(i) : null;
    }

    public long getElementCount() {
        return elems.size();
    }

    /** Takes the elements, push settings and custom string of src (a forward). */
    public boolean copyFrom(TIMMessage src) {
        if (src == null) {
            return false;
        }
        elems.clear();
        elems.addAll(src.elems);
        pushSettings = src.pushSettings == null ? null : src.pushSettings.copy();
        customStr = src.customStr;
        return true;
    }

    public TIMMessageOfflinePushSettings getOfflinePushSettings() {
        return pushSettings;
    }

    public void setOfflinePushSettings(TIMMessageOfflinePushSettings settings) {
        pushSettings = settings;
    }

    public TIMMessageStatus status() {
        return status;
    }

    public boolean isSelf() {
        return sender == null || sender.isEmpty() || sender.equals(IMStandIn.loginUser());
    }

    public String getSender() {
        return sender == null ? "" : sender;
    }

    /** The conversation the message is stored in; null before it is sent. */
    public TIMConversation getConversation() {
        return conversation;
    }

    /** Seconds since 1970. */
    public long timestamp() {
        return timestamp;
    }

    public long getMsgUniqueId() {
        return uniqueId;
    }

    public Msg getMsg() {
        return msg;
    }

    /** A string kept with the message (not shown); saveDraft keeps it as the draft's own data. */
    public void setCustomStr(String str) {
        customStr = str == null ? "" : str;
    }

    public String getCustomStr() {
        return customStr;
    }

    /** The sender's profile, null if the service doesn't know the sender. */
    public TIMUserProfile getSenderProfile() {
        return IMStandIn.profileOf(getSender());
    }

    /** For group messages, the sender as a member of the group; null otherwise. */
    public TIMGroupMemberInfo getSenderGroupMemberProfile() {
        if (conversation == null || conversation.type != TIMConversationType.Group) {
            return null;
        }
        return IMStandIn.memberOf(conversation.peer, getSender());
    }
}
