/*
 * Opens the text-to-speech screen for an article id through an intent step, then checks the text,
 * the percent label and the seek bar as reading advances. The first test reads to the end and
 * restarts with play. The second pauses, resumes, and moves the seek bar forward. Every reading is
 * taken through two helpers: text reads a view's text, and percent parses the label.
 */
package com.syrerio.vgtv.fin.common.activity;

import android.widget.SeekBar;
import android.widget.TextView;

import com.syrerio.vgtv.fin.TvDevice;
import com.syrerio.vgtv.fin.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TTSActivityTest {
    /**
     * Prefix of a press step that starts the tts action with an arId; TTS + "2" asks for arId=2.
     */
    private static final String TTS = "INTENT:com.syrerio.vgtv.fin.intent.action.tts,arId=";

    @Test
    public void readsTheArticleOfTheArIdToTheEndAndPlayStartsItOver() throws Exception {
        TvDevice tv = TvDevice.boot();
        try {
            // start(null) runs start-up first, so the hosts are configured before the article is
            // requested.
            tv.start(null).press(TTS + "2"); // start-up has configured the hosts
            assertTrue(tv.front() instanceof TTSActivity);
            String text = text(tv, R.id.tts_text_container_id);
            assertTrue(text.startsWith("Ocean Diaries records a year on a small island."));
            // Taken while reading is under way; the replay assertion below compares against it.
            int moving = percent(tv);
            assertTrue(moving > 0 && moving < 100);

            // A simulated 40-second wait lets reading reach the end; focus stays on the play/pause
            // button.
            tv.press("DPAD_DOWN", "WAIT:40000");
            assertEquals("tts_play_pause_id", tv.focused());
            assertEquals("100%", text(tv, R.id.tts_progress_text_id));
            SeekBar seekbar = (SeekBar) tv.front().findViewById(R.id.tts_seekbar_id);
            // The seek bar counts characters, so both max and progress equal the text length once
            // reading ends.
            assertEquals(text.length(), seekbar.getMax());
            assertEquals(text.length(), seekbar.getProgress());

            tv.press("DPAD_CENTER");
            // Play after the end starts the reading over, so the percent drops below the earlier
            // mid-way value.
            assertTrue(percent(tv) < moving);
        } finally {
            tv.stop();
        }
    }

    @Test
    public void pauseHoldsTheReadingAndTheSeekBarRestartsItFromItsCharacter() throws Exception {
        TvDevice tv = TvDevice.boot();
        try {
            tv.start(null).press(TTS + "1", "DPAD_DOWN", "DPAD_CENTER"); // play/pause: pause
            SeekBar seekbar = (SeekBar) tv.front().findViewById(R.id.tts_seekbar_id);
            int paused = seekbar.getProgress();
            tv.press("WAIT:5000");
            // While paused, progress does not move over five simulated seconds.
            assertEquals(paused, seekbar.getProgress());

            tv.press("DPAD_CENTER", "DPAD_CENTER"); // resume, and a second later pause again
            int resumed = seekbar.getProgress();
            assertTrue(resumed > paused);

            tv.press("DPAD_RIGHT", "DPAD_RIGHT"); // to the seek bar, then one step on
            assertEquals("tts_seekbar_id", tv.focused());
            // One right step moves a twentieth of max. For example, with max 400 and resumed 100,
            // the step is 400 / 20 = 20, and (100 + 20) * 100 / 400 = 30, so the label must read
            // at least 30%. The arithmetic is integer division.
            assertTrue(percent(tv) >= (resumed + seekbar.getMax() / 20) * 100 / seekbar.getMax()); // reading from there
        } finally {
            tv.stop();
        }
    }

    private static String text(TvDevice tv, int id) {
        return ((TextView) tv.front().findViewById(id)).getText().toString();
    }

    /**
     * Strips the percent sign and parses the rest, so "37%" gives 37. A label that is not a number
     * throws NumberFormatException.
     */
    private static int percent(TvDevice tv) {
        return Integer.parseInt(text(tv, R.id.tts_progress_text_id).replace("%", ""));
    }
}
