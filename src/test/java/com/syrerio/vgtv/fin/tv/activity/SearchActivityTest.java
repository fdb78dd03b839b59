/*
 * Drives the search activity under Robolectric, opened by its search intent on a configured
 * device, and checks what each screen state shows. Before typing, the screen shows a hint, hot
 * categories, other searches and promotions. The first typed text opens a suggestion list, and the
 * search button turns it into result columns with per-column counts. A keyword with no match shows
 * the no-result and recommendation blocks and logs the event to the backend. Clearing the field
 * hides the results again. The helpers items() and texts() read list contents, unwrapping a
 * ScrollView's single child layout so scrolling and plain lists are read the same way.
 */
package com.syrerio.vgtv.fin.tv.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrerio.vgtv.fin.TvDevice;
import com.syrerio.vgtv.fin.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private TvDevice tv;

    @Before
    public void startSearch() throws Exception {
        tv = TvDevice.boot().configured();
        // The activity is opened by its action string, not by class.
        tv.start(new Intent("com.syrerio.vgtv.fin.intent.action.search.tv"));
    }

    @After
    public void stop() {
        tv.stop();
    }

    @Test
    public void hintSuggestionsGroupedResultsAndDetails() {
        assertEquals("Star Runner", ((EditText) view(R.id.search_input_id)).getHint().toString());
        assertEquals(Arrays.asList("Movies", "Series", "Topics"), texts(R.id.hots_scroller_id, R.id.hots_item_category_id));
        assertEquals(8, items(R.id.other_search_list_id).size());
        // A textId of 0 makes texts() read each promotion item directly, as the items are
        // TextViews themselves.
        assertEquals(Arrays.asList("Ocean", "Star", "Detective", "Garden"), texts(R.id.promotion_list_id, 0));

        // LEFT moves focus into the input field before the text is typed.
        tv.press("DPAD_LEFT", "TEXT:Star"); // the first text typed after the hint asks the suggestions
        assertEquals(View.VISIBLE, view(R.id.search_associate_container_id).getVisibility());
        assertEquals(Arrays.asList("Star Runner", "Summer Star", "Star Kitchen", "Star Voyage Special"),
                texts(R.id.search_associate_list_id, R.id.association_item_title_id));

        // RIGHT moves from the field to the search button, and OK runs the search on the typed
        // keyword.
        tv.press("DPAD_RIGHT", "DPAD_CENTER");
        assertEquals(View.VISIBLE, view(R.id.search_result_container_id).getVisibility());
        assertEquals("共4个结果", ((TextView) view(R.id.search_result_count_id)).getText().toString());
        assertEquals(Arrays.asList("Movies", "Series", "Topics"), texts(R.id.search_result_list_id, R.id.item_title_id));
        // The three columns count 2, 1 and 1 results, which add up to the total of 4 shown above.
        assertEquals(Arrays.asList("共2个结果", "共1个结果", "共1个结果"), texts(R.id.search_result_list_id, R.id.item_count_id));
        // the "Topics" column (type "1") shows its videos as themes, the others as tiles
        List<View> rows = items(R.id.search_result_list_id);
        assertEquals(View.VISIBLE, rows.get(2).findViewById(R.id.theme_container_id).getVisibility());
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.not_theme_container_id).getVisibility());
        // the suggestions searched past are not on screen: DOWN from the field goes to the results
        tv.press("DPAD_UP", "DPAD_DOWN");
        assertEquals("not_theme_image_id", tv.focused());

        // One RIGHT moves to the next tile, whose details intent carries vid 108 and vidx 1.
        tv.press("DPAD_RIGHT", "DPAD_CENTER");
        Intent details = tv.intents().get(tv.intents().size() - 1);
        assertEquals("com.syrerio.vgtv.fin.intent.action.details.tv", details.getAction());
        assertEquals(108, details.getLongExtra("vid", 0));
        assertEquals(1, details.getIntExtra("vidx", 0));
    }

    @Test
    public void keywordWithSpaceNoResultAndClearedInput() {
        // the keyword reaches the server URL-encoded once, so its space still matches
        tv.press("DPAD_LEFT", "TEXT:O", "TEXT:cean R");
        assertEquals(Arrays.asList("Ocean Road"), texts(R.id.search_associate_list_id, R.id.association_item_title_id));

        // Seven DELs remove the seven characters of "Ocean R" before "zzz" is searched.
        tv.press("DEL", "DEL", "DEL", "DEL", "DEL", "DEL", "DEL", "TEXT:zzz", "DPAD_RIGHT", "DPAD_CENTER");
        assertEquals(View.VISIBLE, view(R.id.search_no_result_container_id).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.search_recommends_container_id).getVisibility());
        assertEquals(View.GONE, view(R.id.search_result_container_id).getVisibility());
        // The backend records the no-result event, with its keyword, in its request log.
        assertTrue(tv.backend().log().toString().contains("event=tvSearchNoResult&keyword=zzz"));

        // Three DELs clear "zzz"; the "Ocean" search returns 3 results in only two columns, and
        // the no-result block is hidden again.
        tv.press("DPAD_LEFT", "DEL", "DEL", "DEL", "TEXT:Ocean", "DPAD_RIGHT", "DPAD_CENTER");
        assertEquals("共3个结果", ((TextView) view(R.id.search_result_count_id)).getText().toString());
        assertEquals(Arrays.asList("Movies", "Series"), texts(R.id.search_result_list_id, R.id.item_title_id));
        assertEquals(View.GONE, view(R.id.search_no_result_container_id).getVisibility());

        // Five DELs empty the field of "Ocean", which hides the results and brings back the
        // recommendations.
        tv.press("DPAD_UP", "DEL", "DEL", "DEL", "DEL", "DEL");
        assertEquals(View.GONE, view(R.id.search_result_container_id).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.search_recommends_container_id).getVisibility());

        // DOWN from the field goes into the suggestions and on within them; OK searches the word
        tv.press("TEXT:S", "TEXT:tar", "DPAD_DOWN");
        assertEquals("Star Runner", ((TextView) view(R.id.search_associate_list_id).findFocus()).getText().toString());
        // The second suggestion's OK copies its text into the field, searches it and hides the
        // suggestion list.
        tv.press("DPAD_DOWN", "DPAD_CENTER");
        assertEquals("Summer Star", ((EditText) view(R.id.search_input_id)).getText().toString());
        assertEquals("共1个结果", ((TextView) view(R.id.search_result_count_id)).getText().toString());
        assertEquals(View.GONE, view(R.id.search_associate_container_id).getVisibility());
    }

    private View view(int id) {
        return tv.front().findViewById(id);
    }

    /** The item views of one of the screen's list widgets (the scrolling ones hold them in one layout). */
    private List<View> items(int listId) {
        ViewGroup list = (ViewGroup) view(listId);
        // A ScrollView can hold only one direct child, so its items are the children of that inner
        // layout.
        if (list instanceof ScrollView) {
            list = (ViewGroup) list.getChildAt(0);
        }
        List<View> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            items.add(list.getChildAt(i));
        }
        return items;
    }

    /** The text of each item, or of its view textId. */
    private List<String> texts(int listId, int textId) {
        List<String> texts = new ArrayList<>();
        for (View item : items(listId)) {
            // A textId of 0 reads the item view itself; otherwise the item's child of that id,
            // which must be a TextView.
            texts.add(((TextView) (textId == 0 ? item : item.findViewById(textId))).getText().toString());
        }
        return texts;
    }
}
