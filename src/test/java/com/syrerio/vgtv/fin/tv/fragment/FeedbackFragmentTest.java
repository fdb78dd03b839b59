/*
 * Tests the feedback tab of MyVogue, using openMyVogue, tv and text from MyVogueScreens. Each
 * feedback button sends a request with its own type code, read back from the backend log, and
 * shows a toast. RIGHT past the grid's last button returns focus to the tab.
 */
package com.syrerio.vgtv.fin.tv.fragment;

import android.view.View;

import com.syrerio.vgtv.fin.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Fault feedback tab of My Vogue. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest extends MyVogueScreens {

    private String lastFeedback() {
        // Scans the whole backend log and keeps the last entry that starts with the feedback
        // prefix, or null if there is none.
        String last = null;
        for (String entry : tv.backend().log()) {
            last = entry.startsWith("feedback ") ? entry : last;
        }
        return last;
    }

    @Test
    public void buttonsSendTheirTypeAndShowTheToastAndRightAtTheEdgeReturnsToTheTab() {
        openMyVogue();
        // LEFT reaches the records tab, two DOWNs reach the feedback tab, and RIGHT enters its
        // first button.
        tv.press("DPAD_LEFT", "DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT"); // the feedback tab, into its grid
        assertEquals("版本号：1.000", text(R.id.feedbacks_version_id));
        assertEquals("playback_break_button_id", tv.focused());
        tv.press("DPAD_CENTER");
        // The first button sends type 2, for user 1001, to the fault-report path.
        assertTrue(lastFeedback(), lastFeedback().matches("feedback /user/faultReports.action\\?userId=1001&type=2&.*"));
        assertEquals(View.VISIBLE, view(R.id.feedback_toast_id).getVisibility());

        // Two RIGHTs reach the memory button, whose request carries type 6.
        tv.press("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER");
        assertEquals("memory_button_id", tv.focused());
        assertTrue(lastFeedback().contains("&type=6&"));
        tv.press("DPAD_RIGHT");
        assertEquals("tab_feedback_button_id", tv.focused());
    }
}
