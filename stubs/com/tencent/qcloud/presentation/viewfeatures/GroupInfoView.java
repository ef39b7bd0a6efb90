// Stand-in for the IM demo layer's GroupInfoView: what GroupInfoPresenter calls back with
// (instant messaging; the layer can't be had here).
package com.tencent.qcloud.presentation.viewfeatures;

import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;

import java.util.List;

public interface GroupInfoView {
    void showGroupInfo(List<TIMGroupDetailInfo> groupInfos);
}
