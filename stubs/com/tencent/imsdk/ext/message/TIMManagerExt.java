// Stand-in for the IM SDK's TIMManagerExt: the logged-in user's conversation list in the
// in-memory messaging service (IMStandIn).
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.IMStandIn;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;

import java.util.List;

public class TIMManagerExt {
    private static final TIMManagerExt INSTANCE = new TIMManagerExt();

    public static TIMManagerExt getInstance() {
        return INSTANCE;
    }

    /** Deletes the conversation with its messages; false when there was none. */
    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        return IMStandIn.deleteConversation(type, peer);
    }

    /** The logged-in user's conversations, the latest message first. */
    public List<TIMConversation> getConversationList() {
        return IMStandIn.conversationList();
    }
}
