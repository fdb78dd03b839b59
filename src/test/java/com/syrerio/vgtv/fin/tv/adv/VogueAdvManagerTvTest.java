package com.syrerio.vgtv.fin.tv.adv;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrerio.vgtv.fin.TvDevice;
import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.adv.SyrerioAdvRecorder;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.media.widget.SyrerioPlayerView;
import com.syrerio.vgtv.fin.common.util.SplashImageLoader;
import com.syrerio.vgtv.fin.tv.activity.DetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The player's ads: pre-roll with its countdown, pause ad and its close, corner ad. */
@RunWith(RobolectricTestRunner.class)
public class VogueAdvManagerTvTest {
    private TvDevice tv;

    @Before
    public void setUp() throws Exception {
        // a fresh process: no records read, no loader (whose context the splash ad query hands on)
        ReflectionHelpers.setStaticField(SyrerioAdvRecorder.class, "mInstance", null);
        ReflectionHelpers.setStaticField(SplashImageLoader.class, "mInstance", null);
        tv = TvDevice.boot();
        tv.backend().setAds(true);
        tv.start(null); // the configuration turns ads on
        tv.press("DPAD_CENTER"); // Home's first tile: the details page of video 301
        assertTrue(tv.front() instanceof DetailsActivity);
    }

    @After
    public void tearDown() {
        while (tv.front() instanceof DetailsActivity) {
            tv.press("BACK"); // the page destroys the ad layouts and the manager
        }
        Globals.gHasAdv = false;
        tv.stop();
    }

    @Test
    public void preRollClipsPlayWithTheCountdownAndBannerThenTheVideo() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view(R.id.pre_adv_container_id).getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(seconds() <= 10); // two clips of 5 s
        assertEquals(View.VISIBLE, view(R.id.pre_adv_banner_id).getVisibility());
        assertNull(url()); // the video's file is asked for when the clips end

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return log().contains("adstat /2?tid=8&adid=802&");
            }
        });
        int most = -1;
        for (int i = 0; i < 40 && view(R.id.pre_adv_container_id).getVisibility() == View.VISIBLE; i++) {
            most = Math.max(most, seconds()); // the second clip counts down its own rest only
            tv.press("WAIT:500");
        }
        assertTrue(most >= 0 && most <= 5);
        playing();
        assertEquals("http://video.vendor.example/media/301/1/cn/video.ssm/high.m3u8", url());
        assertTrue(log().contains("adstat /3?tid=8&adId=801&") && log().contains("adstat /3?tid=8&adId=802&"));
    }

    @Test
    public void pausingShowsThePauseAdWhoseCloseResumes() throws Exception {
        videoPlays();
        tv.press("DPAD_CENTER", "DPAD_CENTER"); // full screen, then the play button pauses
        assertTrue(player().isPaused());
        assertEquals(View.VISIBLE, view(R.id.pause_adv_container_id).getVisibility());
        assertNotNull(((ImageView) view(R.id.pause_adv_image_id)).getDrawable());
        assertTrue(log().contains("adstat /2?tid=10&adid=1001&"));
        String counted = tv.front().getSharedPreferences("SyrerioAdvRecorder", 0).getString("Advertisements", "");
        assertTrue(counted, counted.contains("{\"times\":1,\"adId\":1001,\"maxTimesADay\":10}")); // for the capping

        tv.press("DPAD_UP");
        assertEquals("pause_adv_close_id", tv.focused());
        tv.press("DPAD_CENTER");
        assertEquals(View.GONE, view(R.id.pause_adv_container_id).getVisibility());
        assertTrue(player().isPlaying());
        assertTrue(log().contains("adstat /3?tid=10&adId=1001&"));
    }

    @Test
    public void cornerAdComesAfterItsStartTimeAndGoesAfterItsShowTime() throws Exception {
        videoPlays();
        waitFor(new Callable<Boolean>() { // the player timer counts the set's own seconds
            public Boolean call() {
                return view(R.id.corner_adv_container_id).getVisibility() == View.VISIBLE;
            }
        });
        assertNotNull(((ImageView) view(R.id.corner_adv_image_id)).getDrawable());
        assertTrue(log().contains("adstat /2?tid=9&adid=901&vid=301&"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view(R.id.corner_adv_container_id).getVisibility() == View.GONE;
            }
        });
        assertTrue(log().contains("adstat /3?tid=9&adId=901&vid=301&"));
        assertTrue(player().isPlaying());
    }

    // ---------------------------------------------------------------- helpers

    private void playing() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return url() != null && player().isPlaying();
            }
        });
    }

    private void videoPlays() throws Exception {
        playing();
        tv.press("DPAD_RIGHT"); // the banner had the focus: back onto the player
        assertEquals("details_player_container_id", tv.focused());
    }

    /** Steps of half a second until the condition holds (bounded). */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 80 && !condition.call(); i++) {
            tv.press("WAIT:500");
        }
        assertTrue(condition.call());
    }

    private int seconds() {
        String label = ((TextView) view(R.id.pre_adv_countdown_id)).getText().toString(); // "广告 n 秒"
        return Integer.parseInt(label.replaceAll("\\D", ""));
    }

    private String url() {
        return ReflectionHelpers.getField(tv.front(), "mVideoUrl");
    }

    private String log() {
        return tv.backend().log().toString();
    }

    private View view(int id) {
        return tv.front().findViewById(id);
    }

    private SyrerioPlayerView player() {
        return (SyrerioPlayerView) view(R.id.player_video_view_id);
    }
}
