/*
 * Slows flings by passing one fifth of the requested horizontal velocity to HorizontalScrollView,
 * with integer division truncating, so 5000 pixels per second becomes 1000 and 9 becomes 1.
 */
package com.syrerio.vgtv.fin.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class SlowHorizontalScrollView extends HorizontalScrollView {

	public SlowHorizontalScrollView(Context context) {
		super(context);
	}
	
	public SlowHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SlowHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void fling(int velocityX) {
		super.fling(velocityX/5);
	}
  
}
