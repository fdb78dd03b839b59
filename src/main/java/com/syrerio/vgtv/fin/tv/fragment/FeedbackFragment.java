/*
 * Builds a TV feedback screen: a grid of six square image buttons, a panel holding an image and a
 * text line, a toast image and a version label, each sized in code from fixed pixel values scaled
 * by Globals.gScreenScale. One shared instance is handed out by getInstance and torn down by
 * destroyFragment. Clicking a button shows the toast, fetches a feedback URL for that button's
 * type code, requests it with the global token and records a submit stat. Focus changes play zoom
 * animations, and show/hide and resume events are reported to MobclickAgent and
 * UserBehaviorStatUtils.
 */
package com.syrerio.vgtv.fin.tv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.VogueInterfaceManager;
import com.syrerio.vgtv.fin.common.util.UserBehaviorStatUtils;
import com.syrerio.vgtv.fin.tv.widget.VogueToastImageView;
import com.umeng.analytics.MobclickAgent;

public class FeedbackFragment extends Fragment
{
    private static final String TAG = "FeedbackFragment";

    /**
     * Static shared instance; it outlives any one view hierarchy and is only cleared by
     * destroyFragment.
     */
    private static FeedbackFragment mInstance = null;

    /**
     * These sizes are computed once, when the class loads, from whatever Globals.gScreenScale
     * holds then; a later scale change does not affect them. The int cast truncates: at scale 0.5,
     * 1553 * 0.5 = 776.5 becomes 776 px.
     */
    private static final int GRID_WIDTH = (int)(1553 * Globals.gScreenScale);
    private static final int GRID_HEIGHT = (int)(732 * Globals.gScreenScale);
    private static final int GRID_ITEM_EDGE_MARGIN = (int)(8 * Globals.gScreenScale);
    private static final int GRID_ITEM_MARGIN = (int)(18 * Globals.gScreenScale);
    private static final int GRID_TOP_MARGIN = (int)(164 * Globals.gScreenScale);
    private static final int GRID_LEFT_MARGIN = (int)(92 * Globals.gScreenScale);

    private static final int BUTTON_WIDTH_HEIGHT = (int)(348 * Globals.gScreenScale);

    private static final int TDC_CONTAINER_WIDTH = (int)(339 * Globals.gScreenScale);
    private static final int TDC_CONTAINER_HEIGHT = (int)(700 * Globals.gScreenScale);
    private static final int TDC_IMAGE_WIDTH_HEIGHT = (int)(322 * Globals.gScreenScale);

    private static final int SERVICE_LINE_BOTTOM_MARGIN = (int)(36 * Globals.gScreenScale);

    private static final int TOAST_WIDTH = (int)(887 * Globals.gScreenScale);
    private static final int TOAST_HEIGHT = (int)(154 * Globals.gScreenScale);

    private static final int TOAST_TOP_MARGIN = (int)(484 * Globals.gScreenScale);
    private static final int TOAST_LEFT_MARGIN = (int)(333 * Globals.gScreenScale);

    private static final float SERVICES_LINE_TEXT_SIZE = 30 * Globals.gScreenScale;


    private ImageView                       mTdcImage                   = null;
    private ImageView mMemoryBtn = null;
    private ImageView mCrashBtn = null;
    private VogueToastImageView mToastImage = null;
    /**
     * Passed to requestJsonFromUrl as the reply target; handleMessage adds nothing to the base
     * class, so replies to feedback requests are not acted on. The no-arg Handler binds to the
     * looper of the thread that constructs the fragment.
     */
    private Handler                         mHandler                    = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    /**
     * Creates the fragment on the first call and returns that same object on every later call
     * until destroyFragment resets the field.
     */
    public static FeedbackFragment getInstance() {
        if (mInstance == null) {
            mInstance = new FeedbackFragment();
        }

        return mInstance;
    }

    /**
     * Releases the view references first, then drops the static so the next getInstance builds a
     * new fragment; does nothing when no instance exists.
     */
    public static void destroyFragment() {
        if (mInstance != null) {
            mInstance.recycleView();
            mInstance = null;
        }
    }

    /**
     * True only when the memory or crash button has focus; these two are the only buttons kept in
     * fields, so the others are never checked. Both fields stay null until onCreateView has run,
     * giving false.
     */
    public boolean isFocusRightEdge() {
        boolean ret = false;
        if((mMemoryBtn != null && mMemoryBtn.hasFocus())
                || (mCrashBtn != null && mCrashBtn.hasFocus())){
            ret = true;
        }

        return ret;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged: hidden="+hidden);
        // Hiding ends the analytics page; showing starts it and also sends the page stat, which
        // onResume sends as well, so a show followed by a resume records it twice.
        if (hidden) {
            MobclickAgent.onPageEnd(TAG);
        } else {
            MobclickAgent.onPageStart(TAG);
            UserBehaviorStatUtils.sendTvFeedbackPageStat();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        // Inflated with a null parent, so layout params from the root's XML are not applied;
        // initView then sets every size and margin in code.
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.layout_fragment_feedback_tv, null);
        initView(relativeLayout);
        return relativeLayout;
    }

    private void initView(ViewGroup layout){
        // The grid is placed inside the root RelativeLayout at a scaled offset; at scale 1.0 it is
        // 1553 x 732 px, 92 px from the left and 164 px from the top.
        GridLayout feedbacksGrid = (GridLayout)layout.findViewById(R.id.feedbacks_grid_id);
        RelativeLayout.LayoutParams
                layoutParams = new RelativeLayout.LayoutParams(GRID_WIDTH, GRID_HEIGHT);
        layoutParams.leftMargin = GRID_LEFT_MARGIN;
        layoutParams.topMargin = GRID_TOP_MARGIN;
        feedbacksGrid.setLayoutParams(layoutParams);

        ImageView playbackIssueBtn = (ImageView)layout.findViewById(R.id.playback_issue_button_id);
        // Casting to GridLayout.LayoutParams requires the button to be a direct child of a
        // GridLayout in the layout file, otherwise this throws ClassCastException. All six buttons
        // get the same square size; margins use GRID_ITEM_EDGE_MARGIN or GRID_ITEM_MARGIN
        // depending on the button.
        GridLayout.LayoutParams params = (GridLayout.LayoutParams) playbackIssueBtn.getLayoutParams();
        params.leftMargin = GRID_ITEM_EDGE_MARGIN;
        params.topMargin = GRID_ITEM_EDGE_MARGIN;
        params.width = BUTTON_WIDTH_HEIGHT;
        params.height = BUTTON_WIDTH_HEIGHT;
        playbackIssueBtn.setLayoutParams(params);
        playbackIssueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlaybackIssue();
            }
        });
        playbackIssueBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChanged(v, hasFocus);
            }
        });

        // Left margin is the edge value and top margin the between-item value.
        ImageView playbackBreakBtn = (ImageView)layout.findViewById(R.id.playback_break_button_id);
        GridLayout.LayoutParams playbackBreakParams = (GridLayout.LayoutParams) playbackBreakBtn.getLayoutParams();
        playbackBreakParams.leftMargin = GRID_ITEM_EDGE_MARGIN;
        playbackBreakParams.width = BUTTON_WIDTH_HEIGHT;
        playbackBreakParams.height = BUTTON_WIDTH_HEIGHT;
        playbackBreakParams.topMargin = GRID_ITEM_MARGIN;
        playbackBreakBtn.setLayoutParams(playbackBreakParams);
        playbackBreakBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlaybackBreak();
            }
        });
        playbackBreakBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChanged(v, hasFocus);
            }
        });

        // Top margin is the edge value and left margin the between-item value.
        ImageView playbackSyncBtn = (ImageView)layout.findViewById(R.id.playback_sync_button_id);
        GridLayout.LayoutParams playbackSyncBtnParams = (GridLayout.LayoutParams) playbackSyncBtn.getLayoutParams();
        playbackSyncBtnParams.topMargin = GRID_ITEM_EDGE_MARGIN;
        playbackSyncBtnParams.width = BUTTON_WIDTH_HEIGHT;
        playbackSyncBtnParams.height = BUTTON_WIDTH_HEIGHT;
        playbackSyncBtnParams.leftMargin = GRID_ITEM_MARGIN;
        playbackSyncBtn.setLayoutParams(playbackSyncBtnParams);
        playbackSyncBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlaybackSync();
            }
        });
        playbackSyncBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChanged(v, hasFocus);
            }
        });

        // Both margins use the between-item value.
        ImageView playbackSmoothBtn = (ImageView)layout.findViewById(R.id.playback_smooth_button_id);
        GridLayout.LayoutParams playbackSmoothBtnParams = (GridLayout.LayoutParams) playbackSmoothBtn.getLayoutParams();
        playbackSmoothBtnParams.width = BUTTON_WIDTH_HEIGHT;
        playbackSmoothBtnParams.height = BUTTON_WIDTH_HEIGHT;
        playbackSmoothBtnParams.leftMargin = GRID_ITEM_MARGIN;
        playbackSmoothBtnParams.topMargin = GRID_ITEM_MARGIN;
        playbackSmoothBtn.setLayoutParams(playbackSmoothBtnParams);
        playbackSmoothBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlaybackSmooth();
            }
        });
        playbackSmoothBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChanged(v, hasFocus);
            }
        });

        // Kept in a field, unlike the four buttons above, so isFocusRightEdge can check its focus.
        mCrashBtn = (ImageView)layout.findViewById(R.id.crash_button_id);
        GridLayout.LayoutParams mCrashBtnParams = (GridLayout.LayoutParams) mCrashBtn.getLayoutParams();
        mCrashBtnParams.topMargin = GRID_ITEM_EDGE_MARGIN;
        mCrashBtnParams.width = BUTTON_WIDTH_HEIGHT;
        mCrashBtnParams.height = BUTTON_WIDTH_HEIGHT;
        mCrashBtnParams.leftMargin = GRID_ITEM_MARGIN;
        mCrashBtn.setLayoutParams(mCrashBtnParams);
        mCrashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCrashButton();
            }
        });
        mCrashBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChanged(v, hasFocus);
            }
        });

        // Also kept in a field for isFocusRightEdge; its margins use the between-item value on
        // both sides.
        mMemoryBtn = (ImageView)layout.findViewById(R.id.memory_button_id);
        GridLayout.LayoutParams mMemoryBtnParams = (GridLayout.LayoutParams)mMemoryBtn.getLayoutParams();
        mMemoryBtnParams.width = BUTTON_WIDTH_HEIGHT;
        mMemoryBtnParams.height = BUTTON_WIDTH_HEIGHT;
        mMemoryBtnParams.leftMargin = GRID_ITEM_MARGIN;
        mMemoryBtnParams.topMargin = GRID_ITEM_MARGIN;
        mMemoryBtn.setLayoutParams(mMemoryBtnParams);
        mMemoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMemoryButton();
            }
        });
        mMemoryBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onFocusChanged(v, hasFocus);
            }
        });

        // The panel sits in the same GridLayout as the buttons, so its params must be GridLayout
        // params; only a left margin is set, and its top margin keeps whatever the layout file
        // gives it.
        RelativeLayout tdcContainer = (RelativeLayout) layout.findViewById(R.id.tdc_container_id);
        GridLayout.LayoutParams tdcContainerParams = (GridLayout.LayoutParams) tdcContainer.getLayoutParams();
        tdcContainerParams.width = TDC_CONTAINER_WIDTH;
        tdcContainerParams.height = TDC_CONTAINER_HEIGHT;
        tdcContainerParams.leftMargin = GRID_ITEM_MARGIN;
        tdcContainer.setLayoutParams(tdcContainerParams);

        // The image's parent is the RelativeLayout panel, so its params are RelativeLayout params;
        // it is kept in a field so recycleView can release its background.
        mTdcImage = (ImageView) layout.findViewById(R.id.tdc_image_id);
        RelativeLayout.LayoutParams imagelp = (RelativeLayout.LayoutParams) mTdcImage.getLayoutParams();
        imagelp.width = TDC_IMAGE_WIDTH_HEIGHT;
        imagelp.height = TDC_IMAGE_WIDTH_HEIGHT;
        mTdcImage.setLayoutParams(imagelp);

        TextView servicesLine = (TextView)layout.findViewById(R.id.service_lines_id);
        RelativeLayout.LayoutParams servicesLineParams = (RelativeLayout.LayoutParams) servicesLine.getLayoutParams();
        servicesLineParams.bottomMargin = SERVICE_LINE_BOTTOM_MARGIN;
        servicesLine.setLayoutParams(servicesLineParams);
        // COMPLEX_UNIT_PX makes the scaled value raw pixels rather than sp, so at scale 1.5 the
        // text is 45 px regardless of the user's font scale setting.
        servicesLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, SERVICES_LINE_TEXT_SIZE);

        mToastImage = (VogueToastImageView) layout.findViewById(R.id.feedback_toast_id);
        RelativeLayout.LayoutParams toastParams = (RelativeLayout.LayoutParams) mToastImage.getLayoutParams();
        toastParams.width = TOAST_WIDTH;
        toastParams.height = TOAST_HEIGHT;
        toastParams.leftMargin = TOAST_LEFT_MARGIN;
        toastParams.topMargin = TOAST_TOP_MARGIN;
        mToastImage.setLayoutParams(toastParams);

        TextView versionTV = (TextView)layout.findViewById(R.id.feedbacks_version_id);
        RelativeLayout.LayoutParams versionParams = (RelativeLayout.LayoutParams) versionTV.getLayoutParams();
        versionParams.leftMargin = GRID_ITEM_EDGE_MARGIN;
        versionTV.setLayoutParams(versionParams);
        versionTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, SERVICES_LINE_TEXT_SIZE);
        // The version label is filled from a format string resource with Globals.gVersionName as
        // its argument.
        versionTV.setText(getResources().getString(R.string.string_feedback_version, Globals.gVersionName));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the page stat on each resume, in addition to the one sent when the fragment is
        // unhidden.
        UserBehaviorStatUtils.sendTvFeedbackPageStat();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases views together with the view hierarchy; since the static instance can be
        // reused, a later onCreateView reassigns the fields.
        recycleView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Every click handler follows the same order: show the toast if the view still exists, send
     * the feedback request, then record a stat. Type codes run 1 to 6 in handler order, while the
     * stat pairs run (1,1), (2,1), (1,2), (2,2), (1,3), (2,3), each first value alternating and
     * each second value shared by two handlers.
     */
    private void onPlaybackIssue(){
        if(mToastImage != null){
            mToastImage.showImageToast();
        }
        sendFeedback(1);
        UserBehaviorStatUtils.sendTvFeedbackSubmitStat(1,1);
    }

    private void onPlaybackBreak(){
        if(mToastImage != null){
            mToastImage.showImageToast();
        }
        sendFeedback(2);
        UserBehaviorStatUtils.sendTvFeedbackSubmitStat(2,1);
    }

    private void onPlaybackSync(){
        if(mToastImage != null){
            mToastImage.showImageToast();
        }
        sendFeedback(3);
        UserBehaviorStatUtils.sendTvFeedbackSubmitStat(1,2);
    }

    private void onPlaybackSmooth(){
        if(mToastImage != null){
            mToastImage.showImageToast();
        }
        sendFeedback(4);
        UserBehaviorStatUtils.sendTvFeedbackSubmitStat(2,2);
    }

    private void onCrashButton(){
        if(mToastImage != null){
            mToastImage.showImageToast();
        }
        sendFeedback(5);
        UserBehaviorStatUtils.sendTvFeedbackSubmitStat(1,3);
    }

    private void onMemoryButton(){
        if(mToastImage != null){
            mToastImage.showImageToast();
        }
        sendFeedback(6);
        UserBehaviorStatUtils.sendTvFeedbackSubmitStat(2,3);
    }

    /**
     * A null or empty URL from getTvFeedbackUrl means no request is sent; otherwise the request
     * goes out with the global token, mHandler as the reply target and 0 as the message code.
     */
    private void sendFeedback(int type){
        String urlStr = VogueInterfaceManager.getTvFeedbackUrl(type);
        if(!TextUtils.isEmpty(urlStr)) {
            Log.d(TAG, "sendFeedback: url=" + urlStr);
            VogueInterfaceManager
                    .requestJsonFromUrl(urlStr, Globals.gToken, mHandler,
                            0);
        }
    }

    /**
     * clearAnimation cancels a running zoom so, for example, losing focus mid zoom-in starts the
     * zoom-out straight away instead of waiting for the first animation to end. The animation is
     * loaded fresh on each change with the fragment's context.
     */
    private void onFocusChanged(View focusView, Boolean isFocus) {
        if (focusView != null) {
            Animation animation;
            focusView.clearAnimation();
            if (isFocus) {
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.tv_home_item_zoom_in);
            } else {
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.tv_home_item_zoom_out);
            }
            animation.setFillEnabled(true);
            focusView.startAnimation(animation);
        }
    }

    /**
     * Called from both onDestroyView and destroyFragment; the null checks make a second call do
     * nothing. Clearing the backgrounds lets the views drop their drawables, and nulling the
     * fields makes the click handlers skip showing the toast.
     */
    private void recycleView(){
        if(mToastImage != null){
            mToastImage.setVisibility(View.GONE);
            mToastImage.setBackground(null);
            mToastImage = null;
        }
        if(mTdcImage != null){
            mTdcImage.setBackground(null);
            mTdcImage = null;
        }
        if(mHandler != null){
            mHandler = null;
        }
    }

}
