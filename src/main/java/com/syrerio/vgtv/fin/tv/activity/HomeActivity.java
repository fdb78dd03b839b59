/*
 * Runs the TV home screen: a title bar, a strip of category titles, a paged content grid with a
 * page indicator, and a filter panel whose result grid replaces the content grid. onCreate sizes
 * each view by multiplying design constants by Globals.gScreenScale, then hooks
 * HomePageDataManager, whose callbacks refill the title, content and filter adapters.
 * mSelectedCategoryPosition is the shared cursor. A category switch first records the filter mode
 * of the page being left, then moves the cursor and shows either filtered results or the plain
 * list. dispatchKeyEvent passes D-pad presses to per-widget handlers that act on key release.
 */
package com.syrerio.vgtv.fin.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.activity.VogueBaseActivity;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.VogueInterfaceManager;
import com.syrerio.vgtv.fin.common.bean.json.JsonGetIndexPagePath;
import com.syrerio.vgtv.fin.common.bean.json.JsonIndex;
import com.syrerio.vgtv.fin.common.bean.json.JsonPageContent;
import com.syrerio.vgtv.fin.common.bean.json.JsonVideoPath;
import com.syrerio.vgtv.fin.common.database.HomePageDataManager;
import com.syrerio.vgtv.fin.common.database.PlaybackRecordManager;
import com.syrerio.vgtv.fin.common.util.DialogUtils;
import com.syrerio.vgtv.fin.common.util.TvUserInfoManager;
import com.syrerio.vgtv.fin.common.util.UserBehaviorStatUtils;
import com.syrerio.vgtv.fin.common.xutils.SyrerioHttpManager;
import com.syrerio.vgtv.fin.tv.adapter.VogueCategoryListAdapter;
import com.syrerio.vgtv.fin.tv.adapter.VogueCategoryTitleListAdapter;
import com.syrerio.vgtv.fin.tv.adapter.VogueFilterResultListAdapter;
import com.syrerio.vgtv.fin.tv.adapter.VogueHomePageScrollAdapter;
import com.syrerio.vgtv.fin.tv.bean.JsonHomeNavInfo;
import com.syrerio.vgtv.fin.tv.bean.JsonNavResultInfo;
import com.syrerio.vgtv.fin.tv.widget.TvHomeFilterView;
import com.syrerio.vgtv.fin.tv.widget.TvHomeTitleScrollView;
import com.syrerio.vgtv.fin.tv.widget.VogueBufferingDialog;
import com.syrerio.vgtv.fin.tv.widget.VogueFilterResultView;
import com.syrerio.vgtv.fin.tv.widget.VogueHomePageScrollView;
import com.syrerio.vgtv.fin.tv.widget.VogueIndicatorView;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * Each D-pad handler pairs a press with its release. On ACTION_DOWN it stores
 * KeyEvent.getDownTime(), and it acts only on an ACTION_UP whose down time matches. So focus moves
 * on release, and only for a press that began while that widget held focus. Clearing the stored
 * time after acting stops a later handler in the same dispatch from reacting to the same release
 * once focus has moved.
 */
public class HomeActivity extends VogueBaseActivity {
    private static final String TAG = "HomeActivity";

    /**
     * The sizes and margins below are design values. Each use multiplies one by
     * Globals.gScreenScale and truncates to int, so at a scale of 1.5 this -48 becomes a top
     * margin of -72. The negative margin pulls the content scroller upward.
     * updateContentLayoutParams swaps it for SCROLLER_UNFOLD_TOP_MARGIN when the filter panel is
     * unfolded.
     */
    private static final int SCROLLER_TOP_MARGIN = -48;
    /**
     * Guest avatar size. A logged-in user gets the square USER_IMAGE_WIDTH_HEIGHT instead; see
     * updateUserImageLayout.
     */
    private static final int DEFAULT_USER_IMAGE_WIDTH = 53;
    private static final int DEFAULT_USER_IMAGE_HEIGHT = 50;
    private static final int TITLEBAR_TOP_MARGIN = 48;
    private static final int TITLEBAR_HEIGHT = 62;
    private static final int LOGO_LEFT_MARGIN = 96;
    private static final int LOGO_WIDTH = 212;
    private static final int LOGO_HEIGHT = 52;
    private static final int MORE_BUTTON_RIGHT_MARGIN = 94;
    private static final int MORE_BUTTON_WIDTH = 53;
    private static final int MORE_BUTTON_HEIGHT = 50;
    private static final int SEARCH_BUTTON_RIGHT_MARGIN = 64;
    private static final int USER_IMAGE_RIGHT_MARGIN = 56;
    private static final int USER_IMAGE_WIDTH_HEIGHT = 60;
    private static final int USER_NAME_RIGHT_MARGIN = 15;
    private static final float USER_NAME_TEXT_SIZE = 32.0F;
    private static final int INDICATOR_BOTTOM_MARGIN = 70;
    private static final int INDICATOR_TOP_MARGIN = 44;
    private static final int INDICATOR_HEIGHT = 36;

    /**
     * Buffering dialog geometry: the offsets of its image and message, its size, and its top
     * margin with the filter panel folded or unfolded.
     */
    private static final int HOME_BUFFERING_IMAGE_TOP = 65;
    private static final int HOME_BUFFERING_MESSAGE_TOP = 224;
    private static final int HOME_BUFFERING_DIALOG_WIDTH = 535;
    private static final int HOME_BUFFERING_DIALOG_HEIGHT = 326;
    private static final int HOME_BUFFERING_DIALOG_TOP_MARGIN = 292;
    private static final int HOME_BUFFERING_DIALOG_TOP_MARGIN_UNFOLD = 192;

    private static final int CATEGORY_TITLE_LIST_LEFT_MARGIN = 147;
    private static final int CATEGORY_TITLE_LIST_TOP_MARGIN = 59;
    private static final int CATEGORY_TITLE_LIST_HEIGHT = 70;
    private static final int CATEGORY_TITLE_ITEM_LEFT_MARGIN = 168;
    private static final int CATEGORY_CONTENT_LIST_LEFT_MARGIN = 112;
    private static final int CATEGORY_CONTENT_LIST_HEIGHT = 704;

    private static final int HOME_FILTER_TOP_MARGIN = 43;
    private static final int SCROLLER_UNFOLD_TOP_MARGIN = 14;

    /**
     * Width and left margin of the filter result grid, which initContentView sets to four columns.
     */
    private static final int FILTER_RESULT_WIDTH = 1804;
    private static final int FILTER_RESULT_LEFT_MARGIN = 58;

    /**
     * Data source obtained in getHomeData. All data callbacks and filter-mode writes go through
     * it, and most callers check it for null first.
     */
    private HomePageDataManager mDataManager = null;

    private RelativeLayout mRootView = null;
    private RelativeLayout mCategoryLayout = null;
    private VogueFilterResultView mFilterResultView = null;
    private FrameLayout mUserImageContainer = null;
    private ImageView mUserImage = null;
    private ImageView mMenuBtn = null;
    private ImageView mSearchBtn = null;
    private TextView mUserName = null;
    private VogueIndicatorView mIndicatorView = null;
    private VogueHomePageScrollView mCategoryContentView = null;
    private TvHomeTitleScrollView mCategoryTitleView = null;
    private VogueCategoryTitleListAdapter mCategoryTitleAdapter = null;
    private VogueCategoryListAdapter mCategoryListAdapter = null;
    private VogueHomePageScrollAdapter mContentAdapter = null;
    private VogueFilterResultListAdapter mFilterResultListAdapter = null;
    private VogueBufferingDialog mBufferingDialog = null;
    private TvHomeFilterView mFilterView = null;
    private ScrollView mContentScroller = null;

    /**
     * Category entries in title-strip order. The list index is the "position" used throughout this
     * class, and getPageId maps it to the page id the data manager works with.
     */
    private List<JsonPageContent> mCategoryDataList = null;
    /**
     * Keyed by page id. Soft references let the garbage collector drop a cached list under memory
     * pressure; getCachedCategory then sees null and requests the home data again.
     */
    private SparseArray<SoftReference<List<JsonVideoPath>>> mCategoryList = null;
    /**
     * Index of the shown category in mCategoryDataList. It must stay below the list size, because
     * getPageId and setContentAdapter index the list with it.
     */
    private int mSelectedCategoryPosition = 0;
    private int mTotalPageCount = 0;

    /**
     * Down time of the press tracked by the content grid and title strip handlers; zero means no
     * press is pending. dispatchKeyEvent also swallows an unclaimed release that matches it.
     */
    private long mKeyDownTime = 0;
    /**
     * The menu button, the search button and the loading check each keep their own down time. A
     * press tracked by one widget therefore cannot trigger another widget's release action.
     */
    private long mMenuKeyDownTime = 0;
    private long mSearchKeyDownTime = 0;
    private long mJudgingKeyDownTime = 0;

    private boolean mShouldScrollToPosition = false;
    /**
     * True while the buffering dialog is shown; dispatchKeyEvent then consumes every key except
     * Back. Only showBufferingView writes it.
     */
    private boolean mIsLoadingImage = false;
    private boolean mIsCreating = false;
    /**
     * Set by category switches from the grid or the result grid. The next hide of the buffering
     * dialog gives the content grid its initial focus once, then clears it. It starts true, so the
     * first hide after start-up also focuses the grid.
     */
    private boolean mIsCategoryListFocused = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsCreating = true;
        setContentView(R.layout.activity_home_tv);

        // Views are found and sized before getHomeData runs. Cached home data is applied
        // synchronously, and updateCategoryDateList writes into the title strip and the content
        // grid.
        initContentView();
        initCategoryTitleList();
        initCategoryContentList();
        getHomeData();
        UserBehaviorStatUtils.sendHomePageOpenStat();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the TvUserInfoManager globals on every resume, so the avatar level and the name
        // reflect any change made while the screen was paused.
        updateUserInfo();
        // mIsCreating is cleared the first time the window gains focus, so the user info fetch
        // and the playback restore run only on the resume that follows onCreate. The listener is
        // set and the name and avatar are refreshed on every resume.
        setUserInfoChangedListener(true);
        if (mIsCreating) {
            TvUserInfoManager.getInstance().getUserInfo();
            getPlaybackRecords();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaches the user info listener, so its callback does not reach a paused screen;
        // onResume attaches a new one.
        setUserInfoChangedListener(false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back skips the custom handlers and the loading lock, so the quit dialog from
        // onBackPressed can still be reached while buffering.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            return super.dispatchKeyEvent(event);
        }
        // Starting from mIsLoadingImage means every non-Back key is consumed while the buffering
        // dialog shows. The handlers are combined with |=, which does not short-circuit, so all
        // four always run and can still record or clear their down times. The grid handler runs
        // before the title handler, so focus it moves to the title strip is not acted on again for
        // the same release.
        boolean res = mIsLoadingImage;
        res |= onCategoryListKeyEvent(event);
        res |= onCategoryTitleKeyEvent(event);
        res |= onMenuKeyEvent(event);
        res |= onSearchKeyEvent(event);

        Log.d(TAG, "dispatchKeyEvent: res=" + res +
                ", mIsLoadingImage=" + mIsLoadingImage +
                ", event=" + event);

        // Logs the focused view and its four FocusFinder neighbours inside mRootView, on every key
        // event that reaches this point.
        logFocus();

        // Swallows a release that no handler claimed but whose down time is still stored in
        // mKeyDownTime, meaning a tracked press whose widget lost focus before release. The stored
        // time is then cleared, so it can match only once.
        if (!res && event.getAction() == KeyEvent.ACTION_UP && mKeyDownTime == event.getDownTime()) {
            Log.d(TAG, "dispatchKeyEvent: ACTION_UP!!!!!!");
            mKeyDownTime = 0;
            res = true;
        }

        return res || super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Confirming the dialog sends a stat and quits through performQuit. Cancelling only sends
        // a click stat and leaves the screen as it is.
        DialogUtils.showQuitDialog(this, new DialogUtils.OnDialogListener() {
            @Override
            public void onPositiveListener() {
                UserBehaviorStatUtils.sendClickStatData("quitconfirm", 0, 0, 0, 0);
                performQuit();
            }

            @Override
            public void onNegativeListener() {
                UserBehaviorStatUtils.sendClickStatData("quitcancle", 0, 0, 0, 0);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once, on the first focus gain after onCreate. If category data has already arrived,
        // it re-applies the selected title, gives the grid its initial focus and syncs the page
        // indicator. Without data the flag is still cleared, and the later data callbacks and the
        // first buffering hide set up the screen.
        if (hasFocus && mIsCreating) {
            if (mCategoryDataList != null) {
                setCategorySelection(mSelectedCategoryPosition);
                if (mCategoryContentView != null) {
                    mCategoryContentView.initFocus();
                }
                setContentPageCount();
            }
            mIsCreating = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 5, and only when the returned intent carries needUpdate set to
        // true; in that case TvUserInfoManager is asked to fetch the user info again.
        if (requestCode == 5 && data != null) {
            boolean needUpdateUserInfo = data.getBooleanExtra("needUpdate", false);
            if (needUpdateUserInfo) {
                Log.i(TAG, "update user info...");
                TvUserInfoManager.getInstance().getUserInfo();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles Down and Up while the title strip has focus. On release, Down goes to item 1 of the
     * filter panel when the panel is visible, otherwise to the grid's first item. Up goes to the
     * search button. Left and Right are not consumed, so the strip's own focus handling moves
     * between titles.
     */
    private boolean onCategoryTitleKeyEvent(KeyEvent event) {
        boolean res = false;
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        long downTime = event.getDownTime();

        if (mCategoryTitleView != null && mCategoryTitleView.hasFocus()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (action == KeyEvent.ACTION_DOWN) {
                    mKeyDownTime = downTime;
                    res = true;
                } else if (action == KeyEvent.ACTION_UP && mKeyDownTime == downTime) {
                    res = true;
                    mKeyDownTime = 0;
                    if(mFilterView != null && mFilterView.getVisibility() == View.VISIBLE){
                        mFilterView.setItemFocus(1);
                    }else if (mCategoryContentView != null) {
                        mCategoryContentView.setFirstItemFocus();
                        // Leaves mKeyDownTime set to this press's down time after focus has moved
                        // into the grid. A further ACTION_UP carrying the same down time is then
                        // consumed instead of being passed on to the grid.
                        mKeyDownTime = event.getDownTime();
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (action == KeyEvent.ACTION_DOWN) {
                    mKeyDownTime = downTime;
                    res = true;
                } else if (action == KeyEvent.ACTION_UP && mKeyDownTime == downTime) {
                    res = true;
                    mKeyDownTime = 0;
                    if (mSearchBtn != null) {
                        mSearchBtn.requestFocus();
                    }
                }
            }
        }

        return res;
    }

    /**
     * While the search button has focus, Right moves focus to the menu button and Down moves it to
     * the selected category title, both on release. Left and Up are not claimed and fall through
     * to default focus search.
     */
    private boolean onSearchKeyEvent(KeyEvent event) {
        boolean res = false;

        if (mSearchBtn != null && mSearchBtn.hasFocus()) {
            int keyCode = event.getKeyCode();
            int action = event.getAction();

            if (action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    Log.d(TAG, "onMenuKeyEvent: keyCode=" + keyCode + ", mKeyDownTime=" + mKeyDownTime);
                    mSearchKeyDownTime = event.getDownTime();
                    res = true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    mSearchKeyDownTime = event.getDownTime();
                    res = true;
                }
            } else if (action == KeyEvent.ACTION_UP && mSearchKeyDownTime == event.getDownTime()) {
                res = true;
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (mMenuBtn != null) {
                        mMenuBtn.requestFocus();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    shift2TitleLabel(mSelectedCategoryPosition);
                }
                mSearchKeyDownTime = 0;
            }
        }

        return res;
    }

    /**
     * While the menu button has focus, Left returns to search and Down goes to the selected title.
     * Right is claimed on both press and release but moves nothing, so Right on this button is
     * swallowed.
     */
    private boolean onMenuKeyEvent(KeyEvent event) {
        boolean res = false;

        if (mMenuBtn != null && mMenuBtn.hasFocus()) {
            int keyCode = event.getKeyCode();
            int action = event.getAction();

            if (action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    Log.d(TAG, "onMenuKeyEvent: keyCode=" + keyCode + ", mKeyDownTime=" + mKeyDownTime);
                    mMenuKeyDownTime = event.getDownTime();
                    res = true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    mMenuKeyDownTime = event.getDownTime();
                    res = true;
                }
            } else if (action == KeyEvent.ACTION_UP && mMenuKeyDownTime == event.getDownTime()) {
                res = true;
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (mSearchBtn != null) {
                        mSearchBtn.requestFocus();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    shift2TitleLabel(mSelectedCategoryPosition);
                }
                mMenuKeyDownTime = 0;
            }
        }

        return res;
    }

    /**
     * Tells whether a key should be blocked because loading is in progress. Presses during loading
     * return true. A release gets through only if its press came before loading began. For
     * example, a down at time T with no loading stores T; if loading then starts, the release
     * carrying down time T returns false and clears the stored value, while any other release
     * during loading returns true.
     */
    private boolean isLoadingImageWhenKeyEvent(KeyEvent event) {
        boolean isLoading = mIsLoadingImage;
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN && !mIsLoadingImage) {
            mJudgingKeyDownTime = event.getDownTime();
        } else if (action == KeyEvent.ACTION_UP && mIsLoadingImage) {
            isLoading = true;
            if(mJudgingKeyDownTime == event.getDownTime()){
                mJudgingKeyDownTime = 0;
                isLoading = false;
            }
        }

        return isLoading;
    }

    /**
     * While the content grid has focus, a press of Up, Left or Right is claimed only when
     * isNextFocusDifferentView returns true for mRootView in that direction, or, for Left and
     * Right, when isNextFocusSelf does. Otherwise the press goes to the framework's focus search.
     * Down is never claimed.
     */
    private boolean onCategoryListKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        boolean res = false;

        if (mCategoryContentView != null && mCategoryContentView.hasFocus()) {
            if (action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    res = isNextFocusDifferentView(mRootView, View.FOCUS_UP);
                    if (res) {
                        mKeyDownTime = event.getDownTime();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    res = isNextFocusDifferentView(mRootView, View.FOCUS_LEFT)
                            || isNextFocusSelf(mRootView, View.FOCUS_LEFT);
                    if (res) {
                        mKeyDownTime = event.getDownTime();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    res = isNextFocusDifferentView(mRootView, View.FOCUS_RIGHT)
                            || isNextFocusSelf(mRootView, View.FOCUS_RIGHT);
                    Log.d(TAG, "onCategoryListKeyEvent: ACTION_DOWN, right-> res=" + res);
                    if (res) {
                        mKeyDownTime = event.getDownTime();
                    }
                }
            } else if (action == KeyEvent.ACTION_UP && mKeyDownTime == event.getDownTime()) {
                res = true;
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if(mFilterView != null && mFilterView.getVisibility() == View.VISIBLE){
                        mFilterView.setItemFocus(0);
                        if(mContentScroller != null){
                            // Posting the scroll lets it run after the focus change above has been
                            // handled; it then returns the scroller to its top.
                            mContentScroller.post(new Runnable() {
                                @Override
                                public void run() {
                                    mContentScroller.smoothScrollTo(0, 0);
                                }
                            });
                        }
                    }else {
                        shift2TitleLabel(mSelectedCategoryPosition);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

                    // Left does nothing on the first category. Example: with position 2 selected,
                    // navPosition is 1. The filter mode is stored for the page at position 2
                    // before showCategoryList moves the cursor, because afterwards
                    // getPageId(mSelectedCategoryPosition) would return the new page.
                    if (mSelectedCategoryPosition > 0) {
                        int navPosition = mSelectedCategoryPosition - 1;
                        int pageId = getPageId(navPosition);
                        // Lets the next hide of the buffering dialog give the grid its initial
                        // focus.
                        mIsCategoryListFocused = true;
                        if (mDataManager != null) {
                            mDataManager.setFilterMode(getPageId(mSelectedCategoryPosition),
                                    isFilterViewVisible());

                            // When the data manager reports the target page as filtered, the panel
                            // is unfolded, the result grid replaces the plain list, the page's
                            // tags are restored and focus goes to the first result. Otherwise the
                            // panel is folded and the plain list shows. The scroller margin is set
                            // to match either way.
                            boolean hasFilter = mDataManager.isCategoryFiltered(pageId);
                            if (mFilterView != null) {
                                mFilterView.setFilterFoldUnFold(!hasFilter);
                            }
                            setFilteredResultVisibility(hasFilter);
                            if (hasFilter) {
                                showFilteredCategory(navPosition);
                                updateCurrentNavList(pageId);
                                showCategoryList(navPosition, pageId);
                                if (mFilterResultView != null) {
                                    mFilterResultView.requestFocusToFirstItem();
                                }
                            } else {
                                showCategoryList(navPosition, pageId);
                            }
                            updateContentLayoutParams(!hasFilter);
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    Log.d(TAG, "onCategoryListKeyEvent: ACTION_UP, right->");
                    // Right stops at the last category: with 5 entries it acts only from positions
                    // 0 to 3.
                    if (mCategoryDataList != null && mSelectedCategoryPosition < mCategoryDataList.size() - 1) {
                        int navPosition = mSelectedCategoryPosition + 1;
                        int pageId = getPageId(navPosition);
                        mIsCategoryListFocused = true;
                        if (mDataManager != null) {
                            mDataManager.setFilterMode(getPageId(mSelectedCategoryPosition),
                                    isFilterViewVisible());
                            boolean hasFilter = mDataManager.isCategoryFiltered(pageId);
                            if (mFilterView != null) {
                                mFilterView.setFilterFoldUnFold(!hasFilter);
                            }
                            setFilteredResultVisibility(hasFilter);
                            if(mDataManager.isCategoryFiltered(pageId)){
                                showFilteredCategory(navPosition);
                                updateCurrentNavList(pageId);
                                showCategoryList(navPosition, pageId);
                                if (mFilterResultView != null) {
                                    mFilterResultView.requestFocusToFirstItem();
                                }
                            }else {
                                showCategoryList(navPosition, pageId);
                            }
                            updateContentLayoutParams(!hasFilter);
                        }
                        showCategoryList(navPosition, pageId);
                    }
                }
                mKeyDownTime = 0;
            }
        }

        return res;
    }

    /**
     * Moves focus to the title at the given position in the strip; callers pass the selected
     * category.
     */
    private void shift2TitleLabel(int position){
        if(mCategoryTitleView != null){
            mCategoryTitleView.setfocusToChildView(position);
        }
    }

    private void logFocus() {
        View currentFocused = getWindow().getCurrentFocus();
        if(currentFocused != null){
            View nextFocusUp = FocusFinder.getInstance().findNextFocus(mRootView, currentFocused,
                    View.FOCUS_UP);
            View nextFocusLeft = FocusFinder.getInstance().findNextFocus(mRootView, currentFocused,
                    View.FOCUS_LEFT);
            View nextFocusRight = FocusFinder.getInstance().findNextFocus(mRootView, currentFocused,
                    View.FOCUS_RIGHT);
            View nextFocusDown = FocusFinder.getInstance().findNextFocus(mRootView, currentFocused,
                    View.FOCUS_DOWN);
            Log.d(TAG, "logFocus: currentFocused=" + currentFocused + ", nextFocusUp="
                    + nextFocusUp + ", nextFocusLeft=" + nextFocusLeft + ", nextFocusRight="
                    + nextFocusRight + ", nextFocusDown=" + nextFocusDown);
        }
    }

    /**
     * Finds and sizes the scroller, result grid, indicator, buffering dialog and filter panel, and
     * wires their listeners. initTitleBar runs first so the search and menu buttons exist.
     * mRootView, found here, is the root that FocusFinder and the focus checks search within.
     */
    private void initContentView() {
        initTitleBar();

        mContentScroller = (ScrollView)findViewById(R.id.home_content_scroll_id);
        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) mContentScroller
                .getLayoutParams();
        contentLayoutParams.topMargin = (int) (SCROLLER_TOP_MARGIN * Globals.gScreenScale);
        mContentScroller.setLayoutParams(contentLayoutParams);

        mCategoryLayout = (RelativeLayout) findViewById(R.id.home_category_container_id);
        mFilterResultView = (VogueFilterResultView)findViewById(R.id.home_filtered_container_id);
        RelativeLayout.LayoutParams filterResultViewLayoutParams = (RelativeLayout.LayoutParams) mFilterResultView
                .getLayoutParams();
        filterResultViewLayoutParams.width = (int) (FILTER_RESULT_WIDTH*Globals.gScreenScale);
        filterResultViewLayoutParams.leftMargin = (int) (FILTER_RESULT_LEFT_MARGIN*Globals.gScreenScale);
        mFilterResultView.setLayoutParams(filterResultViewLayoutParams);
        // The result grid reports lost focus with a direction, which onFilterResultLostFocus turns
        // into category switches or a move upward.
        mFilterResultView.setColumnCount(4);
        mFilterResultView.setOnFocusLostListener(new VogueFilterResultView.OnFocusLostListener() {
            @Override
            public void onFocusLost(int direction) {
                onFilterResultLostFocus(direction);
            }
        });
        // Gives the result grid the same scroller whose top margin updateContentLayoutParams
        // changes when the panel folds.
        mFilterResultView.setScroller(mContentScroller);

        mRootView = (RelativeLayout)findViewById(R.id.home_root_id);
        mIndicatorView = (VogueIndicatorView)findViewById(R.id.home_indicator_id);
        RelativeLayout.LayoutParams indicatorLayoutParams = (RelativeLayout.LayoutParams) mIndicatorView
                .getLayoutParams();
        indicatorLayoutParams.topMargin = (int) (INDICATOR_TOP_MARGIN * Globals.gScreenScale);
        indicatorLayoutParams.height = (int) (INDICATOR_HEIGHT * Globals.gScreenScale);
        mIndicatorView.setLayoutParams(indicatorLayoutParams);

        mBufferingDialog = (VogueBufferingDialog) findViewById(R.id.home_buffering_dialog_id);
        RelativeLayout.LayoutParams bufferingDialogLayoutParams = (RelativeLayout.LayoutParams) mBufferingDialog
                .getLayoutParams();
        bufferingDialogLayoutParams.width = (int) (HOME_BUFFERING_DIALOG_WIDTH * Globals.gScreenScale);
        bufferingDialogLayoutParams.height = (int) (HOME_BUFFERING_DIALOG_HEIGHT * Globals.gScreenScale);
        bufferingDialogLayoutParams.topMargin = (int) (HOME_BUFFERING_DIALOG_TOP_MARGIN * Globals.gScreenScale);
        mBufferingDialog.setLayoutParams(bufferingDialogLayoutParams);
        mBufferingDialog.setBufferingMessage(getResources().getString(R.string.string_home_buffering_message));
        mBufferingDialog.setTopMargin(
                (int) (HOME_BUFFERING_IMAGE_TOP * Globals.gScreenScale),
                (int) (HOME_BUFFERING_MESSAGE_TOP * Globals.gScreenScale));

        mFilterView = (TvHomeFilterView)findViewById(R.id.home_filter_id);
        RelativeLayout.LayoutParams filterViewParams = (RelativeLayout.LayoutParams) mFilterView.getLayoutParams();
        filterViewParams.topMargin = (int)(HOME_FILTER_TOP_MARGIN*Globals.gScreenScale);
        mFilterView.setLayoutParams(filterViewParams);
        mFilterView.setOnFocusLostListener(new TvHomeFilterView.OnFocusLostListener() {
            @Override
            public void onFocusLost(int direction) {
                // 1: focus left upwards, 3: focus left downwards
                if(direction == 1){
                    shift2TitleLabel(mSelectedCategoryPosition);
                }else if(direction == 3){
                    if(mFilterResultView != null && mFilterResultView.getVisibility() == View.VISIBLE) {
                        Log.d(TAG, "onFocusLost: change focus to first result item.");
                        mFilterResultView.requestFocusToFirstItem();
                    }
                    if(mCategoryLayout != null && mCategoryLayout.getVisibility() == View.VISIBLE) {
                        Log.d(TAG, "onFocusLost: change focus to first item.");
                        if(mCategoryContentView != null){
                            mCategoryContentView.setFirstItemFocus();
                        }
                    }
                }
            }
        });
        mFilterView.setOnFoldedListener(new TvHomeFilterView.OnFoldedListener() {
            @Override
            public void onFolded(boolean folded) {
                // Folding raises the scroller and shows the plain list; unfolding lowers it and
                // shows the results. The new mode is then stored for the current page through
                // setFilterMode.
                updateContentLayoutParams(folded);
                setFilteredResultVisibility(!folded);
                if(mDataManager != null){
                    mDataManager.setFilterMode(getPageId(mSelectedCategoryPosition), isFilterViewVisible());
                }
            }
        });
        mFilterView.setOnFilterNavChangedListener(new TvHomeFilterView.OnFilterNavChangedListener() {
            @Override
            public void onNavChanged(int navId, int navFlag) {
                onNavFilter(navId, navFlag);
            }
        });
    }

    /**
     * Asks the data manager for the current page's results under the chosen filter id and flag.
     */
    private void onNavFilter(int navId, int navFlag){
        if(mDataManager != null) {
            mDataManager.getHomeNavResult(getPageId(mSelectedCategoryPosition), navId, navFlag);
        }
    }

    /**
     * At scale 1.0, folding sets the scroller's top margin to -48 and unfolding sets it to 14,
     * which moves the content down by 62 pixels.
     */
    private void updateContentLayoutParams(boolean toFold){
        if(mContentScroller != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContentScroller
                    .getLayoutParams();
            if (toFold) {
                layoutParams.topMargin = (int) (SCROLLER_TOP_MARGIN * Globals.gScreenScale);
            } else {
                layoutParams.topMargin = (int) (SCROLLER_UNFOLD_TOP_MARGIN * Globals.gScreenScale);
            }
            mContentScroller.setLayoutParams(layoutParams);
        }
    }

    /**
     * Sizes the title bar, logo, menu and search buttons, and the user avatar and name. Both
     * buttons use the MORE_BUTTON size and differ only in right margin. Clicking them opens the
     * menu screen and the search screen respectively.
     */
    private void initTitleBar() {
        RelativeLayout titleContainer = (RelativeLayout) findViewById(R.id.home_title_bar_id);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)titleContainer.getLayoutParams();
        layoutParams.height = (int)(TITLEBAR_HEIGHT*Globals.gScreenScale);
        layoutParams.topMargin = (int)(TITLEBAR_TOP_MARGIN*Globals.gScreenScale);
        titleContainer.setLayoutParams(layoutParams);

        ImageView logoImage = (ImageView) findViewById(R.id.home_title_image_id);
        RelativeLayout.LayoutParams logoLayoutParams = (RelativeLayout.LayoutParams) logoImage.getLayoutParams();
        logoLayoutParams.width = (int)(LOGO_WIDTH*Globals.gScreenScale);
        logoLayoutParams.height = (int)(LOGO_HEIGHT*Globals.gScreenScale);
        logoLayoutParams.leftMargin = (int)(LOGO_LEFT_MARGIN*Globals.gScreenScale);
        logoImage.setLayoutParams(logoLayoutParams);

        mMenuBtn = (ImageView) findViewById(R.id.home_title_more_id);
        RelativeLayout.LayoutParams menuBtnLayoutParams = (RelativeLayout.LayoutParams) mMenuBtn.getLayoutParams();
        menuBtnLayoutParams.width = (int)(MORE_BUTTON_WIDTH*Globals.gScreenScale);
        menuBtnLayoutParams.height = (int)(MORE_BUTTON_HEIGHT*Globals.gScreenScale);
        menuBtnLayoutParams.rightMargin = (int)(MORE_BUTTON_RIGHT_MARGIN*Globals.gScreenScale);
        mMenuBtn.setLayoutParams(menuBtnLayoutParams);
        mMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreButton();
            }
        });

        mSearchBtn = (ImageView) findViewById(R.id.home_title_search_id);
        RelativeLayout.LayoutParams searchLayoutParams = (RelativeLayout.LayoutParams) mSearchBtn.getLayoutParams();
        searchLayoutParams.width = (int)(MORE_BUTTON_WIDTH*Globals.gScreenScale);
        searchLayoutParams.height = (int)(MORE_BUTTON_HEIGHT*Globals.gScreenScale);
        searchLayoutParams.rightMargin = (int)(SEARCH_BUTTON_RIGHT_MARGIN*Globals.gScreenScale);
        mSearchBtn.setLayoutParams(searchLayoutParams);
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchButton();
            }
        });

        mUserImageContainer = (FrameLayout) findViewById(R.id.home_user_image_container_id);
        updateUserImageLayout();
        mUserImage = (ImageView) findViewById(R.id.home_user_image_id);
        mUserName = (TextView) findViewById(R.id.home_user_name_id);
        RelativeLayout.LayoutParams userNameLayoutParams = (RelativeLayout.LayoutParams) mUserName.getLayoutParams();
        userNameLayoutParams.rightMargin = (int)(USER_NAME_RIGHT_MARGIN*Globals.gScreenScale);
        mUserName.setLayoutParams(userNameLayoutParams);
        // The size is given in raw pixels, so the scaled value is used as is: 32 at scale 1.5
        // gives 48 px.
        mUserName.setTextSize(TypedValue.COMPLEX_UNIT_PX, USER_NAME_TEXT_SIZE*Globals.gScreenScale);
    }

    /**
     * A logged-in user gets a 60x60 square in design units, a guest 53x50. At scale 1.5 that is
     * 90x90 versus 79x75, since the cast truncates 79.5 to 79. In this class it is called only
     * from initTitleBar, so it uses the login state at creation.
     */
    private void updateUserImageLayout(){
        int width = (int)(USER_IMAGE_WIDTH_HEIGHT*Globals.gScreenScale);
        int height;
        if(!TvUserInfoManager.gIsUserLogin){
            width = (int)(DEFAULT_USER_IMAGE_WIDTH*Globals.gScreenScale);
            height = (int)(DEFAULT_USER_IMAGE_HEIGHT*Globals.gScreenScale);
        }else{
            height = width;
        }
        ViewGroup.LayoutParams layoutParams = mUserImageContainer.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        // The container's params are RelativeLayout params, so the same object also takes the
        // right margin before it is set back.
        RelativeLayout.LayoutParams userImageLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
        userImageLayoutParams.rightMargin = (int)(USER_IMAGE_RIGHT_MARGIN*Globals.gScreenScale);
        mUserImageContainer.setLayoutParams(layoutParams);
    }

    /**
     * Sizes the title strip and sets the horizontal gap between titles. The adapter is attached
     * later, when category data arrives.
     */
    private void initCategoryTitleList() {
        mCategoryTitleView = (TvHomeTitleScrollView) findViewById(R.id.home_category_list_id);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCategoryTitleView.getLayoutParams();
        layoutParams.height = (int)(CATEGORY_TITLE_LIST_HEIGHT*Globals.gScreenScale);
        layoutParams.leftMargin = (int)(CATEGORY_TITLE_LIST_LEFT_MARGIN*Globals.gScreenScale);
        layoutParams.topMargin = (int)(CATEGORY_TITLE_LIST_TOP_MARGIN*Globals.gScreenScale);
        mCategoryTitleView.setLayoutParams(layoutParams);
        mCategoryTitleView.setItemHorizontalMargin((int)(CATEGORY_TITLE_ITEM_LEFT_MARGIN*Globals.gScreenScale));
    }

    /**
     * Each page change in the grid moves the indicator to the grid's current page. Scrolls to an
     * edge are ignored.
     */
    private void initCategoryContentList() {
        mCategoryContentView = (VogueHomePageScrollView)findViewById(R.id.home_recycler_id);
        RelativeLayout.LayoutParams categoryViewParams = (RelativeLayout.LayoutParams) mCategoryContentView
                .getLayoutParams();
        categoryViewParams.leftMargin = (int)(CATEGORY_CONTENT_LIST_LEFT_MARGIN*Globals.gScreenScale);
        categoryViewParams.height = (int)(CATEGORY_CONTENT_LIST_HEIGHT*Globals.gScreenScale);
        mCategoryContentView.setLayoutParams(categoryViewParams);
        mCategoryContentView.setOnScrollStateChangedListener(new VogueHomePageScrollView.OnScrollStateChangedListener() {
            @Override
            public void onPageChanged(boolean scrollToLeft) {
                if (mIndicatorView != null) {
                    int position = mCategoryContentView.getCurrentPage();
                    mIndicatorView.smoothScrollToPosition(position);
                }
            }

            @Override
            public void onScrollToEdge(boolean leftEdge) {
                // no handled.
            }
        });
    }

    /**
     * Requests the home data URL with the global token and hands the parsed response to
     * onCategoryTitleList. Nothing is sent when the URL is empty. The success flag is not read; a
     * null response object is stopped by the null checks in onCategoryTitleList.
     */
    private void getCategoryTitleList() {

        String strUrl = VogueInterfaceManager.getHomeDataUrl();
        if (!TextUtils.isEmpty(strUrl)) {
            Log.d(TAG, "getCategoryTitlelist: strUrl=" + strUrl);
            new SyrerioHttpManager(strUrl, JsonGetIndexPagePath.class,
                    Globals.gToken, new SyrerioHttpManager.OnHttpResultListener() {
                @Override
                public void onResult(boolean isSuccess, int errorCode, Object object) {
                    onCategoryTitleList((JsonGetIndexPagePath) object);
                }
            }, false);
        }
    }

    /**
     * Walks the response, then its datas, then the list, stopping at the first null.
     * mCategoryDataList takes whatever getList returns, so a null list clears it, and only a
     * non-null list refreshes the adapters.
     */
    private void onCategoryTitleList(JsonGetIndexPagePath info) {
        if (info != null) {
            JsonIndex index = info.getDatas();
            if (index != null) {
                mCategoryDataList = index.getList();
                if (mCategoryDataList != null) {
                    Log.d(TAG, "onCategoryTitleList: get title list ok!");
                    updateCategoryDateList();
                }
            }
        }
    }

    /**
     * Registers the data manager listener, then reads the manager's cached home page data. If the
     * cache has data it is shown at once; otherwise the screen waits for onCategoryListReady.
     */
    private void getHomeData(){
        mDataManager = HomePageDataManager.getInstance(this);
        mDataManager.setOnDataSetChangedListenert(new HomePageDataManager.OnDataSetChangedListener() {
            @Override
            public void onCategoryListReady(List<JsonPageContent> contentList) {
                // The page id is read from the old list before it is replaced, so the grid is
                // reloaded below only when the entry at the selected position now has a different
                // page id. Example: if page 7 sits at position 2 in both lists, the grid is left
                // alone. If the new list has only 2 entries, the selection falls back to 0 and the
                // comparison uses position 0.
                int categoryPageId = getPageId(mSelectedCategoryPosition);
                Log.d(TAG, "home category list ready. pageId=" + categoryPageId);
                mCategoryDataList = contentList;
                if(mCategoryDataList != null && !mCategoryDataList.isEmpty()){
                    if (mSelectedCategoryPosition >= mCategoryDataList.size()) {
                        setCategorySelection(0);
                    }
                    int updatedPageId = getPageId(mSelectedCategoryPosition);
                    Log.d(TAG, "home category list ready. updatedPageId=" + updatedPageId);
                    updateCategoryTitleListAdapter();
                    if(updatedPageId != categoryPageId) {
                        updateCategoryList();
                    }
                    if(mDataManager != null){
                        mDataManager.getAlbumNavList(mSelectedCategoryPosition);
                    }
                }
            }

            @Override
            public void onAlbumListChanged(boolean force) {
                Log.d(TAG, "home albums list ok, just update current album.");
                // force reloads the grid from the data manager. In every case the nav list of the
                // selected category is requested again.
                if(force) {
                    updateCategoryList();
                }
                if(mDataManager != null) {
                    mDataManager.getAlbumNavList(mSelectedCategoryPosition);
                }
            }

            @Override
            public void onNavListReady(int pageId) {
                Log.d(TAG, "onNavListReady: pageId=" + pageId);
                // Nav lists for a page that is no longer selected are ignored. When a filter is
                // available, the panel is shown, its tags are filled and the filtered results are
                // requested. Otherwise the panel and the result grid are hidden, so the plain list
                // shows.
                if (getPageId(mSelectedCategoryPosition) == pageId && mDataManager != null) {
                    boolean filterAvailable = mDataManager.isFilterAvailable(mSelectedCategoryPosition);
                    if (filterAvailable) {
                        if (mFilterView != null) {
                            mFilterView.setVisibility(View.VISIBLE);
                        }
                        updateCurrentNavList(pageId);
                        mDataManager.getNavResultList(pageId);
                    } else {
                        if (mFilterView != null) {
                            mFilterView.setVisibility(View.GONE);
                        }
                        setFilteredResultVisibility(false);
                    }
                }
            }

            @Override
            public void onNavFilterResult(int pageId) {
                // Filter results are shown only if their page is still the selected one.
                if (getPageId(mSelectedCategoryPosition) == pageId) {
                    showFilteredCategory();
                }
            }
        });
        mCategoryDataList = mDataManager.getHomePageData();
        if(mCategoryDataList != null){
            Log.d(TAG, "use cached home data.");
            updateCategoryDateList();
        }else{
            Log.d(TAG, "no cached home data, waitting for remote respond.");
        }
    }

    /**
     * Loads the page's filter definition into the panel and, when one exists, re-applies its saved
     * conditions and filter count as the selected tags.
     */
    private void updateCurrentNavList(int pageId){
        if(mFilterView != null && mDataManager != null){
            JsonHomeNavInfo navInfo = mDataManager.getFilterInfo(pageId);
            mFilterView.setFilterList(navInfo);
            Log.d(TAG, "updateCurrentNavList: pageId=" + pageId + ", info=" + navInfo);
            if(navInfo != null){
                mFilterView.updateFilterTagSelection(navInfo.getConditions(), navInfo.getFilterCount());
            }
        }
    }

    /**
     * Creates and attaches the adapter once; later calls only swap in the current list. A click on
     * the title already selected does nothing. Any other click switches the content first, then
     * chooses between filtered results and the plain list for the new page, as the Left and Right
     * handling does, but without storing the old page's filter mode.
     */
    private void updateCategoryTitleListAdapter(){
        if (mCategoryTitleAdapter == null) {
            mCategoryTitleAdapter = new VogueCategoryTitleListAdapter(mCategoryDataList);
            mCategoryTitleAdapter.setOnItemClickListener(new VogueCategoryTitleListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, int pageId, String name) {
                    if (position != mSelectedCategoryPosition) {
                        Log.d(TAG, "onItemClick: position=" + position + ", pageId=" + pageId + ", title=" + name);
                        showCategoryList(position, pageId);

                        boolean hasFilter = mDataManager.isCategoryFiltered(pageId);
                        if(mFilterView != null){
                            mFilterView.setFilterFoldUnFold(!hasFilter);
                        }
                        setFilteredResultVisibility(hasFilter);
                        if(hasFilter){
                            showFilteredCategory(position);
                            updateCurrentNavList(pageId);
                        }
                        updateContentLayoutParams(!hasFilter);
                    }
                }
            });

            if (mCategoryTitleView != null) {
                mCategoryTitleView.setAdapter(mCategoryTitleAdapter);
            }
        }else{
            mCategoryTitleAdapter.setList(mCategoryDataList);
        }
    }

    /**
     * Refreshes the titles, then loads content for the selected category.
     */
    private void updateCategoryDateList() {
        updateCategoryTitleListAdapter();
        Log.d(TAG, "updateCategoryDateList...");
        setContentAdapter();
    }

    /**
     * Returns 0 when the list or the entry is null. The position must lie inside the list, because
     * List.get throws for an index out of range.
     */
    private int getPageId(int position) {
        int pageId = 0;
        if (mCategoryDataList != null) {
            JsonPageContent title = mCategoryDataList.get(position);
            if (title != null) {
                pageId = title.getPageId();
            }
        }

        return pageId;
    }

    /**
     * Same lookup as getPageId, but for the category name; it feeds stats and the details page.
     */
    private String getPageName(int position) {
        String pageName = "";
        if (mCategoryDataList != null) {
            JsonPageContent title = mCategoryDataList.get(position);
            if (title != null) {
                pageName = title.getName();
            }
        }

        return pageName;
    }

    /**
     * Does nothing when the position is already selected. Otherwise it moves the selection, loads
     * that page's content and updates the indicator. Because the cursor changes here, callers read
     * the old page id before calling it.
     */
    private void showCategoryList(int position, int pageId) {
        if (mSelectedCategoryPosition != position) {
            setCategorySelection(position);
            setContentAdapter(position, pageId);
            setContentPageCount();
        }
    }

    /**
     * true shows the result grid and hides the category container; false does the reverse. Nothing
     * changes if either view is missing.
     */
    private void setFilteredResultVisibility(boolean has){
        Log.d(TAG, "setFilteredResultVisibility: mSelectedCategoryPosition=" + mSelectedCategoryPosition
                + ", visible=" + has);
        if(mFilterResultView != null && mCategoryLayout != null) {
            if (has) {
                mFilterResultView.setVisibility(View.VISIBLE);
                mCategoryLayout.setVisibility(View.GONE);
            } else {
                mFilterResultView.setVisibility(View.GONE);
                mCategoryLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showFilteredCategory(){
        showFilteredCategory(mSelectedCategoryPosition);
    }

    /**
     * With the panel unfolded, the buffering dialog is hidden first. The result list comes from
     * the page's filter info and is null when no info is stored. The adapter is created and
     * attached once; later calls only replace its list.
     */
    private void showFilteredCategory(int position){
        List<JsonNavResultInfo> filterResultList = null;
        if(mFilterView != null && !mFilterView.isFoldered()) {
            Log.d(TAG, "showFilteredCategory: position=" + position);
            showBufferingView(false);
        }
        if(mFilterResultView != null && mDataManager != null){
            JsonHomeNavInfo info = mDataManager.getFilterInfo(getPageId(position));
            if(info != null){
                filterResultList = info.getNavResultList();
                Log.d(TAG, "showFilteredCategory: resultList=" + filterResultList);
            }
            if(mFilterResultListAdapter == null) {
                mFilterResultListAdapter = new VogueFilterResultListAdapter(filterResultList);
                mFilterResultListAdapter.setOnItemClickListener(new VogueFilterResultListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, Object selectedItem) {
                        onFilterResultItemClick(position, (JsonNavResultInfo)selectedItem);
                    }
                });
                mFilterResultView.setAdapter(mFilterResultListAdapter);
            }else{
                mFilterResultListAdapter.setList(filterResultList);
            }
        }
    }

    /**
     * Fills the titles from the data manager's fake category list, with a click handler that only
     * switches content, then loads content for the selected category.
     */
    private void getFakeData() {
        mDataManager = HomePageDataManager.getInstance(this);
        mCategoryDataList = mDataManager.getFakeCategoryList();
        mCategoryTitleAdapter = new VogueCategoryTitleListAdapter(mCategoryDataList);
        mCategoryTitleAdapter.setOnItemClickListener(new VogueCategoryTitleListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int pageId, String name) {
                Log.d(TAG, "onItemClick: position=" + position + ", pageId=" + pageId + ", title=" + name);
                showCategoryList(position, pageId);
            }
        });

        if (mCategoryTitleView != null) {
            mCategoryTitleView.setAdapter(mCategoryTitleAdapter);
        }
        setContentAdapter();
    }

    /**
     * Loads the selected category, using page id 0 when its entry is null. Does nothing while no
     * list is loaded.
     */
    private void setContentAdapter(){
        if(mCategoryDataList != null){
            JsonPageContent item = mCategoryDataList.get(mSelectedCategoryPosition);
            int pageId = 0;
            if(item != null){
                pageId = item.getPageId();
            }
            setContentAdapter(mSelectedCategoryPosition, pageId);
        }
    }

    /**
     * Returns style 2 for brand-style entries and 1 otherwise, including when no list is loaded.
     */
    private int getAlbumStyle(int position){
        int style = 1;
        if(mCategoryDataList != null){
            JsonPageContent item = mCategoryDataList.get(position);
            if(item != null && item.isBrandStyle()){
                style = 2;
            }
        }

        return style;
    }

    /**
     * Returns the soft-cached list for the page. When the list is absent or has been collected, it
     * starts a home data fetch and returns null, so callers must handle null.
     */
    private List<JsonVideoPath> getCachedCategory(int position, int pageId) {
        List<JsonVideoPath> list = null;
        if (mCategoryList != null) {
            SoftReference<List<JsonVideoPath>> contentReference = mCategoryList.get(pageId);
            if(contentReference != null){
                list = contentReference.get();
            }
        }

        if (list == null) {
            getHomeCategory(position, pageId);
        }

        return list;
    }

    /**
     * Sends the same home data request as getCategoryTitleList and hands the response to
     * onCategoryTitleList.
     */
    private void getHomeCategory(final int position, int pageId) {
        String strUrl = VogueInterfaceManager.getHomeDataUrl();
        if (!TextUtils.isEmpty(strUrl)) {
            Log.d(TAG, "getCategoryTitlelist: strUrl=" + strUrl);
            new SyrerioHttpManager(strUrl, JsonGetIndexPagePath.class,
                    Globals.gToken, new SyrerioHttpManager.OnHttpResultListener() {
                @Override
                public void onResult(boolean isSuccess, int errorCode, Object object) {
                    onCategoryTitleList((JsonGetIndexPagePath) object);
                }
            }, false);
        }
    }

    /**
     * When the data manager already holds the album list, it also requests an update, sends a
     * category stat, fills the grid and syncs the title and the indicator. Without a list, it
     * shows the buffering dialog, which locks keys, and asks the data manager for the album info.
     * The page style is applied to the grid in both cases.
     */
    private void setContentAdapter(final int position, int pageId){
        Log.d(TAG, "setContentAdapter: position=" + position + ", pageId=" + pageId);
        if(mDataManager != null){
            List<JsonVideoPath> list = mDataManager.getAlbumList(position, pageId);
            int style = mDataManager.getAlbumStyle(position);
            mCategoryContentView.setPageStyle(style);

            if (list != null) {
                mDataManager.getAlbumUpdate(position, pageId);
                // The stat uses a 1-based position, so the first category reports 1.
                UserBehaviorStatUtils.sendTvHomeCategoryStat(position + 1, getPageId(position), getPageName(position));
                Log.d(TAG, "setContentAdapter: size=" + list.size());
                setCategoryListAdapter(list, style);
                setCategorySelection(mSelectedCategoryPosition);
                setContentPageCount();
                Log.d(TAG, "setContentAdapter...");
            } else {
                Log.d(TAG, "setContentAdapter: showBufferingView！！！");
                showBufferingView(true);
                // The key lock stays until showBufferingView(false) is called, for example from
                // the adapter's load callbacks.
                mDataManager.getAlbumInfoList(position);
            }
        }
    }

    /**
     * The first call builds the adapter, whose loading callbacks drive the buffering dialog and so
     * the key lock, and attaches it to the grid. Later calls replace the list and style in place.
     * A null list is ignored.
     */
    private void setCategoryListAdapter(List<JsonVideoPath> list, int style){
        if (list != null) {
            if (mContentAdapter == null) {
                Log.d(TAG, "setContentAdapter: new");
                mContentAdapter = new VogueHomePageScrollAdapter(list, style,
                        new VogueHomePageScrollAdapter.OnLoadCompleteListener() {
                    @Override
                    public void onLoading(boolean isLoading) {
                        Log.d(TAG, "onLoading: showBufferingView！！！isLoading=" + isLoading);
                        showBufferingView(isLoading);
                    }

                    @Override
                    public void onLoadComplete() {
                        showBufferingView(false);
                    }
                });
                mContentAdapter.setOnContainerClickListener(
                        new VogueHomePageScrollAdapter.OnContainerClickListener() {
                            @Override
                            public void onClick(int position) {
                                if (mContentAdapter != null) {
                                    Log.d(TAG, "onClick: position=" + position);
                                    JsonVideoPath videoInfo = (JsonVideoPath) mContentAdapter.getItem(position);
                                    if (videoInfo != null) {
                                        int idx = videoInfo.getIdx();
                                        String type = videoInfo.getType();
                                        // An item opens details only if its type equals "video:"
                                        // ignoring case and its igoto parses as a long. A parse
                                        // failure is caught and logged, and the click then does
                                        // nothing.
                                        if (!TextUtils.isEmpty(type)
                                                && type.equalsIgnoreCase("video:")) {
                                            String igoto = videoInfo.getIgoto();
                                            if (!TextUtils.isEmpty(igoto)) {
                                                try {
                                                    long videoId = Long.parseLong(igoto);
                                                    int idx1 = videoInfo.getIdx();
                                                    int hasTopic = videoInfo.getHasTopic();
                                                    onItem(position, videoId, idx1, hasTopic);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        });

                mCategoryContentView.setAdapter(mContentAdapter);
            } else {
                Log.d(TAG, "setContentAdapter: update");
                mContentAdapter.setContentList(list, style);
            }
        }
    }

    /**
     * Reloads the selected category from the data manager. When no list is held yet, album info is
     * requested instead and the grid keeps its current content.
     */
    private void updateCategoryList(){
        if(mDataManager != null){
            int pageId = getPageId(mSelectedCategoryPosition);
            List<JsonVideoPath> categoryList = mDataManager.getAlbumList(mSelectedCategoryPosition, pageId);
            if (categoryList != null) {
                Log.d(TAG, "updateCategoryList...");
                int style = mDataManager.getAlbumStyle(mSelectedCategoryPosition);
                setCategoryListAdapter(categoryList, style);
                mCategoryContentView.setPageStyle(style);
                setContentPageCount();
            } else {
                mDataManager.getAlbumInfoList(mSelectedCategoryPosition);
            }
        }
    }

    /**
     * The position is stored only when the title view exists. The title highlight and scroll are
     * updated only when the position changes, so calling it with the current position just keeps
     * the value.
     */
    private void setCategorySelection(int position){
        if (mCategoryTitleView != null) {
            Log.d(TAG, "setCategoryItemSelection: position=" + position);
            if (mSelectedCategoryPosition != position) {
                setCategoryItemSelection(position, true);
            }
            mSelectedCategoryPosition = position;
        }
    }

    private void setCategoryItemSelection(int position, boolean selected) {
        if (mCategoryTitleAdapter != null) {
            mCategoryTitleAdapter.setSelection(position);
        }

        if (mCategoryTitleView != null) {
            mCategoryTitleView.scrollToSelectionIfNeed(position);
        }
    }

    /**
     * With the filter panel folded, the dialog is shown or hidden as asked and mIsLoadingImage
     * follows it. With the panel unfolded, requests to show are ignored and only a hide takes
     * effect. After a category switch, each hide gives the grid its initial focus once, through
     * mIsCategoryListFocused.
     */
    private void showBufferingView(boolean show) {
        if (!isFilterViewVisible()) {
            if (mBufferingDialog != null) {
                Log.d(TAG, "showBufferingView: shown=" + show);
                if (show) {
                    mBufferingDialog.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBufferingDialog.getLayoutParams();
                    layoutParams.topMargin = isFilterViewVisible() ?
                            (int) (HOME_BUFFERING_DIALOG_TOP_MARGIN_UNFOLD * Globals.gScreenScale) :
                            (int) (HOME_BUFFERING_DIALOG_TOP_MARGIN * Globals.gScreenScale);
                    mBufferingDialog.setLayoutParams(layoutParams);
                } else {
                    mBufferingDialog.setVisibility(View.GONE);
                    if(mIsCategoryListFocused && mCategoryContentView != null){
                        mCategoryContentView.initFocus();
                        mIsCategoryListFocused = false;
                    }
                }
                // dispatchKeyEvent reads this flag, so keys stay locked exactly while the dialog
                // is shown.
                mIsLoadingImage = show;
            }
        }else{
            if(!show){
                Log.d(TAG, "showBufferingView: gone!!!");
                mBufferingDialog.setVisibility(View.GONE);
                if(mIsCategoryListFocused && mCategoryContentView != null){
                    mCategoryContentView.initFocus();
                    mIsCategoryListFocused = false;
                }
                mIsLoadingImage = show;
            }
        }
    }

    /**
     * Image level 1 selects the avatar drawable's logged-in look and 0 its guest look. Without a
     * nickname, the name falls back to the guest string formatted with the user id.
     */
    private void updateUserInfo(){
        if(mUserImage != null){
            if(TvUserInfoManager.gIsUserLogin){
                mUserImage.setImageLevel(1);
            }else{
                mUserImage.setImageLevel(0);
            }
        }

        if(mUserName != null){
            String name = TvUserInfoManager.gUserNickName;
            if(TextUtils.isEmpty(name)){
                long id = TvUserInfoManager.gUserId;
                name = getResources().getString(R.string.string_guest_name, id);
            }
            mUserName.setText(name);
        }
    }

    /**
     * True when the filter panel exists and is unfolded. It reads the fold state, not the View
     * visibility, so a panel set to GONE that is still unfolded also counts.
     */
    private boolean isFilterViewVisible(){
        return mFilterView != null ? !mFilterView.isFoldered() : false;
    }

    /**
     * Moves the selection one category left or right, first storing the filter mode of the page
     * being left, then lets switchCategory show the new page. Left stops at position 0 and right
     * at the last index.
     */
    private void onContentScroll(boolean scrollToLeft) {
        if (scrollToLeft) {
            if (mSelectedCategoryPosition > 0) {
                if(mDataManager != null){
                    mDataManager.setFilterMode(getPageId(mSelectedCategoryPosition), isFilterViewVisible());
                }
                mSelectedCategoryPosition--;
                Log.d(TAG, "onContentScroll: scrollLeft=" + scrollToLeft
                        + ", mSelectedCategoryPosition=" + mSelectedCategoryPosition);
                switchCategory();
            }
        } else {
            Log.d(TAG, "onContentScroll: scrollLeft=" + scrollToLeft
                    + ", mSelectedCategoryPosition=" + mSelectedCategoryPosition);
            if(mDataManager != null){
                mDataManager.setFilterMode(getPageId(mSelectedCategoryPosition), isFilterViewVisible());
            }
            int position = mSelectedCategoryPosition + 1;
            if (position < mCategoryDataList.size()) {
                mSelectedCategoryPosition = position;
                switchCategory();
            }
        }
    }

    /**
     * For the selected page, shows the filtered results with their tags when the data manager
     * marks the page filtered, otherwise the plain list, and sets the scroller margin to match.
     */
    private void switchCategory(){
        if (mDataManager != null) {
            int pageId = getPageId(mSelectedCategoryPosition);
            boolean enableFilter = mDataManager.isCategoryFiltered(pageId);
            setFilteredResultVisibility(enableFilter);
            if (enableFilter) {
                showFilteredCategory();
                updateCurrentNavList(pageId);
            } else {
                setContentAdapter();
            }
            updateContentLayoutParams(!enableFilter);
        }
    }

    /**
     * Copies the adapter's page count into the indicator and marks the grid's current page.
     * Nothing changes while no adapter exists.
     */
    private void setContentPageCount() {
        if (mContentAdapter != null) {
            mTotalPageCount = mContentAdapter.getPageCount();
            if(mIndicatorView != null && mCategoryContentView != null){
                mIndicatorView.setVisibility(View.VISIBLE);
                mIndicatorView.setIndicatorCount(mTotalPageCount);
                int currentPage = mCategoryContentView.getCurrentPage();
                Log.d(TAG, "setContentPageCount: width=0, frameWidth=0, page=" + mTotalPageCount);
                mIndicatorView.setCurrentIndicator(currentPage);
            }
        }
    }

    /**
     * Sends a menu stat before opening the menu screen.
     */
    private void onMoreButton(){
        UserBehaviorStatUtils.sendHomeMenuStat();
        startMyVogueActivity();
    }

    private void onSearchButton() {
        startSearchActivity();
    }

    /**
     * Opens the details page with the selected category's page id and name. A hasTopic of 1 maps
     * to true and any other value to false. position is only logged.
     */
    private void onItem(int position, long videoId, int idx, int hasTopic) {
        Log.d(TAG, "onItem: position=" + position
                + ", vid=" + videoId
                + ", vidx=" + idx
                + ", hasTopic=" + hasTopic);
        startDetailsPageWithoutResult(videoId, idx, getPageId(mSelectedCategoryPosition),
                getPageName(mSelectedCategoryPosition), hasTopic == 1);
    }

    /**
     * Sends a filter-video click stat, then opens details the same way as a grid item. A null
     * result is ignored.
     */
    private void onFilterResultItemClick(int position, JsonNavResultInfo resultInfo){
        if(resultInfo != null) {
            long videoId = resultInfo.getVideoId();
            int idx = resultInfo.getIdx();
            int hasTopic = resultInfo.getHasTopic();
            UserBehaviorStatUtils.sendTvHomeFilterVideoClick(videoId, idx);
            onItem(position, videoId, idx, hasTopic);
        }
    }

    // direction: 0 left, 1 up, 2 right
    private void onFilterResultLostFocus(int direction){
        // Left and right switch category the same way the grid does on a Left or Right release,
        // with focus going to the first result when the target page is filtered. Up goes to the
        // filter panel: to item 0 when folded, to the tag row when unfolded, or to the selected
        // title when the panel is hidden.
        if(direction == 0){
            if (mSelectedCategoryPosition > 0) {
                int position = mSelectedCategoryPosition - 1;
                int pageId = getPageId(position);
                mIsCategoryListFocused = true;
                if (mDataManager != null) {
                    mDataManager.setFilterMode(getPageId(mSelectedCategoryPosition),
                            isFilterViewVisible());

                    boolean hasFilter = mDataManager.isCategoryFiltered(pageId);
                    if (mFilterView != null) {
                        mFilterView.setFilterFoldUnFold(!hasFilter);
                    }
                    setFilteredResultVisibility(hasFilter);
                    if (hasFilter) {
                        showFilteredCategory(position);
                        showCategoryList(position, pageId);
                        updateCurrentNavList(pageId);
                        if (mFilterResultView != null) {
                            mFilterResultView.requestFocusToFirstItem();
                        }
                    } else {
                        showCategoryList(position, pageId);
                    }
                    updateContentLayoutParams(!hasFilter);
                }
            }
        }else if(direction == 1){
            if(mFilterView != null && mFilterView.getVisibility() == View.VISIBLE){
                if(mFilterView.isFoldered()){
                    mFilterView.setItemFocus(0);
                }else {
                    Log.d(TAG, "onFilterResultLostFocus: up key, set focus to filter tag.");
                    mFilterView.setFilteTagFocus();
                }
            }else {
                shift2TitleLabel(mSelectedCategoryPosition);
            }
        }else if(direction == 2){
            // Right stops at the last category index, as in the grid handler.
            if (mCategoryDataList != null && mSelectedCategoryPosition < mCategoryDataList.size() - 1) {
                int position = mSelectedCategoryPosition + 1;
                int pageId = getPageId(position);
                mIsCategoryListFocused = true;
                if (mDataManager != null) {
                    mDataManager.setFilterMode(getPageId(mSelectedCategoryPosition),
                            isFilterViewVisible());
                    boolean hasFilter = mDataManager.isCategoryFiltered(pageId);
                    if (mFilterView != null) {
                        mFilterView.setFilterFoldUnFold(!hasFilter);
                    }
                    setFilteredResultVisibility(hasFilter);
                    if(mDataManager.isCategoryFiltered(pageId)){
                        showFilteredCategory(position);
                        updateCurrentNavList(pageId);
                        showCategoryList(position, pageId);
                        if (mFilterResultView != null) {
                            mFilterResultView.requestFocusToFirstItem();
                        }
                    }else {
                        showCategoryList(position, pageId);
                    }
                    updateContentLayoutParams(!hasFilter);
                }
            }
        }
    }

    /**
     * Guests restore playback records from the local database; logged-in users skip this step
     * here.
     */
    private void getPlaybackRecords(){
        Log.d(TAG, "getPlaybackRecords: gIsUserLogin=" + TvUserInfoManager.gIsUserLogin);
        if (!TvUserInfoManager.gIsUserLogin) {
            PlaybackRecordManager.getInstance().restoreRecordsFromDb(this);
        }
    }

    /**
     * true sets the listener on the TvUserInfoManager instance; false clears it with null.
     */
    private void setUserInfoChangedListener(boolean isSet){
        if(isSet){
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
     * Saves the new info to preferences, restores local playback records when the user is a guest,
     * and refreshes the avatar level and the name.
     */
    private void onUserInfoChanged(){
        TvUserInfoManager.getInstance().saveUserInfo2Preference(this);
        if (!TvUserInfoManager.gIsUserLogin) {
            PlaybackRecordManager.getInstance().restoreRecordsFromDb(this);
        }
        updateUserInfo();
    }

    /**
     * Calls the base onBackPressed directly, skipping this class's override and its dialog, then
     * calls finishVogueApp.
     */
    private void performQuit(){
        super.onBackPressed();
        finishVogueApp();
    }
}
