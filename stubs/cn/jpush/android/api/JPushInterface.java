// Stand-in for the JPush (Jiguang push) client (cn.jpush.android.api.JPushInterface).
// The push service can't be had here. A pushed message is a broadcast that a test sends, with the
// ACTION_* and EXTRA_* strings below (the manifest's receivers use the same strings).
// init() gives this install its registration ID (kept in the app's preferences) and then, as the
// push service does once it has registered the install, sends the registration broadcast
// (ACTION_REGISTRATION_ID with EXTRA_REGISTRATION_ID) to the app. Alias and tag operations always
// succeed (nothing here reads them back) and each answers with a result broadcast that
// JPushMessageReceiver (registered in the manifest for ACTION_RECEIVE_MESSAGE) turns into
// onAliasOperatorResult / onTagOperatorResult.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    /** The action of the alias/tag result broadcast; JPushMessageReceiver subclasses are registered for it. */
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    private static final String PREFS = "jpush_standin";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    /**
     * Does nothing here; the real client turns debug logging on or off.
     */
    public static void setDebugMode(boolean debug) {
    }

    /** Registers this install with the push service: it gets a registration ID once, kept from then on, and is told it. */
    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getString(KEY_REGISTRATION_ID, "").isEmpty()) {
            prefs.edit().putString(KEY_REGISTRATION_ID, UUID.randomUUID().toString().replace("-", "")).apply();
        }
        Intent registered = new Intent(ACTION_REGISTRATION_ID);
        registered.setPackage(context.getPackageName());
        registered.putExtra(EXTRA_REGISTRATION_ID, getRegistrationID(context));
        context.sendBroadcast(registered);
    }

    public static void resumePush(Context context) {
    }

    /**
     * Does nothing here, so pushes keep coming; the real client stops the push service until
     * resumePush.
     */
    public static void stopPush(Context context) {
    }

    public static void onKillProcess(Context context) {
    }

    /** The push service shows no notifications of its own here, so there are none to clear. */
    public static void clearAllNotifications(Context context) {
    }

    /** "" until init has registered this install. */
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, "");
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        sendResult(context, JPushMessage.OP_ALIAS, sequence, newAlias, null);
    }

    public static void deleteAlias(Context context, int sequence) {
        sendResult(context, JPushMessage.OP_ALIAS, sequence, null, null);
    }

    public static void setTags(Context context, int sequence, Set<String> newTags) {
        sendResult(context, JPushMessage.OP_TAGS, sequence, null, newTags);
    }

    public static void addTags(Context context, int sequence, Set<String> added) {
        sendResult(context, JPushMessage.OP_TAGS, sequence, null, added);
    }

    public static void deleteTags(Context context, int sequence, Set<String> deleted) {
        sendResult(context, JPushMessage.OP_TAGS, sequence, null, deleted);
    }

    public static void cleanTags(Context context, int sequence) {
        sendResult(context, JPushMessage.OP_TAGS, sequence, null, null);
    }

    private static void sendResult(Context context, int op, int sequence, String resultAlias, Set<String> resultTags) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        new JPushMessage(op, sequence, 0, resultAlias, resultTags).writeTo(intent);
        context.sendBroadcast(intent);
    }
}
