/*
 * A RelativeLayout subclass that adds no behaviour. Each of its three constructors passes its
 * arguments straight to the superclass.
 */
package com.syrerio.vgtv.fin.common.adv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CornerAdvView extends RelativeLayout {

	public CornerAdvView(Context context) {
		super(context);
	}

	public CornerAdvView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CornerAdvView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

}
