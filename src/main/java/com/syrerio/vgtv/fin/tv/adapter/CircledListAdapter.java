/*
 * Supplies episode tiles to an AdapterView, each with a thumbnail, a title, a playing marker and,
 * when not on TV, a download-state icon. getView inflates or reuses a tile, sizes its parts from
 * design values times the global screen scale, and binds it from the episode list. The holder is
 * stored as the tag of both the tile and its container so the focus and click handlers can find
 * the row. Setters for the list, the focused row, the playing row and the download states record
 * the value and call notifyDataSetChanged, which rebinds every visible tile.
 */
package com.syrerio.vgtv.fin.tv.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.json.JsonVideoEpisodeList;
import com.syrerio.vgtv.fin.common.download.DownloadManager;
import com.syrerio.vgtv.fin.common.download.downloadInfo.VideoInfo;

import java.util.List;

public class CircledListAdapter extends BaseAdapter{
	
	private final static String TAG = "CircledListAdapter";

	/**
	 * Image levels that select the drawable state of the playing marker.
	 */
	private static final int CURRENT_ITEM_PLAYING = 0;
	private static final int CURRENT_ITEM_PAUSED = 1;
	private static final int CURRENT_ITEM_PLAYING_TV = 2;

	private List<JsonVideoEpisodeList> mList = null;

	/**
	 * Image levels of the download icon, which setDownloadState produces from task state codes.
	 */
	private static final int DOWNLOAD_STATE_STOP = 0;
	private static final int DOWNLOAD_STATE_IN_PROGRESS = 1;
	private static final int DOWNLOAD_STATE_FINISH = 2;
	
	private OnAdapterItemClickListener mOnAdapterItemClickListener = null;
	/**
	 * One icon level per episode, indexed by list position and rebuilt whenever a non-empty list
	 * is set.
	 */
	private int[] mDownloadState = null;
	/**
	 * Starts at 0, so the first episode shows the marker until setCurrentPlaying is called.
	 */
	private int mCurrentPlaying = CURRENT_ITEM_PLAYING;
	/**
	 * -1 means no tile requests focus during binding.
	 */
	private int mFocusedPositon = -1;
	private boolean mIsCurrentPlaying = false;

	private final static int ITEM_CONTAINER_HEIGHT = 330;
	private final static int ITEM_CONTAINER_WIDTH = 462;
	private final static int TITLE_HEIGHT = 92;
	private final static int PLAY_IMAGE_WIDTH = 34;
	private final static int PLAY_IMAGE_HEIGHT = 39;
	private final static int PLAY_IMAGE_LEFT_MARGIN = 8;
	private final static float CIRCLED_LIST_ITEM_TITLE_SIZE = 36;

	private final static int CIRCLED_LIST_ITEM_DOWNLOAD_IMAGE_WIDTH = 60;
	private final static int CIRCLED_LIST_ITEM_DOWNLOAD_IMAGE_HEIGHT = 60;
	private final static int CIRCLED_LIST_ITEM_DOWNLOAD_IMAGE_TOP_MARGIN = 14;
	private final static int CIRCLED_LIST_ITEM_DOWNLOAD_IMAGE_LEFT_MARGIN = 28;

	private final static int CIRCLED_LIST_ITEM_PLAY_IMAGE_WIDTH = 34;
	private final static int CIRCLED_LIST_ITEM_PLAY_IMAGE_HEIGHT = 39;
	
	/**
	 * Views of one tile plus the position it is currently bound to, which the click handler reads
	 * back.
	 */
	public static class ViewHolder {
		public int position;
		public RelativeLayout container;
		public ImageView image;
		public ImageView downloadImage;
		public LinearLayout titleContainer;
		public ImageView playImage;
		
		public TextView title;
		public ImageView mask;
	}

	public interface OnAdapterItemClickListener {

		/**
		 * onClick receives the row position as its third argument, whereas onImageClick receives
		 * the download icon level.
		 */
		public void onClick(long vId, int vIdx, int type);

		public void onImageClick(long vId, int vIdx, int type);
	}

	public CircledListAdapter(List<JsonVideoEpisodeList> list) {
		mList = list;
		initDownloadState();
	}

	public void setList(List<JsonVideoEpisodeList> list) {
		mList = list;
		initDownloadState();
		notifyDataSetChanged();
	}
	
	/**
	 * Rebinds only on a change, because every rebind makes the tile at this position request focus
	 * again.
	 */
	public void setFocused(int position) {
		if (mFocusedPositon != position) {
			mFocusedPositon = position;
			notifyDataSetChanged();
		}
	}

	public void setOnAdapterItemClickListener(
			OnAdapterItemClickListener l) {
		mOnAdapterItemClickListener = l;
	}

	/**
	 * state is a task state code, not an icon level. The call is ignored while no download array
	 * exists, that is, until a non-empty list has been set.
	 */
	public void updateDownloadState(int position, int state) {
		if (mDownloadState != null) {
			setDownloadState(position, state);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * set current play
	 * @param position
	 * @param isPlaying
	 */
	public void setCurrentPlaying(int position, boolean isPlaying) {
		Log.d(TAG, "setCurrentPlaying: mCurrentPlaying=" + position);
		mCurrentPlaying = position;
		mIsCurrentPlaying = isPlaying;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if(mList != null){
			return mList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null rather than throwing.
		if(position < getCount()){
			return mList.get(position);
		}else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// Uses the episode's video id, or 0 when the position has no item.
		JsonVideoEpisodeList item = (JsonVideoEpisodeList) getItem(position);
		if(item != null){
			return item.getVideoId();
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		RelativeLayout layout = (RelativeLayout) convertView;
		boolean isTv = true;
		// Only a gDeviceFlag of 2 takes the TV branches below: focus handling, a hidden download
		// icon, and a left margin on the play marker.
		if (Globals.gDeviceFlag != 2) {
			isTv = false;
		}
		
		ViewHolder holder = null;
		if (layout == null) {
			// The tile is inflated without a parent, so the layout params read below belong to
			// views inside the tile.
			layout = (RelativeLayout) View.inflate(parent.getContext(),
					R.layout.layout_details_circle_list_item_tv,
					null);
			
			holder = new ViewHolder();
			holder.container = (RelativeLayout) layout.findViewById(R.id.circle_list_item_container_id);
			// One listener serves both the tile and the download icon and tells them apart by view
			// type.
			holder.container.setOnClickListener(mOnClickListener);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
			params.width = (int) (Globals.gScreenScale * ITEM_CONTAINER_WIDTH);
			params.height = (int) (Globals.gScreenScale * ITEM_CONTAINER_HEIGHT);
			holder.container.setLayoutParams(params);
			
			holder.image =  (ImageView) layout.findViewById(R.id.circle_list_item_image_id);
			RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
			imgParams.width = (int) (Globals.gScreenScale * ITEM_CONTAINER_WIDTH);
			imgParams.height = (int) (Globals.gScreenScale * ITEM_CONTAINER_HEIGHT);
			holder.image.setLayoutParams(imgParams);
			
			holder.downloadImage = (ImageView) layout.findViewById(R.id.circle_list_item_download_state_id);
			if (!isTv) {
				holder.downloadImage.setOnClickListener(mOnClickListener);
				RelativeLayout.LayoutParams downloadImageParams = (RelativeLayout.LayoutParams) holder.downloadImage.getLayoutParams();
				downloadImageParams.width = (int) (CIRCLED_LIST_ITEM_DOWNLOAD_IMAGE_WIDTH * Globals.gScreenScale);
				downloadImageParams.height = (int) (CIRCLED_LIST_ITEM_DOWNLOAD_IMAGE_HEIGHT * Globals.gScreenScale);
				holder.downloadImage.setLayoutParams(downloadImageParams);
			} else {
				holder.downloadImage.setVisibility(View.GONE);
			}

			holder.titleContainer = (LinearLayout) layout.findViewById(R.id.circle_list_item_title_container_id);
			RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) holder.titleContainer.getLayoutParams();
			// The params are edited in place without setLayoutParams, so the height takes effect
			// at the tile's first layout.
			containerParams.height = (int) (Globals.gScreenScale * TITLE_HEIGHT);
			
			holder.playImage = (ImageView) layout.findViewById(R.id.circle_list_item_play_state_id);
			LinearLayout.LayoutParams playerImgParams = (LinearLayout.LayoutParams) holder.playImage.getLayoutParams();
			if (isTv == true) {
				playerImgParams.width = (int) (PLAY_IMAGE_WIDTH * Globals.gScreenScale);
				playerImgParams.height = (int) (PLAY_IMAGE_HEIGHT * Globals.gScreenScale);
				playerImgParams.leftMargin = (int) (PLAY_IMAGE_LEFT_MARGIN * Globals.gScreenScale);
			} else {
				playerImgParams.width = (int) (CIRCLED_LIST_ITEM_PLAY_IMAGE_WIDTH * Globals.gScreenScale);
				playerImgParams.height = (int) (CIRCLED_LIST_ITEM_PLAY_IMAGE_HEIGHT * Globals.gScreenScale);
			}
			holder.playImage.setLayoutParams(playerImgParams);
			holder.title = (TextView) layout.findViewById(R.id.circle_list_item_title_id);
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, CIRCLED_LIST_ITEM_TITLE_SIZE * Globals.gScreenScale);
			holder.mask = (ImageView) layout.findViewById(R.id.circle_list_item_mask_id);

			holder.container.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View arg0, boolean hasFocus) {
					Log.d(TAG, "onFocusChange: hasFocus=" + hasFocus + ", view=" + arg0);
					
					// The tag is set at the end of getView, so a focus change before the first
					// bind finds null and is ignored.
					ViewHolder vholder = (ViewHolder) arg0.getTag();
					if (vholder != null) {
						vholder.title.setSelected(hasFocus);
						changeFocus(vholder.mask, hasFocus);
					}
				}
			});
		} else {
			holder = (ViewHolder) layout.getTag();
		}

		if (isTv == true) {
			int count = getCount();
			// A single episode's tile cannot take focus, while two or more episodes make every
			// tile focusable.
			if (count > 1) {
				holder.container.setFocusable(true);
				holder.container.setFocusableInTouchMode(true);
			} else {
				holder.container.setFocusable(false);
				holder.container.setFocusableInTouchMode(false);
			}

			Log.d(TAG, "getView: mFocusedPositon=" + mFocusedPositon + ", position=" + position);
			// This runs on every rebind of the position, so each notifyDataSetChanged pulls focus
			// back to this tile.
			if (mFocusedPositon == position) {
				holder.container.requestFocus();
			
			}
		}
		
		JsonVideoEpisodeList item = (JsonVideoEpisodeList) getItem(position);

		holder.position = position;
		
		if (!isTv && mDownloadState != null) {
			// Level 0, 1 or 2 selects the stop, in-progress or finished art. The position tag lets
			// the click handler look the level up again.
			holder.downloadImage.setImageLevel(mDownloadState[position]);
			holder.downloadImage.setTag(position);
		}
		
		if (mCurrentPlaying == position) {
			holder.playImage.setVisibility(View.VISIBLE);

			// On TV the marker is shown without its level being changed.
			if (Globals.gDeviceFlag != 2) {
				if (mIsCurrentPlaying) {
					holder.playImage.setImageLevel(CURRENT_ITEM_PLAYING);
				} else {
					holder.playImage.setImageLevel(CURRENT_ITEM_PAUSED);
				}
			
			}
		} else {
			holder.playImage.setVisibility(View.INVISIBLE);
		}
		
		// A non-empty name takes priority over videoName. An empty string is set explicitly so a
		// reused tile does not keep its old title.
		String name = item.getName();
		String videoName = item.getVideoName();
		if (!TextUtils.isEmpty(name)) {
			holder.title.setText(name);
		} else if (!TextUtils.isEmpty(videoName)) {
			holder.title.setText(videoName);
		} else {
			holder.title.setText("");
		}

		// Glide loads the thumbnail into the reused image view and replaces any earlier image.
		Glide.with(parent.getContext()).load(item.getImg()).into(holder.image);
		holder.container.setTag(holder);
		layout.setTag(holder);

		
		return layout;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The download icon is an ImageView while the tile container is a RelativeLayout, so
			// the type alone identifies which was clicked.
			if (v instanceof ImageView) {
				Object tag = ((ImageView)v).getTag();
				if (tag != null) {
					// The tag holds the Integer position set in getView and is unboxed here.
					int position = ((int) tag);
					int state = mDownloadState[position];
					JsonVideoEpisodeList item = (JsonVideoEpisodeList) getItem(position);
					if(item != null){
						long vId = item.getVideoId();
						int vIdx = item.getIdx();

						Log.d(TAG, "download state image clicked: position=" + position + ", state=" + state + ", vid=" + vId + ", vidx=" + vIdx);
						// a finished download ignores the click
						if (state != DOWNLOAD_STATE_FINISH) {
							if(mOnAdapterItemClickListener != null){
								mOnAdapterItemClickListener.onImageClick(vId,vIdx,state);
							}
						}
					
					}
				}
			
				return;
			}
			
			// The tile path reads the bound position from the holder rather than from the view.
			ViewHolder holder = (ViewHolder) v.getTag();
			if (holder != null) {
				JsonVideoEpisodeList item = (JsonVideoEpisodeList) getItem(holder.position);
				if(item != null){
					long vId = item.getVideoId();
					int vIdx = item.getIdx();

					Log.d(TAG, "item clicked:position=" + holder.position +",vid=" + vId + ", vidx=" + vIdx);
					if(mOnAdapterItemClickListener != null){
						mOnAdapterItemClickListener.onClick(vId,vIdx,holder.position);
					}
				}
			}
		}
	};

	/**
	 * Every episode starts at the stop level. A null or empty list leaves the previous array in
	 * place.
	 */
	private void initDownloadState() {
		if(mList != null){
			int count = mList.size();
			if (count > 0) {

			try {
				mDownloadState = new int[count];
				DownloadManager downloadManager = DownloadManager.getInstance();
				for (int position = 0; position < count; position++) {
					JsonVideoEpisodeList item = mList.get(position);
					long videoId = item.getVideoId();
					int videoIdx = item.getIdx();
					VideoInfo videoInfo = new VideoInfo();
					videoInfo.setAlbumId(videoId);
					videoInfo.setVideoId(videoIdx);
						setDownloadState(position, DOWNLOAD_STATE_STOP);
				}
			
			} catch (Exception e) {
				// An exception part way through leaves the remaining entries at the array default
				// of 0, which is the stop level.
				Log.e(TAG, "initDownloadState error:" + e);
			}
			}
		}
	}
	
	// maps a download task state to the image level of the download icon
	private void setDownloadState(int position, int state) {
		// For example, code 1 or 2 gives level 1, code 4 gives level 2, and 3, 5 or any other code
		// gives level 0.
		int newState = DOWNLOAD_STATE_STOP;
		if (state == 3 || state == 5) {
			newState = DOWNLOAD_STATE_STOP;
		} else if (state == 2 
				|| state == 1) {
			newState = DOWNLOAD_STATE_IN_PROGRESS;
		} else if (state == 4) {
			newState = DOWNLOAD_STATE_FINISH;
		}
		
		mDownloadState[position] = newState;
	}
	
	/**
	 * The mask is visible only while its tile holds focus and is GONE otherwise.
	 */
	private void changeFocus(ImageView mask, boolean hasFocus) {
		if (mask != null) {
			int visibility = View.GONE;
			if (hasFocus) {
				visibility = View.VISIBLE;
			}
			mask.setVisibility(visibility);
		}
	}

}
