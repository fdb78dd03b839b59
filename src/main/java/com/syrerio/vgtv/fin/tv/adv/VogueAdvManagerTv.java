/*
 * Lays the pre-roll, pause and corner advertisement views over a TV player and forwards the
 * advertisement manager's calls to them. initAdvLayout must run first: it adds the overlay beside
 * the player, finds the three layouts and wires their callbacks to the listener inherited from
 * SyrerioAdvManager. Before that, and after destroyAdvLayout, the forwarding methods do nothing or
 * return false. The exception is showPreAdv, which reports completion at once. The instance is a
 * lazily created singleton, and destroyAdvLayout discards it so the next getInstance builds a new
 * one.
 */
package com.syrerio.vgtv.fin.tv.adv;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.adv.SyrerioAdvManager;
import com.syrerio.vgtv.fin.common.media.widget.SyrerioPlayerView;
import com.syrerio.vgtv.fin.tv.adv.widget.CornerAdvLayoutTv;
import com.syrerio.vgtv.fin.tv.adv.widget.PauseAdvLayoutTv;
import com.syrerio.vgtv.fin.tv.adv.widget.PreAdvLayoutTv;

public class VogueAdvManagerTv extends SyrerioAdvManager {
	private static final String TAG = "VogueAdvManagerTv";
	/**
	 * Created on first use by getInstance and cleared by destroyAdvLayout. A caller that kept a
	 * reference still holds the old, emptied manager after that.
	 */
	private static VogueAdvManagerTv mInstance = null;
	/**
	 * This overlay holds all three layouts and is added to the player's parent, not to the player
	 * itself.
	 */
	private RelativeLayout mAdvContainer = null;
	private PreAdvLayoutTv mPreAdvLayout = null;
	private PauseAdvLayoutTv mPauseAdvLayout = null;
	private CornerAdvLayoutTv mCornerAdvLayout = null;
	
	VogueAdvManagerTv() {
		super();
	}
	
	public static VogueAdvManagerTv getInstance() {
		if (mInstance == null) {
			mInstance = new VogueAdvManagerTv();
		}
		return mInstance;
	}
	
	/**
	 * Passes the mode to whichever of the three layouts exist, through setFullScreen; updateLayout
	 * below does the same through each layout's updateLayout.
	 */
	public void setScreenMode(boolean isFullScreen) {
		if (mPreAdvLayout != null) {
			mPreAdvLayout.setFullScreen(isFullScreen);
		}
		if (mPauseAdvLayout != null) {
			mPauseAdvLayout.setFullScreen(isFullScreen);
		}
		if (mCornerAdvLayout != null) {
			mCornerAdvLayout.setFullScreen(isFullScreen);
		}
	}
	
	@Override
	public void updateLayout(boolean isFullScreen) {
		if (mPreAdvLayout != null) {
			mPreAdvLayout.updateLayout(isFullScreen);
		}
		if (mPauseAdvLayout != null) {
			mPauseAdvLayout.updateLayout(isFullScreen);
		}
		if (mCornerAdvLayout != null) {
			mCornerAdvLayout.updateLayout(isFullScreen);
		}
	}

	@Override
	protected void showPreAdv(Object data) {
		Log.d(TAG, "showPreAdv...");
		// Without a pre-roll layout, the listener is told at once that the pre-roll has completed,
		// so a caller waiting for that callback still gets it.
		if (mPreAdvLayout != null) {
			mPreAdvLayout.showAdv(data, mVideoId, mVideoIdx);
		} else {
			if (mOnSyrerioAdvListener != null) {
				mOnSyrerioAdvListener.onPreAdvCompletion();
			}
		}
	}

	@Override
	protected void showCornerAdv(Object data) {
		if (mCornerAdvLayout != null) {
			if (mCornerAdvLayout != null) {
				mCornerAdvLayout.startCornerAdv(data, mVideoId, mVideoIdx);
			}
		}
	}

	@Override
	protected void showPauseAdv(Object data) {
		if (mPauseAdvLayout != null) {
			mPauseAdvLayout.showAdv(data, mVideoId, mVideoIdx);
		}
	}

	@Override
	public void cornerAdvShowWebView(int cornerId, String url, boolean shouldEnableCorner) {
		if (mCornerAdvLayout != null) {
			mCornerAdvLayout.showWebView(cornerId, url, shouldEnableCorner);
		}
	}

	@Override
	public boolean isCornerAdv(int cornerId) {
		if (mCornerAdvLayout != null) {
			return mCornerAdvLayout.isCurrentAdId(cornerId);
		}
		return false;
	}

	@Override
	public void preAdvPause(boolean isClicked) {
		if (mPreAdvLayout != null) {
			mPreAdvLayout.pause();
		}
	}

	@Override
	public void preAdvResume(boolean isClicked) {
		if (mPreAdvLayout != null) {
			mPreAdvLayout.resume();
		}
	}

	@Override
	public void resetPreAdv() {
		if (mPreAdvLayout != null) {
			mPreAdvLayout.reset();
		}
	}
	
	@Override
	protected void setConerAdvConfig(Object cfg) {
		if (mCornerAdvLayout != null) {
			mCornerAdvLayout.setConfigure(cfg, mVideoId, mVideoIdx);
		}
	}
	
	@Override
	public void initAdvLayout(SyrerioPlayerView playerView) {
		if (playerView != null) {
			// The player must sit in a RelativeLayout, because its parent is cast to one. A player
			// with no parent gets no overlay, and the forwarders stay inactive.
			RelativeLayout parent = (RelativeLayout)playerView.getParent();
			Log.d(TAG, "initAdvLayout: parent=" + parent);
			if (parent != null) {
				// The overlay is inflated without a root and then added with MATCH_PARENT params,
				// so it covers the whole parent rather than taking the layout root's own size.
				mAdvContainer = (RelativeLayout)View.inflate(parent.getContext(),
						R.layout.layout_vogue_adv_tv, null);
				
				if (mAdvContainer != null) {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					parent.addView(mAdvContainer, lp);
					
					// The inflated layout must contain all three ids. A missing one leaves null
					// here, and the listener call on the next line throws.
					mPreAdvLayout = (PreAdvLayoutTv)mAdvContainer.findViewById(R.id.pre_adv_container_id);
					mPreAdvLayout.setOnPreAdvListener(new PreAdvLayoutTv.OnPreAdvListener() {
						@Override
						public void onDisplay() {
							if (mOnSyrerioAdvListener != null) {
								mOnSyrerioAdvListener.onPreAdvShown();
							}
						}
						
						@Override
						public void onCompletion() {
							// On completion the pre-roll layout hides itself and shows the control
							// bar again before the listener is told.
							if (mPreAdvLayout != null) {
								mPreAdvLayout.setVisibility(View.GONE);
								mPreAdvLayout.setControllBarVisible(true);
							}
							
							if (mOnSyrerioAdvListener != null) {
								mOnSyrerioAdvListener.onPreAdvCompletion();
							}
						}
					});
					mPreAdvLayout.setTvPreAdvPlayer(playerView);
					
					mPauseAdvLayout = (PauseAdvLayoutTv)mAdvContainer.findViewById(R.id.pause_adv_container_id);
					mPauseAdvLayout.setOnPauseAdvListener(new PauseAdvLayoutTv.OnPauseAdvListener() {
						@Override
						public void onColse() {
							if (mOnSyrerioAdvListener != null) {
								mOnSyrerioAdvListener.onPauseAdvCompletion();
							}
						}
					});
					mPauseAdvLayout.setTvPlayer(playerView);
					
					mCornerAdvLayout = (CornerAdvLayoutTv)mAdvContainer.findViewById(R.id.corner_adv_container_id);
					mCornerAdvLayout.setOnCornerAdvListener(new CornerAdvLayoutTv.OnCornerAdvListener() {
						@Override
						public void onCompletion() {
						}
	
						@Override
						public void onLastId(int id) {
							// Records the latest corner id reported by the layout in the field
							// inherited from SyrerioAdvManager.
							mLastCornerId = id;
						}
					});
				}
			}
		}
	}
	
	public boolean isCornerWebViewVisible() {
		boolean isVisible = false;
		if (mCornerAdvLayout != null) {
			isVisible = mCornerAdvLayout.isWebViewVisible();
		}
		return isVisible;
	}
	
	public void hideCornerWebView() {
		if (mCornerAdvLayout != null) {
			mCornerAdvLayout.hideWebView();
		}
	}
	
	/**
	 * Detaches the overlay from the player's parent first, then clears and destroys each layout
	 * and drops the singleton. initAdvLayout must be called on a fresh getInstance before
	 * advertisements can show again.
	 */
	public void destroyAdvLayout() {
		if (mAdvContainer != null) {
			mAdvContainer.removeAllViews();
			if (mAdvContainer.getParent() instanceof ViewGroup) {
				((ViewGroup)mAdvContainer.getParent()).removeView(mAdvContainer);
			}
			mAdvContainer = null;
		}
		if (mPreAdvLayout != null) {
			mPreAdvLayout.removeAllViews();
			mPreAdvLayout.onDestroy();
			mPreAdvLayout = null;
		}
		if (mPauseAdvLayout != null) {
			mPauseAdvLayout.removeAllViews();
			mPauseAdvLayout.onDestroy();
			mPauseAdvLayout = null;
		}
		if (mCornerAdvLayout != null) {
			mCornerAdvLayout.removeAllViews();
			mCornerAdvLayout.onDestroy();
			mCornerAdvLayout = null;
		}
		
		if (mInstance != null) {
			mInstance = null;
		}
	}

	/**
	 * The ids go straight to the layouts. This override does not change the inherited mVideoId and
	 * mVideoIdx, which the show methods pass along.
	 */
	@Override
	public void setVideoInfo(long videoId, int videoIdx) {
		if (mPreAdvLayout != null) {
			mPreAdvLayout.setVideoInfo(videoId, videoIdx);
		}
		if (mPauseAdvLayout != null) {
			mPauseAdvLayout.setVideoInfo(videoId, videoIdx);
		}
		if (mCornerAdvLayout != null) {
			mCornerAdvLayout.setVideoInfo(videoId, videoIdx);
		}
	}

	@Override
	public void stopPauseAdv() {
		if (mPauseAdvLayout != null) {
			mPauseAdvLayout.forceStop();
		}
	}
	
	public void stopCornerAdv() {
		if (mCornerAdvLayout != null) {
			mCornerAdvLayout.forceStop();
		}
	}

	@Override
	public void enableCornerAdv() {
		if (mCornerAdvLayout != null) {
			mCornerAdvLayout.enableCornerAdv();
		}
	}
	
	@Override
	public void disableCornerAdv(boolean isAll) {
		if (mCornerAdvLayout != null) {
			mCornerAdvLayout.disableCornerAdv(isAll);
		}
	}

	@Override
	public void setPreVoguePlayerListener() {
		if (mPreAdvLayout != null) {
			mPreAdvLayout.setOnVoguePlayerListener();
		}
	}
	
	@Override
	public void cancelPreAdv() {
		if (mPreAdvLayout != null) {
			mPreAdvLayout.forceStop();
		}
	}
}
