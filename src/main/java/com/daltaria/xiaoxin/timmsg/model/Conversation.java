package com.daltaria.xiaoxin.timmsg.model;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMMessageDraft;

import java.util.List;

/**
 * 会话列表的一项：好友单聊或群聊，显示名称、头像、最后一条消息（或草稿）、时间和未读数
 */
public class Conversation {

    private final TIMConversation conversation;
    private final TIMConversationExt ext;
    private final TIMMessage lastMessage;

    public Conversation(TIMConversation conversation) {
        this.conversation = conversation;
        this.ext = new TIMConversationExt(conversation);
        // The last message is read once here, so later messages only show up in a newly built
        // Conversation.
        List<TIMMessage> last = ext.getLastMsgs(1);
        this.lastMessage = last.isEmpty() ? null : last.get(0);
    }

    public String getIdentify() {
        return conversation.getPeer();
    }

    public TIMConversationType getType() {
        return conversation.getType();
    }

    /**
     * 群聊为群名；单聊为好友的名字，不是好友时为对方的昵称，都没有时为用户ID
     */
    public String getName() {
        String identify = getIdentify();
        if (getType() == TIMConversationType.Group) {
            String name = GroupInfo.getInstance().getGroupName(identify);
            return TextUtils.isEmpty(name) ? identify : name;
        }
        FriendProfile friend = FriendshipInfo.getInstance().getProfile(identify);
        if (friend != null) {
            // A friend entry wins even when its name is empty. The ID fallback applies only to
            // non-friends.
            return friend.getName();
        }
        TIMUserProfile profile = senderProfile();
        if (profile != null && !TextUtils.isEmpty(profile.getNickName())) {
            return profile.getNickName();
        }
        return identify;
    }

    /**
     * 头像：群聊为 "Group"（显示班级图标），单聊为对方头像地址，没有为 ""
     */
    public String getAvatar() {
        if (getType() == TIMConversationType.Group) {
            // Callers must check for this marker before treating the value as a URL.
            return "Group";
        }
        FriendProfile friend = FriendshipInfo.getInstance().getProfile(getIdentify());
        if (friend != null) {
            return friend.getAvatarUrl();
        }
        TIMUserProfile profile = senderProfile();
        return profile == null ? "" : profile.getFaceUrl();
    }

    /**
     * 对方发来的最后一条消息里的对方资料
     */
    private TIMUserProfile senderProfile() {
        // Our own last message carries our profile, so only an incoming one is used.
        if (lastMessage != null && !lastMessage.isSelf()) {
            return lastMessage.getSenderProfile();
        }
        return null;
    }

    /**
     * 最后一条消息的摘要；有草稿时为 "[草稿]" 和草稿文字；atMsgMap 里有本会话的 @ 提醒时加在前面
     */
    public String getLastMessageSummary(ArrayMap<String, String> atMsgMap) {
        String summary = "";
        TIMMessageDraft draft = ext.getDraft();
        // A draft takes precedence over the last message. Only its text elements are kept, so an
        // image-only draft shows "[草稿]" alone.
        if (draft != null) {
            StringBuilder text = new StringBuilder();
            for (TIMElem elem : draft.getElems()) {
                if (elem.getType() == TIMElemType.Text) {
                    text.append(((TIMTextElem) elem).getText());
                }
            }
            summary = "[草稿]" + text;
        } else if (lastMessage != null) {
            Message message = MessageFactory.getMessage(lastMessage);
            if (message != null) {
                summary = message.getSummary();
            }
        }
        // The @ notice is put in front of the summary with no separator.
        String at = atMsgMap == null ? null : atMsgMap.get(getIdentify());
        if (!TextUtils.isEmpty(at)) {
            summary = at + summary;
        }
        return summary;
    }

    /**
     * 最后一条消息（或草稿）的时间（秒），没有为 0
     */
    public long getLastMessageTime() {
        TIMMessageDraft draft = ext.getDraft();
        if (draft != null) {
            return draft.getTimestamp();
        }
        return lastMessage == null ? 0 : lastMessage.timestamp();
    }

    public long getUnreadNum() {
        return ext.getUnreadMessageNum();
    }
}
