/*
 * Shows a TV screen with a vertical bar of three image tabs (records, login, feedback) and swaps a
 * fragment container between three matching fragments. Moving focus onto a tab while the window
 * has focus calls showFragment. showFragment reuses a fragment already added under its tag, or
 * adds the singleton from getFragment, then hides the current one. mCurrentFragmentPosition,
 * starting at -1, is the one index shared by tabs, tags and fragments. dispatchKeyEvent takes over
 * some D-pad moves, pairing each ACTION_UP with its ACTION_DOWN by down time, and user-info
 * callbacks reach the UI through mHandle.
 */
package com.syrerio.vgtv.fin.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.activity.VogueBaseActivity;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.database.PlaybackRecordManager;
import com.syrerio.vgtv.fin.common.util.TvUserInfoManager;
import com.syrerio.vgtv.fin.tv.fragment.FeedbackFragment;
import com.syrerio.vgtv.fin.tv.fragment.LoginFragment;
import com.syrerio.vgtv.fin.tv.fragment.RecordsFragment;
import com.syrerio.vgtv.fin.tv.widget.VoguePlayModeChoiceView;

public class MyVogueActivity extends VogueBaseActivity{
	
	private static final String TAG = "MyVogueActivity";
	
	/**
	 * The what value that mHandle maps to onUpdateUserInfo.
	 */
	private static final int MESSAGE_UPDATE_USER_INFO = 1;
	
	/**
	 * Sizes are design pixels scaled by Globals.gScreenScale and truncated once, when the class is
	 * initialised, so the scale must already be set by then. For example, with a scale of 1.5 the
	 * tab bar is 540 px wide.
	 */
	private static final int TAB_BAR_WIDTH = (int)(360f * Globals.gScreenScale);
	private static final int USER_ICON_WIDTH_HEIGHT = (int)(60f * Globals.gScreenScale);
	private static final int USER_ICON_RIGHT_MARGIN = (int)(56f * Globals.gScreenScale);
	private static final int USER_INFO_TOP_MARGIN = (int)(58f * Globals.gScreenScale);
	private static final int MENU_ICON_WIDTH = (int)(53f * Globals.gScreenScale);
	private static final int MENU_ICON_HEIGHT = (int)(50f * Globals.gScreenScale);
	private static final int MENU_ICON_RIGHT_MARGIN = (int)(94f * Globals.gScreenScale);
	private static final int RECORDS_BUTTON_TOP_MARGIN = (int)(176f * Globals.gScreenScale);
	private static final int BUTTON_WIDTH = (int)(154f * Globals.gScreenScale);
	private static final int BUTTON_HEIGHT = (int)(190f * Globals.gScreenScale);
	private static final int BUTTON_VERTICAL_MARGIN = (int)(52f * Globals.gScreenScale);

	/**
	 * Indexed by tab position 0..2. The same index keys mTabButtons and the switch in getFragment,
	 * so the three orders must match.
	 */
	private static final String[] mFragmentTags = {"FavoritiesAndRecords", "LoginAndLogout", "Feedbacks"};
	
	/**
	 * Keys 0..2 are the tab buttons in bar order. This is set to null by destroyView.
	 */
	private SparseArray<ImageView> mTabButtons = null;
	private ImageView mUserImage = null;
	private RelativeLayout mRootView = null;
	private FrameLayout mFragmentContainer = null;
	
	private VoguePlayModeChoiceView mPlayModeSelector = null;
	/**
	 * -1 means no fragment has been shown yet, which makes onResume show the records tab once.
	 */
	private int mCurrentFragmentPosition = -1;
	/**
	 * Down time of the right-key ACTION_DOWN consumed by isFragmentRightKeyEvent, so only its own
	 * ACTION_UP moves focus. It is 0 when none is pending.
	 */
	private long mKeyDownTime = 0;
	/**
	 * Same pairing for the up/down tab moves in isTabChangeKeyEvent.
	 */
	private long mTAbChangeDownTime = 0;
	/**
	 * Set once the login tab gains focus and never reset. finish reports it to the caller.
	 */
	private boolean mIsLogButtonClicked = false;
	/**
	 * The focus listeners switch fragments only when this is true, so a tab gaining focus while
	 * the window lacks focus leaves the shown fragment alone.
	 */
	private boolean mWindowHasFocus = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_vogue_tv);
		
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// No listener is registered while paused, so login changes made in that time are only
		// picked up by this refresh.
		updateUserImage();
		
		setUserInfoChangedListener(true);
		
		// Only the first resume picks a tab. Later resumes keep whichever fragment was last shown.
		if(mCurrentFragmentPosition < 0){
			showFragment(0);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Pairs with the registration in onResume, so user-info callbacks reach this activity only
		// while it is resumed.
		setUserInfoChangedListener(false);
	}
	
	@Override
	public void finish() {
		// the result must be set before finishing, otherwise it is not delivered
		Intent intent = new Intent();
		// The caller receives result code 5 with "needUpdate" true if the login tab was ever
		// focused during this activity.
		intent.putExtra("needUpdate", mIsLogButtonClicked);
		setResult(5, intent);
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy...");
		
		// Drops the tab map and releases the three fragment singletons.
		destroyView();
	}
	
	@Override
	public void onBackPressed() {
		boolean consumed = false;
		
		// Only the login fragment gets the first chance at Back. It returns true when it handled
		// the key itself.
		if(mCurrentFragmentPosition == 1){
			LoginFragment fragment = (LoginFragment)getFragment(mCurrentFragmentPosition);
			if(fragment != null){
				consumed = fragment.onBackPressed();
			}
		}
		
		if(!consumed){
			super.onBackPressed();
		}
	}

	/**
	 * RecordsFragment is handed this same view in getFragment. It stays null before initView has
	 * run.
	 */
	public void showPlayModeSelector() {
		if(mPlayModeSelector != null){
			mPlayModeSelector.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mWindowHasFocus = hasFocus;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The right-edge check runs first. Returning true swallows the event, so the default focus
		// search does not move focus as well.
		if(isFragmentRightKeyEvent(event)){
			return true;
		}else if(isTabChangeKeyEvent(event)){
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Acts only while a tab holds focus, and only on moves that stay inside the bar: DOWN from
	 * position 0, UP from position 2, or either from 1. UP on 0 and DOWN on 2 fall through to
	 * default handling. For example, on tab 1 an UP down-and-up focuses tab 0, and its focus
	 * listener then shows fragment 0. The check uses mCurrentFragmentPosition, not the focused
	 * button.
	 */
	private boolean isTabChangeKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		int action = event.getAction();
		
		if((keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
				&& isTabFocused()){
			if((mCurrentFragmentPosition == 0 && keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
					|| (mCurrentFragmentPosition == 2 && keyCode == KeyEvent.KEYCODE_DPAD_UP)
					|| mCurrentFragmentPosition == 1){
				if(action == KeyEvent.ACTION_DOWN){
					// Makes every tab focusable again, undoing disableOtherTabFocus from the
					// previous move, before focus changes on ACTION_UP.
					enableTabFocus();
					mTAbChangeDownTime = event.getDownTime();
					return true;
				}else if(action == KeyEvent.ACTION_UP){
					// An ACTION_UP whose ACTION_DOWN was not consumed here returns false and goes
					// to default handling.
					if(mTAbChangeDownTime == event.getDownTime()){
						setNextTabFocus(keyCode == KeyEvent.KEYCODE_DPAD_UP ? true : false);
						mTAbChangeDownTime = 0;
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * When the records (0) or feedback (2) fragment reports its focus is at the right edge, D-pad
	 * right sends focus back to that fragment's tab. The login fragment is not handled here. Both
	 * the matching ACTION_DOWN and ACTION_UP are consumed.
	 */
	private boolean isFragmentRightKeyEvent(KeyEvent event) {
		boolean consumed = false;
		int keyCode = event.getKeyCode();
		int action = event.getAction();
		
		if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
			if(mCurrentFragmentPosition == 0){
				RecordsFragment fragment = (RecordsFragment)getFragment(mCurrentFragmentPosition);
				
				if(fragment != null && fragment.isFocusRightEdge()){
					if(action == KeyEvent.ACTION_DOWN){
						consumed = true;
						mKeyDownTime = event.getDownTime();
						Log.d(TAG, "isFragmentRightKeyEvent: RecordsFragment ACTION_DOWN");
					}else if(action == KeyEvent.ACTION_UP){
						// The equal down time proves this ACTION_UP belongs to the ACTION_DOWN
						// consumed above. Focus moves only on the UP.
						if(mKeyDownTime == event.getDownTime()){
							consumed = true;
							mKeyDownTime = 0;
							Log.d(TAG, "isFragmentRightKeyEvent: RecordsFragment ACTION_UP");
							setFocusToFavoriteButton();
						}
					}
				}
			}else if(mCurrentFragmentPosition == 2){
				FeedbackFragment fragment = (FeedbackFragment)getFragment(mCurrentFragmentPosition);
				
				if(fragment != null && fragment.isFocusRightEdge()){
					if(action == KeyEvent.ACTION_DOWN){
						consumed = true;
						mKeyDownTime = event.getDownTime();
					}else if(action == KeyEvent.ACTION_UP){
						if(mKeyDownTime == event.getDownTime()){
							consumed = true;
							mKeyDownTime = 0;
							setFocusToFeedbacksButton();
						}
					}
				}
			}
		}
		
		return consumed;
	}
	
	/**
	 * While the fragment container has focus, an ACTION_DOWN arrow whose next focus target from
	 * mRootView, as judged by isNextFocusView, would be tab 0 or tab 2 is consumed. Focus is then
	 * sent to the current tab instead. The single | evaluates both checks.
	 */
	private boolean isFragmentKeyEvent(KeyEvent event) {//NOT USED
		boolean consumed = false;
		int action = event.getAction();
		
		if(mFragmentContainer != null && mFragmentContainer.hasFocus()){
			if(action == KeyEvent.ACTION_DOWN){
				if(mTabButtons != null){
					int keyCode = event.getKeyCode();
					
					if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
						consumed = isNextFocusView(View.FOCUS_RIGHT, mRootView, mTabButtons.get(0))
								| isNextFocusView(View.FOCUS_RIGHT, mRootView, mTabButtons.get(2)); 
						if(consumed){
							mKeyDownTime = event.getDownTime();
						}
					}else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
						consumed = isNextFocusView(View.FOCUS_UP, mRootView, mTabButtons.get(0))
								| isNextFocusView(View.FOCUS_UP, mRootView, mTabButtons.get(2));
						if(consumed){
							mKeyDownTime = event.getDownTime();
						}
					}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
						consumed = isNextFocusView(View.FOCUS_DOWN, mRootView, mTabButtons.get(0))
								| isNextFocusView(View.FOCUS_DOWN, mRootView, mTabButtons.get(2));
						if(consumed){
							mKeyDownTime = event.getDownTime();
						}
					}
				}
				if(consumed){
					shiftFocus2CurrentBtn();
				}
			}
		}
		
		return consumed;
	}
	
	/**
	 * Does nothing at position -1, because SparseArray.get returns null for a missing key.
	 */
	private void shiftFocus2CurrentBtn() {
		if(mTabButtons != null){
			ImageView imageView = mTabButtons.get(mCurrentFragmentPosition);
			if(imageView != null){
				imageView.requestFocus();
			}
		}
	}
	
	/**
	 * Must run after setContentView, since every view is looked up by id and resized from the
	 * scaled constants. Tab buttons are registered in position order 0, 1, 2.
	 */
	private void initView() {
		mRootView = (RelativeLayout)findViewById(R.id.my_vogue_root_id);
		// TAB BAR
		RelativeLayout tabBar = (RelativeLayout)findViewById(R.id.vogue_tab_bar_id);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tabBar.getLayoutParams();
		params.width = TAB_BAR_WIDTH;
		tabBar.setLayoutParams(params);
		
		RelativeLayout tabInfoContainer = (RelativeLayout)findViewById(R.id.tab_info_container_id);
		params = (RelativeLayout.LayoutParams)tabInfoContainer.getLayoutParams();
		params.topMargin = USER_INFO_TOP_MARGIN;
		tabInfoContainer.setLayoutParams(params);
		
		ImageView backButton = (ImageView)findViewById(R.id.vogue_menu_id);
		params = (RelativeLayout.LayoutParams)backButton.getLayoutParams();
		params.width = MENU_ICON_WIDTH;
		params.height = MENU_ICON_HEIGHT;
		params.rightMargin = MENU_ICON_RIGHT_MARGIN;
		backButton.setLayoutParams(params);
		
		FrameLayout userImageContainer = (FrameLayout)findViewById(R.id.user_img_container_id);
		params = (RelativeLayout.LayoutParams)userImageContainer.getLayoutParams();
		params.width = USER_ICON_WIDTH_HEIGHT;
		params.height = USER_ICON_WIDTH_HEIGHT;
		params.rightMargin = USER_ICON_RIGHT_MARGIN;
		userImageContainer.setLayoutParams(params);
		
		mUserImage = (ImageView)findViewById(R.id.tab_user_img_id);
		
		// FRAGMENTS
		mFragmentContainer = (FrameLayout)findViewById(R.id.vouge_fragments_container_id);
		
		// TAB BUTTONS LISTENERS
		mTabButtons = new SparseArray<ImageView>();
		ImageView tabRecords = (ImageView)findViewById(R.id.tab_records_button_id);
		params = (RelativeLayout.LayoutParams)tabRecords.getLayoutParams();
		params.width = BUTTON_WIDTH;
		params.height = BUTTON_HEIGHT;
		params.topMargin = RECORDS_BUTTON_TOP_MARGIN;
		tabRecords.setLayoutParams(params);
		// Tabs are selected by focus, not by click: landing on a tab shows its fragment.
		tabRecords.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus && mWindowHasFocus){
					onRecordsClick();
				}
			}
		});
		mTabButtons.append(0, tabRecords);
		
		ImageView tabLogin = (ImageView)findViewById(R.id.tab_login_button_id);
		params = (RelativeLayout.LayoutParams)tabLogin.getLayoutParams();
		params.width = BUTTON_WIDTH;
		params.height = BUTTON_HEIGHT;
		params.topMargin = BUTTON_VERTICAL_MARGIN;
		tabLogin.setLayoutParams(params);
		tabLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus && mWindowHasFocus){
					onLoginClick();
				}
			}
		});
		// A click on the login tab logs out only when the login fragment is shown and a user is
		// logged in.
		tabLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLogout();
			}
		});
		mTabButtons.append(1, tabLogin);
		// Has to follow append(1, ...) because it reads mTabButtons.get(1).
		setUserLoginButton();
		
		ImageView tabFeedback = (ImageView)findViewById(R.id.tab_feedback_button_id);
		params = (RelativeLayout.LayoutParams)tabFeedback.getLayoutParams();
		params.width = BUTTON_WIDTH;
		params.height = BUTTON_HEIGHT;
		params.topMargin = BUTTON_VERTICAL_MARGIN;
		tabFeedback.setLayoutParams(params);
		tabFeedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus && mWindowHasFocus){
					onFeedbackClick();
				}
			}
		});
		mTabButtons.append(2, tabFeedback);
		
		mPlayModeSelector = (VoguePlayModeChoiceView)findViewById(R.id.play_mode_selector_id);
	}
	
	private void onRecordsClick() {
		showFragment(0);
	}
	
	private void onLoginClick() {
		mIsLogButtonClicked = true;
		showFragment(1);
	}
	
	private void onFeedbackClick() {
		showFragment(2);
	}

	private void onLogout() {
		if(mCurrentFragmentPosition == 1
				&& TvUserInfoManager.gIsUserLogin){
			LoginFragment fragment = LoginFragment.getInstance();
			if(fragment != null){
				fragment.onPreformLogout();
			}
		}
	}
	
	/**
	 * Does nothing if the position is already current. The current fragment is hidden only when a
	 * next fragment was found. For example, going from -1 to 0 adds the records fragment and hides
	 * nothing. The tab selection and position are updated even if the transaction was not built.
	 */
	private void showFragment(int nextFragmentPosition){
		Log.d(TAG, "showFragment: position=" + nextFragmentPosition
				+ ", mCurrentFragmentPosition=" + mCurrentFragmentPosition);
		if(mCurrentFragmentPosition != nextFragmentPosition){
			FragmentManager fManager = getSupportFragmentManager();
			if(fManager != null){
				FragmentTransaction ft = fManager.beginTransaction();
				if(ft != null){
					Fragment nextFragment = fManager.findFragmentByTag(mFragmentTags[nextFragmentPosition]);
					if(nextFragment != null){
						ft.show(nextFragment);
					}else{
						nextFragment = getFragment(nextFragmentPosition);
						if(nextFragment != null){
							ft.add(R.id.vouge_fragments_container_id, nextFragment, mFragmentTags[nextFragmentPosition]);
						}
					}
					
					if(nextFragment != null){
						Fragment currentFragment = null;
						if(mCurrentFragmentPosition > -1){
							currentFragment = fManager.findFragmentByTag(mFragmentTags[mCurrentFragmentPosition]);
						}
						if(currentFragment != null){
							ft.hide(currentFragment);
						}
					}
					
					ft.commit();
				}
			}
			
			updateTabSelection(nextFragmentPosition);
		}
	}
	
	/**
	 * Deselects the old button (none at -1), selects the new one, then stores the new position.
	 * Later code reads that value as the shown tab.
	 */
	private void updateTabSelection(int currentFragmentPosition) {
		if(mCurrentFragmentPosition != currentFragmentPosition){
			if(mTabButtons != null){
				ImageView beforeButton = mTabButtons.get(mCurrentFragmentPosition);
				if(beforeButton != null){
					beforeButton.setSelected(false);
				}
				ImageView nowButton = mTabButtons.get(currentFragmentPosition);
				if(nowButton != null){
					nowButton.setSelected(true);
				}
			}
			mCurrentFragmentPosition = currentFragmentPosition;
		}
	}

	/**
	 * Each fragment comes from its class's getInstance. The records fragment is handed the
	 * play-mode selector on every call. Positions outside 0..2 give null.
	 */
	private Fragment getFragment(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = RecordsFragment.getInstance();
			((RecordsFragment)fragment).setPlayModeSelector(mPlayModeSelector);
			break;

		case 1:
			fragment = LoginFragment.getInstance();
			break;
			
		case 2:
			fragment = FeedbackFragment.getInstance();
			break;
		}
		return fragment;
	}
	
	/**
	 * Drawable level 1 means logged in and 0 means logged out. setUserLoginButton uses the same
	 * mapping for the login tab.
	 */
	private void updateUserImage() {
		if(mUserImage != null){
			if(TvUserInfoManager.gIsUserLogin){
				mUserImage.setImageLevel(1);
			}else{
				mUserImage.setImageLevel(0);
			}
		}
	}

	private void setUserLoginButton() {
		if(mTabButtons != null){
			ImageView buttonView = mTabButtons.get(1);
			if(buttonView != null){
				buttonView.setImageLevel(TvUserInfoManager.gIsUserLogin ? 1 : 0);
			}
		}
	}
	
	/**
	 * Passing true registers a new anonymous listener and false clears it. onResume and onPause
	 * keep the two in step.
	 */
	private void setUserInfoChangedListener(boolean setListener) {
		if(setListener){
			TvUserInfoManager.getInstance().setOnUserInfoListener(new TvUserInfoManager.OnUserInfoListener() {
				@Override
				public void onUserInfo() {
					onUserInfoChanged();
				}
			});
		}else{
			TvUserInfoManager.getInstance().setOnUserInfoListener(null);
		}
	}
	
	/**
	 * Posts to mHandle instead of updating directly, so the update runs on the thread that owns
	 * the handler.
	 */
	private void onUserInfoChanged() {
		if(mHandle != null){
			mHandle.sendEmptyMessage(MESSAGE_UPDATE_USER_INFO);
		}
	}
	
	/**
	 * After a logout the playback records are reloaded from the database, then the icons and the
	 * login fragment are refreshed.
	 */
	private void onUpdateUserInfo() {
		TvUserInfoManager.getInstance().saveUserInfo2Preference(this);
		if(!TvUserInfoManager.gIsUserLogin){
			PlaybackRecordManager.getInstance().restoreRecordsFromDb(this);
		}
		updateUserImage();
		setUserLoginButton();
		updateLoginView();
	}

	/**
	 * Updates the login fragment only while it is the shown tab.
	 */
	private void updateLoginView() {
		if(mCurrentFragmentPosition == 1){
			LoginFragment fragment = LoginFragment.getInstance();
			if(fragment != null){
				fragment.updateView();
			}
		}
	}

	private void setFocusToFavoriteButton() {
		if(mTabButtons != null){
			ImageView recordButton = mTabButtons.get(0);
			if(recordButton != null){
				recordButton.requestFocus();
			}
		}
	}

	private void setFocusToFeedbacksButton() {
		if(mTabButtons != null){
			ImageView recordButton = mTabButtons.get(2);
			if(recordButton != null){
				recordButton.requestFocus();
			}
		}
	}
	
	/**
	 * The target is clamped to 0..2. For example, at 0 with toPrev the target is -1, clamped to 0,
	 * which equals the current position, so nothing happens. From 1 going down, tab 2 gets focus
	 * and tabs 0 and 1 stop being focusable until enableTabFocus runs.
	 */
	private void setNextTabFocus(boolean toPrev) {
		if(mTabButtons != null){
			int nextPosition = mCurrentFragmentPosition;
			if(toPrev){
				nextPosition--;
			}else{
				nextPosition++;
			}
			
			if(nextPosition < 0){
				nextPosition = 0;
			}else if(nextPosition > 2){
				nextPosition = 2;
			}
			
			if(nextPosition != mCurrentFragmentPosition){
				ImageView button = mTabButtons.get(nextPosition);
				if(button != null){
					button.requestFocus();
					disableOtherTabFocus(nextPosition);
				}
			}
		}
	}
	
	/**
	 * Looks tabs up by key 0..size-1, which works because the keys are the contiguous positions
	 * 0..2. hasFocus is also true when a child of the tab has focus.
	 */
	private boolean isTabFocused() {
		boolean ret = false;
		if(mTabButtons != null){
			int size = mTabButtons.size();
			for (int i = 0; i < size; i++) {
				ImageView tabBtn = mTabButtons.get(i);
				if(tabBtn != null && tabBtn.hasFocus()){
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	private void enableTabFocus() {
		if(mTabButtons != null){
			int size = mTabButtons.size();
			for (int i = 0; i < size; i++) {
				ImageView tabBtn = mTabButtons.get(i);
				if(tabBtn != null){
					tabBtn.setFocusable(true);
				}
			}
		}
	}
	
	private void disableOtherTabFocus(int exceptIndex) {
		if(mTabButtons != null){
			int size = mTabButtons.size();
			for (int i = 0; i < size; i++) {
				ImageView tabBtn = mTabButtons.get(i);
				if(tabBtn != null && i != exceptIndex){
					tabBtn.setFocusable(false);
				}
			}
		}
	}

	/**
	 * The static destroyFragment calls release the singletons, so the next instance of this
	 * activity gets fresh fragments from getInstance.
	 */
	private void destroyView() {
		if(mTabButtons != null){
			mTabButtons.clear();
			mTabButtons = null;
		}
		
		RecordsFragment.destroyFragment();
		LoginFragment.destroyFragment();
		FeedbackFragment.destroyFragment();
	}
	
	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that constructs the
	 * activity, the main thread.
	 */
	private Handler mHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_UPDATE_USER_INFO:
				onUpdateUserInfo();
				break;

			default:
				break;
			}
		}
	};
}
