/*
 * Exercises the MyVogue activity through tv, openMyVogue and logIn inherited from MyVogueScreens.
 * UP and DOWN on the tab column switch which fragment is visible; DOWN stops at the last tab.
 * After a login, BACK returns to HomeActivity, which fetches the account's nickname again.
 */
package com.syrerio.vgtv.fin.tv.activity;

import android.support.v4.app.Fragment;

import com.syrerio.vgtv.fin.common.util.TvUserInfoManager;
import com.syrerio.vgtv.fin.tv.fragment.FeedbackFragment;
import com.syrerio.vgtv.fin.tv.fragment.LoginFragment;
import com.syrerio.vgtv.fin.tv.fragment.MyVogueScreens;
import com.syrerio.vgtv.fin.tv.fragment.RecordsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The My Vogue hub: its tabs, and its result to Home. */
@RunWith(RobolectricTestRunner.class)
public class MyVogueActivityTest extends MyVogueScreens {

    /**
     * Every fragment in hidden must be invisible; with no hidden fragments only the shown one is
     * checked.
     */
    private void assertShown(Fragment shown, Fragment... hidden) {
        assertTrue(shown.isVisible());
        for (Fragment f : hidden) {
            assertFalse(f.isVisible());
        }
    }

    @Test
    public void upDownOnTheTabsSwitchThePagesAndHomeFetchesTheUserAfterALogin() {
        openMyVogue();
        assertShown(RecordsFragment.getInstance());
        // LEFT moves from the records page onto its tab, and DOWN selects the login tab below it.
        tv.press("DPAD_LEFT", "DPAD_DOWN");
        assertShown(LoginFragment.getInstance(), RecordsFragment.getInstance());
        tv.press("DPAD_DOWN", "DPAD_DOWN"); // the last tab stays
        assertEquals("tab_feedback_button_id", tv.focused());
        assertShown(FeedbackFragment.getInstance(), LoginFragment.getInstance());
        // UP from the last tab brings back the login page and hides the feedback page.
        tv.press("DPAD_UP");
        assertShown(LoginFragment.getInstance(), FeedbackFragment.getInstance());

        logIn("13800000001", "abc123");
        assertTrue(TvUserInfoManager.gIsUserLogin);
        tv.press("BACK");
        assertTrue(tv.front() instanceof HomeActivity);
        // The nickname is set only after Home reloads the user, so this confirms Home fetched the
        // user again after the login.
        assertEquals("Alice", TvUserInfoManager.gUserNickName); // the account's name, fetched again by Home
    }
}
