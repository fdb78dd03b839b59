package com.syrerio.vgtv.fin;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * The TV set's answer to BACK: Activity.onBackPressed asks the system, which finishes the activity
 * through its own finish(), so an activity that sets its result there delivers it. Robolectric's
 * ShadowActivity only marks the activity finished. Registered for every test in
 * robolectric.properties.
 */
@Implements(Activity.class)
public class ShadowBackKey extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    protected void onBackPressed() {
        activity.finish();
    }
}
