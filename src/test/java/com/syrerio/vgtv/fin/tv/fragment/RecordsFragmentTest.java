/*
 * Drives the app by remote key presses from a fresh start and checks the My Vogue favourites grid,
 * the records list, the intents each choice launches and, when logged in, the user's lists on the
 * server. Favourites and records are made either through Details by favouriteAndWatch or straight
 * on the server by get on a collect URL. Each launch check reads lastIntent right after the press
 * that launched it.
 */
package com.syrerio.vgtv.fin.tv.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.VogueInterfaceManager;
import com.syrerio.vgtv.fin.common.bean.json.JsonVideoEpisodeList;
import com.syrerio.vgtv.fin.common.util.TvUserInfoManager;
import com.syrerio.vgtv.fin.tv.activity.DetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Favourites and playback records tab of My Vogue. */
@RunWith(RobolectricTestRunner.class)
public class RecordsFragmentTest extends MyVogueScreens {
    /**
     * Intent actions compared with lastIntent(); DETAILS also opens Details directly in
     * favouriteAndWatch.
     */
    private static final String DETAILS = "com.syrerio.vgtv.fin.intent.action.details.tv";
    private static final String PLAYER = "com.syrerio.vgtv.fin.intent.action.player.tv";

    /** In Details: the favourite button, then BACK, which saves the playback record. */
    private void favouriteAndWatch(long vid) {
        // The vid and vidx extras choose the video and its episode 1, which the record later shows
        // and replays.
        tv.start(new Intent(DETAILS).putExtra("vid", vid).putExtra("vidx", 1));
        tv.press("DPAD_LEFT", "DPAD_CENTER");
        // BACK is pressed until another activity is in front, so the number of presses that
        // Details needs is not fixed here.
        while (tv.front() instanceof DetailsActivity) {
            tv.press("BACK");
        }
    }

    private Intent lastIntent() {
        return tv.intents().get(tv.intents().size() - 1);
    }

    /**
     * Two wrapper levels below the grid view is the group with one child per shown favourite, so
     * its child count is the number of items.
     */
    private ViewGroup favourites() {
        return (ViewGroup) ((ViewGroup) ((ViewGroup) view(R.id.favorities_grid_id)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void favouriteAndRecordMadeInDetailsOpenThePlayerOrTheDetails() {
        favouriteAndWatch(201);
        openMyVogue();
        assertEquals(1, favourites().getChildCount());
        assertEquals("Ocean Diaries", text(R.id.favorities_item_title_id));

        tv.press("DPAD_RIGHT", "DPAD_DOWN"); // the records, their first item
        assertEquals("record_item_container_id", tv.focused());
        assertEquals("Ocean Diaries 1", text(R.id.record_item_title_id));
        // OK on a record opens the play mode selector; its first choice sends the player intent
        // with the record's vid and vidx while Details stays in front.
        tv.press("DPAD_CENTER");
        assertEquals(View.VISIBLE, view(R.id.play_mode_selector_id).getVisibility());
        tv.press("DPAD_CENTER"); // play
        assertEquals(PLAYER, lastIntent().getAction());
        assertEquals(201L, lastIntent().getLongExtra("vid", 0));
        assertEquals(1, lastIntent().getIntExtra("vidx", 0));
        assertTrue(tv.front() instanceof DetailsActivity);

        tv.press("BACK", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_CENTER"); // back to the records: details
        assertEquals(DETAILS, lastIntent().getAction());
        assertEquals(201L, lastIntent().getLongExtra("vid", 0));
    }

    /**
     * Favourites 201/1, 202/1 and 201/3 come back newest first and are grouped by video: 201
     * becomes one album with its name shown, 202 a single item without it, so two children; the
     * album plays 201/3, its first listed episode, from position 0.
     */
    @Test
    public void favouritesOfOneVideoShowAsOneAlbumThatPlaysItsFirstListedEpisode() throws IOException {
        // newest first on the server: 201/3, 202/1, 201/1
        get(VogueInterfaceManager.getCollectUrl(201, 1, 1));
        get(VogueInterfaceManager.getCollectUrl(202, 1, 1));
        get(VogueInterfaceManager.getCollectUrl(201, 3, 1));
        openMyVogue();
        assertEquals(2, favourites().getChildCount());
        View album = favourites().getChildAt(0);
        assertEquals(View.VISIBLE, album.findViewById(R.id.favorities_item_name_container_id).getVisibility());
        assertEquals("Ocean Diaries", ((TextView) album.findViewById(R.id.favorities_item_name_id)).getText().toString());
        View single = favourites().getChildAt(1);
        assertEquals(View.GONE, single.findViewById(R.id.favorities_item_name_container_id).getVisibility());

        tv.press("DPAD_DOWN", "DPAD_CENTER", "DPAD_CENTER");
        assertEquals(PLAYER, lastIntent().getAction());
        assertEquals(201L, lastIntent().getLongExtra("vid", 0));
        assertEquals(3, lastIntent().getIntExtra("vidx", 0));
        assertEquals(0, lastIntent().getIntExtra("position", -1));
        List<JsonVideoEpisodeList> list = lastIntent().getParcelableArrayListExtra("videoList");
        assertEquals(3, list.size());
    }

    /**
     * Logs in as user 5001 so that the favourite and record made in Details are the user's, and
     * the server's lists can be checked after clearing.
     */
    @Test
    public void clearAllAsksThenEmptiesTheUsersFavouritesAndRecordsOnTheServer() throws IOException {
        // log in as LoginFragment does: the account's reply, then the user state
        assertTrue(get(VogueInterfaceManager.getLoginUrl("+86-13800000001", "abc123", true)).contains("\"userId\":5001"));
        TvUserInfoManager.getInstance().updateUserState(5001, "Alice", true);
        favouriteAndWatch(202);
        openMyVogue();
        assertEquals(1, favourites().getChildCount());

        tv.press("DPAD_UP", "DPAD_CENTER"); // clear all, with the favourites shown
        assertTrue(tv.dialog() != null);
        tv.press("DPAD_CENTER");
        // The server's collect list for user 5001 no longer names any videoId, so the clear
        // reached the server and not only the screen.
        assertFalse(get(Globals.gVogueUserUrl + "/user/getCollectList?userId=5001").contains("videoId"));
        assertEquals(View.VISIBLE, view(R.id.favorities_grid_empty_id).getVisibility());
        tv.press("DPAD_DOWN"); // nothing below to go to
        assertEquals("records_favority_button_id", tv.focused());

        tv.press("DPAD_RIGHT"); // the records, from the user's server list
        assertEquals("Star Kitchen 1", text(R.id.record_item_title_id));
        // These presses clear the records; the check is on the server, whose record list for 5001
        // is then an empty userPlayRecords array.
        tv.press("DPAD_RIGHT", "DPAD_CENTER", "DPAD_CENTER");
        assertTrue(get(Globals.gVogueUserUrl + "/user/queryRecordList?userId=5001").contains("\"userPlayRecords\":[]"));
        assertEquals(View.VISIBLE, view(R.id.records_list_empty_id).getVisibility());
    }
}
