/*
 * A ListView that paints a translucent dark disc behind its rows. It clips each row so only the
 * part right of an inner circular arc shows, which gives the list a curved left edge. The radii
 * come from the screen size in Globals. getScreenInfo sets the padding at construction, and
 * setListParams or setListHeight must run before drawing for the arc to get a real size. drawChild
 * uses those radii to clip each row's bitmap and to shift the row's title through its
 * CircledListAdapter.ViewHolder tag, so every child must be a RelativeLayout.
 */
package com.syrerio.vgtv.fin.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.syrerio.vgtv.fin.common.adapter.CircledListAdapter;
import com.syrerio.vgtv.fin.common.app.Globals;

import java.lang.ref.SoftReference;

public class CircleListView extends ListView {
	private static final String TAG = "CircleListView";
	/**
	 * The longer screen side divided by 1920. Only getScreenInfo uses it; setListHeight scales by
	 * Globals.gScreenScale instead.
	 */
	private float mScale = 0;
	private float mPaddingLeft = 0;
	private int mHeight = 0;
	/**
	 * The disc's centre sits at x = mOutterRadius, so its left edge touches x = 0. mInnerRadius is
	 * this value minus mPaddingLeft, which makes both circles share one centre.
	 */
	private float mOutterRadius = 0;
	private float mInnerRadius = 0;
	/**
	 * Design sizes in pixels, multiplied by a screen scale before use.
	 */
	private static final int ITEM_HEIGHT = 304;
	private static final int ITEM_WIDTH = 426;
	private static final int ITEM_DOWNLOAD_IMAGE__WIDTH = 60;
	private static final int ITEM_DOWNLOAD_IMAGE_TOP_MARGIN = 12;
	
	private static final  int CENTER_HEIGHT = 621;
	private static final float ARC_INNER_RADIUS = 1219.13f;
	private static final float ARC_OUTER_RADIUS = 1285.13f;
	private static final int LIST_MAX_WIDTH = 492;
	private static final int LIST_MIN_WIDTH = 332;
	private static final int LIST_PADDING = 66;


	Paint mPaint = null;
	Paint mBPaint = null;
	

	public CircleListView(Context context) {
		super(context);
		mPaint = new Paint();
		mBPaint = new Paint();
		getScreenInfo();
	}
	
	public CircleListView(Context context,AttributeSet attribute){
		super(context,attribute);
		mPaint = new Paint();
		mBPaint = new Paint();
		getScreenInfo();
	}

	public CircleListView(Context context, AttributeSet attrs, int defstyle){
		super(context,attrs,defstyle);
		mPaint = new Paint();
		mBPaint = new Paint();
		getScreenInfo();
	}
	
	/**
	 * Recomputes mInnerRadius here because setListHeight does nothing when the height is
	 * unchanged, which would leave the old padding in the inner radius.
	 */
	public void setListParams(int padding){
		mPaddingLeft = padding;
		setListHeight(Math.min(Globals.gScreenWidth, Globals.gScreenHeight));
		mInnerRadius = mOutterRadius - mPaddingLeft;
	}
	
	public void setListHeight(int height){
		// The guard compares against the argument, but the value stored is always the shorter
		// screen side.
		if(mHeight != height && height != 0){
			mHeight = Math.min(Globals.gScreenWidth, Globals.gScreenHeight);
			float max = LIST_MAX_WIDTH * Globals.gScreenScale;
			float min = LIST_MIN_WIDTH * Globals.gScreenScale;
			// Sagitta approximation R ≈ h²/(8s), the radius of a circle whose chord of length
			// mHeight bulges by max - min. Example at scale 1 with a 1080 px side: 1080*1080 /
			// (160*8) = 911.25, and with padding 66 the inner radius is 845.25.
			mOutterRadius = mHeight * mHeight / ( ( max - min) * 8);
			mInnerRadius = mOutterRadius - mPaddingLeft;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Asks the parent not to intercept the rest of this gesture, so touches that reach the
		// list stay with it instead of becoming a parent scroll.
		this.getParent().requestDisallowInterceptTouchEvent(true);
		return super.onInterceptTouchEvent(ev);
	}
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// While the list is visible the parent may not intercept; hiding the list gives
		// interception back.
		if( visibility == View.VISIBLE){
			this.getParent().requestDisallowInterceptTouchEvent(true);
		}else {
			this.getParent().requestDisallowInterceptTouchEvent(false);
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Black with alpha 0xCC, that is 204 of 255.
		mBPaint.setColor(0xCC000000);
		mBPaint.setAntiAlias(true);
		mBPaint.setFilterBitmap(true);
		int width = this.getMeasuredWidth();
		int height = this.getMeasuredHeight();
		// A full-size bitmap is allocated on every pass. The disc goes onto the canvas before
		// super draws the children, so the rows sit above it.
		Bitmap bit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas2 =  new Canvas(bit);
		// A centre of (mOutterRadius, height/2) with radius mOutterRadius puts the disc against
		// the left edge, centred vertically.
		canvas2.drawCircle(mOutterRadius,  height / 2, mOutterRadius, mBPaint); 
		canvas.drawBitmap(bit, 0, 0, mBPaint);
		super.dispatchDraw(canvas);
	};

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {	
		child.setDrawingCacheEnabled(true);
		Bitmap b = child.getDrawingCache();

		// When the drawing cache is unavailable, the row is drawn into a fresh bitmap of the
		// scaled item size instead.
		if (b == null) {
			int width = (int) (Globals.gScreenScale * ITEM_WIDTH);
			int height = (int) (Globals.gScreenScale * ITEM_HEIGHT);

			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			SoftReference sReference = new SoftReference<Bitmap>(bitmap);
			b = (Bitmap) sReference.get();

			if (b != null) {
				Canvas newCavas = new Canvas(b);
				child.draw(newCavas);
			}
		}

		int top = child.getTop();
		int listPaddingTop = this.getPaddingTop();
		child.getMeasuredHeight();
		// A row scrolled partly under the top padding is clipped from the padding down; bottom is
		// clamped to the list height below.
		int clipTop = (top < listPaddingTop) ? listPaddingTop : top;

		int left = child.getLeft();

		int bottom = child.getBottom();
		int height = this.getHeight();
		int width = this.getWidth();
		int listPaddingBottom = this.getPaddingBottom();
		int position = this.getPositionForView(child);
		bottom = bottom > height ? height : bottom;

		double u = mOutterRadius * 1.0 ;
		// Gives the x of the inner circle's left side at clipTop. The circle's centre is (u,
		// height/2), so x = u - sqrt(r² - dy²). With u 911.25 and r 845.25, a row top at the
		// centre gives 66, and dy 400 gives about 166.6. If |dy| exceeds r, the square root is
		// NaN.
		double paddingLeft =  u - Math.sqrt(mInnerRadius*mInnerRadius - (height / 2.0f - clipTop) * (height / 2.0f - clipTop));

		setTitleLeftMargin(child, paddingLeft);

		// Clip the child to the region right of the inner arc
		Path path = new Path();
		// asin(dy/r) in degrees. Adding 180 in arcTo lands on the left side at height clipTop,
		// since Android angles run clockwise from +x with y growing down. A lower bottom gives a
		// smaller end angle, so the negative sweep runs down the left side.
		double startAngelDuDouble = Math.toDegrees(Math.asin((height / 2.0f - clipTop) / mInnerRadius));
		double endAngelDuDouble = Math.toDegrees(Math.asin((height / 2.0f - bottom) / mInnerRadius));

		RectF rectF = new RectF(mPaddingLeft, height / 2.0f - mInnerRadius, mPaddingLeft + 2 * mInnerRadius,
				height / 2.0f + mInnerRadius);
		path.arcTo(rectF, (float) (startAngelDuDouble + 180), (float) (endAngelDuDouble - startAngelDuDouble), true);
		// From the arc's end the path goes to the right edge at bottom, up to clipTop and back to
		// the arc start. This closes a band between clipTop and bottom.
		path.lineTo(width, bottom*1.0f);
		path.lineTo(width, clipTop* 1.0f);
		path.lineTo((float) paddingLeft, clipTop*1.0f);
		boolean flag = false;
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);

		// The path is intersected with the current clip, which is restored after the child is drawn.
		canvas.save();
		canvas.clipPath(path);

		if (b != null){
			// The bitmap is drawn at the child's own position, so the clip removes everything left
			// of the arc.
			canvas.drawBitmap(b, left, top, mPaint);

		}
		canvas.restore();
		// Returns false, meaning no invalidate was issued here.
		return flag;
	}
	
	private void getScreenInfo(){
		// Forces a software layer, so the path clip in drawChild is applied by the software
		// renderer.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		int min = Math.max(Globals.gScreenWidth,Globals.gScreenHeight) ;
		mScale = ( min / 1920.0f);
		mPaddingLeft = LIST_PADDING * mScale;
		float max = LIST_MAX_WIDTH * mScale;
		float min2 = LIST_MIN_WIDTH * mScale;
		// mHeight is still 0 during construction, so mOutterRadius starts at 0 and mInnerRadius at
		// minus the padding until setListHeight runs.
		mOutterRadius = mHeight * mHeight / ( ( max - min2) * 8);
		mInnerRadius = mOutterRadius - mPaddingLeft;
	}
	
	private void setTitleLeftMargin(View view,double left){
		if(view != null){
			CircledListAdapter.ViewHolder holder = (CircledListAdapter.ViewHolder) ((RelativeLayout) view).getTag();
			if(holder != null){
				int width = holder.playImage.getHeight();
				int container = holder.container.getHeight();
				// A container not yet laid out has height 0 and is skipped, which avoids a
				// division by zero. Otherwise the title moves by the arc offset times playImage
				// height over container height.
				if(container > 0){
					holder.titleContainer.setTranslationX((float) (left * width / (container*1.0)));
				}
			}
		}
	}
	
	private Bitmap getChildBitmap(View view){
		if(view != null){
			CircledListAdapter.ViewHolder holder = (CircledListAdapter.ViewHolder) ((RelativeLayout) view).getTag();
			if(holder != null){
				Drawable bkDrawable = holder.image.getDrawable();
				if(bkDrawable != null){
					// Sizes the bitmap to the drawable's intrinsic size, using RGB_565 only when
					// the drawable reports itself opaque.
					return  Bitmap.createBitmap(bkDrawable.getIntrinsicWidth(),
							bkDrawable.getIntrinsicHeight(),
			                bkDrawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
			                        : Bitmap.Config.RGB_565);
					
				}
			}
		}
		return null;
	}

	private void setImagePosition(View view,double offsetX){
		if(view != null){
			CircledListAdapter.ViewHolder holder = (CircledListAdapter.ViewHolder) ((RelativeLayout) view).getTag();
			if(holder != null){
				// Centres the download image on offsetX by subtracting half its scaled width, and
				// moves it down by the scaled top margin.
				holder.downloadImage.setTranslationX((float) (offsetX - ITEM_DOWNLOAD_IMAGE__WIDTH * Globals.gScreenScale/2));
				holder.downloadImage.setTranslationY(ITEM_DOWNLOAD_IMAGE_TOP_MARGIN*Globals.gScreenScale);
			}
		}
	}
}
