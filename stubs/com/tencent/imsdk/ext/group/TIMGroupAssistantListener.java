// Stand-in for the IM SDK's group change listener (instant messaging; the SDK can't be had here):
// the in-memory service tells it, on the main thread, of the logged-in user's groups that are
// added, deleted (or left) and changed (details, members, roles).
package com.tencent.imsdk.ext.group;

public interface TIMGroupAssistantListener {
    void onGroupAdd(TIMGroupCacheInfo info);

    void onGroupDelete(String groupId);

    void onGroupUpdate(TIMGroupCacheInfo info);
}
