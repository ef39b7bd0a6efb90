package com.daltaria.xiaoxin.timmsg.model;

import com.tencent.imsdk.TIMGroupMemberRoleType;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.qcloud.presentation.event.GroupEvent;
import com.tencent.qcloud.presentation.event.RefreshEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 群列表缓存：当前用户所在的群，登录（刷新）后从消息服务读出，群的增加、删除、变化时更新。
 * 是 Observable：每次更新后通知观察者
 */
public class GroupInfo extends Observable implements Observer {

    private static GroupInfo instance;

    /**
     * Keyed by group ID; insertion order keeps the order the service returned, and later ADDs go
     * to the end.
     */
    private final Map<String, GroupProfile> groups = new LinkedHashMap<>();

    private GroupInfo() {
        GroupEvent.getInstance().addObserver(this);
        RefreshEvent.getInstance().addObserver(this);
        refresh();
    }

    public static synchronized GroupInfo getInstance() {
        if (instance == null) {
            instance = new GroupInfo();
        }
        return instance;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof RefreshEvent) {
            refresh();
        } else if (observable instanceof GroupEvent && data instanceof GroupEvent.NotifyCmd) {
            GroupEvent.NotifyCmd cmd = (GroupEvent.NotifyCmd) data;
            switch (cmd.type) {
                case ADD:
                case UPDATE:
                    // ADD and UPDATE carry a TIMGroupCacheInfo, while DEL carries the group ID as
                    // a String; these casts rely on those payload types.
                    put((TIMGroupCacheInfo) cmd.data);
                    break;
                case DEL:
                    groups.remove((String) cmd.data);
                    break;
            }
            // Observers are told after any group notice, including types the switch ignores.
            setChanged();
            notifyObservers();
        }
    }

    private void put(TIMGroupCacheInfo info) {
        String id = info.getGroupInfo().getGroupId();
        // An existing GroupProfile is updated in place, so references already handed out, such as
        // list items, see the new data.
        GroupProfile profile = groups.get(id);
        if (profile == null) {
            groups.put(id, new GroupProfile(info));
        } else {
            profile.setProfile(info);
        }
    }

    private void refresh() {
        TIMGroupManagerExt.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupCacheInfo>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMGroupCacheInfo> infos) {
                // On error the old map stays; on success it is rebuilt from scratch, so every
                // GroupProfile is new.
                groups.clear();
                if (infos != null) {
                    for (TIMGroupCacheInfo info : infos) {
                        put(info);
                    }
                }
                setChanged();
                notifyObservers();
            }
        });
    }

    /**
     * 某类（如 "Public" 班级群）的群
     */
    public List<ProfileSummary> getGroupListByType(String type) {
        List<ProfileSummary> list = new ArrayList<>();
        for (GroupProfile profile : groups.values()) {
            // A null type returns every group; each call builds a new list.
            if (type == null || type.equals(profile.getType())) {
                list.add(profile);
            }
        }
        return list;
    }

    private GroupProfile getGroupProfile(String identify) {
        return identify == null ? null : groups.get(identify);
    }

    /**
     * 群名，不在群里时为 ""
     */
    public String getGroupName(String identify) {
        GroupProfile profile = getGroupProfile(identify);
        return profile == null ? "" : profile.getName();
    }

    public boolean isInGroup(String identify) {
        return getGroupProfile(identify) != null;
    }

    /**
     * 自己在群里的角色，不在群里为 NotMember
     */
    public TIMGroupMemberRoleType getRole(String identify) {
        GroupProfile profile = getGroupProfile(identify);
        return profile == null ? TIMGroupMemberRoleType.NotMember : profile.getRole();
    }

    /**
     * 自己接收群消息的方式
     */
    public TIMGroupReceiveMessageOpt getMessageOpt(String identify) {
        GroupProfile profile = getGroupProfile(identify);
        // Outside the group the default is ReceiveAndNotify, the same as GroupProfile uses when
        // its own info is missing.
        return profile == null ? TIMGroupReceiveMessageOpt.ReceiveAndNotify : profile.getMessagOpt();
    }
}
