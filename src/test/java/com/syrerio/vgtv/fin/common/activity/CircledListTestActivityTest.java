/*
 * Starts the circled-list screen by its intent action on a configured simulated set, checks the
 * row count, and drives the D-pad through the episode list. The last row wraps back to the first.
 * The assertions read the title of whichever row holds focus through focusedTitle.
 */
package com.syrerio.vgtv.fin.common.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrerio.vgtv.fin.TvDevice;
import com.syrerio.vgtv.fin.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CircledListTestActivityTest {

    @Test
    public void showsTheEpisodesOfItsVideoAndRightGoesBackToTheFirst() throws Exception {
        TvDevice tv = TvDevice.boot();
        try {
            tv.configured();
            tv.start(new Intent("com.syrerio.vgtv.fin.intent.action.circledlisttest"));
            ListView list = (ListView) tv.front().findViewById(R.id.circled_episode_list_id);
            assertEquals(5 + 2, list.getCount()); // video 134995's episodes between header and footer

            // The first right moves focus into the list. Each down then moves one row, so two
            // downs land on the third episode.
            tv.press("DPAD_RIGHT", "DPAD_DOWN", "DPAD_DOWN");
            assertEquals("Old Town Stories 3", focusedTitle(list));
            // Right on the third and last episode wraps focus to the first rather than leaving the
            // list.
            tv.press("DPAD_RIGHT");
            assertEquals("Old Town Stories 1", focusedTitle(list));
        } finally {
            tv.stop();
        }
    }

    /**
     * Finds the focused row inside the list and reads its title view. If no row has focus,
     * findFocus returns null and the test fails with an exception.
     */
    private static String focusedTitle(ListView list) {
        View item = list.findFocus();
        return ((TextView) item.findViewById(R.id.circle_list_item_title_id)).getText().toString();
    }
}
