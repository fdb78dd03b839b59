/*
 * Tests the login tab of MyVogue through tv, openMyVogue and logIn from MyVogueScreens. Password
 * and SMS-code logins set TvUserInfoManager's static user fields and a kept-login flag in shared
 * preferences. OK on the tab logs out back to the guest id. Invalid input produces a fixed
 * sequence of toasts. The agreement WebView is scrolled by loading javascript URLs and is closed
 * by BACK.
 */
package com.syrerio.vgtv.fin.tv.fragment;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.util.TvUserInfoManager;
import com.syrerio.vgtv.fin.tv.activity.MyVogueActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login tab of My Vogue: password and SMS code login, logout, the checks, the agreement page. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest extends MyVogueScreens {

    private void openLoginTab() {
        openMyVogue();
        tv.press("DPAD_LEFT", "DPAD_DOWN"); // the records tab, then the login tab below it
        assertEquals("tab_login_button_id", tv.focused());
    }

    /**
     * The flag is read from the "lekandata" preferences and defaults to false when it was never
     * written.
     */
    private boolean keptLoggedIn() {
        return tv.front().getSharedPreferences("lekandata", Context.MODE_PRIVATE).getBoolean("syrerioUserStatus", false);
    }

    @Test
    public void passwordLoginThenOkOnTheTabLogsOutToTheGuest() {
        openLoginTab();
        // The guest id in use before the login is kept so the logout can be checked against it.
        long guest = TvUserInfoManager.gUserId;
        logIn("13800000001", "abc123");
        assertTrue(TvUserInfoManager.gIsUserLogin);
        assertEquals(5001, TvUserInfoManager.gUserId);
        assertTrue(keptLoggedIn());
        assertEquals(View.VISIBLE, view(R.id.login_image_id).getVisibility());
        assertEquals(View.GONE, view(R.id.login_container_id).getVisibility());
        // The tab icon's drawable level is 1 while logged in and 0 after logout.
        assertEquals(1, ((ImageView) view(R.id.tab_login_button_id)).getDrawable().getLevel());

        assertEquals("tab_login_button_id", tv.focused());
        tv.press("DPAD_CENTER");
        assertFalse(TvUserInfoManager.gIsUserLogin);
        assertEquals(guest, TvUserInfoManager.gUserId);
        assertFalse(keptLoggedIn());
        assertEquals(View.VISIBLE, view(R.id.login_container_id).getVisibility());
        assertEquals(0, ((ImageView) view(R.id.tab_login_button_id)).getDrawable().getLevel());
    }

    @Test
    public void theIssuedSmsCodeLogsInAndTheSendButtonWaitsOutItsCountdown() {
        openLoginTab();
        // RIGHT, UP and UP reach the mobile field; after the number, RIGHT and OK press the send
        // button, which makes the backend issue a code for that number.
        tv.press("DPAD_RIGHT", "DPAD_UP", "DPAD_UP", "TEXT:13800000002", "DPAD_RIGHT", "DPAD_CENTER");
        String code = tv.backend().smsCode("13800000002");
        assertTrue(text(R.id.login_send_id).endsWith("秒后重发"));
        assertFalse(view(R.id.login_send_id).isEnabled());
        // After a send, focus moves on to the password field, where the code is typed.
        assertEquals("login_password_input_id", tv.focused());

        tv.press("TEXT:" + code, "DPAD_DOWN", "DPAD_CENTER");
        assertTrue(TvUserInfoManager.gIsUserLogin);
        assertEquals(5002, TvUserInfoManager.gUserId);
        // Waiting 75 s runs the send button's countdown out, so it shows its resend text and is
        // enabled again.
        tv.press("WAIT:75000");
        assertEquals("重新发送", text(R.id.login_send_id));
        assertTrue(view(R.id.login_send_id).isEnabled());
    }

    @Test
    public void wrongInputShowsTheCodesMessages() {
        openLoginTab();
        tv.press("DPAD_RIGHT", "DPAD_CENTER"); // no number
        // Seven digits are rejected before any request, so the backend issues no code.
        tv.press("DPAD_UP", "DPAD_UP", "TEXT:1380000", "DPAD_RIGHT", "DPAD_CENTER"); // a code for 7 digits
        assertNull(tv.backend().smsCode("1380000"));
        // Adding "0001" makes the 11-digit number 13800000001; login with an empty password field
        // gives the third message.
        tv.press("DPAD_LEFT", "TEXT:0001", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER"); // no password or code
        // "wrong99" contains letters, so it is sent as a password and fails.
        tv.press("DPAD_UP", "TEXT:wrong99", "DPAD_DOWN", "DPAD_CENTER"); // a password: /account/login
        // Seven DELs clear "wrong99"; an all-digit entry is sent as an SMS code, and none was
        // issued for this number.
        tv.press("DPAD_UP", "DEL", "DEL", "DEL", "DEL", "DEL", "DEL", "DEL", "TEXT:123456", "DPAD_DOWN",
                "DPAD_CENTER"); // digits: a code to /account/vCodeLogin.action, where none was issued
        tv.press("DPAD_DOWN", "DPAD_LEFT", "DPAD_CENTER", "DPAD_UP", "DPAD_CENTER"); // the agreement unticked
        // One toast per attempt, in the order of the presses above, and no attempt logs in.
        assertEquals(Arrays.asList("请输入手机号码", "手机号码错误，请输入11位手机号码", "请输入密码或短信验证码", "密码错误",
                "短信验证码不正确", "您未同意服务协议，请选择同意"), tv.toasts());
        assertFalse(TvUserInfoManager.gIsUserLogin);
    }

    @Test
    public void agreementPageOpensScrollsByUpDownAndClosesOnBack() {
        openLoginTab();
        // RIGHT then DOWN reach the agreement label below the login fields.
        tv.press("DPAD_RIGHT", "DPAD_DOWN");
        assertEquals("register_aggrement_label_id", tv.focused());
        tv.press("DPAD_CENTER");
        WebView page = (WebView) view(R.id.agreement_webview_id);
        assertEquals("http://res.vendor.example/html/agreement.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("agreement_webview_id", tv.focused());
        assertEquals(View.GONE, view(R.id.login_container_id).getVisibility());
        tv.press("DPAD_DOWN");
        // Each DOWN or UP on the page is passed to it as a javascript URL instead of moving focus.
        assertEquals("javascript:scrollDown();", shadowOf(page).getLastLoadedUrl());
        tv.press("DPAD_UP");
        assertEquals("javascript:scrollUp();", shadowOf(page).getLastLoadedUrl());

        // BACK closes only the agreement page: the activity stays and focus returns to the mobile
        // field.
        tv.press("BACK");
        assertTrue(tv.front() instanceof MyVogueActivity);
        assertEquals(View.GONE, view(R.id.agreement_container_id).getVisibility());
        assertEquals("login_mobile_input_id", tv.focused());
    }
}
