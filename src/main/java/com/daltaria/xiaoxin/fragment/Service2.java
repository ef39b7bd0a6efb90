package com.daltaria.xiaoxin.fragment;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by MessageService after it went to the foreground with notification id 1: takes the same
 * id into the foreground, then leaves it and stops, so MessageService stays in the foreground without
 * a visible notification.
 */
public class Service2 extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(1, new Notification());
        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }
}
