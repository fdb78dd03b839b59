/*
 * Builds a test screen that shows one video's episodes in a CircleListView. onCreate sizes and
 * pads the list from base pixel values scaled by Globals.gScreenScale and adds blank header and
 * footer rows. It then asks VogueInterfaceManager for the episode JSON, passing mHandler and a
 * message code. The handler sends that reply to onEpisodeListResult, which parses it with Gson and
 * passes the list to setPlayerEpisodeList. A right D-pad press moves the list to
 * mEpisodeListPosition.
 */
package com.syrerio.vgtv.fin.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.VogueInterfaceManager;
import com.syrerio.vgtv.fin.common.bean.json.JsonVideoEpisodeList;
import com.syrerio.vgtv.fin.common.bean.json.JsonVideoEpisodeListDatas;
import com.syrerio.vgtv.fin.tv.adapter.CircledListAdapter;
import com.syrerio.vgtv.fin.tv.widget.CircleListView;

import java.util.List;

public class CircledListTestActivity extends Activity {

    private static final String TAG = "CircledListTestActivity";
    /**
     * Must match both the code passed to requestJsonFromUrl and the case in mHandler, or the reply
     * is ignored.
     */
    private static final int MESSAGE_GET_VIDEO_EPISODE_LIST = 5;

    // episode list
    private CircleListView mPlayerEpisodeList = null;
    private CircledListAdapter mPlayerEpisodeListAdapter = null;
    private List<JsonVideoEpisodeList> mVideoEpisodeList = null;

    /**
     * Fixed video whose episodes are requested; mVideoIdx is only used in the error log.
     */
    private long mVideoId = 134995;
    private int mVideoIdx = 1;

    // tvplayer episode list wide
    private static final int PLAYER_EPISODE_LIST_WIDTH = 520;
    /**
     * Like the width above, these base pixel values are multiplied by Globals.gScreenScale in
     * onCreate; e.g. a scale of 1.5 turns the 375 header into 562 px, since the int cast drops the
     * .5.
     */
    private static final int PLAYER_CIRCLE_LIST_HEADER_HEIGHT = 375;
    private static final int PLAYER_CIRCLE_LIST_PADDING_LEFT = 58;
    private static final int PLAYER_CIRCLE_LIST_DIVIDER_HEIGHT = 32;
    /**
     * Used by setCurrentPosition and setCurrentPlaying; nothing here changes it from 0.
     */
    private int mEpisodeListPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circledlist_test);

        mPlayerEpisodeList = (CircleListView) findViewById(R.id.circled_episode_list_id);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPlayerEpisodeList.getLayoutParams();
        lp.width = (int) (PLAYER_EPISODE_LIST_WIDTH * Globals.gScreenScale);
        mPlayerEpisodeList.setLayoutParams(lp);

        int padding = (int) (PLAYER_CIRCLE_LIST_PADDING_LEFT * Globals.gScreenScale);
        // The same scaled padding is given to the list's own parameters and used as its left
        // padding.
        mPlayerEpisodeList.setListParams(padding);

        mPlayerEpisodeList.setPadding(padding, 0, 0, 0);
        mPlayerEpisodeList.setDividerHeight((int) (PLAYER_CIRCLE_LIST_DIVIDER_HEIGHT * Globals.gScreenScale));

        // empty header and footer so the first and last items can reach the list center
        int headerHeight = (int) (PLAYER_CIRCLE_LIST_HEADER_HEIGHT * Globals.gScreenScale);
        RelativeLayout headerView = new RelativeLayout(this);
        RelativeLayout footerView = new RelativeLayout(this);
        // One params object serves both views, so the header and footer always have equal height.
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight);
        headerView.setLayoutParams(headerParams);
        footerView.setLayoutParams(headerParams);
        // These are added here, before setPlayerEpisodeList sets the adapter.
        mPlayerEpisodeList.addHeaderView(headerView);
        mPlayerEpisodeList.addFooterView(footerView);

        // send request
        String uri = VogueInterfaceManager.getVideoEpisodeListUrl(mVideoId);
        Log.d(TAG, "getEpisodeList: url=" + uri);
        // The reply comes back through mHandler with what set to MESSAGE_GET_VIDEO_EPISODE_LIST,
        // with arg1 and obj carrying status and payload.
        VogueInterfaceManager.requestJsonFromUrl(uri, Globals.gToken, mHandler, MESSAGE_GET_VIDEO_EPISODE_LIST);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The branch body is empty, so focus changes have no effect beyond the superclass.
        if (hasFocus && mPlayerEpisodeList != null) {
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (mPlayerEpisodeList != null) {
                    // Only the key-down of the right key repositions the list; the event still
                    // goes to super, so normal focus handling runs.
                    mPlayerEpisodeList.setCurrentPosition(mEpisodeListPosition);
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    // episode list
    private void onEpisodeListResult(int arg1, Object obj) {

        // Only arg1 equal to 1 with a non-null payload counts as success; anything else is logged
        // and leaves the current list unchanged.
        if (arg1 != 1 || obj == null) {
            Log.e(TAG, "onEpisodeListResult error: vid=" + mVideoId + ", idx=" + mVideoIdx);
            return;
        }

        Gson gson = new Gson();
        String str = obj.toString();
        JsonVideoEpisodeListDatas datas = gson.fromJson(str, JsonVideoEpisodeListDatas.class);
        // A null parse result or a missing list returns without logging.
        List<JsonVideoEpisodeList> list = datas != null ? datas.getEpisodeList() : null;
        if (list == null) {
            return;
        }
        mVideoEpisodeList = list;
        setPlayerEpisodeList();

    }

    private void setPlayerEpisodeList() {
        if (mVideoEpisodeList == null || mPlayerEpisodeList == null) {
            return;
        }

        // The first result creates and attaches the adapter; later results reuse it through
        // setList.
        if (mPlayerEpisodeListAdapter == null) {
            mPlayerEpisodeListAdapter = new CircledListAdapter(mVideoEpisodeList);
            // Both callbacks are empty, so clicks on items or images do nothing.
            mPlayerEpisodeListAdapter.setOnAdapterItemClickListener(new CircledListAdapter.OnAdapterItemClickListener() {

                @Override
                public void onClick(long videoId, int idx, int position) {
                }

                @Override
                public void onImageClick(long videoId, int idx, int position) {
                }
            });
            mPlayerEpisodeList.setAdapter(mPlayerEpisodeListAdapter);

        } else {
            mPlayerEpisodeListAdapter.setList(mVideoEpisodeList);
        }

        mPlayerEpisodeListAdapter.setCurrentPlaying(mEpisodeListPosition, false);

    }

    /**
     * Built with the no-argument constructor, it is bound to the looper of the thread creating the
     * activity, normally the main thread, so the list is updated on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_GET_VIDEO_EPISODE_LIST: {
                onEpisodeListResult(msg.arg1, msg.obj);
                break;
            }
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

}
