/*
 * Builds a centred buffering indicator: a frame-animated image with a text label below it, laid
 * out in a RelativeLayout with pixel sizes scaled by Globals.gScreenScale. The animation runs only
 * while the view is VISIBLE, because setVisibility starts or stops it on every change.
 * showToastAnimation shows the view, waits two seconds, then fades it out over half a second and
 * hides it with GONE, which in turn stops the animation. setTopMargin and setBufferingMessage
 * adjust the two children after construction.
 */
package com.syrerio.vgtv.fin.tv.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;

public class VogueBufferingDialog extends RelativeLayout {
    
    private static final String TAG = "VogueBufferingDialog";
    
    /**
     * Milliseconds the view stays fully visible before the fade starts.
     */
    private static final int DETAILS_NOTIFICATION_DISPLAY_TIME = 2000;
    
    /**
     * Computed once when the class loads, from the scale at that moment, and truncated by the int
     * cast: a scale of 1.5 gives an image of 186 by 201 pixels.
     */
    private static final int IMAGE_WIDTH = (int) (124 * Globals.gScreenScale);
    private static final int IMAGE_HEIGHT = (int) (134 * Globals.gScreenScale);
    private static final int IMAGE_TOP_MARGIN = (int) (48 * Globals.gScreenScale);
    
    private static final int TEXT_TOP_MARGIN = (int) (225 * Globals.gScreenScale);
    /**
     * Kept as a float and applied in raw pixels, so the system font size and density settings do
     * not scale it again.
     */
    private static final float TEXT_SIZE = 38 * Globals.gScreenScale;
    
    private NotificationAlphaAnimation mNotificationRunnable = null;
    
    private ImageView mBufferingImage = null;
    private AnimationDrawable mDrawable = null;
    private TextView mMessageView = null;
    
    public VogueBufferingDialog(Context context) {
        super(context);
        
        initView();
    }
    
    public VogueBufferingDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initView();
    }
    
    public VogueBufferingDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        initView();
    }
    public VogueBufferingDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        
        initView();
    }
    
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        
        if (visibility == View.VISIBLE) {
            if (mDrawable != null) {
                mDrawable.start();
            }
        } else {
            if (mDrawable != null) {
                mDrawable.stop();
            }
        }
    }
    
    public void setBufferingMessage(String msg) {
        // Null or empty text is ignored, keeping the previous label, which starts as the default
        // buffering string.
        if (mMessageView != null && !TextUtils.isEmpty(msg)) {
            mMessageView.setText(msg);
        }
    }
    
    /**
     * Both values are pixels; the casts hold because initView added both children with
     * RelativeLayout params.
     */
    public void setTopMargin(int imageTopMargin, int messageTopMargin) {
        if (mBufferingImage != null) {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) mBufferingImage.getLayoutParams();
            layoutParams.topMargin = imageTopMargin;
            
            mBufferingImage.setLayoutParams(layoutParams);
        }
        
        if (mMessageView != null) {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) mMessageView.getLayoutParams();
            layoutParams.topMargin = messageTopMargin;
            
            mMessageView.setLayoutParams(layoutParams);
        }
    }
    
    private void initView() {

        // Guard so the children are created only once.
        if (mBufferingImage == null) {
            Context context = getContext();
            
            LayoutParams layoutParams = null;
            
            mBufferingImage = new ImageView(context);
            
            // The cast requires the resource to be an animation list; setting it as the background
            // makes it fill IMAGE_WIDTH by IMAGE_HEIGHT.
            mDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.animation_player_buffering_tv);
            
            if (mDrawable != null) {
                mBufferingImage.setBackground(mDrawable);
            }
            
            layoutParams = new LayoutParams(IMAGE_WIDTH, IMAGE_HEIGHT);
            layoutParams.topMargin = IMAGE_TOP_MARGIN;
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            
            addView(mBufferingImage, layoutParams);
            
            mMessageView = new TextView(context);
            mMessageView.setText(R.string.string_player_buffering_label_tv);
            mMessageView.setTextColor(context.getResources().getColor(R.color.color_details_title_tv));
            mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
            mMessageView.setGravity(Gravity.CENTER);
            
            layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Measured from the top of this layout, not from the image, since no BELOW rule is
            // used; 225 scaled pixels clears the image's 48 + 134.
            layoutParams.topMargin = TEXT_TOP_MARGIN;
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            
            addView(mMessageView, layoutParams);
        }
    }
    
    private void showToastAnimation() {
        // Cancels a running fade and the pending fade task first, so a repeat call restarts the
        // full two-second wait instead of stacking fades.
        clearAnimation();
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
            AlphaAnimation mAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Goes through the overridden setVisibility, which also stops the frame
                    // animation.
                    setVisibility(View.GONE);
                }
            });
            mAlphaAnimation.setDuration(500);
            startAnimation(mAlphaAnimation);
        }
    }
}
