/*
 * Draws a row of dots with a separate indicator image that slides horizontally over the selected
 * dot. setIndicatorCount builds or resizes the row and always resets the selection to index 0.
 * setCurrentIndicator jumps the indicator to a dot with no animation. smoothScrollToPosition
 * animates it to a dot. All positioning reads the dots' laid-out positions, so offsets are only
 * meaningful after the container has been laid out. The dot under the indicator is hidden and the
 * others are shown.
 */
package com.syrerio.vgtv.fin.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;

import java.util.ArrayList;

public class VogueIndicatorView extends RelativeLayout 
{
	private static final String TAG = "VogueIndicatorView";
	
	/**
	 * Duration in milliseconds of the slide started by smoothScrollToPosition.
	 */
	private static final int ANIMATION_TIME = 300;
	
	private static final int INDICATOR_IMAGE_WIDTH = 24;	//!< 指示器图片的宽度pixel
	private static final int INDICATOR_IMAGE_HEIGHT = 36;	//!< 指示器图片的高度pixel
	private static final int DOT_IMAGE_WIDTH_HEIGHT = 15;	//!< 圆点图片的宽高pixel
	private static final int DOT_IMAGE_LEFT_MARGIN = 12;	//!< 圆点图片的左边距pixel
	private static final int CONTAINER_HORIZONTAL_MARGIN = 4;	//!< 圆点图片所在容器的水平边距pixel
	
	/**
	 * Caches every dot ever created, including dots removed from the container when the count
	 * shrinks, so getImageView can add the same instances back later.
	 */
	private ArrayList<ImageView> mImages = null;
	private LinearLayout mContainer = null;
	private ImageView mIndicator = null;
	/**
	 * Index of the selected dot; smoothScrollToPosition only updates it when its animation ends.
	 */
	private int mCurrentIndicator = 0;
	private int mImageWidthHeight = (int)(DOT_IMAGE_WIDTH_HEIGHT * Globals.gScreenScale);
	private int mImageLeftMargin = (int)(DOT_IMAGE_LEFT_MARGIN * Globals.gScreenScale);
	private int mContainerMargin = 0;
	/**
	 * Last target x offset of the indicator, kept separately because during a TranslateAnimation
	 * the view's translationX stays 0.
	 */
	private int mIndicatorTranslationX = 0;
	
	/**
	 * Number of dots currently in the container; mImages may hold more than this.
	 */
	private int mIndicatorCount = 0;			//指示器个数
	
	public VogueIndicatorView(Context context) 
	{
		super(context);
		initView();
	}
	
	public VogueIndicatorView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initView();
	}
	
	public VogueIndicatorView(Context context, AttributeSet attrs,
			int defStyleAttr) 
	{
		super(context, attrs, defStyleAttr);
		initView();
	}
	
	public VogueIndicatorView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) 
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}
	
	/**
	 * 设置指示器个数
	 * @param count
	 */
	public void setIndicatorCount(int count)
	{
		Log.d(TAG, "setIndicatorCount: count=" + count);
		
		// Any running slide is stopped first, because every count change ends with the selection
		// back at index 0.
		if(null != mIndicator) {
			mIndicator.clearAnimation();
			mIndicator.setTranslationX(0);
		}
		mIndicatorTranslationX = 0;
		
		// mContainer is created in every constructor, so in practice this branch runs on the first
		// call, while mImages is still null.
		if(null == mImages || null == mContainer) {			//第一次创建所有的图片
			mImages = new ArrayList<ImageView>();
			for(int i=0; i<count; ++i) {
				View child = getImageView(i);
				mContainer.addView(child);
			}
			mIndicatorCount = count;
			setSelfLayoutParams();
			setCurrentIndicator(0);
		} else {
			if(mIndicatorCount == count) {		//个数相同，修改所有的可见性
				for(int i=0; i<count; ++i) {
					mImages.get(i).setVisibility(VISIBLE);
				}
				setCurrentIndicator(0);
			} else if(mIndicatorCount > count) {	//个数减少
				// Dots at index count and beyond are detached from the container but stay in
				// mImages for reuse.
				for(int i=0; i<mIndicatorCount; ++i) {
					if(i < count) {
						mImages.get(i).setVisibility(VISIBLE);
					} else {
						mContainer.removeView(mImages.get(i));
					}
				}
				mIndicatorCount = count;
				setSelfLayoutParams();
				setCurrentIndicator(0);
			} else {			//增加圆点
				// Indices below the old count reuse existing dots; higher indices go through
				// getImageView, which returns a cached dot if mImages already has one.
				for(int i=0; i<count; ++i) {
					if(i < mIndicatorCount) {
						mImages.get(i).setVisibility(VISIBLE);
					} else {		//新建圆点
						View child = getImageView(i);
						mContainer.addView(child);
					}
				}
				mIndicatorCount = count;
				setSelfLayoutParams();
				setCurrentIndicator(0);
			}
		}
	}
	
	/**
	 * 设置当前被选的圆点
	 * @param current
	 */
	public void setCurrentIndicator(int current)
	{
		if(null != mContainer) {
			int count = mContainer.getChildCount();
			Log.d(TAG, "setCurrentIndicator: current=" + current + ", count=" + count);
			// Out-of-range indices skip the move but are still stored as the current selection.
			if(current < count) {
				setIndicatorTranslationX(current);
			}
		}
		mCurrentIndicator = current;
	}
	
	/**
	 * 移动到某个位置
	 * @param position
	 */
	public void smoothScrollToPosition(final int position)
	{
		if(null != mIndicator) {
			Animation running = mIndicator.getAnimation();
			// A new slide starts if the target differs or a previous slide is still running. A
			// call with the same target during a slide therefore restarts it from the stored
			// target.
			if(mCurrentIndicator != position || (null != running && !running.hasEnded())) {
				// The stored target is used instead of the animated position. TranslateAnimation
				// offsets are applied on top of the translationX property, so that is reset to 0.
				int currentX = mIndicatorTranslationX;
				float currentY = mIndicator.getTranslationY();
				
				mIndicator.clearAnimation();
				mIndicator.setTranslationX(0);
				
				// A negative position keeps the previous target, so the animation runs in place
				// and onAnimationEnd stores the negative index, which leaves every dot visible.
				if(position >= 0) {
					mIndicatorTranslationX = getImageCenterX(position) + mContainerMargin - mIndicator.getWidth()/2;
				}
				final int newX = mIndicatorTranslationX;
				
				Log.d(TAG, "smoothScrollToPosition: position=" + position + ", currentX=" + currentX 
						+ ", newX=" + newX);
				// Worked example at scale 1 for position 2: dot 2 has left 54 (two steps of 15
				// plus 12). Its centre is 61, plus the 4 px container margin gives 65, minus half
				// the 24 px indicator gives 53.
				TranslateAnimation animation = new TranslateAnimation(currentX, newX, currentY, currentY);
				animation.setDuration(ANIMATION_TIME);
				animation.setFillEnabled(false);
				// Fill-after keeps the indicator drawn at newX once the animation ends, since
				// translationX itself stays 0.
				animation.setFillAfter(true);
				animation.setAnimationListener(new Animation.AnimationListener() 
				{
					@Override
					public void onAnimationStart(Animation animation) 
					{
						Log.d(TAG, "smoothScrollToPosition:onAnimationStart...");
						// A false flag makes every dot visible while the indicator is moving.
						setImageInvisible(mCurrentIndicator, false);
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) 
					{
						Log.d(TAG, "smoothScrollToPosition, onAnimationEnd: current=" 
								+ mIndicatorTranslationX 
								+ ", newX=" + newX);
						// A true flag hides the dot the indicator now covers.
						setImageInvisible(position, true);
						mCurrentIndicator = position;
					}
				});
				mIndicator.startAnimation(animation);
			}
		}
	}
	
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) 
    {
		super.onLayout(changed, l, t, r, b);
    }
	
	/**
	 * 重设x坐标，如果在动画过程中，发生了变化时
	 */
	private void resetIndicatorTranslationX() 
	{
		if(null != mIndicator) {
			float currentX = mIndicator.getTranslationX();
			Log.d(TAG, "resetIndicatorTranslationX: translationX=" + currentX);
			// Only the case of index 0 with a positive leftover offset is corrected; other offsets
			// are left as they are.
			if(currentX > 0 && mCurrentIndicator == 0) {
				mIndicator.setTranslationX(0);
			}
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initView()
	{
		// The guard makes the build run once even though every constructor calls it.
		if(null == mContainer) {
			Context context = getContext();
			
			//容器
			mContainer = new LinearLayout(context);
			mContainer.setOrientation(LinearLayout.HORIZONTAL);
			mContainerMargin = (int)(CONTAINER_HORIZONTAL_MARGIN * Globals.gScreenScale);
			LayoutParams layoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, 
					LayoutParams.WRAP_CONTENT);
			// The container is shifted by mContainerMargin, which is why every indicator offset
			// adds mContainerMargin to the dot centre.
			layoutParam.leftMargin = mContainerMargin;
			layoutParam.rightMargin = mContainerMargin;
			layoutParam.addRule(ALIGN_PARENT_BOTTOM);
			mContainer.setLayoutParams(layoutParam);
			addView(mContainer);
			
			//指示器
			mIndicator = new ImageView(context);
			mIndicator.setBackgroundResource(R.drawable.home_indicator_tv);
			layoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParam.width = (int)(INDICATOR_IMAGE_WIDTH * Globals.gScreenScale);
			layoutParam.height = (int)(INDICATOR_IMAGE_HEIGHT * Globals.gScreenScale);
			mIndicator.setLayoutParams(layoutParam);
			addView(mIndicator);
			// The indicator starts over dot 0 with no offset.
			mIndicator.setTranslationX(0);
			mIndicator.setTranslationY(0);
		}
	}
	
	/**
	 * 获取图片控件
	 * @param index
	 * @return
	 */
	private View getImageView(int index)
	{
		ImageView view = null;
		// Returns the cached dot for the index when one exists; otherwise createImageView builds
		// one and appends it to mImages.
		if(null != mImages) {
			if(mImages.size() > index) {
				view = mImages.get(index);
			} else {
				view = createImageView(index);
			}
		} else {
			mImages = new ArrayList<ImageView>();
			view = createImageView(index);
		}
		return view;
	}
	
	/**
	 * 创建图片
	 * @return
	 */
	private ImageView createImageView(int index)
	{
		ImageView view = new ImageView(getContext());
		view.setBackgroundResource(R.drawable.home_indicator_dot_tv);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParam.width = mImageWidthHeight;
		layoutParam.height = mImageWidthHeight;
		// Only dots after the first get a gap, so the row width is count dots plus count minus 1
		// gaps.
		if(index > 0) {		//0位置不偏移
			layoutParam.leftMargin = mImageLeftMargin;
		}
		view.setLayoutParams(layoutParam);
		// The dot is appended only when the index is past the end of mImages, which relies on
		// indices being requested in increasing order.
		if(index >= mImages.size()) {
			mImages.add(view);
		}
		return view;
	}
	
	/**
	 * 设置自身的布局参数
	 */
	private void setSelfLayoutParams()
	{
		// The cast requires this view to already carry RelativeLayout.LayoutParams, i.e. to sit in
		// a RelativeLayout parent. Only the width is replaced.
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)getLayoutParams();
		layoutParam.width = getSelfWidth();
		setLayoutParams(layoutParam);
	}
	
	/**
	 * 获取view自身的宽度
	 * @return
	 */
	private int getSelfWidth()
	{
		int nWidth = 0;
		if(null != mContainer) {
			int count = mContainer.getChildCount();
			
			// Example at scale 1 with 3 dots: 15*3 + 4*2 + 12*2 = 77 px.
			if(count > 0) {
				nWidth = mImageWidthHeight * count + mContainerMargin*2 
							+ mImageLeftMargin*(count-1);
			}
			// The indicator's measured width is 0 until it has been measured, so before the first
			// measure pass only the dot width counts.
			if(null != mIndicator) {
				int width = mIndicator.getMeasuredWidth();
				if(nWidth < width) {
					nWidth = width;
				}
			}
		}
		Log.d(TAG, "getSelfWidth: width=" + nWidth);
		return nWidth;
	}
	
	/**
	 * 设置indicator的偏移
	 * @param current
	 */
	private void setIndicatorTranslationX(int current)
	{
		if(null != mIndicator) {
			mIndicator.clearAnimation();
			// Dot 0 is pinned to offset 0 instead of being computed. At scale 1 the formula would
			// give 7 + 4 - 12 = -1.
			if(current == 0) {
				Log.d(TAG, "setIndicatorTranslationX: position=" + current
						+ ", translationX=0"
						+ ", mCurrentIndicator=" + mCurrentIndicator);
				mIndicator.setTranslationX(0);
				mIndicatorTranslationX = 0;
			} else {
				int translationX = getImageCenterX(current) + mContainerMargin - mIndicator.getWidth()/2;
				mIndicator.setTranslationX(translationX);
				mIndicatorTranslationX = translationX;
			}
			// Both branches hide the dot at current, because the else branch only runs when
			// mCurrentIndicator equals current.
			if(mCurrentIndicator != current) {
				Log.d(TAG, "setIndicatorTranslationX: !!!!!!!!!!!");
				setImageInvisible(current, true);
			} else {
				setImageInvisible(mCurrentIndicator, true);
			}
		}
	}
	
	/**
	 * 设置目标图片的可见性
	 * @param position 目标位置
	 */
	private void setImageInvisible(int position, boolean visible)
	{
		if(null != mContainer) {
			int count = mContainer.getChildCount();
			for(int i=0; i<count; ++i) {
				View view = mContainer.getChildAt(i);
				if(view != null) {
					if(position == i) {
						// The flag is inverted relative to the method name: true makes the dot at
						// position INVISIBLE, and false leaves it VISIBLE like every other dot.
						view.setVisibility(visible ? INVISIBLE : VISIBLE);
					} else {
						view.setVisibility(VISIBLE);
					}
				}
			}
		}
	}
	
	private int getImageCenterX(int position)
	{
		int nCenterX = 0;
		if(null != mContainer) {
			View child = mContainer.getChildAt(position);
			if(null != child) {
				// Before the container is laid out, getLeft and getWidth return 0, so the centre
				// is 0. A missing child also gives 0.
				nCenterX = child.getLeft() + child.getWidth()/2;
			}
		}
		Log.d(TAG, "getImageCenterX: position=" + position + ", center=" + nCenterX);
		return nCenterX;
	}
}
