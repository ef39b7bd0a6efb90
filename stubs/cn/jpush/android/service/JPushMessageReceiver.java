// Stand-in for JPush's result receiver (cn.jpush.android.service.JPushMessageReceiver).
// The app's subclass is registered in the manifest for JPushInterface.ACTION_RECEIVE_MESSAGE; each
// alias or tag operation result broadcast is handed to the matching callback.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    /**
     * Only alias and tag results are handled; the real receiver also gets messages.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        JPushMessage message = JPushMessage.readFrom(intent);
        if (message.getOp() == JPushMessage.OP_ALIAS) {
            onAliasOperatorResult(context, message);
        } else if (message.getOp() == JPushMessage.OP_TAGS) {
            onTagOperatorResult(context, message);
        }
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
