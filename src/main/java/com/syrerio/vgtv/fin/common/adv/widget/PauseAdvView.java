/*
 * Adds nothing to RelativeLayout beyond its own type. The three standard constructors forward
 * their arguments to the superclass unchanged.
 */
package com.syrerio.vgtv.fin.common.adv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PauseAdvView extends RelativeLayout {

	public PauseAdvView(Context context) {
		super(context);
	}

	public PauseAdvView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PauseAdvView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

}
