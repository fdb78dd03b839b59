/*
 * Shows four arrow images, one in each corner, that drift diagonally back and forth, and shows or
 * hides them as a group. Every constructor runs initView, which builds the images with their
 * repeating animations and reads a stored flag once. showNotification then sets visibility and
 * starts or cancels the animations, but it can only show the view while that flag is true.
 * disableNotification turns the flag off both in memory and in SharedPreferences, so views created
 * later read false and stay hidden.
 */
package com.syrerio.vgtv.fin.tv.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;

public class PlayerAnimationView extends RelativeLayout {
	/**
	 * Shift as a fraction of each image's own size: at a screen scale of 1 the image is 27 px, so
	 * it moves between about +4 and −4 px on each axis.
	 */
	private static final float ANIMATION_TRANSLATE = 0.15f;
	/**
	 * Milliseconds per leg; with REVERSE repeat one full out-and-back cycle takes 3000 ms.
	 */
	private static final int TRANSLATE_TIME = 1500;
	/**
	 * Size and margin are computed once, when the class is initialized, from Globals.gScreenScale,
	 * so a later change to that value does not resize these images.
	 */
	private static final int IMAGE_WIDTH_HEIGHT = (int)(27 * Globals.gScreenScale);
	private static final int IMAGE_MARGIN = (int)(15 * Globals.gScreenScale);
	
	SparseArray<ImageView> mAnimationImages = null;
	private static final String TAG = "PlayerAnimationView";
	/**
	 * Loaded from preferences in initView; while false, showNotification can only hide the view.
	 */
	private boolean mShowFullScreenNotification = false;
	
	public PlayerAnimationView(Context context) {
		super(context);
		initView();
	}
	
	public PlayerAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public PlayerAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	public PlayerAnimationView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}
	
	/**
	 * State changes only on a real transition: showing while already visible does nothing, so
	 * running animations are not restarted, and with the flag off any call hides the view if it is
	 * visible.
	 */
	public void showNotification(boolean show) {
		if (mShowFullScreenNotification) {
			if (show) {
				if (getVisibility() != View.VISIBLE) {
					setVisibility(View.VISIBLE);
					showAnimation(true);
				}
			} else {
				setVisibility(View.GONE);
				showAnimation(false);
			}
		} else {
			if (getVisibility() == View.VISIBLE) {
				setVisibility(View.GONE);
				showAnimation(false);
			}
		}
	}
	
	/**
	 * Stores the off state before hiding, so it holds for this view and for later ones; a second
	 * call does nothing because the flag is already false.
	 */
	public void disableNotification() {
		if (mShowFullScreenNotification) {
			mShowFullScreenNotification = false;
			setNotificationPreference();
			showNotification(false);
		}
	}
	
	private void initView() {
		// The guard keeps a repeated call from adding a second set of corner images.
		if (mAnimationImages == null) {
			mAnimationImages = new SparseArray<ImageView>();
			Context context = getContext();
			{//left-top
				ImageView imageView = new ImageView(context);
				imageView.setBackgroundResource(R.drawable.details_top_left_arrow_tv);
				LayoutParams lp = new LayoutParams(IMAGE_WIDTH_HEIGHT, IMAGE_WIDTH_HEIGHT);
				lp.leftMargin = IMAGE_MARGIN;
				lp.topMargin = IMAGE_MARGIN;
				lp.addRule(ALIGN_PARENT_LEFT);
				lp.addRule(ALIGN_PARENT_TOP);
				addView(imageView, lp);
				// Both axes go from +0.15 to −0.15 of the image's size, moving it toward the
				// top-left corner and, with REVERSE, back again.
				TranslateAnimation tanimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, ANIMATION_TRANSLATE, TranslateAnimation.RELATIVE_TO_SELF, -ANIMATION_TRANSLATE,
						TranslateAnimation.RELATIVE_TO_SELF, ANIMATION_TRANSLATE, TranslateAnimation.RELATIVE_TO_SELF, -ANIMATION_TRANSLATE);
				tanimation.setDuration(TRANSLATE_TIME);
				tanimation.setRepeatMode(Animation.REVERSE);
				tanimation.setRepeatCount(Animation.INFINITE);
				// Attaches the animation so showAnimation can later fetch it through getAnimation.
				imageView.setAnimation(tanimation);
				mAnimationImages.append(0, imageView);
			}
			{//right top
				ImageView imageView = new ImageView(context);
				imageView.setBackgroundResource(R.drawable.details_top_right_arrow_tv);
				LayoutParams lp = new LayoutParams(IMAGE_WIDTH_HEIGHT, IMAGE_WIDTH_HEIGHT);
				lp.rightMargin = IMAGE_MARGIN;
				lp.topMargin = IMAGE_MARGIN;
				lp.addRule(ALIGN_PARENT_RIGHT);
				lp.addRule(ALIGN_PARENT_TOP);
				addView(imageView, lp);
				// X runs opposite to the top-left arrow, so this one moves toward the top-right
				// corner and back.
				TranslateAnimation tanimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -ANIMATION_TRANSLATE, TranslateAnimation.RELATIVE_TO_SELF, ANIMATION_TRANSLATE,
						TranslateAnimation.RELATIVE_TO_SELF, ANIMATION_TRANSLATE, TranslateAnimation.RELATIVE_TO_SELF, -ANIMATION_TRANSLATE);
				tanimation.setDuration(TRANSLATE_TIME);
				tanimation.setRepeatMode(Animation.REVERSE);
				tanimation.setRepeatCount(Animation.INFINITE);
				imageView.setAnimation(tanimation);
				mAnimationImages.append(1, imageView);
			}
			{//right bottom
				ImageView imageView = new ImageView(context);
				imageView.setBackgroundResource(R.drawable.details_bottom_right_arrow_tv);
				LayoutParams lp = new LayoutParams(IMAGE_WIDTH_HEIGHT, IMAGE_WIDTH_HEIGHT);
				lp.rightMargin = IMAGE_MARGIN;
				lp.bottomMargin = IMAGE_MARGIN;
				lp.addRule(ALIGN_PARENT_RIGHT);
				lp.addRule(ALIGN_PARENT_BOTTOM);
				addView(imageView, lp);
				// Both axes run from −0.15 to +0.15, moving the image toward the bottom-right
				// corner and back.
				TranslateAnimation tanimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -ANIMATION_TRANSLATE, TranslateAnimation.RELATIVE_TO_SELF, ANIMATION_TRANSLATE,
						TranslateAnimation.RELATIVE_TO_SELF, -ANIMATION_TRANSLATE, TranslateAnimation.RELATIVE_TO_SELF, ANIMATION_TRANSLATE);
				tanimation.setDuration(TRANSLATE_TIME);
				tanimation.setRepeatMode(Animation.REVERSE);
				tanimation.setRepeatCount(Animation.INFINITE);
				imageView.setAnimation(tanimation);
				mAnimationImages.append(2, imageView);
			}
			{//left bottom
				ImageView imageView = new ImageView(context);
				imageView.setBackgroundResource(R.drawable.details_bottom_left_arrow_tv);
				LayoutParams lp = new LayoutParams(IMAGE_WIDTH_HEIGHT, IMAGE_WIDTH_HEIGHT);
				lp.leftMargin = IMAGE_MARGIN;
				lp.bottomMargin = IMAGE_MARGIN;
				lp.addRule(ALIGN_PARENT_LEFT);
				lp.addRule(ALIGN_PARENT_BOTTOM);
				addView(imageView, lp);
				// X runs from +0.15 to −0.15 and Y from −0.15 to +0.15, moving the image toward
				// the bottom-left corner and back.
				TranslateAnimation tanimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, ANIMATION_TRANSLATE, TranslateAnimation.RELATIVE_TO_SELF, -ANIMATION_TRANSLATE,
						TranslateAnimation.RELATIVE_TO_SELF, -ANIMATION_TRANSLATE, TranslateAnimation.RELATIVE_TO_SELF, ANIMATION_TRANSLATE);
				tanimation.setDuration(TRANSLATE_TIME);
				tanimation.setRepeatMode(Animation.REVERSE);
				tanimation.setRepeatCount(Animation.INFINITE);
				imageView.setAnimation(tanimation);
				mAnimationImages.append(3, imageView);
			}
			// Runs after the images exist; the flag only affects later showNotification calls, and
			// the view's visibility is not changed here.
			getNotificationPreference();
		}
	}
	
	private void getNotificationPreference() {
		SharedPreferences preferences = getContext().getSharedPreferences(
				"lekandata", Context.MODE_PRIVATE);
		// A missing key counts as true, so the arrows stay enabled until disableNotification
		// stores false.
		mShowFullScreenNotification = preferences.getBoolean(
				"fullScreenNotification", true);
	}

	private void setNotificationPreference() {
		SharedPreferences preferences = getContext().getSharedPreferences(
				"lekandata", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("fullScreenNotification", false);
		// commit writes synchronously, so the value is saved before showNotification hides the
		// view.
		editor.commit();
	}
	
	private void showAnimation(boolean show) {
		if (mAnimationImages != null) {
			final int count = mAnimationImages.size();
			for (int i = 0; i < count; i++) {
				// get(i) looks up i as a key; it finds every image because the keys were appended
				// as 0 to 3.
				ImageView iv = mAnimationImages.get(i);
				if (iv != null) {
					// Images without an attached animation are skipped.
					Animation _image_animation = iv.getAnimation();
					if (_image_animation != null) {
						if (show) {
							_image_animation.start();
						} else {
							_image_animation.cancel();
						}
					}
				}
			}
		}
	}
}
