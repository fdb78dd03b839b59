/*
 * Runs one start-up so that Home fetches the pages and the first page's tiles through the data
 * manager, then stops the set. It then builds a new manager from the application context and
 * checks that the pages, the album style and the tiles are all still there. They can only come
 * from what the first manager stored.
 */
package com.syrerio.vgtv.fin.common.database;

import com.syrerio.vgtv.fin.TvDevice;
import com.syrerio.vgtv.fin.common.bean.json.JsonPageContent;
import com.syrerio.vgtv.fin.common.bean.json.JsonVideoPath;
import com.syrerio.vgtv.fin.common.util.TvUserInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomePageDataManagerTest {

    @Test
    public void aNewManagerShowsThePagesItStoredWhenTheServerIsGone() throws Exception {
        TvUserInfoManager.gUserId = -1;
        // The singleton is cleared first, so the manager built during this start-up is a new one.
        ReflectionHelpers.setStaticField(HomePageDataManager.class, "mInstance", null);
        TvDevice tv = TvDevice.boot();
        tv.start(null); // Home fetches the pages and the first one's tiles
        tv.stop();
        ReflectionHelpers.setStaticField(HomePageDataManager.class, "mInstance", null); // the next start
        HomePageDataManager manager = HomePageDataManager.getInstance(RuntimeEnvironment.getApplication());
        List<JsonPageContent> pages = manager.getHomePageData();
        assertEquals(3, pages.size());
        assertEquals("Series", pages.get(2).getName());
        // The page at index 2 ("Series") has album style 2.
        assertEquals(2, manager.getAlbumStyle(2));
        List<JsonVideoPath> tiles = manager.getAlbumList(0, pages.get(0).getPageId());
        assertEquals(12, tiles.size());
        assertEquals("Star Voyage Special", tiles.get(0).getName());
        // The fifth tile is of type web:, a web link rather than a video.
        assertEquals("web:", tiles.get(4).getType());
    }
}
