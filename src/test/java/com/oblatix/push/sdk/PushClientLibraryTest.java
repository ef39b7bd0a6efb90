package com.oblatix.push.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.daltaria.xiaoxin.AppTestCase;
import com.oblatix.push.sdk.database.TimestampDbUtils;
import com.oblatix.push.sdk.net.HttpConnection;
import com.oblatix.push.sdk.net.ResponseParser;
import com.oblatix.push.sdk.net.request.PushCallRequest;
import com.oblatix.push.sdk.net.request.RegisterRequest;
import com.oblatix.push.sdk.net.response.ClientIdResponse;
import com.oblatix.push.sdk.util.RetryCounter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The push client library's own calls against its server (the stand-in, under "bpush").
 * Nothing in the app calls this library, so the test is its caller.
 */
@Config(application = Application.class)
public class PushClientLibraryTest extends AppTestCase {

    @Before
    public void pointAtStandIn() {
        HttpConnection.baseUrl = "http://127.0.0.1:" + server.port() + "/bpush";
        RetryCounter.setCount(0);
    }

    private static RegisterRequest registerRequest(String appKey, String mac) {
        RegisterRequest request = new RegisterRequest();
        request.setAppKey(appKey);
        request.setToken("device-token-1");
        request.setMac(mac);
        request.setClientType("android");
        request.setVersion("1.0.0");
        return request;
    }

    @Test
    public void registerThenPushCallThenTimestampsAndRetries() {
        // register: the answer carries the client id and the message server
        JSONObject answer = HttpConnection.post("/api/register", registerRequest("app-1", "02:00:00:00:00:01").toMap(), null);
        assertTrue(ResponseParser.isSuccess(answer));
        ClientIdResponse client = ResponseParser.parseClientId(answer);
        assertNotNull(client);
        assertEquals("ssl://" + server.store().host(), client.getMqtts());

        // the same device registering again keeps its client id
        ClientIdResponse again = ResponseParser.parseClientId(
                HttpConnection.post("/api/register", registerRequest("app-1", "02:00:00:00:00:01").toMap(), null));
        assertEquals(client.getClientId(), again.getClientId());

        // a push call by that client is kept by the server
        PushCallRequest call = new PushCallRequest();
        call.setAppKey("app-1");
        call.setClientId(client.getClientId());
        call.setCall("wakeup");
        assertTrue(ResponseParser.isSuccess(HttpConnection.post("/api/call", call.toMap(), "Bearer t-1")));
        JSONArray calls = server.store().table("pushCalls");
        JSONObject last = calls.optJSONObject(calls.length() - 1);
        assertEquals(client.getClientId(), last.optString("clientId"));
        assertEquals("wakeup", last.optString("call"));

        // timestamps of handled messages are kept once; those older than a day are pruned
        TimestampDbUtils db = TimestampDbUtils.getInstance(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        db.insertTimestamp(now);
        db.insertTimestamp(now);
        db.insertTimestamp(now - 25L * 3600 * 1000);
        assertTrue(db.isTimestampExist(now));
        db.deleteExpired(now);
        assertTrue(db.isTimestampExist(now));
        assertFalse(db.isTimestampExist(now - 25L * 3600 * 1000));

        // failed attempts make the client wait longer before the next one
        RetryCounter.increment();
        RetryCounter.increment();
        assertEquals(20, RetryCounter.getWaitingTime());
        RetryCounter.setCount(12);
        assertEquals(3 * 60, RetryCounter.getWaitingTime());
    }

    @Test
    public void registerWithoutAppKeyIsRefused() {
        RegisterRequest request = registerRequest(null, "02:00:00:00:00:02");
        JSONObject answer = HttpConnection.post("/api/register", request.toMap(), null);
        assertNotNull(answer);
        assertFalse(ResponseParser.isSuccess(answer));
        assertNull(ResponseParser.parseClientId(answer));
    }

    @Test
    public void pushCallOfUnregisteredClientIsRefused() {
        PushCallRequest call = new PushCallRequest();
        call.setAppKey("app-1");
        call.setClientId("no-such-client");
        call.setCall("wakeup");
        assertFalse(ResponseParser.isSuccess(HttpConnection.post("/api/call", call.toMap(), null)));
    }

    @Test
    public void emptyPathOrUnreachableServerGivesNoAnswer() {
        assertNull(HttpConnection.post("", registerRequest("app-1", "m").toMap(), null));
        HttpConnection.baseUrl = "http://127.0.0.1:1";
        assertNull(HttpConnection.post("/api/register", registerRequest("app-1", "m").toMap(), null));
    }
}
