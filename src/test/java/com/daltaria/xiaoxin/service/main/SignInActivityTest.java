package com.daltaria.xiaoxin.service.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.daltaria.xiaoxin.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.server.MyselfHandlers;

/**
 * The daily sign-in. No screen of the app opens SignInActivity, so the
 * tests start it after the user has logged in.
 */
public class SignInActivityTest extends ServiceMainSteps {

    private static String text(SignInActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    private static boolean signedToday(String uid) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return rows("signIns", "userId", uid).stream().anyMatch(r -> today.equals(r.optString("date")));
    }

    /** Nobody has signed in today yet (other tests may have, on this server). */
    @Before
    public void notSignedToday() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        synchronized (store()) {
            JSONArray signs = store().table("signIns");
            for (int i = signs.length() - 1; i >= 0; i--) {
                if (today.equals(signs.optJSONObject(i).optString("date"))) {
                    signs.remove(i);
                }
            }
        }
    }

    @Test
    public void theTeacherSignsInOnceADayForTheScore() {
        loginAs(TEACHER_PHONE);
        int before = MyselfHandlers.score(store(), TEACHER);
        SignInActivity signIn = launch(SignInActivity.class);
        waitFor(() -> "我要签到".equals(text(signIn, R.id.sign_in_btn)));
        assertEquals("连续1天", text(signIn, R.id.countinue_0));
        assertEquals("连续5天", text(signIn, R.id.countinue_4));
        assertEquals("5", text(signIn, R.id.sign_in_0));
        assertEquals("10", text(signIn, R.id.sign_in_4));
        assertEquals("累计20天", text(signIn, R.id.countinue_5));
        assertEquals("30", text(signIn, R.id.sign_in_5));
        assertEquals("1.每日签到奖励5积分", text(signIn, R.id.tv_one));
        assertEquals("3.当月累计签到满20天，额外获得30积分", text(signIn, R.id.tv_three));
        int month = Integer.parseInt(text(signIn, R.id.month_sign_count));

        signIn.findViewById(R.id.sign_in_btn).performClick();
        waitFor(() -> "今日已签到".equals(text(signIn, R.id.sign_in_btn)));
        assertTrue(signedToday(TEACHER));
        assertEquals(before + 5, MyselfHandlers.score(store(), TEACHER));
        assertEquals(String.valueOf(month + 1), text(signIn, R.id.month_sign_count));

        // coming back the same day: already signed, the button does nothing
        SignInActivity again = launch(SignInActivity.class);
        waitFor(() -> "1".equals(text(again, R.id.continuous_sign_count)));
        assertEquals("今日已签到", text(again, R.id.sign_in_btn));
        int posts = store().posts().size();
        again.findViewById(R.id.sign_in_btn).performClick();
        waitFor(() -> true);
        assertEquals(posts, store().posts().size());
    }

    @Test
    public void aSecondSignInTheSameDayIsRefused() {
        loginAs(PARENT_PHONE);
        // two screens loaded before either signs in (say on two phones)
        SignInActivity first = launch(SignInActivity.class);
        SignInActivity second = launch(SignInActivity.class);
        waitFor(() -> "我要签到".equals(text(first, R.id.sign_in_btn)) && "我要签到".equals(text(second, R.id.sign_in_btn)));
        first.findViewById(R.id.sign_in_btn).performClick();
        waitFor(() -> "今日已签到".equals(text(first, R.id.sign_in_btn)));
        second.findViewById(R.id.sign_in_btn).performClick();
        waitForToast("签到失败");
        assertEquals("我要签到", text(second, R.id.sign_in_btn));
        assertEquals(1, rows("signIns", "userId", PARENT).stream()
                .filter(r -> r.optString("date").equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))).count());
    }
}
