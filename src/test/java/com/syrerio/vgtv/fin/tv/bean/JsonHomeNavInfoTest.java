/*
 * Checks how JsonHomeNavInfo, parsed by Gson from a page tag 200 and two tag groups, joins the
 * chosen tag of each group into a comma list. The expected strings trace setCondition(group,
 * index) choosing a tag, and -1 clearing a choice.
 */
package com.syrerio.vgtv.fin.tv.bean;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class JsonHomeNavInfoTest {

    @Test
    public void filterTagsTakeTheChosenTagOfEachGroupElseThePageTag() {
        JsonHomeNavInfo info = new Gson().fromJson("{tagId:200,navGroupList:["
                + "{name:'Genre',navigationList:[{tagId:200},{tagId:201}]},"
                + "{name:'Year',navigationList:[{tagId:200},{tagId:211},{tagId:212}]}]}", JsonHomeNavInfo.class);
        assertEquals("200", info.getFilterTags());
        info.setCondition(1, 2);
        // Choosing index 2 of the second group (tag 212) gives "200,212", with 200 in the first
        // group's place.
        assertEquals("200,212", info.getFilterTags());
        info.setCondition(0, 1);
        assertEquals("201,212", info.getFilterTags());
        info.setCondition(1, -1);
        // Clearing the second group's choice puts 200 in its place, so the result is "201,200" and
        // not "201".
        assertEquals("201,200", info.getFilterTags());
        info.setCondition(0, -1);
        // With both choices cleared, a single "200" is left.
        assertEquals("200", info.getFilterTags());
    }
}
