// Stand-in for the IM demo layer's GroupInfoPresenter: reads groups' details from the in-memory
// messaging service for a GroupInfoView (members and non-members alike see the details, so
// isInGroup changes nothing here).
package com.tencent.qcloud.presentation.presenter;

import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.qcloud.presentation.viewfeatures.GroupInfoView;

import java.util.List;

public class GroupInfoPresenter {
    private final GroupInfoView view;
    private final List<String> groupIds;

    public GroupInfoPresenter(GroupInfoView view, List<String> groupIds, boolean isInGroup) {
        this.view = view;
        this.groupIds = groupIds;
    }

    public void getGroupDetailInfo() {
        TIMGroupManagerExt.getInstance().getGroupDetailInfo(groupIds, new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMGroupDetailInfo> infos) {
                view.showGroupInfo(infos);
            }
        });
    }
}
