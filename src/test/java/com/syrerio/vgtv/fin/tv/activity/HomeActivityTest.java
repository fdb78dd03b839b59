/*
 * Drives the home screen under Robolectric through a TvDevice that sends remote-control keys, then
 * checks which title, tag or tile holds focus, the scroll page, and the intents the screen fires.
 * Before each test the user id and the HomePageDataManager singleton are reset, so no static state
 * carries over from an earlier test in the same JVM. The device then starts with no intent and
 * must land on HomeActivity. Focus is read through text(), which resolves a focused tile to its
 * title view, and fired intents through lastIntent(). Each test's key sequence depends on the
 * focus left by the previous key.
 */
package com.syrerio.vgtv.fin.tv.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrerio.vgtv.fin.TvDevice;
import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.database.HomePageDataManager;
import com.syrerio.vgtv.fin.common.util.TvUserInfoManager;
import com.syrerio.vgtv.fin.tv.widget.VogueHomePageScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private TvDevice tv;

    @Before
    public void startUp() throws Exception {
        // a fresh process: no user yet, no home data manager
        TvUserInfoManager.gUserId = -1;
        // Clearing the singleton's static field makes the next access build a new manager, so home
        // data loaded by an earlier test is not reused.
        ReflectionHelpers.setStaticField(HomePageDataManager.class, "mInstance", null);
        tv = TvDevice.boot();
        // Starting with a null intent must still bring up HomeActivity, which the next line
        // asserts before any key is pressed.
        tv.start(null);
        assertTrue(tv.front() instanceof HomeActivity);
        // When the page has loaded before the window got focus, the content view's first focus
        // waits for a layout pass that a device makes within a frame or two: make one here.
        tv.front().findViewById(R.id.home_recycler_id).requestLayout();
        // Advances the device 100 ms so the requested layout, and the first focus that waits on
        // it, happen before a test presses its first key.
        tv.press("WAIT:100");
    }

    @After
    public void stop() {
        tv.stop();
    }

    /** The text of the focused title, tag or tile inside the view of id. */
    private String text(int id) {
        // findFocus needs some descendant of the view to hold focus; if none does, f is null and
        // the next line throws.
        View f = tv.front().findViewById(id).findFocus();
        // Titles and filter tags are focused as TextViews themselves, while a focused tile is a
        // container whose title sits in content_item_title_id.
        return ((TextView) (f instanceof TextView ? f : f.findViewById(R.id.content_item_title_id))).getText().toString();
    }

    private Intent lastIntent() {
        // Throws if no intent has been recorded yet, since index size minus one is then -1.
        return tv.intents().get(tv.intents().size() - 1);
    }

    @Test
    public void browsesTitlesAndTilesAcrossAPageAndOpensTheVideo() {
        assertEquals("Guest 1001", ((TextView) tv.front().findViewById(R.id.home_user_name_id)).getText().toString());
        assertEquals(0, ((ImageView) tv.front().findViewById(R.id.home_user_image_id)).getDrawable().getLevel());
        tv.press("DPAD_UP", "DPAD_RIGHT");
        assertEquals("Movies", text(R.id.home_category_list_id));
        tv.press("DPAD_LEFT", "DPAD_DOWN");
        assertEquals("Star Voyage Special", text(R.id.home_recycler_id));
        tv.press("DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT");
        assertEquals("Mountain School", text(R.id.home_recycler_id));
        assertEquals(1, ((VogueHomePageScrollView) tv.front().findViewById(R.id.home_recycler_id)).getCurrentPage());
        tv.press("DPAD_CENTER");
        assertEquals("com.syrerio.vgtv.fin.intent.action.details.tv", lastIntent().getAction());
        assertEquals(204L, lastIntent().getLongExtra("vid", 0));
        assertEquals(1, lastIntent().getIntExtra("pageId", 0));
    }

    @Test
    public void leftAtTheFirstTileOpensThePreviousCategory() {
        // UP, two RIGHTs and DOWN put focus on the first tile of the third category, so the LEFT
        // below has no tile to its left and switches category.
        tv.press("DPAD_UP", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_DOWN");
        assertEquals("Ocean Diaries", text(R.id.home_recycler_id));
        // the page's last tile has no picture, and loading ends all the same
        assertEquals(View.GONE, tv.front().findViewById(R.id.home_buffering_dialog_id).getVisibility());
        tv.press("DPAD_LEFT");
        // LEFT from the first tile lands on the last tile of the previous category, and the intent
        // names that category in pageName.
        assertEquals("Star Runner", text(R.id.home_recycler_id));
        tv.press("DPAD_CENTER");
        assertEquals(101L, lastIntent().getLongExtra("vid", 0));
        assertEquals("Movies", lastIntent().getStringExtra("pageName"));
    }

    @Test
    public void filterTagsNarrowTheCategoryAndOpenAResult() {
        // UP, RIGHT, DOWN and OK open the filter rows of the second category; DOWN and two RIGHTs
        // then pick a tag in the first row.
        tv.press("DPAD_UP", "DPAD_RIGHT", "DPAD_DOWN", "DPAD_CENTER", "DPAD_DOWN", "DPAD_RIGHT", "DPAD_RIGHT");
        assertEquals("Action", text(R.id.home_filter_id));
        ViewGroup results = (ViewGroup) tv.front().findViewById(R.id.home_filtered_container_id);
        assertEquals(4, results.getChildCount()); // the action movies of the data
        // One more row down and two steps right add a second tag, and the results shrink from 4 to
        // 1.
        tv.press("DPAD_DOWN", "DPAD_RIGHT", "DPAD_RIGHT");
        assertEquals("2021", text(R.id.home_filter_id));
        assertEquals(1, results.getChildCount()); // action and 2021: Iron Harbor alone
        tv.press("DPAD_DOWN", "DPAD_CENTER");
        assertEquals(107L, lastIntent().getLongExtra("vid", 0));
    }

    @Test
    public void menuButtonStartsMyVogue() {
        // Two UPs reach the top bar, where RIGHT focuses the more button.
        tv.press("DPAD_UP", "DPAD_UP", "DPAD_RIGHT");
        assertEquals("home_title_more_id", tv.focused());
        tv.press("DPAD_CENTER");
        assertEquals("com.syrerio.vgtv.fin.intent.action.myvogue", lastIntent().getAction());
    }

    @Test
    public void backThenOkQuitsTheWholeApp() {
        // BACK on home does not finish at once: a confirm dialog appears first, and OK on it ends
        // every activity.
        tv.press("BACK");
        assertTrue(tv.dialog() != null);
        tv.press("DPAD_CENTER");
        assertEquals("the app quit: no activity left", tv.ended());
    }
}
