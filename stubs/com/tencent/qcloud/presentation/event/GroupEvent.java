// Stand-in for the IM demo layer's GroupEvent: an Observable that tells its observers of the
// logged-in user's group changes as a NotifyCmd: ADD and UPDATE (data: TIMGroupCacheInfo), DEL
// (data: the group id). Fed by the in-memory messaging service on the main thread.
package com.tencent.qcloud.presentation.event;

import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.ext.group.TIMGroupAssistantListener;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;

import java.util.Observable;

public class GroupEvent extends Observable implements TIMGroupAssistantListener {
    private static final GroupEvent INSTANCE = new GroupEvent();

    public static GroupEvent getInstance() {
        return INSTANCE;
    }

    public enum NotifyType {
        ADD, DEL, UPDATE
    }

    public static class NotifyCmd {
        public final NotifyType type;
        public final Object data;

        public NotifyCmd(NotifyType type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    public TIMUserConfig init(TIMUserConfig config) {
        config.setGroupAssistantListener(this);
        return config;
    }

    private void tell(NotifyType type, Object data) {
        setChanged();
        notifyObservers(new NotifyCmd(type, data));
    }

    @Override
    public void onGroupAdd(TIMGroupCacheInfo info) {
        tell(NotifyType.ADD, info);
    }

    @Override
    public void onGroupDelete(String groupId) {
        tell(NotifyType.DEL, groupId);
    }

    @Override
    public void onGroupUpdate(TIMGroupCacheInfo info) {
        tell(NotifyType.UPDATE, info);
    }
}
