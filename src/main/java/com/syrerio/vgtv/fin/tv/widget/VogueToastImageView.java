/*
 * Shows the image as a transient overlay. Each show call makes the view visible and schedules a
 * fade-out runnable 2000 ms later, replacing any fade already pending. The runnable runs a 500 ms
 * alpha animation from opaque to transparent and hides the view when it ends, so the image stays
 * for about 2.5 s in all. cancel stops both the pending runnable and a running fade and hides the
 * view at once.
 */
package com.syrerio.vgtv.fin.tv.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * VogueToastImageView shows its image as a toast, which fades out after
 * a short display time.
 */
public class VogueToastImageView extends ImageView {

    private static final String TAG = "VogueToastImageView";

    /**
     * Milliseconds the image stays fully opaque before the fade starts.
     */
    private static final int DETAILS_NOTIFICATION_DISPLAY_TIME = 2000;

    private NotificationAlphaAnimation mNotificationRunnable = null;

    /** The level of image */
    private int mImageLevel = 0;

    public VogueToastImageView(Context context) {
        super(context);
    }

    public VogueToastImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VogueToastImageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VogueToastImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Compares against the last level set through this method; since mImageLevel starts at 0, a
     * first request for level 0 skips setImageLevel.
     */
    public void showImageToast(int level) {
        if (mImageLevel != level) {
            setImageLevel(level);
            mImageLevel = level;
        }

        showToastAnimation();
    }

    /**
     * Hides immediately, with no fade, and drops any scheduled fade so it cannot run later.
     */
    public void cancel() {
        clearAnimation();
        if (mNotificationRunnable != null) {
            removeCallbacks(mNotificationRunnable);
        }
        setVisibility(View.GONE);
    }

    public void showImageToast() {
        showToastAnimation();
    }

    private void showToastAnimation() {
        clearAnimation();
        // Removing the previous runnable restarts the 2000 ms timer, so repeated calls keep the
        // image visible as long as they keep arriving.
        removeCallbacks(mNotificationRunnable);
        mNotificationRunnable = null;
        setVisibility(View.VISIBLE);
        mNotificationRunnable = new NotificationAlphaAnimation();
        postDelayed(mNotificationRunnable, DETAILS_NOTIFICATION_DISPLAY_TIME);
    }

    private class NotificationAlphaAnimation implements Runnable {

        @Override
        public void run() {
            startAlphaAnimation();
        }

        private void startAlphaAnimation() {
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE rather than INVISIBLE, so the hidden toast takes no layout space.
                    setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation.setDuration(500);
            startAnimation(animation);
        }
    }
}
