/*
 * JPush receiver subclass that overrides only the alias-result and tag-result callbacks. Each one
 * looks up PushTools with the callback's context and passes the JPushMessage on.
 */
package com.daltaria.xiaoxin.util;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 将别名和标签操作的结果转交给PushTools
 */
public class PushMessageReceiver extends JPushMessageReceiver {

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        PushTools.getInstance(context).onAliasOperatorResult(jPushMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        PushTools.getInstance(context).onTagOperatorResult(jPushMessage);
    }
}
