/*
 * Shows a favourite toggle as a vertical stack of an icon and a label, and the icon is the only
 * focusable, clickable part. Clicks on the icon are forwarded to the listener given to
 * setOnClickListener, and the icon's focus is mirrored as the selected state of the whole layout.
 * setFavorities switches the icon's drawable level, the label text and its colour between the two
 * states, and initView starts it in the not-favourited state.
 */
package com.syrerio.vgtv.fin.tv.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;

/**
 * @title 加入收藏按钮
 * 
 * 
 */
public class VogueFavoriteButton extends LinearLayout {
    private static final String TAG = "VogueFavoriteButton";

    private static final int IMAGE_WIDTH_HEIGHT = 62;
    
    private static final int IMAGE_TOP_MARGIN = 14;

    private ImageView mImage = null;
    private TextView mText = null;

    /**
     * Last applied state. It starts at 0, which matches neither constant, so the first
     * setFavorities call from initView always updates the views.
     */
    private int mFavorities = 0;
    
    private OnClickListener mOnClickListener;

    /**
     * These values go to setFavorities and are used directly as image levels of the icon drawable.
     */
    private final static int FAVOURITIES_ALREADY = 1;
    private final static int FAVOURITIES_NOT = 2;

    public VogueFavoriteButton(Context context) {
        super(context);
        initView();
    }

    public VogueFavoriteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VogueFavoriteButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public VogueFavoriteButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initView();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // focus is tracked by the inner image view
    }
    
    /**
     * The listener is only stored, without calling the superclass, and is invoked from the icon's
     * click, so the callback receives the icon as its view.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    /**
     * @title 设置收藏状态
     * @param favorities
     *            收藏状态
     * 
     */
    public void setFavorities(int favorities) {
        // Passing the current state again changes nothing.
        if (favorities != mFavorities) {
            if (mImage != null) {
                Log.d(TAG, "setFavorities: favorities=" + favorities);
                mImage.setImageLevel(favorities);
            }
            if (mText != null) {
                Resources res = getContext().getResources();
                int strResId = R.string.string_details_favorited;
                // Only FAVOURITIES_NOT shows the add label in the resource colour; every other
                // value, including 1, shows the favourited label in white.
                if (favorities == FAVOURITIES_NOT) {
                    mText.setTextColor(getContext().getResources().getColor(R.color.color_details_favorite_text_tv));
                    strResId = R.string.string_details_favorite;
                } else {
                    mText.setTextColor(Color.WHITE);
                }
                mText.setText(strResId);
            }
            mFavorities = favorities;
        }
    }

    private void initView() {
        // Guarded so that the children are built once.
        if (mImage == null && mText == null) {
            setBackgroundResource(R.drawable.selector_details_favorities_bg_tv);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);
            Context context = getContext();
            mImage = new ImageView(context);
            mImage.setFocusable(true);
            mImage.setFocusableInTouchMode(true);
            mImage.setClickable(true);
            mImage.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(v);
                    }
                }
            });
            mImage.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Log.d(TAG, "onFocusChange: v=" + v + ", hasFocus=" + hasFocus);
                    // Selecting the parent also dispatches the selected state to its children, so
                    // the background selector follows the icon's focus.
                    setSelected(hasFocus);
                }
            });
            // At scale 1.5 the icon is 93 px square with a 21 px top margin.
            int width = (int) (IMAGE_WIDTH_HEIGHT * Globals.gScreenScale);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            params.topMargin = (int) (IMAGE_TOP_MARGIN * Globals.gScreenScale);
            mImage.setImageResource(R.drawable.level_details_favority_button_tv);
            addView(mImage, params);
            mText = new TextView(context);            
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            addView(mText, textParams);
            setFavorities(FAVOURITIES_NOT);
        }
    }
}
