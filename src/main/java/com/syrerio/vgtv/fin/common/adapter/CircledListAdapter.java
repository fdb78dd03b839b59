/*
 * Backs a list of episodes, one row each with a thumbnail, title, play-state marker and download
 * icon. For every row it keeps a reduced download state in mDownloadState, rebuilt from
 * DownloadManager whenever the list is set and patched by updateDownloadState. It also keeps the
 * index and play flag of the current episode from setCurrentPlaying. getView sizes each new row by
 * Globals.gScreenScale and tags its views, so one shared click listener can tell a download icon
 * tap from a row tap.
 */
package com.syrerio.vgtv.fin.common.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.json.JsonVideoEpisodeList;
import com.syrerio.vgtv.fin.common.download.DownloadManager;
import com.syrerio.vgtv.fin.common.download.downloadInfo.VideoInfo;
import com.syrerio.vgtv.fin.common.glide.GlideUtils;

import java.util.List;

public class CircledListAdapter extends BaseAdapter {
	private static final String TAG = "CircledListAdapter";
	private List<JsonVideoEpisodeList> mList = null;
	private OnAdapterItemClickListener mOnAdapterItemClickListener = null;
	/**
	 * One entry per list position holding DOWNLOAD_STATE_STOP, IN_PROGRESS or FINISH, used as the
	 * download icon's image level. It stays null until a non-empty list is set.
	 */
	private int[] mDownloadState = null;
	// 当前播放的视频的序号
	private int mCurrentPlaying = 0;
	// 当前播放的视频是否处于播放状态
	private boolean mIsCurrentPlaying = false;
	/**
	 * Design-pixel sizes, multiplied by Globals.gScreenScale and truncated in getView: at scale
	 * 0.5 the row is 213x152 and the title bar 212x40.
	 */
	private static final int ITEM_TITLE_CONTAINER_WIDTH = 425;
	private static final int ITEM_TITLE_CONTAINER_HEIGHT = 81;
	private static final int CIRCLED_LIST_ITEM_DOWNLOAD_IMAGE_WIDTH = 60;
	private static final int CIRCLED_LIST_ITEM_DOWNLOAD_IMAGE_HEIGHT = 60;
	private static final int CIRCLED_LIST_ITEM_PLAY_IMAGE_WIDTH = 32;
	private static final int CIRCLED_LIST_ITEM_PLAY_IMAGE_HEIGHT = 36;
	private static final float CIRCLED_LIST_ITEM_TITLE_SIZE = 27.0f;
	private static final int CIRCLED_LIST_ITEM_DOWNLOAD_IMAGE_TOP_MARGIN = 14;
	private static final int CIRCLED_LIST_ITEM_DOWNLOAD_IMAGE_LEFT_MARGIN = 28;
	
	/**
	 * FINISH is the only state whose icon tap is not reported to the listener.
	 */
	private static final int DOWNLOAD_STATE_STOP = 0;
	private static final int DOWNLOAD_STATE_IN_PROGRESS = 1;
	private static final int DOWNLOAD_STATE_FINISH = 2;

	// 当前播放视频：0，已暂停：1
	private static final int CURRENT_ITEM_PLAYING = 0;
	private static final int CURRENT_ITEM_PAUSED = 1;
	
	private static final int ITEM_CONTAINER_WIDTH = 426;
	private static final int ITEM_CONTAINER_HEIGHT = 304;
	
	public static class ViewHolder {
		public RelativeLayout container;
		public ImageView image;
		public RelativeLayout titleFrame;
		public RelativeLayout titleContainer;
		public TextView title;
		public ImageView playImage;
		public ImageView downloadImage;
		public int position;
	}
	
	public interface OnAdapterItemClickListener {
		/**
		 * onClick receives the episode's video id and index plus the row position. onImageClick
		 * receives the episode and its reduced download state, never FINISH.
		 */
		void onClick(long vid, int idx, int position);
		void onImageClick(JsonVideoEpisodeList episode, int state);
	}
	
	public CircledListAdapter(List<JsonVideoEpisodeList> list){
		mList = list;
		initDownloadState();
	}
	
	/**
	 * Download states are rebuilt before the redraw; a null or empty list leaves the previous
	 * array in place.
	 */
	public void setList(List<JsonVideoEpisodeList> list){
		mList = list;
		initDownloadState();
		notifyDataSetChanged();
	}
	
	public void setOnAdapterItemClickListener(OnAdapterItemClickListener listener){
		mOnAdapterItemClickListener = listener;
	}
	
	/**
	 * state is a download manager code, not a reduced state, and is mapped before storing. Nothing
	 * happens before the array exists, and position must lie inside it.
	 */
	public void updateDownloadState(int position, int state){
		if(mDownloadState != null){
			setDownloadState(position, state);
			notifyDataSetChanged();
		}
	}
	
	public void setCurrentPlaying(int position, boolean isPlaying){
		mCurrentPlaying = position;
		mIsCurrentPlaying = isPlaying;
		notifyDataSetChanged();
	}

	
	@Override
	public int getCount() {
		if(mList != null){
			return mList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// A null list makes getCount 0, so any non-negative position returns null without touching
		// mList.
		if(position < getCount()){
			return mList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The row id is the episode's video id, or 0 for a position with no episode.
		JsonVideoEpisodeList episode = (JsonVideoEpisodeList) getItem(position);
		if(episode != null){
			return episode.getVideoId();
		} else {
			return 0;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		RelativeLayout layout = (RelativeLayout) convertView;
		// Only a freshly inflated row is sized and wired; a recycled row brings its ViewHolder in
		// the tag and skips all of this.
		if(layout == null){
			layout = (RelativeLayout) View.inflate(parent.getContext(), R.layout.layout_details_circle_list_item_phone, null);
			viewHolder = new ViewHolder();
			viewHolder.container = (RelativeLayout) layout.findViewById(R.id.circle_list_item_container_id);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.container.getLayoutParams();
			layoutParams.width = (int) (ITEM_CONTAINER_WIDTH * Globals.gScreenScale);
			layoutParams.height = (int) (ITEM_CONTAINER_HEIGHT * Globals.gScreenScale);
			viewHolder.container.setLayoutParams(layoutParams);
			viewHolder.image = (ImageView) layout.findViewById(R.id.circle_list_item_image_id);
			RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) viewHolder.image.getLayoutParams();
			layoutParams2.width = (int) (ITEM_CONTAINER_WIDTH * Globals.gScreenScale);
			layoutParams2.height = (int) (ITEM_CONTAINER_HEIGHT * Globals.gScreenScale);
			viewHolder.image.setLayoutParams(layoutParams2);

			viewHolder.downloadImage = (ImageView) layout.findViewById(R.id.circle_list_item_download_state_id);
			// When gDeviceFlag is 2 neither the row nor the icon gets a listener, so no tap
			// reaches OnAdapterItemClickListener.
			if (Globals.gDeviceFlag != 2){
				// mOnClickListener is declared further down, but as a field initializer it is
				// already set before any getView runs.
				viewHolder.downloadImage.setOnClickListener(mOnClickListener);		
				viewHolder.container.setOnClickListener(mOnClickListener);
			}
			RelativeLayout.LayoutParams layoutParams6 = (RelativeLayout.LayoutParams) viewHolder.downloadImage.getLayoutParams();
			layoutParams6.width = (int) (CIRCLED_LIST_ITEM_DOWNLOAD_IMAGE_WIDTH * Globals.gScreenScale);
			layoutParams6.height = (int) (CIRCLED_LIST_ITEM_DOWNLOAD_IMAGE_HEIGHT * Globals.gScreenScale);
			viewHolder.downloadImage.setLayoutParams(layoutParams6);

			viewHolder.titleFrame = (RelativeLayout) layout.findViewById(R.id.circle_list_item_title_frame_id);
			RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) viewHolder.titleFrame.getLayoutParams();
			layoutParams4.width = (int) (ITEM_TITLE_CONTAINER_WIDTH * Globals.gScreenScale);
			layoutParams4.height = (int) (ITEM_TITLE_CONTAINER_HEIGHT * Globals.gScreenScale);
			viewHolder.titleFrame.setLayoutParams(layoutParams4);

			viewHolder.titleContainer = (RelativeLayout) layout.findViewById(R.id.circle_list_item_title_container_id);
			viewHolder.playImage = (ImageView) layout.findViewById(R.id.circle_list_item_play_state_id);
			RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) viewHolder.playImage.getLayoutParams();
			layoutParams3.width = (int) (CIRCLED_LIST_ITEM_PLAY_IMAGE_WIDTH * Globals.gScreenScale);
			layoutParams3.height = (int) (CIRCLED_LIST_ITEM_PLAY_IMAGE_HEIGHT * Globals.gScreenScale);
			viewHolder.playImage.setLayoutParams(layoutParams3);

			viewHolder.title = (TextView) layout.findViewById(R.id.circle_list_item_title_id);
			layout.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) layout.getTag();
		}
		JsonVideoEpisodeList episode = (JsonVideoEpisodeList) getItem(position);
		viewHolder.position = position;
		if(mDownloadState != null){
			// The icon's tag is the Integer position that the click listener reads back. Without a
			// state array the tag is not set here, and a tap on an untagged icon does nothing.
			viewHolder.downloadImage.setImageLevel(mDownloadState[position]);
			viewHolder.downloadImage.setTag(position);
		}
		// Every other row hides the marker. With the default index 0 and flag false, the first row
		// shows the paused level until setCurrentPlaying is called.
		if(mCurrentPlaying == position){
			viewHolder.playImage.setVisibility(View.VISIBLE);
			if(mIsCurrentPlaying){
				viewHolder.playImage.setImageLevel(CURRENT_ITEM_PLAYING);
			} else {
				viewHolder.playImage.setImageLevel(CURRENT_ITEM_PAUSED);
			}
		} else {
			viewHolder.playImage.setVisibility(View.GONE);
		}
		// name takes precedence over videoName, and the thumbnail is loaded through GlideUtils
		// only for a non-empty URL.
		String name = episode.getName();
		String videoName = episode.getVideoName();
		if (name != null) {
			viewHolder.title.setText(name);
		} else if (videoName != null){
			viewHolder.title.setText(videoName);
		}
		String imageURL = episode.getImg();
		if (!TextUtils.isEmpty(imageURL)) {
			GlideUtils.setImageViewUrl(viewHolder.image.getContext(), viewHolder.image, imageURL);
		}
		
		layout.setTag(viewHolder);
		// The container's tag points to the same holder, whose position the row click reads.
		viewHolder.container.setTag(viewHolder);
		return layout;
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d(TAG, "mOnClickListener");
			// Only the download icon and the container get this listener, so an ImageView here is
			// always the download icon and anything else is the container.
			if(v instanceof android.widget.ImageView){
				Log.d(TAG, "mOnClickListener ImageView");
				ImageView imageView = (ImageView) v;
				Object object = imageView.getTag();
				if(object != null){
					Log.d(TAG, "mOnClickListener ImageView position");
					int position = (Integer) object;
					int state = mDownloadState[position];
					JsonVideoEpisodeList episode = (JsonVideoEpisodeList) getItem(position);
					if(episode != null){
						Log.d(TAG, "download state image clicked: position=" + position + ", state=" + state 
								+ ", vid=" + episode.getVideoId() + ", vidx=" + episode.getIdx());
						// A finished download is not reported, so tapping its icon does nothing.
						if((state != DOWNLOAD_STATE_FINISH) && (mOnAdapterItemClickListener != null)){
							mOnAdapterItemClickListener.onImageClick(episode, state);
						}
					}
				}
			} else {
				Log.d(TAG, "mOnClickListener RelativeLayout");
				RelativeLayout layout = (RelativeLayout) v;
				ViewHolder viewHolder = (ViewHolder) layout.getTag();
				if(viewHolder != null){
					Log.d(TAG, "mOnClickListener RelativeLayout holder");
					JsonVideoEpisodeList episode = (JsonVideoEpisodeList) getItem(viewHolder.position);
					if(episode != null){
						long vid = episode.getVideoId();
						int vidx = episode.getIdx();
						Log.d(TAG, "item clicked:position=" + viewHolder.position + ",vid=" + vid + ", vidx="+vidx);
						if(mOnAdapterItemClickListener != null){
							mOnAdapterItemClickListener.onClick(vid, vidx, viewHolder.position);
						}
					}
				}
			}
		}
		
	};
	
	/**
	 * Asks DownloadManager for each episode's state by video id and index and stores it reduced.
	 * An exception stops the loop and is only logged, so positions after it keep 0, which is
	 * DOWNLOAD_STATE_STOP.
	 */
	private void initDownloadState(){
		if(mList != null){
			int length = mList.size();
			if(length > 0){
				try{
					mDownloadState = new int[length];
					DownloadManager manager = DownloadManager.getInstance();
					for(int i = 0; i < length; i++){
						JsonVideoEpisodeList episode = mList.get(i);
						VideoInfo info = new VideoInfo();
						info.setAlbumId(episode.getVideoId());
						info.setVideoId(episode.getIdx());
						setDownloadState(i, manager.getDownloadState(episode.getVideoId(), episode.getIdx()));
					}
				} catch (Exception e){
					Log.e(TAG, "initDownloadState error:" + e);
				}
			}
		}
	}
	
	// Maps the download manager's state to the three image levels of the download icon
	private void setDownloadState(int position, int fullState){
		// Codes 3 and 5, and any code other than 1, 2 and 4, give STOP; 1 and 2 give IN_PROGRESS;
		// 4 gives FINISH. For example, code 2 stores level 1.
		int finalState = DOWNLOAD_STATE_STOP;
		if((fullState == 3) || (fullState == 5)){
			finalState = DOWNLOAD_STATE_STOP;
		} else if((fullState == 2) || (fullState == 1)) {
			finalState = DOWNLOAD_STATE_IN_PROGRESS;
		} else if(fullState == 4){
			finalState = DOWNLOAD_STATE_FINISH;
		}
		mDownloadState[position] = finalState;
	}
	
	
}
