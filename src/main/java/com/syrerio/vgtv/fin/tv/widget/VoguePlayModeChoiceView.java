/*
 * Shows a centred, vertical pair of image buttons for choosing between playing and opening
 * details. Clicks are reported through OnPlayModeChoiceListener.onClick, with true for the play
 * button and false for the details button. Releasing the back key calls onCancel and hides the
 * view. Making the view visible moves focus to the play button. Whichever button is focused is
 * scaled up by an animation that is cleared when focus leaves.
 */
package com.syrerio.vgtv.fin.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;

/**
 * 播放时，播放和详情的选择框
 */
public class VoguePlayModeChoiceView extends RelativeLayout 
{
	private static final String TAG = "PlayModeChoiceView";
	
	/**
	 * These sizes are static and multiplied by Globals.gScreenScale once, when the class is
	 * initialised; later changes to the scale do not resize them.
	 */
	private static final int CONTAINER_WIDTH = (int)(200 * Globals.gScreenScale);						//!< 容器宽度pixel, 掩饰用，具体看按钮大小
	private static final int CONTAINER_HEIGHT = (int)(400 * Globals.gScreenScale);					//!< 容器高度
	private static final int BUTTON_WIDTH_HEIGHT = (int)(146 * Globals.gScreenScale);				//!< 按钮的宽高
	private static final int BUTTON_TOP_MARGIN = (int)(27 * Globals.gScreenScale);					//!< 按钮距离顶部边距
	private static final int BUTTON_VERTICAL_MARGIN = (int)(54 * Globals.gScreenScale);				//!< 两个按钮间的竖直边距
	private static final int CHOICE_BASE_ID = 6000;
	/**
	 * The ids 6001 and 6002 are assigned to the buttons so the focus-navigation settings below can
	 * name each other.
	 */
	private static final int CHOICE_PLAYER_ID = CHOICE_BASE_ID + 1;
	private static final int CHOICE_DETAILS_ID = CHOICE_BASE_ID + 2;
	
	private ImageView mDetailsButton = null;
	private ImageView mPlayerButton = null;
	private OnPlayModeChoiceListener mOnPlayModeChoiceListener = null;
	
	public VoguePlayModeChoiceView(Context context) 
	{
		super(context);
		initView();
	}
	
	public VoguePlayModeChoiceView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initView();
	}
	
	public VoguePlayModeChoiceView(Context context, AttributeSet attrs,
			int defStyleAttr) 
	{
		super(context, attrs, defStyleAttr);
		initView();
	}
	
	public VoguePlayModeChoiceView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) 
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}
	
	public void setOnPlayModeChoiceListener(OnPlayModeChoiceListener listener)
	{
		mOnPlayModeChoiceListener = listener;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		int keyCode = event.getKeyCode();
		// The back key is consumed on both down and up so it never reaches other views, but only
		// the release triggers onCancel and hides the view.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(event.getAction() == KeyEvent.ACTION_UP) {
				if(null != mOnPlayModeChoiceListener) {
					mOnPlayModeChoiceListener.onCancel();
				}
				setVisibility(GONE);
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	
	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
		if(visibility == VISIBLE) {
			// mPlayerButton is created in every constructor before this view can be shown, so
			// showing the view always focuses the play button.
			mPlayerButton.requestFocus();
		}
	}
	
	private void initView()
	{
		// Both buttons are created together, so this guard makes the build run once.
		if(null == mDetailsButton && null == mPlayerButton) {
			Context context = getContext();
			
			setBackgroundResource(R.drawable.peripheral_list_item_time_bg);
			//按钮容器
			LinearLayout buttonContainerLayout = new LinearLayout(context);
			buttonContainerLayout.setOrientation(LinearLayout.VERTICAL);
			buttonContainerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				CONTAINER_WIDTH, CONTAINER_HEIGHT);
			layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(buttonContainerLayout, layoutParam);
			
			//播放按钮
			mPlayerButton = new ImageView(context);
			mPlayerButton.setId(CHOICE_PLAYER_ID);
			// Focus is trapped in the pair: the play button only moves down to details, and the
			// details button only moves up to play. Every other direction returns to the same
			// button.
			mPlayerButton.setNextFocusUpId(CHOICE_PLAYER_ID);
			mPlayerButton.setNextFocusDownId(CHOICE_DETAILS_ID);
			mPlayerButton.setNextFocusLeftId(CHOICE_PLAYER_ID);
			mPlayerButton.setNextFocusRightId(CHOICE_PLAYER_ID);
			mPlayerButton.setBackgroundResource(R.drawable.selector_player_mode_button_tv);
			mPlayerButton.setFocusable(true);
			mPlayerButton.setFocusableInTouchMode(true);
			mPlayerButton.setClickable(true);
			mPlayerButton.setOnClickListener(new OnClickListener() 
			{	
				@Override
				public void onClick(View view)
				{
					if(null != mOnPlayModeChoiceListener) {
						mOnPlayModeChoiceListener.onClick(true);
					}
				}
			});
			mPlayerButton.setOnFocusChangeListener(new OnFocusChangeListener() 
			{
				@Override
				public void onFocusChange(View view, boolean hasFocus) 
				{
					onFocusChanged(view, hasFocus);
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					BUTTON_WIDTH_HEIGHT, BUTTON_WIDTH_HEIGHT);
			// The play button sits 27 px below the container top at scale 1, and the details
			// button 54 px below the play button.
			params.topMargin = BUTTON_TOP_MARGIN;
			buttonContainerLayout.addView(mPlayerButton, params);
			
			//详情按钮
			mDetailsButton = new ImageView(context);
			mDetailsButton.setId(CHOICE_DETAILS_ID);
			mDetailsButton.setNextFocusUpId(CHOICE_PLAYER_ID);
			mDetailsButton.setNextFocusDownId(CHOICE_DETAILS_ID);
			mDetailsButton.setNextFocusLeftId(CHOICE_DETAILS_ID);
			mDetailsButton.setNextFocusRightId(CHOICE_DETAILS_ID);
			mDetailsButton.setBackgroundResource(R.drawable.selector_details_mode_button_tv);
			mDetailsButton.setFocusable(true);
			mDetailsButton.setFocusableInTouchMode(true);
			mDetailsButton.setClickable(true);
			mDetailsButton.setOnClickListener(new OnClickListener() 
			{	
				@Override
				public void onClick(View view) 
				{
					if(null != mOnPlayModeChoiceListener) {
						mOnPlayModeChoiceListener.onClick(false);
					}
				}
			});
			mDetailsButton.setOnFocusChangeListener(new OnFocusChangeListener() 
			{
				@Override
				public void onFocusChange(View view, boolean hasFocus) 
				{
					onFocusChanged(view, hasFocus);
				}
			});
			params = new LinearLayout.LayoutParams(BUTTON_WIDTH_HEIGHT, BUTTON_WIDTH_HEIGHT);
			params.topMargin = BUTTON_VERTICAL_MARGIN;
			buttonContainerLayout.addView(mDetailsButton, params);
		}
	}
	
	private void onFocusChanged(View view, boolean hasFocus)
	{
		if(null != view) {
			if(hasFocus) {
				// The scale pivots on the button centre. At scale 1 a 146 px button grows to about
				// 194 px, inside the 200 px container width.
				ScaleAnimation animation = new ScaleAnimation(1.0f, 1.33f, 1.0f, 1.33f, 
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(500);
		        // Fill-after holds the enlarged size while the button keeps focus; clearAnimation
		        // on focus loss returns it to normal size.
		        animation.setFillAfter(true);
		        view.setAnimation(animation);
		        
			} else {
				view.clearAnimation();
			}
		}
	}
	
	/**
	 * 选择按钮监听器
	 */
	public interface OnPlayModeChoiceListener
	{
		/**
		 * @param isPlayer 是否是播放页
		 */
		void onClick(boolean isPlayer);
		
		/**
		 * 取消
		 */
		void onCancel();
	}
}
