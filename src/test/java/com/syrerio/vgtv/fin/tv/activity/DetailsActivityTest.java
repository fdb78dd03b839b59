/*
 * Drives the details page and its player with key presses on a simulated TV, opening it from Home
 * or with the details or player intents. Each test boots with a fresh guest and no playback
 * records, and setUp runs start-up through Splash to Home. The helpers open a video and leave it
 * by pressing BACK until the page is gone, which saves a playback record. They also read the
 * newest record back. The tests cover the page's contents, full-screen playback with seeking and
 * pausing, episode and related-video changes, the favourite toggle, records for guests and
 * logged-in users, and pausing on network loss.
 */
package com.syrerio.vgtv.fin.tv.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syrerio.vgtv.fin.TvDevice;
import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.VogueInterfaceManager;
import com.syrerio.vgtv.fin.common.bean.json.JsonVideoEpisodeList;
import com.syrerio.vgtv.fin.common.bean.json.PlaybackRecord;
import com.syrerio.vgtv.fin.common.database.PlaybackRecordDataBaseHelper;
import com.syrerio.vgtv.fin.common.database.PlaybackRecordManager;
import com.syrerio.vgtv.fin.common.media.widget.SyrerioPlayerView;
import com.syrerio.vgtv.fin.common.util.TvUserInfoManager;
import com.syrerio.vgtv.fin.tv.widget.VogueTvListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Details page and player: from Home, or on the intent Home and Records start. */
@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {
    /**
     * These are the intent actions that open the page as details or directly as a full-screen
     * player.
     */
    private static final String DETAILS = "com.syrerio.vgtv.fin.intent.action.details.tv";
    private static final String PLAYER = "com.syrerio.vgtv.fin.intent.action.player.tv";

    private TvDevice tv;

    @Before
    public void setUp() throws Exception {
        TvUserInfoManager.gUserId = -1; // a new set: a guest registers at start-up
        TvUserInfoManager.gIsUserLogin = false;
        ReflectionHelpers.setStaticField(PlaybackRecordManager.class, "mInstance", null); // no records yet
        tv = TvDevice.boot();
        tv.start(null); // Splash configures the hosts, registers the guest and opens Home
    }

    @After
    public void tearDown() {
        // Resetting login here keeps a test that logs in from passing a logged-in user to the next
        // test.
        TvUserInfoManager.gIsUserLogin = false;
        tv.stop();
    }

    @Test
    public void detailsShowTheVideoAndPlayItInTheWindow() {
        open(201, 1);
        assertEquals("Ocean Diaries 1", text(R.id.details_title_id));
        assertEquals("A marine biologist logs a year on a tiny island.", text(R.id.details_brief_id));
        assertEquals("2021-01-10", text(R.id.details_update_info_id));
        assertEquals("收藏", ((TextView) ((ViewGroup) view(R.id.details_favorite_button_id)).getChildAt(1)).getText());
        // A last child position of 3 means four rows, one for each episode of the video.
        assertEquals(3, ((VogueTvListView) view(R.id.details_episode_list_id)).getLastChildPosition());
        assertEquals(6, ((ViewGroup) view(R.id.details_relatives_grid_id)).getChildCount());
        // This is the stream URL for video 201, episode 1, read from the page's mVideoUrl field.
        assertEquals("http://video.vendor.example/media/201/1/cn/video.ssm/high.m3u8",
                ReflectionHelpers.getField(tv.front(), "mVideoUrl"));
        assertTrue(player().isPlaying());
        // 1036 px is the windowed player width; full screen makes it 1920.
        assertEquals(1036, view(R.id.details_player_container_id).getWidth());
        assertEquals("details_player_container_id", tv.focused());
        leave();
    }

    @Test
    public void unavailableVideoShowsTheCodesMessageAndPlaysNothing() {
        // Video 109 is served as unavailable, so the episode column is hidden and the player never
        // starts.
        open(109, 1);
        assertTrue(text(tv.dialog().findViewById(android.R.id.message)).contains("该视频暂时无法播放"));
        assertEquals(View.GONE, view(R.id.details_episode_container_id).getVisibility());
        assertFalse(player().isPlaying());
        leave();
    }

    @Test
    public void topicVideoShowsItsPageInPlaceOfTheRelatives() {
        tv.press("DPAD_CENTER"); // Home's first tile, a topic
        WebView web = (WebView) view(R.id.details_theme_webview_id);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The web view loads the topic page with topic id 301 as a query parameter.
        assertEquals("http://res.vendor.example/html/page.html?topic=301", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, view(R.id.details_relatives_container_id).getVisibility());
        leave();
    }

    @Test
    public void okGoesFullScreenWhereTimeRunsAndLeftRightSeek() {
        open(201, 1);
        tv.press("DPAD_CENTER");
        assertEquals(View.GONE, view(R.id.details_right_container_id).getVisibility());
        assertEquals(1920, view(R.id.details_player_container_id).getWidth());
        assertEquals("player_play_button_id", tv.focused());
        // The time text and the seek progress are noted before waiting, so both can be shown to
        // advance. The loop waits up to 5 s for the text to change.
        String time = text(R.id.player_time_id);
        int progress = ((SeekBar) view(R.id.player_seekbar_id)).getProgress();
        for (int i = 0; i < 5 && time.equals(text(R.id.player_time_id)); i++) {
            tv.press("WAIT:1000"); // the timer ticks once a second
        }
        assertFalse(time.equals(text(R.id.player_time_id)));
        assertTrue(((SeekBar) view(R.id.player_seekbar_id)).getProgress() > progress);
        // The seek bar's maximum of 600000 ms matches the ten-minute video.
        assertEquals(600000, ((SeekBar) view(R.id.player_seekbar_id)).getMax());

        tv.press("DPAD_CENTER"); // the play button pauses
        assertTrue(player().isPaused());
        // The position noted at the pause must not change while the bars time out.
        int paused = player().getCurrentPosition();
        tv.press("WAIT:7000"); // the bars hide and the keys go to the video
        assertEquals(View.GONE, view(R.id.player_controlbar_container_id).getVisibility());
        assertEquals("player_video_view_id", tv.focused());
        assertEquals(paused, player().getCurrentPosition());

        String shown = text(R.id.player_time_id); // "mm:ss/10:00"
        tv.press("DPAD_RIGHT"); // a tap: 15 s on from the shown time
        int jumped = player().getCurrentPosition();
        // Worked example: a shown time of 01:05 gives 60 + 5 + 15 = 80, so the jump lands at 80 s.
        // Whole seconds are compared because the seek starts from the displayed time.
        assertEquals(Integer.parseInt(shown.substring(0, 2)) * 60 + Integer.parseInt(shown.substring(3, 5)) + 15,
                jumped / 1000);
        hold(KeyEvent.KEYCODE_DPAD_LEFT, 3); // held: 1 s a repeat, from the same shown time
        // 18000 is one 15 s step for the first down event plus 1 s for each of the three repeats.
        assertEquals(jumped - 18000, player().getCurrentPosition());
        hold(KeyEvent.KEYCODE_DPAD_LEFT, 60);
        // Holding long enough to pass the start keeps the position at 0.
        assertEquals(0, player().getCurrentPosition());

        tv.press("DPAD_CENTER");
        assertEquals(View.VISIBLE, view(R.id.player_controlbar_container_id).getVisibility());
        tv.press("BACK");
        assertEquals(View.VISIBLE, view(R.id.details_right_container_id).getVisibility());
        leave();
    }

    @Test
    public void playerIntentStartsFullScreenAndNextAndCarouselChangeTheEpisode() {
        // The player intent carries its own episode list; here it holds the four episodes of video
        // 201.
        ArrayList<JsonVideoEpisodeList> list = new ArrayList<>();
        for (int idx = 1; idx <= 4; idx++) {
            JsonVideoEpisodeList e = new JsonVideoEpisodeList();
            e.setVideoId(201);
            e.setIdx(idx);
            e.setName("Ocean Diaries " + idx);
            list.add(e);
        }
        // vidx 2 starts the second episode, as the title check below confirms.
        tv.start(new Intent(PLAYER).putExtra("vid", 201L).putExtra("vidx", 2).putExtra("position", 1)
                .putParcelableArrayListExtra("videoList", list));
        assertEquals(1920, view(R.id.details_player_container_id).getWidth());
        assertEquals("Ocean Diaries 2", text(R.id.player_title_id));

        tv.press("DPAD_CENTER", "DPAD_RIGHT", "DPAD_CENTER"); // the bars, then next
        assertEquals("Ocean Diaries 3", text(R.id.player_title_id));
        tv.press("DPAD_CENTER", "DPAD_LEFT", "DPAD_CENTER"); // the bars, then the episode button opens the carousel
        assertEquals(View.VISIBLE, view(R.id.player_episode_list_container_id).getVisibility());
        assertEquals("circle_list_item_container_id", tv.focused());
        // DOWN moves the carousel to the next episode; the wait lets the new episode load.
        tv.press("DPAD_DOWN", "DPAD_CENTER", "WAIT:1000");
        assertEquals("Ocean Diaries 4", text(R.id.player_title_id));
        assertTrue(player().isPlaying());

        tv.press("BACK"); // started as a player: back leaves at once
        assertFalse(tv.front() instanceof DetailsActivity);
    }

    @Test
    public void episodeColumnAndRelativesChangeTheVideoInThePage() {
        open(201, 1);
        tv.press("DPAD_RIGHT");
        assertEquals("details_episode_item_container_id", tv.focused());
        tv.press("DPAD_DOWN", "DPAD_CENTER", "WAIT:1000");
        assertEquals("Ocean Diaries 2", text(R.id.details_title_id));
        assertTrue(player().isPlaying());
        // Changing episode saves a record of the episode left, episode 1, as the newest one.
        assertRecord(201, 1);

        tv.press("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_CENTER"); // past the episodes to the first related video
        assertEquals("Star Voyage Special 1", text(R.id.details_title_id));
        // The related video has three episodes.
        assertEquals(2, ((VogueTvListView) view(R.id.details_episode_list_id)).getLastChildPosition());
        // The newest record is now episode 2, which was playing when the related video replaced
        // it.
        assertRecord(201, 2);
        leave();
    }

    @Test
    public void pageSelectorBelowTheColumnShowsTheNextTenEpisodes() {
        open(209, 1); // 12 episodes: two pages of the column
        tv.press("DPAD_RIGHT");
        for (int row = 0; row < 10; row++) {
            tv.press("DPAD_DOWN"); // the last row leads to the page selector
        }
        assertEquals(View.VISIBLE, view(R.id.details_episode_list_select_view_id).getVisibility());
        tv.press("BACK"); // closes the selector, and focus stays on its button
        assertEquals(View.GONE, view(R.id.details_episode_list_select_view_id).getVisibility());
        assertEquals("details_episode_selector_id", tv.focused());
        tv.press("DPAD_UP", "DPAD_DOWN");
        tv.press("DPAD_RIGHT", "DPAD_UP"); // page "11 - 12", then back into the column
        // A last child position of 1 means the second page holds two rows, episodes 11 and 12.
        assertEquals(1, ((VogueTvListView) view(R.id.details_episode_list_id)).getLastChildPosition());
        tv.press("DPAD_CENTER");
        assertEquals("Northern Road 12", text(R.id.details_title_id));
        leave();
    }

    @Test
    public void favouriteButtonFlipsTheUsersCollectList() throws IOException {
        open(201, 1);
        // The collect list is read straight from the user host over HTTP, so the check sees the
        // server's state and not the page's.
        String list = Globals.gVogueUserUrl + "/user/getCollectList?userId=" + TvUserInfoManager.gUserId;
        // LEFT moves focus from the player to the favourite button.
        tv.press("DPAD_LEFT", "DPAD_CENTER");
        assertEquals("已收藏", ((TextView) ((ViewGroup) view(R.id.details_favorite_button_id)).getChildAt(1)).getText());
        assertTrue(get(list).contains("\"videoId\":201"));
        View toast = view(R.id.details_favority_notify_id);
        assertEquals(View.VISIBLE, toast.getVisibility());
        assertEquals(3, ((android.widget.ImageView) toast).getDrawable().getLevel()); // added, as a guest

        tv.press("DPAD_CENTER");
        assertEquals("收藏", ((TextView) ((ViewGroup) view(R.id.details_favorite_button_id)).getChildAt(1)).getText());
        assertFalse(get(list).contains("\"videoId\":201"));
        // Level 4 marks the removal, against level 3 for the add.
        assertEquals(4, ((android.widget.ImageView) toast).getDrawable().getLevel());
        leave();
    }

    @Test
    public void stoppingSavesTheRecordInTheGuestListOrOnTheUsersServer() throws IOException {
        open(202, 1);
        leave();
        PlaybackRecord r = assertRecord(202, 1);
        // The length and stop time are in milliseconds: 600000 is the ten-minute video, and the
        // stop time falls inside it.
        assertEquals(600000, r.getTimeLen());
        assertTrue(r.getStopTime() > 0 && r.getStopTime() < 600000);
        assertEquals("Star Kitchen 1", r.getEpisodeName());
        assertEquals("http://res.vendor.example/img/v202_1.png", r.getImg());

        // log in as LoginFragment does: the account's reply, then the user state and the record sync,
        // which writes another user's guest list to the database
        long guest = TvUserInfoManager.gUserId;
        // The login reply is fetched directly to confirm the account id before the user state is
        // switched to it.
        String reply = get(VogueInterfaceManager.getLoginUrl("+86-13800000001", "abc123", true));
        assertTrue(reply.contains("\"userId\":5001"));
        TvUserInfoManager.getInstance().updateUserState(5001, "Alice", true);
        PlaybackRecordManager.getInstance().syncRecordsWithServer(guest == 5001);
        // After the sync, the previous guest's record of video 202 is still stored in the database
        // under the guest id.
        assertEquals(202, new PlaybackRecordDataBaseHelper(tv.front()).quaryRecordData(guest).get(0).getVideoId());
        open(205, 3);
        leave();
        final List<List<PlaybackRecord>> read = new ArrayList<>();
        PlaybackRecordManager.getInstance().getPlaybackRecords(new PlaybackRecordManager.OnPlaybackRecordsListener() {
            public void onReady(List<PlaybackRecord> recordList) {
                read.add(recordList);
            }
        });
        // The half-second wait lets the records listener run before the list is read.
        tv.press("WAIT:500");
        PlaybackRecord saved = read.get(0).get(0);
        assertEquals(205, saved.getVideoId());
        assertEquals(3, saved.getIdx());
        // The record belongs to the logged-in user, id 5001, and not to the guest.
        assertEquals(5001, saved.getUserId());
        assertEquals("Detective Lin 3", saved.getEpisodeName());
    }

    @Test
    public void theLastEpisodeEndsIntoTheFirst() {
        open(201, 4);
        tv.press("DPAD_CENTER", "WAIT:7000");
        assertEquals("player_video_view_id", tv.focused());
        hold(KeyEvent.KEYCODE_DPAD_RIGHT, 600); // to the end: the step stops at the duration
        assertEquals("Ocean Diaries 1", text(R.id.player_title_id));
        PlaybackRecord r = assertRecord(201, 4);
        // A stop time equal to the length shows the episode played to its end before playback
        // wrapped to episode 1.
        assertEquals(r.getTimeLen(), r.getStopTime());
        leave();
    }

    /** On Details, a lost connection pauses a playing video, its return resumes it; a user's pause stays. */
    @Test
    public void aLostConnectionPausesThePlayingVideoAndItsReturnResumesIt() {
        open(201, 1);
        tv.press("NET_OFF");
        assertTrue(player().isPaused());
        int paused = player().getCurrentPosition();
        tv.press("WAIT:3000", "DPAD_CENTER"); // the no-network dialog closed
        assertEquals(paused, player().getCurrentPosition());
        tv.press("NET_ON", "WAIT:2000");
        assertTrue(player().isPlaying());
        // A position beyond the paused one shows that playback really resumed.
        assertTrue(player().getCurrentPosition() > paused);

        tv.press("DPAD_CENTER", "DPAD_CENTER"); // full screen, the play button pauses
        assertTrue(player().isPaused());
        // A loss and return while the user has paused must not resume playback; OK closes the
        // no-network dialog in between.
        tv.press("NET_OFF", "DPAD_CENTER", "NET_ON");
        assertTrue(player().isPaused());
        leave();
    }

    // ---------------------------------------------------------------- helpers

    private void open(long vid, int vidx) {
        // Starting the details intent puts the page in front; the assertion catches a start that
        // landed somewhere else.
        tv.start(new Intent(DETAILS).putExtra("vid", vid).putExtra("vidx", vidx));
        assertTrue(tv.front() instanceof DetailsActivity);
    }

    /** BACK until the details page is gone; it saves the record and releases the player. */
    private void leave() {
        // A BACK may first leave full screen or close a dialog, so BACK repeats until the page is
        // no longer in front.
        while (tv.front() instanceof DetailsActivity) {
            tv.press("BACK");
        }
    }

    /** A D-pad key held down for some repeats, then released. */
    private void hold(int code, int repeats) {
        // Events go to the window's decor view so the focused view receives them as it would real
        // key presses.
        View window = tv.front().getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // The loop sends repeats + 1 down events, the first with repeat count 0 as a fresh press.
        // All share one time, so together they look like one held key.
        for (int r = 0; r <= repeats; r++) {
            window.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, r));
        }
        // The up event ends the hold, and the short wait lets seeks posted by the key handling
        // run.
        window.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0));
        tv.press("WAIT:100");
    }

    /** The guest's newest playback record is of this episode. */
    private PlaybackRecord assertRecord(long vid, int idx) {
        // The checks rely on the listener having run by the time getPlaybackRecords returns, since
        // no wait follows. Only the first, newest record is kept.
        final List<PlaybackRecord> read = new ArrayList<>();
        PlaybackRecordManager.getInstance().getPlaybackRecords(new PlaybackRecordManager.OnPlaybackRecordsListener() {
            public void onReady(List<PlaybackRecord> recordList) {
                read.add(recordList.get(0));
            }
        });
        assertEquals(vid, read.get(0).getVideoId());
        assertEquals(idx, read.get(0).getIdx());
        return read.get(0);
    }

    private View view(int id) {
        return tv.front().findViewById(id);
    }

    private String text(int id) {
        return text(view(id));
    }

    private static String text(View v) {
        return String.valueOf(((TextView) v).getText());
    }

    private SyrerioPlayerView player() {
        return (SyrerioPlayerView) view(R.id.player_video_view_id);
    }

    private static String get(String url) throws IOException {
        // The \A delimiter makes next() return the whole response body as one token.
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
