/*
 * Builds and shows a non-cancelable progress dialog as soon as it is constructed, with a message,
 * a title, a progress bar, a percentage and a count of progress over maximum. setMax and
 * setProgress write to the bar and then post at most one pending update message. Rapid calls are
 * therefore merged into a single redraw that reads the bar's current values. dismiss closes the
 * dialog, drops any pending update and releases the views, after which setProgress must not be
 * called.
 */
package com.syrerio.vgtv.fin.common.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;

import java.text.NumberFormat;

public class VogueProgressDialog {
	private static final String TAG = "VogueProgressDialog";

	private static final int INFO_DIALOG_WIDTH = (int)(962 * Globals.gScreenScale);
	private static final int INFO_DIALOG_HEIGHT = (int)(436 * Globals.gScreenScale);
	private static final int INFO_DIALOG_MESSAGE_HEIGHT = (int)(218 * Globals.gScreenScale);
	private static final float INFO_DIALOG_MESSAGE_SIZE = 58.7f * Globals.gScreenScale;
	private static final float INFO_DIALOG_TEXT_SIZE = 48 * Globals.gScreenScale;
	
	private Dialog mDialog = null;

	private NumberFormat mProgressPercentFormat;
	private TextView mPercentageView = null;
	private TextView mProgressCountView = null;
	private ProgressBar mProgressBar = null;
	private int mProgressMax = 0;
	/**
	 * The no-argument Handler constructor binds to the looper of the constructing thread, so the
	 * dialog has to be built on a thread with a looper, and updates run there.
	 */
	private Handler mUpdateProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateProgress();
			super.handleMessage(msg);
		}
	};

	public VogueProgressDialog(Context context, String message,
			String title) {
		initVogueProgressDialog(context, message, title);
	}

	public void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
			if (mUpdateProgressHandler != null) {
				mUpdateProgressHandler.removeMessages(0);
			}
			mPercentageView = null;
			mProgressCountView = null;
			mProgressBar = null;
		}
	}

	public void setMax(int max) {
		// Before the bar exists, the maximum is only kept in mProgressMax.
		if (mProgressBar != null) {
			mProgressBar.setMax(max);
			onProgressChanged();
		} else {
			mProgressMax = max;
		}
	}

	public void setProgress(int value) {
		mProgressBar.setProgress(value);
		onProgressChanged();
	}

	private void initVogueProgressDialog(Context context,
			String message, String title) {
		// With a null context or failed inflation, no dialog or views are created and mProgressBar
		// stays null.
		if (context == null) {
			return;
		}
		RelativeLayout view = (RelativeLayout) View.inflate(context,
				R.layout.layout_vogue_progress_dialog, null);
		if (view == null) {
			return;
		}
		
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.width = INFO_DIALOG_WIDTH;
		layoutParams.height = INFO_DIALOG_HEIGHT;

		mDialog = new AlertDialog.Builder(context, R.style.Dialog).create();
		mDialog.setCancelable(false);
		// The dialog is shown before its window content is replaced with view, sized
		// INFO_DIALOG_WIDTH by INFO_DIALOG_HEIGHT.
		mDialog.show();
		mDialog.getWindow().setContentView(view, layoutParams);
		
		mProgressPercentFormat = NumberFormat.getPercentInstance();
		// Percentages are rounded to whole numbers, so 37 of 120 (0.308) shows as 31%.
		mProgressPercentFormat.setMaximumFractionDigits(0);

		TextView messageTV = (TextView) view.findViewById(R.id.progress_dialog_message_id);
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)messageTV.getLayoutParams();
		layout.height = INFO_DIALOG_MESSAGE_HEIGHT;
		messageTV.setLayoutParams(layout);
		messageTV.setText(message);
		messageTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, INFO_DIALOG_MESSAGE_SIZE);

		TextView titleTV = (TextView) view.findViewById(R.id.progress_dialog_label_id);
		titleTV.setText(title);
		titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, INFO_DIALOG_TEXT_SIZE);

		mProgressBar = (ProgressBar) view.findViewById(R.id.dialog_progress_id);
		mProgressBar.setProgress(0);
		
		mPercentageView = (TextView) view.findViewById(R.id.dialog_percentage_id);
		mPercentageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, INFO_DIALOG_TEXT_SIZE);
		mPercentageView.setText("0%");
		
		mProgressCountView = (TextView) view.findViewById(R.id.dialog_progress_count_id);
		mProgressCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, INFO_DIALOG_TEXT_SIZE);
		mProgressCountView.setText("");
	}

	private void onProgressChanged() {
		if (mUpdateProgressHandler != null) {
			// Message code 0 marks a pending redraw; checking for it first keeps at most one
			// update queued, however often progress changes.
			if (!mUpdateProgressHandler.hasMessages(0)) {
				mUpdateProgressHandler.sendEmptyMessage(0);
			}
		}
	}
	
	private void updateProgress() {
		int progress = mProgressBar.getProgress();
		int progressMax = mProgressBar.getMax();
		
		mProgressCountView.setText(String.format("%1d/%2d", progress, progressMax));
		if (mProgressPercentFormat != null) {
			// Dividing as double keeps the fraction; integer division would give 0 until progress
			// reaches the maximum.
			double progressPercent = progress / (double) progressMax;
	        SpannableString temp = new SpannableString(mProgressPercentFormat.format(progressPercent));
	        temp.setSpan(new StyleSpan(Typeface.BOLD), 0, temp.length(),
	                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        mPercentageView.setText(temp);
		} else {
			mPercentageView.setText("");
		}
	}
}
