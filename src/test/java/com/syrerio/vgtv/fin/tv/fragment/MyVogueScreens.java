package com.syrerio.vgtv.fin.tv.fragment;

import android.view.View;
import android.widget.TextView;

import com.syrerio.vgtv.fin.TvDevice;
import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.database.HomePageDataManager;
import com.syrerio.vgtv.fin.common.database.PlaybackRecordManager;
import com.syrerio.vgtv.fin.common.util.TvUserInfoManager;
import com.syrerio.vgtv.fin.tv.activity.MyVogueActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertTrue;

/** The set started as a new one, Home in front; the My Vogue screen opened from Home's menu button. */
public abstract class MyVogueScreens {
    protected TvDevice tv;

    @Before
    public void setUp() throws Exception {
        // a fresh process: no user, no home data, no records, no fragments of an earlier screen
        TvUserInfoManager.gUserId = -1;
        TvUserInfoManager.gIsUserLogin = false;
        ReflectionHelpers.setStaticField(HomePageDataManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(PlaybackRecordManager.class, "mInstance", null);
        RecordsFragment.destroyFragment();
        LoginFragment.destroyFragment();
        FeedbackFragment.destroyFragment();
        tv = TvDevice.boot();
        tv.start(null);
    }

    @After
    public void tearDown() {
        TvUserInfoManager.gIsUserLogin = false;
        tv.stop();
    }

    /** Home's menu button: up to the search button, right, OK. */
    protected void openMyVogue() {
        // the content view's first focus waits for a layout pass that a device makes within a frame
        tv.front().findViewById(R.id.home_recycler_id).requestLayout();
        tv.press("WAIT:100", "DPAD_UP", "DPAD_UP", "DPAD_RIGHT", "DPAD_CENTER");
        assertTrue(tv.front() instanceof MyVogueActivity);
    }

    /** From the login tab: into the form, the number, the password or code, OK on the login button. */
    protected void logIn(String mobile, String secret) {
        tv.press("DPAD_RIGHT", "DPAD_UP", "DPAD_UP", "TEXT:" + mobile, "DPAD_DOWN", "TEXT:" + secret, "DPAD_DOWN", "DPAD_CENTER");
    }

    protected View view(int id) {
        return tv.front().findViewById(id);
    }

    protected String text(int id) {
        return String.valueOf(((TextView) view(id)).getText());
    }

    protected static String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
