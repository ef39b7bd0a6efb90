package com.daltaria.xiaoxin.timmsg.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.daltaria.xiaoxin.timmsg.adapters.ChatAdapter;
import com.daltaria.xiaoxin.timmsg.utils.TimeUtil;
import com.daltaria.xiaoxin.util.UserPreference;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.ext.message.TIMMessageExt;

/**
 * 聊天消息的基类：包着一条 TIMMessage，负责在聊天列表的一行里显示（时间、左右气泡、发送状态、撤回提示）
 */
public abstract class Message {

    /**
     * 两条消息相隔超过 5 分钟时，后一条上面显示时间
     */
    private static final long TIME_GAP = 5 * 60;

    protected TIMMessage message;

    private boolean hasTime;

    public TIMMessage getMessage() {
        return message;
    }

    /**
     * 在聊天界面的一行里显示消息
     */
    public abstract void showMessage(ChatAdapter.ViewHolder viewHolder, Context context);

    /**
     * 会话列表和转发时显示的摘要
     */
    public abstract String getSummary();

    /**
     * 保存消息里的文件
     */
    public abstract void save();

    public boolean isSelf() {
        return message.isSelf();
    }

    public String getSender() {
        return message.getSender();
    }

    /**
     * 与上一条消息（没有为 null）相隔较久时显示时间
     */
    public void setHasTime(TIMMessage lastMessage) {
        // The first message of the list always shows its time.
        if (lastMessage == null) {
            hasTime = true;
        } else {
            // Timestamps are in seconds, so the gap is 300. A gap of exactly 300 shows no time and
            // 301 does, as with 10:00:00 followed by 10:05:01.
            hasTime = message.timestamp() - lastMessage.timestamp() > TIME_GAP;
        }
    }

    public boolean hasTime() {
        return hasTime;
    }

    /**
     * 从会话中删除这条消息
     */
    public void remove() {
        new TIMMessageExt(message).remove();
    }

    /**
     * 发送人显示的名称：群名片、好友备注、昵称，都没有时为用户ID
     */
    public String getSenderName() {
        String sender = message.getSender();
        // A group name card is looked up only in group chats, and it wins over the friend name.
        if (message.getConversation() != null && message.getConversation().getType() == TIMConversationType.Group) {
            TIMGroupMemberInfo member = message.getSenderGroupMemberProfile();
            if (member != null && !TextUtils.isEmpty(member.getNameCard())) {
                return member.getNameCard();
            }
        }
        // Friend names already fall back from remark to nickname to ID, so a friend never reaches
        // the sender profile below.
        FriendProfile friend = FriendshipInfo.getInstance().getProfile(sender);
        if (friend != null) {
            return friend.getName();
        }
        TIMUserProfile profile = message.getSenderProfile();
        if (profile != null && !TextUtils.isEmpty(profile.getNickName())) {
            return profile.getNickName();
        }
        return sender;
    }

    /**
     * 撤回的消息的摘要，没有撤回时为 null
     */
    public String getRevokeSummary() {
        if (message.status() == TIMMessageStatus.HasRevoked) {
            return isSelf() ? "你撤回了一条消息" : getSenderName() + "撤回了一条消息";
        }
        return null;
    }

    /**
     * 清空气泡里上一次显示的内容
     */
    public void clearView(ChatAdapter.ViewHolder viewHolder) {
        // Rows are reused, so the old bubble content and click listener must go before new ones
        // are added. This call also sets the time label and the side.
        RelativeLayout bubble = getBubbleView(viewHolder);
        bubble.removeAllViews();
        bubble.setOnClickListener(null);
    }

    /**
     * 撤回的消息只显示撤回提示，返回 true
     */
    public boolean checkRevoke(ChatAdapter.ViewHolder viewHolder) {
        String summary = getRevokeSummary();
        if (summary == null) {
            return false;
        }
        // This runs after clearView has shown the time, so the revoke text replaces the time and
        // both sides are hidden.
        viewHolder.leftPanel.setVisibility(View.GONE);
        viewHolder.rightPanel.setVisibility(View.GONE);
        viewHolder.systemMessage.setVisibility(View.VISIBLE);
        viewHolder.systemMessage.setText(summary);
        return true;
    }

    /**
     * 显示时间和自己（右）或对方（左）的一边，返回该边的气泡
     */
    public RelativeLayout getBubbleView(ChatAdapter.ViewHolder viewHolder) {
        // Sets the time label first, then picks the side; callers rely on this to hide the panel
        // of the other side.
        if (hasTime) {
            viewHolder.systemMessage.setVisibility(View.VISIBLE);
            viewHolder.systemMessage.setText(TimeUtil.getChatTimeStr(message.timestamp()));
        } else {
            viewHolder.systemMessage.setVisibility(View.GONE);
        }
        if (isSelf()) {
            viewHolder.leftPanel.setVisibility(View.GONE);
            viewHolder.rightPanel.setVisibility(View.VISIBLE);
            return viewHolder.rightMessage;
        }
        viewHolder.leftPanel.setVisibility(View.VISIBLE);
        viewHolder.rightPanel.setVisibility(View.GONE);
        // 群聊里按“显示群成员昵称”的设置显示发送人
        boolean showName = false;
        if (message.getConversation() != null && message.getConversation().getType() == TIMConversationType.Group) {
            Context context = viewHolder.sender.getContext();
            showName = UserPreference.getInstance(context).getClassShowName(message.getConversation().getPeer(),
                    UserPreference.getInstance(context).getUid());
        }
        if (showName) {
            viewHolder.sender.setVisibility(View.VISIBLE);
            viewHolder.sender.setText(getSenderName());
        } else {
            viewHolder.sender.setVisibility(View.GONE);
        }
        return viewHolder.leftMessage;
    }

    /**
     * 自己的消息按发送状态显示转圈或失败图标
     */
    public void showStatus(ChatAdapter.ViewHolder viewHolder) {
        // Statuses other than Sending and SendFail hide both icons, so received messages show
        // neither.
        switch (message.status()) {
            case Sending:
                viewHolder.error.setVisibility(View.GONE);
                viewHolder.sending.setVisibility(View.VISIBLE);
                break;
            case SendFail:
                viewHolder.error.setVisibility(View.VISIBLE);
                viewHolder.sending.setVisibility(View.GONE);
                viewHolder.leftPanel.setVisibility(View.GONE);
                break;
            default:
                viewHolder.error.setVisibility(View.GONE);
                viewHolder.sending.setVisibility(View.GONE);
                break;
        }
    }
}
