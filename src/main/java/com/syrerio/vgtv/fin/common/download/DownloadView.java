/*
 * A LinearLayout subclass with no behavior of its own; each of its three constructors passes its
 * arguments unchanged to the matching LinearLayout constructor.
 */
package com.syrerio.vgtv.fin.common.download;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DownloadView extends LinearLayout{

	public DownloadView(Context context) {
		super(context);
	}

	public DownloadView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public DownloadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

}
