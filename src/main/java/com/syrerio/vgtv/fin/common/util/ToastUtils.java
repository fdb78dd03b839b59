/*
 * Shows bottom-anchored toasts built from the download toast layout. Both show methods reuse one
 * static Toast, so a new message replaces the view of the previous one. Text size is scaled by
 * Globals.gScreenScale, and the text row spans Globals.gScreenWidth, is 54 dp tall and has a 10 dp
 * left margin. recycle cancels and drops the shared toast.
 */
package com.syrerio.vgtv.fin.common.util;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.app.VogueCrashApp;

public class ToastUtils {
	private static final String TAG = "ToastUtils";
	private static Toast mToast = null;

	/**
	 * Cancels before clearing so a visible toast is dismissed. If cancel throws, the exception is
	 * printed and the reference stays set.
	 */
	public static void recycle() {
		if (mToast != null) {
			try {
				mToast.cancel();
				mToast = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Wraps title in quotation marks and appends a fixed "download finished" message. height is in
	 * dp and becomes the offset from the bottom edge. textSize is multiplied by the screen scale
	 * and applied in pixels; for example, scale 1.5 and textSize 20 give 30 px.
	 */
	public static void showCustomToast(Context context, String title, int height, int textSize) {
		Log.d(TAG, "showCustomToast context = "+context +" title= "+title +" hzaigansh zeight = "+height);
			VogueCrashApp.getInstance();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.layout_download_toast, null);
			TextView textView = (TextView) layout.findViewById(R.id.download_toast_text);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Globals.gScreenScale*textSize);
			LinearLayout.LayoutParams textlayoutParams = new LinearLayout.LayoutParams(
					Globals.gScreenWidth, Utils.dp2px(context, 54));
			
			textView.setText("“"+title+"”"+"已下载完成！～");
			textlayoutParams.setMargins(Utils.dp2px(context, 10), 0, 0, 0);
			textView.setLayoutParams(textlayoutParams);
			if (mToast==null) {
				// Built from the application context so the static toast does not hold the calling
				// activity.
				mToast = new Toast(context.getApplicationContext());
				
			}
			mToast.setView(layout);
			mToast.setDuration(Toast.LENGTH_LONG);
			int bottomMargin = Utils.dp2px(context, height);
			mToast.setGravity(Gravity.BOTTOM, 0, bottomMargin);
			mToast.show();	
		
	}
	
	/**
	 * Same layout, size and placement as showCustomToast, but shows title unchanged.
	 */
	public static void showDownloadInProgressToast(Context context, String title, int height, int textSize) {
		Log.d(TAG, "showCustomToast context = "+context +" msg= "+title +" hzaigansh zeight = "+height);
			VogueCrashApp.getInstance();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.layout_download_toast, null);
			TextView textView = (TextView) layout.findViewById(R.id.download_toast_text);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Globals.gScreenScale*textSize);
			LinearLayout.LayoutParams textlayoutParams = new LinearLayout.LayoutParams(
					Globals.gScreenWidth, Utils.dp2px(context, 54));
			
			textView.setText(title);
			textlayoutParams.setMargins(Utils.dp2px(context, 10), 0, 0, 0);
			textView.setLayoutParams(textlayoutParams);
			if (mToast==null) {
				mToast = new Toast(context.getApplicationContext());
				
			}
			mToast.setView(layout);
			mToast.setDuration(Toast.LENGTH_LONG);
			int bottomMargin = Utils.dp2px(context, height);
			mToast.setGravity(Gravity.BOTTOM, 0, bottomMargin);
			mToast.show();	
		
	}

}
