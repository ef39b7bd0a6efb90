package com.daltaria.xiaoxin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.splash.StartSteps;
import com.daltaria.xiaoxin.splash.login.LoginActivity;
import com.daltaria.xiaoxin.util.UserPreference;
import com.tencent.imsdk.IMStandIn;
import com.tencent.imsdk.TIMManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * The message service that the login screen starts logs in to the messaging service with the sig
 * that the server gives, keeps that login, and sends the user to the login screen (push
 * registration cleared on the server) when another phone takes the account.
 */
public class MessageServiceTest extends StartSteps {
    private static final String UID = "u-parent-1";
    private Application application;

    @Before
    public void loggedIn() {
        IMStandIn.reset();
        JPushNotificatioinReceiverTest.freshPushTools();
        application = RuntimeEnvironment.getApplication();
        UserPreference.getInstance(app).storeUid(UID);
        UserPreference.getInstance(app).storeToken(server.store().newToken(UID));
        UserPreference.getInstance(app).storeAutoLogin(1);
        UserPreference.getInstance(app).storeSig("", UID);
        Global.userId = UID;
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(application).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    /** As LoginActivity does after a login: (re)start the message service. */
    private ServiceController<MessageService> startService() {
        return Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
    }

    /** The parent logs in on the login screen, which starts the message service: it runs. */
    private ServiceController<MessageService> loginOnTheLoginScreen() {
        UserPreference.getInstance(app).storePhoneNo("13800000001");
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.pswtwo, "123456");
        click(login, R.id.btn_login);
        follow(login, IndexActivity.class);
        Intent started;
        while ((started = shadowOf(application).getNextStartedService()) != null) {
            if (MessageService.class.getName().equals(started.getComponent().getClassName())) {
                return Robolectric.buildService(MessageService.class, started).create().startCommand(0, 1);
            }
        }
        throw new AssertionError("the login did not start the message service");
    }

    @Test
    public void logsInWithTheServersSigAndKeepsTheLogin() {
        ServiceController<MessageService> service = loginOnTheLoginScreen();
        waitFor(() -> UID.equals(TIMManager.getInstance().getLoginUser()));
        String sig = server.store().user(UID).optString("usersig");
        assertEquals(sig, UserPreference.getInstance(app).getSig(UID));
        waitFor(() -> lastBroadcast("com.exiaoxin.service.loginsuccess") != null);
        assertEquals(Service2.class.getName(), shadowOf(application).getNextStartedService().getComponent().getClassName());

        // started again while logged in: the login is kept, no new sig is asked for
        service.startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UID, TIMManager.getInstance().getLoginUser());
        assertEquals(sig, server.store().user(UID).optString("usersig"));
    }

    @Test
    public void aKeptSigLogsInWithoutTheServer() {
        UserPreference.getInstance(app).storeSig("sig-kept", UID);
        String onServer = server.store().user(UID).optString("usersig");
        startService();
        waitFor(() -> UID.equals(TIMManager.getInstance().getLoginUser()));
        assertEquals(onServer, server.store().user(UID).optString("usersig"));
    }

    @Test
    public void anotherPhoneTakingTheAccountSendsTheUserToLogin() {
        loginOnTheLoginScreen();
        // the main screen registered this install for pushes with the server
        String registrationId = JPushInterface.getRegistrationID(app);
        waitFor(() -> !registrationId.isEmpty() && registrationId.equals(server.store().user(UID).optString("registrationId")));
        waitFor(() -> UID.equals(TIMManager.getInstance().getLoginUser()));

        IMStandIn.forceOffline();
        waitFor(() -> "".equals(server.store().user(UID).optString("registrationId")));
        waitFor(() -> {
            Intent next = shadowOf(application).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Intent login = shadowOf(application).getNextStartedActivity();
        assertEquals("您的账号于另一台手机上登录", login.getStringExtra("error"));
        assertEquals(0, UserPreference.getInstance(app).getAutoLogin());
    }

    @Test
    public void aRefusedTokenLeavesTheServiceDisconnected() {
        UserPreference.getInstance(app).storeToken("not-a-token");
        startService();
        waitFor(() -> lastBroadcast("com.exiaoxin.service.onDisconnected") != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", TIMManager.getInstance().getLoginUser());
        assertNotNull(lastBroadcast("com.exiaoxin.service.onDisconnected"));
    }
}
