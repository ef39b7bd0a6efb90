package com.daltaria.xiaoxin.timmsg.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.timmsg.model.FriendProfile;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.model.Message;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.UserPreference;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMUserProfile;

import java.util.List;

/**
 * 聊天界面的消息列表：每条消息自己显示内容（Message.showMessage），这里放头像和点击、长按
 */
public class ChatAdapter extends ArrayAdapter<Message> {

    private final int resourceId;
    private OnImageClickListener onImageClickListener;
    private OnItemFailClickListener onItemFailClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public ChatAdapter(Context context, int resource, List<Message> objects) {
        super(context, resource, objects);
        // Kept so new rows are inflated with the layout passed in.
        resourceId = resource;
    }

    /**
     * 点击图片消息，url 为大图地址
     */
    public interface OnImageClickListener {
        void onImageClick(String url);
    }

    /**
     * 点击发送失败的图标
     */
    public interface OnItemFailClickListener {
        void onItemFailClick(Message message);
    }

    /**
     * 长按：对方头像（群聊里 @ 他），消息气泡（复制、删除、转发、撤回）
     */
    public interface OnItemLongClickListener {
        void onLeftAvatarLongClick(String userName, String id);

        void onItemClick(Message message, View itemView, int position);
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        onImageClickListener = listener;
    }

    public OnImageClickListener getOnImageClickListener() {
        return onImageClickListener;
    }

    public void setOnItemFailClickListener(OnItemFailClickListener listener) {
        onItemFailClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        if (convertView != null) {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHolder = new ViewHolder(view, this);
            view.setTag(viewHolder);
        }
        final Message data = getItem(position);
        // The message fills the holder itself. Only the avatar and the listeners are handled here.
        data.showMessage(viewHolder, getContext());

        // Own messages use the avatar saved in preferences, and others use the sender's face.
        if (data.isSelf()) {
            loadAvatar(UserPreference.getInstance(getContext()).getAvatar(), viewHolder.rightAvatar);
        } else {
            loadAvatar(faceOf(data), viewHolder.leftAvatar);
        }

        // Listeners are set again on every bind because rows are recycled and must capture this
        // row's message and position.
        viewHolder.error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemFailClickListener != null) {
                    onItemFailClickListener.onItemFailClick(data);
                }
            }
        });
        View.OnLongClickListener bubbleLongClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemClick(data, v, position);
                }
                // Returns true even when no listener is set, so the long press is always consumed.
                return true;
            }
        };
        viewHolder.leftMessage.setOnLongClickListener(bubbleLongClick);
        viewHolder.rightMessage.setOnLongClickListener(bubbleLongClick);
        viewHolder.leftAvatar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The @ action applies only in group chats. In single chats, returning false
                // leaves the long press unhandled.
                boolean group = data.getMessage().getConversation() != null
                        && data.getMessage().getConversation().getType() == TIMConversationType.Group;
                if (group && onItemLongClickListener != null) {
                    onItemLongClickListener.onLeftAvatarLongClick(data.getSenderName(), data.getSender());
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    /**
     * 发送人的头像地址：好友资料里的，否则是消息带的发送人资料里的
     */
    private static String faceOf(Message message) {
        // A friend's avatar wins over the profile carried by the message. An empty friend avatar
        // falls through to that profile.
        FriendProfile friend = FriendshipInfo.getInstance().getProfile(message.getSender());
        if (friend != null && !TextUtils.isEmpty(friend.getAvatarUrl())) {
            return friend.getAvatarUrl();
        }
        TIMUserProfile profile = message.getMessage().getSenderProfile();
        // No sender profile gives "", which loadAvatar turns into the default head.
        return profile == null ? "" : profile.getFaceUrl();
    }

    private static void loadAvatar(String url, ImageView avatar) {
        // Full http(s) URLs load as they are. Anything else is taken as a path relative to
        // Global.baseURL.
        if (TextUtils.isEmpty(url)) {
            avatar.setImageResource(R.mipmap.default_head);
        } else if (url.startsWith("http")) {
            LoadingImgUtil.loadimg(url, avatar, null, true);
        } else {
            LoadingImgUtil.loadimg(Global.baseURL + url, avatar, null, true);
        }
    }

    /**
     * 一行消息里的控件：上方的时间（或撤回提示），对方一侧（头像、名字、气泡、未听语音的红点），
     * 自己一侧（头像、气泡、发送中、发送失败）
     */
    public static class ViewHolder {
        /**
         * Lets code that holds only the holder reach the adapter, for example its
         * getOnImageClickListener.
         */
        public final ChatAdapter adapter;
        public TextView systemMessage;
        public RelativeLayout leftPanel;
        public RelativeLayout rightPanel;
        public ImageView leftAvatar;
        public ImageView rightAvatar;
        public TextView sender;
        public RelativeLayout leftMessage;
        public RelativeLayout rightMessage;
        public ImageView im_wd;
        public ProgressBar sending;
        public ImageView error;

        ViewHolder(View view, ChatAdapter adapter) {
            this.adapter = adapter;
            systemMessage = (TextView) view.findViewById(R.id.systemMessage);
            leftPanel = (RelativeLayout) view.findViewById(R.id.leftPanel);
            rightPanel = (RelativeLayout) view.findViewById(R.id.rightPanel);
            leftAvatar = (ImageView) view.findViewById(R.id.leftAvatar);
            rightAvatar = (ImageView) view.findViewById(R.id.rightAvatar);
            sender = (TextView) view.findViewById(R.id.sender);
            leftMessage = (RelativeLayout) view.findViewById(R.id.leftMessage);
            rightMessage = (RelativeLayout) view.findViewById(R.id.rightMessage);
            im_wd = (ImageView) view.findViewById(R.id.im_wd);
            sending = (ProgressBar) view.findViewById(R.id.sending);
            // The failure icon's view id is sendError.
            error = (ImageView) view.findViewById(R.id.sendError);
        }
    }
}
