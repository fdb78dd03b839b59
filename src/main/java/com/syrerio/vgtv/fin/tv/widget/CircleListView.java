/*
 * ListView for D-pad use that draws each item clipped to a band whose left edge is a circular arc,
 * and moves focus between items itself. setListParams derives the arc radii from the screen size
 * and must run before items are drawn; drawChild then renders each child to a bitmap, clips it to
 * the band and shifts the item's download image and title to follow the arc. Up and down presses
 * move the selection and store a pending target in mNextFocusedPosition, and the matching key
 * release focuses that item. Positions given to callers are one less than adapter positions.
 */
package com.syrerio.vgtv.fin.tv.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.tv.adapter.CircledListAdapter;

public class CircleListView extends ListView {

	private static final String TAG = "CircleListView";
	
	private float mScale = 0f;
	private float mPaddingLeft = 0f;
	private int mHeight = 0;
	
	private static final int LIST_PADDING = 58;
	private static final int ITEM_HEIGHT = 330;
	private static final int ITEM_WIDTH = 462;
	private static final int ITEM_DOWNLOAD_IMAGE_WIDTH = 60;
	private static final int ITEM_DOWNLOAD_IMAGE_TOP_MARGIN = 12;
	
	/**
	 * Distance from the list top at which setSelectionFromTop places the selected item.
	 */
	private static final int LIST_HEADER_HEIGHT = (int) (375f * Globals.gScreenScale); 
	
	private static final int LIST_MAX_WIDTH = 520;
	private static final int LIST_MIN_WIDTH = 400;
	
	private static final int CENTER_HEIGHT = 321+300;
	private static final  float ARC_OUTER_RADIUS = 1285.13f;
	private static final  float ARC_INNER_RADIUS = 1219.13f;

	/**
	 * Adapter position of the current item, one more than the position callers pass to
	 * setCurrentPosition.
	 */
	private int mCurrentPosition = 0;
	/**
	 * Adapter position a key press has moved to that its key release has not yet confirmed; -1
	 * when none is pending.
	 */
	private int mNextFocusedPosition = -1;
	private float mOutterRadius = 0f;
	private float mInnerRadius = 0f;

	/**
	 * Down time of the last handled up or down press, used to match its release.
	 */
	private long mKeyDownTime = 0;
	
	private Paint mPaint = null;
	
	private Paint mRoundPaint = null;
	private float mTopLeftRadius = 0f;
	private float mBottomLeftRadius = 0f;
	
	private OnItemFocusChangedListener mOnItemFocusChangedListener = null;

	public CircleListView(Context context) {
		super(context);

		init();
	}

	public CircleListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public CircleListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public void setListParams(int padding) {
		
		this.mPaddingLeft = padding;
		this.mHeight = Math.min(Globals.gScreenWidth, Globals.gScreenHeight);
		
		int listMaxWidth = (int) (LIST_MAX_WIDTH * Globals.gScreenScale);
		int listMinWidth = (int) (LIST_MIN_WIDTH * Globals.gScreenScale);
		
		// Circle radius from chord and sagitta, r = c²/(8s) + s/2, with the smaller screen side as
		// chord and the scaled width difference as sagitta; the first term uses integer division.
		// Example at scale 1 on 1920x1080: s is 120, 1166400 / 960 is 1215, plus 60 gives 1275.
		mOutterRadius = (mHeight * mHeight) / (8 * (listMaxWidth - listMinWidth)) 
				+ (listMaxWidth - listMinWidth) / 2;
		
		// The inner arc lies mPaddingLeft inside the outer one; with padding 58 the example above
		// gives 1217.
		mInnerRadius = mOutterRadius - mPaddingLeft;
		
		Log.d(TAG, "setListParams: mPaddingLeft=" + mPaddingLeft + ", maxWidth=" + listMaxWidth + ", minWidth=" + listMinWidth
				+ ", mOutterRadius=" + mOutterRadius + ", mInnerRadius=" + mInnerRadius);
		
		invalidate();
	}

	public void setFocusToChild() {
		// A pending position of 0 or -1 both fall back to adapter position 0.
		int position = mNextFocusedPosition > 0 ? mNextFocusedPosition : 0;
		View focusedView = getChildAt(position - getFirstVisiblePosition());
		if (focusedView != null) {
			focusedView.requestFocus();
		}
	}

	public void setCurrentPosition(int position) {
		// Converts the caller's position to an adapter position one higher; getCurrentPosition
		// undoes the shift.
		position += 1;
		setSelectionFromTop(position, LIST_HEADER_HEIGHT);
		mCurrentPosition = position;
		
		// Focus is set by polling, since the children at the new selection may not be laid out
		// yet.
		setCurrentFocus();
	}
	
	public int getCurrentPosition() {
		return mCurrentPosition - 1;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.d(TAG, "dispatchKeyEvent: event=" + event);
		
		final int action = event.getAction();
        final int keyCode = event.getKeyCode();
        // Up and down are consumed here instead of by ListView, so the list's own focus search
        // never handles them.
        if (action == KeyEvent.ACTION_DOWN) {
    		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
    			// Key repeats while held keep the same down time, so holding the key moves one
    			// item per repeat and the single release still matches.
    			mKeyDownTime = event.getDownTime();
    			changeFocus(false);
    			
    			return true;
    		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
    			mKeyDownTime = event.getDownTime();
    			changeFocus(true);
    			
    			return true;
    		}
    	} else if (action == KeyEvent.ACTION_UP) {
    		// Only the release of the press handled above confirms focus; releases of other
    		// presses go to the ListView.
    		if (mKeyDownTime == event.getDownTime()) {
    			Log.d(TAG, "dispatchKeyEvent, focused=" + findFocus());
    			setNextFocus();
    			
    			return true;
    		}
    	}  
        
    	return super.dispatchKeyEvent(event);
	}

	/**
	 * Reports success without calling the superclass, so a request through this overload never
	 * moves focus; items get focus through their own requestFocus calls.
	 */
	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		Log.d(TAG, "requestFocus: direction=" + direction + ", previouslyFocusedRect=" + previouslyFocusedRect);
		return true;
	}
	
	public void setOnItemFocusChangedListener(final OnItemFocusChangedListener listener) {
		mOnItemFocusChangedListener  = listener;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Uses the child's drawing cache when present, otherwise renders the child into a new
		// item-sized bitmap on every draw.
		Bitmap bitmap = child.getDrawingCache();
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap((int) (ITEM_WIDTH * Globals.gScreenScale), 
					(int) (ITEM_HEIGHT * Globals.gScreenScale), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
			child.draw(c);
		}
		
		// clamp the clipped area to the top padding and the list height
		int top = child.getTop();
		int clipTop = getPaddingTop();
		child.getMeasuredHeight();
		if (top >= clipTop) {
			clipTop = top;
		}
		
		int left = child.getLeft();
		int bottom = child.getBottom();
		int clipBottom = getHeight();
		int width = getWidth();
		getPaddingBottom();
		getPositionForView(child);
		if (bottom <= clipBottom) {
			clipBottom = bottom;
		}
		
		// Horizontal arc position at clipTop: the outer radius minus the inner circle's half-chord
		// at vertical offset mHeight/2 - clipTop. It stays real only while that offset does not
		// exceed mInnerRadius; before setListParams both radii are 0 and any nonzero offset gives
		// NaN.
		double dymicWidth = mOutterRadius - Math.sqrt(mInnerRadius*mInnerRadius-(mHeight/2-clipTop) * (mHeight/2-clipTop));

		// The download image follows the arc at the top edge, and the title is padded past the arc
		// at the bottom edge.
		setImagePosition(child, dymicWidth, mInnerRadius-Math.sqrt(mInnerRadius*mInnerRadius-(mHeight/2-clipBottom) * (mHeight/2-clipBottom)));
		
		// Angles from the circle centre (mPaddingLeft + mInnerRadius, mHeight/2) to the arc points
		// at clipTop and clipBottom; added to 180 they become Path angles, clockwise from the
		// positive x-axis, so a point above the centre lies past 180 degrees.
		double sss = Math.toDegrees(Math.asin((mHeight / 2f - clipTop) / mInnerRadius));
		double end = Math.toDegrees(Math.asin((mHeight / 2f - clipBottom) / mInnerRadius));
		
		Path p = new Path();
		// The arc runs from the clipTop point to the clipBottom point, then straight lines close
		// the shape along the right edge and back across the top, so only the area right of the
		// arc is drawn.
		p.arcTo(
			new RectF(mPaddingLeft, (mHeight/2f - mInnerRadius), mPaddingLeft+mInnerRadius*2, (mHeight/2f + mInnerRadius)), 
			(float)(180+sss), (float)(end-sss),
			true);
		p.lineTo(width, clipBottom);
		p.lineTo(width, clipTop);
		p.lineTo((float) dymicWidth, clipTop*1f);
		
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		
		// The arc band is intersected with the current clip, which is restored after the bitmap.
		canvas.save();
		canvas.clipPath(p);
		canvas.drawBitmap(bitmap, left, top, mPaint);
		canvas.restore();
		
		// Returning false reports that drawing this child issued no further invalidation.
		return false;
	}
	
	private void drawTopLeft(Canvas canvas) {
		
		// The radius is half the view height; mRoundPaint draws with DST_OUT, so the wedge between
		// the square corner and the quarter arc is erased to transparent.
		mTopLeftRadius = getHeight() / 2;
		
		if (mTopLeftRadius > 0f) {
			Path p = new Path();
			p.moveTo(0f, mTopLeftRadius);
			p.lineTo(0f, 0f);
			p.lineTo(mTopLeftRadius, 0f);
	        p.arcTo(new RectF(0f, 0f, mTopLeftRadius * 2, mTopLeftRadius * 2), -90, -90);
	        p.close();
	       
	        canvas.drawPath(p, mRoundPaint);
		}
	}
	
	private void drawBottomLeft(Canvas canvas) {
		int height = getHeight();
		mBottomLeftRadius = height / 2;
		
		if (mBottomLeftRadius > 0f) {
			Path p = new Path();
			// Mirrors drawTopLeft for the bottom-left corner, the arc running clockwise from the
			// bottom point to the left point.
			p.moveTo(0f, height - mBottomLeftRadius);
			p.lineTo(0f, height);
			p.lineTo(mBottomLeftRadius, height);
	        p.arcTo(new RectF(0f, height - mBottomLeftRadius * 2, mBottomLeftRadius * 2, height), 90, 90);
	        p.close();
	       
	        canvas.drawPath(p, mRoundPaint);
		}
	}

	private void init() {
		mRoundPaint = new Paint();
        mRoundPaint.setColor(Color.WHITE);
        mRoundPaint.setAntiAlias(true);
        mRoundPaint.setStyle(Paint.Style.FILL);
        // DST_OUT clears destination pixels wherever this paint draws, so its shapes cut
        // transparent holes.
        mRoundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        
        mPaint = new Paint();
        mPaint.setXfermode(null);
	}

	private void setNextFocus() {
        if (mNextFocusedPosition >= 0) {
        	int firstPosition = getFirstVisiblePosition();
        	
        	Log.d(TAG, "setNextFocus: mNextFocusedPosition=" + mNextFocusedPosition 
        			+ ", firstPosition=" + firstPosition);
        	
        	// Maps the adapter position to a child index; getChildAt returns null for an index
        	// outside the visible children, which the null check covers.
        	int childIndex = mNextFocusedPosition - firstPosition;
        	if (getChildCount() > childIndex) {
        		View child = getChildAt(childIndex);
            	if (child != null && !child.hasFocus()) {
            		Log.d(TAG, "setNextFocus: setfocus...");
            		child.requestFocus();
            	}
        	}
        	
        	// Cleared after every attempt, whether focus moved or not, so the next press starts
        	// again from the focused child.
        	mNextFocusedPosition = -1;
        }
	}

	private void setCurrentFocus() {
		int childCount = getChildCount();
		// With no children yet, retries every 500 ms.
		if (childCount == 0) {
			Log.w(TAG, "setCurrentFocus: list is not ready, waiting...");
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					setCurrentFocus();
				}
			}, 500);
			return;
		}
		Log.d(TAG, "setCurrentFocus: count=" + childCount + ", mCurrentPosition=" + mCurrentPosition);
		int i = 0;
		for(; i<childCount; ++i) {
			View child = getChildAt(i);
			if (child != null) {
				int position = getPositionForView(child);
				Log.d(TAG, "setCurrentFocus: position=" + position +", mCurrentPosition=" + mCurrentPosition);
				// Both sides are adapter positions, so the child is compared with mCurrentPosition
				// directly.
				if (position == mCurrentPosition) {
					child.requestFocus();
					CircledListAdapter.ViewHolder viewHolder = (CircledListAdapter.ViewHolder) child.getTag();
					if (viewHolder != null) {
						Log.d(TAG, "setCurrentFocus: title=" + viewHolder.title.getText().toString());
					}
					break;
				}
			}
		}
		// No child matched, so the target row is not visible yet; polling continues every 500 ms
		// with no limit until it is.
		if (i == childCount) {
			Log.w(TAG, "setCurrentFocus: childView is not in list, waiting...");
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					setCurrentFocus();
				}
			}, 500);
		}
	}

	private void changeFocus(boolean focusDown) {
		Log.d(TAG, "changeFocus, focusDown=" + focusDown);
		// A pending target from an unreleased press takes precedence over the focused child, so
		// repeated presses step on from the last target.
		int position = mNextFocusedPosition;
		if (mNextFocusedPosition == -1) {
			position = getFocusChildPosition();
		}
		Log.d(TAG, "changeFocus, position=" + position);
		if (position >= 0) {
			int newPos = position;
			int count = getAdapter().getCount();
			// Movement stays between adapter positions 1 and count - 2; with count 10, down from 7
			// gives 8, down from 8 stays 8, and up from 1 stays 1, so these keys never reach the
			// first or last position.
			if (focusDown) {
				if (position < count - 2) {
					newPos = position + 1;
				}
			} else if (position > 1) {
				newPos = position - 1;
			}
			
			Log.d(TAG, "changeFocus, position=" + position + ", newPos=" + newPos + ", count=" + count);
			if (newPos != position) {
				
				Log.d(TAG, "changeFocus, focused=" + findFocus() + ", firstVisiblePosition=" +getFirstVisiblePosition());
				// Scrolls the target to LIST_HEADER_HEIGHT from the top, then focuses it at once
				// only if it is already among the visible children.
				setSelectionFromTop(newPos, LIST_HEADER_HEIGHT);
				int firstPos = getFirstVisiblePosition();
				int childCount = getChildCount();
				
				Log.d(TAG, "changeFocus, firstPosition=" + firstPos + ", childCount=" + childCount + ", newPos=" + newPos);
				if (newPos >= firstPos && newPos < (firstPos + childCount)) {
					View child = getChildAt(newPos - firstPos);
					if (child != null) {
						child.requestFocus();
					}
				}
		        
				// Recorded even when the child could not be focused yet, so the key release
				// retries through setNextFocus.
				mNextFocusedPosition = newPos;
			}
		}
	}

	private int getFocusChildPosition() {
		
		// Returns -1 when no visible child holds focus, in which case changeFocus ignores the key.
		int childCount = getChildCount();
		for (int i=0; i<childCount; ++i) {
			View child = getChildAt(i);
			if (child != null) {
				if (child.hasFocus()) {
					return getPositionForView(child);
				}
			}
		}
		
		return -1;
	}

	private void getScreenInfo() {
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		int screenWidth = Globals.gScreenWidth;
		int screenHeight = Globals.gScreenHeight;
		int min = Math.max(screenWidth, screenHeight);
		mScale = min / 1920f;
		
		mPaddingLeft = LIST_PADDING * mScale;
		
		float listMaxWidth = LIST_MAX_WIDTH * mScale;
		float listMinWidth = LIST_MIN_WIDTH * mScale;
		mOutterRadius = (mHeight * mHeight) / (8 * (listMaxWidth - listMinWidth)) 
				+ (listMaxWidth - listMinWidth) / 2;
		
		mInnerRadius = mOutterRadius - mPaddingLeft;
	}
	
	private void setImagePosition(final View view, final double f, final double tt) {
		if (view != null) {
			// The cast requires each list item to be a RelativeLayout; items without a ViewHolder
			// tag are left as they are.
			CircledListAdapter.ViewHolder viewHolder = (CircledListAdapter.ViewHolder) ((RelativeLayout)view).getTag();
			if (viewHolder != null) {
				// f is the arc's x position, so subtracting half the scaled image width centres
				// the image on the arc; tt plus 8 pixels becomes the title's left padding.
				viewHolder.downloadImage.setTranslationX((float) (f - ITEM_DOWNLOAD_IMAGE_WIDTH * Globals.gScreenScale / 2.0f));
				viewHolder.downloadImage.setTranslationY(ITEM_DOWNLOAD_IMAGE_TOP_MARGIN * Globals.gScreenScale);
				viewHolder.titleContainer.setPadding((int) (tt+8), 0, 0, 0);
			}
		}
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		
		Log.d(TAG, "onFocusChanged: gainFocus=" + gainFocus + ", direction=" + direction);
	}
    
    public interface OnItemFocusChangedListener {
    	public void onFocused(int position);
    }
}
