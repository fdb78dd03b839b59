/*
 * Builds and runs the search screen: a text field with a search button, an association dropdown,
 * and a recommendations area with hot ranks, keyword lists and promotions that gives way to a
 * results or no-result view. Each list is filled by an async JSON request that reports back
 * through mHandler under its own message code, and the handler passes the response object to a
 * matching on... method that parses it and fills an adapter. Typing a keyword requests
 * associations through a TextWatcher, and mInputDisableTextWatcher lets code write into the field
 * without starting that request. Picking an association, keyword or promotion item writes the
 * keyword into the field and runs the same column search as the button. onDestroy drops queued
 * messages and releases every view and adapter, so most methods check for null first.
 */
package com.syrerio.vgtv.fin.tv.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.activity.VogueBaseActivity;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.VogueInterfaceManager;
import com.syrerio.vgtv.fin.common.util.UserBehaviorStatUtils;
import com.syrerio.vgtv.fin.tv.adapter.HotsListAdapter;
import com.syrerio.vgtv.fin.tv.adapter.SearchAllListAdapter;
import com.syrerio.vgtv.fin.tv.adapter.SearchAssociateListAdapter;
import com.syrerio.vgtv.fin.tv.adapter.VogueSearchResultListAdapter;
import com.syrerio.vgtv.fin.tv.bean.ColumnSearchCategory;
import com.syrerio.vgtv.fin.tv.bean.DataSearchHotRank;
import com.syrerio.vgtv.fin.tv.bean.DatasColumnSearch;
import com.syrerio.vgtv.fin.tv.bean.DatasHotSearchOne;
import com.syrerio.vgtv.fin.tv.bean.DatasSearchForEpName;
import com.syrerio.vgtv.fin.tv.bean.JsonColumnSearch;
import com.syrerio.vgtv.fin.tv.bean.JsonGetSearchHotRank;
import com.syrerio.vgtv.fin.tv.bean.JsonHotSearchOne;
import com.syrerio.vgtv.fin.tv.bean.JsonSearchAll;
import com.syrerio.vgtv.fin.tv.bean.JsonSearchAllInfo;
import com.syrerio.vgtv.fin.tv.bean.JsonSearchForEpName;
import com.syrerio.vgtv.fin.tv.bean.VideoRankList;
import com.syrerio.vgtv.fin.tv.widget.AutoLineBreakLayout;
import com.syrerio.vgtv.fin.tv.widget.SearchHotsScrollView;
import com.syrerio.vgtv.fin.tv.widget.VogueAssociationListView;
import com.syrerio.vgtv.fin.tv.widget.VogueSearchResultListView;

import java.util.List;

public class SearchActivity extends VogueBaseActivity{
	private static final String TAG = "SearchActivity";
	
	/**
	 * Message codes. Each request hands one of these to VogueInterfaceManager together with
	 * mHandler, and handleMessage switches on it to pick the parser. Codes 4 and 7 carry a
	 * measured layout height in arg1 instead of a response object.
	 */
	private static final int MESSAGE_GET_SEARCH_ALL_LIST = 1;
	private static final int MESSAGE_GET_SEARCH_KEYWORD = 2;
	private static final int MESSAGE_GET_SEARCH_RANK_LIST = 3;
	private static final int MESSAGE_UPDATE_SEARCH_ALL_VIEW = 4;
	private static final int MESSAGE_COLUMN_SEARCH = 5;
	private static final int MESSAGE_GET_SEARCH_ASSOCIATION = 6;
	private static final int MESSAGE_UPDATE_PROMOTION_LIST_VIEW = 7;
	private static final int MESSAGE_GET_PROMOTION_LIST = 8;
	
	/**
	 * These sizes are computed once when the class is loaded, from the value Globals.gScreenScale
	 * has at that moment, and the int cast truncates. With a scale of 0.5, for example,
	 * SEARCH_INPUT_WIDTH is 780 and SEARCH_INPUT_LEFT_MARGIN is (int)52.5 = 52.
	 */
	private static final int SEARCH_INPUT_LEFT_MARGIN = (int)(105*Globals.gScreenScale);
	private static final int SEARCH_INPUT_TOP_MARGIN = (int)(41*Globals.gScreenScale);
	private static final int SEARCH_INPUT_WIDTH = (int)(1560*Globals.gScreenScale);
	private static final int SEARCH_INPUT_HEIGHT = (int)(74*Globals.gScreenScale);
	private static final int SEARCH_BUTTON_WIDTH = (int)(53*Globals.gScreenScale);
	private static final int SEARCH_BUTTON_HEIGHT = (int)(50*Globals.gScreenScale);
	private static final int SEARCH_BUTTON_LEFT_MARGIN = (int)(38*Globals.gScreenScale);
	private static final int SEARCH_BUTTON_TOP_MARGIN = (int)(12*Globals.gScreenScale);
	private static final int SEARCH_ASSOCIATE_HEIGHT = (int)(331*Globals.gScreenScale);
	private static final int SEARCH_ASSOCIATE_TOP_MARGIN = (int)(64*Globals.gScreenScale);
	
	private static final int SEARCH_TOP_DIVIDER_WIDTH = (int)(1816*Globals.gScreenScale);
	private static final int SEARCH_NO_RESULT_DIVIDER_TOP_MARGIN = (int)(84*Globals.gScreenScale);
	private static final int SEARCH_TOP_DIVIDER_TOP_MARGIN = (int)(130*Globals.gScreenScale);
	private static final int SEARCH_HOTS_WIDTH = (int)(1056*Globals.gScreenScale);
	private static final int SEARCH_HOTS_TOP_MARGIN = (int)(20*Globals.gScreenScale);
	private static final int SEARCH_HOTS_LEFT_MARGIN = (int)(53*Globals.gScreenScale);
	private static final int VERTICAL_DIVIDER_TOP_MARGIN = (int)(21*Globals.gScreenScale);
	private static final int SEARCH_OTHER_LEFT_MARGIN = (int)(10*Globals.gScreenScale);
	private static final int OTHERS_SEARCH_LIST_WIDTH = (int)(792*Globals.gScreenScale);
	private static final int OTHERS_SEARCH_DIVIDER_RIGHT_MARGIN = (int)(36*Globals.gScreenScale);
	private static final int OTHERS_SEARCH_LIST_LEFT_MARGIN = (int)(14*Globals.gScreenScale);
	private static final int OTHERS_SEARCH_LIST_TOP_MARGIN = (int)(35*Globals.gScreenScale);
	private static final int PROMOTION_TITLE_TOP_MARGIN = (int)(94*Globals.gScreenScale);
	private static final int PROMOTION_DIVIDER_TOP_MARGIN = (int)(20*Globals.gScreenScale);
	private static final int PROMOTION_LIST_TOP_MARGIN = (int)(27*Globals.gScreenScale);
	
	private static final int NO_RESULT_CONTAINER_LEFT_MARGIN = (int)(698*Globals.gScreenScale);
	private static final int NO_RESULT_CONTAINER_TOP_MARGIN = (int)(110*Globals.gScreenScale);
	private static final int NO_RESULT_IMAGE_WIDTH_HEIGHT = (int)(36*Globals.gScreenScale);
	private static final int NO_RESULT_TEXT_LEFT_MARGIN = (int)(26*Globals.gScreenScale);
	private static final int RESULT_LIST_CONTAINER_TOP_MARGIN = (int)(24*Globals.gScreenScale);
	private static final int RESULT_LIST_CONTAINER_LEFT_MARGIN = (int)(54*Globals.gScreenScale);
	private static final int RESULT_COUNT_LEFT_MARGIN = (int)(32*Globals.gScreenScale);
	private static final int RESULT_LIST_TOP_MARGIN = (int)(26*Globals.gScreenScale);
	
	private static final int INPUT_HORIZONTAL_PADDING = (int)(14*Globals.gScreenScale);
	/**
	 * Text sizes stay floats because they are applied with TypedValue.COMPLEX_UNIT_PX, so they are
	 * raw pixels that have already been scaled.
	 */
	private static final float PROMOTION_TITLE_SIZE = 42*Globals.gScreenScale;
	private static final float HOTS_TITLE_SIZE = 36*Globals.gScreenScale;
	private static final float RESULT_TITLE_TEXT_SIZE = 26*Globals.gScreenScale;
	private static final float NO_RESULT_TEXT_SIZE = 24*Globals.gScreenScale;
	private static final float RESULT_COUNT_TEXT_SIZE = 22*Globals.gScreenScale;
	private static final float INPUT_TEXT_SIZE = 30*Globals.gScreenScale; 
	
	/**
	 * mRecommendsContainer and mSearchResultContainer are shown one at a time by showSearchResult.
	 * The no-result and association containers are toggled on their own.
	 */
	private RelativeLayout mAssociateContainer = null;
	private RelativeLayout mRecommendsContainer = null;
	private RelativeLayout mSearchResultContainer = null;
	private RelativeLayout mSearchResultListContainer = null;
	private RelativeLayout mNoSearchResultContainer = null;
	private ImageView mSearchBtn = null;
	private EditText mInputView = null;
	private TextView mResultCountText = null;
	private ScrollView mOthersScrollView = null;
	private VogueAssociationListView mAssociateListView = null;	
	private SearchHotsScrollView mHotsScrollView = null;
	private AutoLineBreakLayout mOtherListView = null;
	private AutoLineBreakLayout mPromotionListView = null;
	private VogueSearchResultListView mResultListView = null;
	
	/**
	 * Adapters are created on the first response for their list and only get new lists after that.
	 * mPromotionListAdapter reuses the SearchAllListAdapter type but has its own click statistics.
	 */
	private VogueSearchResultListAdapter mSearchResultListAdapter = null;
	private SearchAllListAdapter mSearchAllListAdapter = null;
	private SearchAllListAdapter mPromotionListAdapter = null;
	private HotsListAdapter mHotsListAdapter = null;
	private SearchAssociateListAdapter mSearchAssociateListAdapter = null;
	
	// when set, the next non-empty text change skips the association request
	private boolean mInputDisableTextWatcher = false;
	/**
	 * Trimmed text of the input field, written in onTextChanged and read in afterTextChanged.
	 * Whitespace-only input trims to empty, so it counts as a cleared field.
	 */
	private String mAssociateKeyword = null;
	/**
	 * Keyword from the default-keyword request. It becomes the field's hint, and
	 * getSearchInputText searches with it when nothing is typed.
	 */
	private String mDefaultSearchKeyword = null;
	/**
	 * Keyword of the last search that was sent, kept so that the no-result statistic in
	 * onSearchResult can report what was searched.
	 */
	private String mSearcheKeyword = null;
	
	private int mPromotionAdId = 0;
	
	/**
	 * Runs on the thread that created the activity, so every response and height update changes
	 * views there. Each case only forwards msg.obj or msg.arg1 to the method that handles it.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_GET_SEARCH_ALL_LIST:					
				onSearchAllList(msg.obj);
				break;
			
			case MESSAGE_GET_SEARCH_KEYWORD:
				onDefaultSearchKeyword(msg.obj);
				break;
				
			case MESSAGE_GET_SEARCH_RANK_LIST:
				onHotRankList(msg.obj);
				break;
				
			// The height comes from the onLayout callback of mOtherListView, which posts it here
			// instead of applying it inside the callback.
			case MESSAGE_UPDATE_SEARCH_ALL_VIEW:
				updateSearchAllView(msg.arg1);
				break;
				
			case MESSAGE_COLUMN_SEARCH:
				onSearchResult(msg.obj);
				break;
			
			case MESSAGE_GET_SEARCH_ASSOCIATION:
				onSearchAssociation(msg.obj);
				break;
				
			case MESSAGE_UPDATE_PROMOTION_LIST_VIEW:
				updatePromotionListView(msg.arg1);
				break;
				
			case MESSAGE_GET_PROMOTION_LIST:
				onPromotionList(msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_search);
		initSearchView();
		initResultView();

		getDefaultSearchKeyword();
		getHotSearchRankList();
		getHotSearchAllList();
		getPromotionList();
	}

	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	public void finish(){
		super.finish();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// Every time the window regains focus, focus goes back to the search button and not to the
		// input field.
		if (hasFocus && mSearchBtn != null)
			mSearchBtn.requestFocus();
	}
	
	@Override
	public void onBackPressed(){
		// super.onBackPressed runs first, and the result-page check comes after it. The statistic
		// is sent only if the results container is still visible at that point.
		super.onBackPressed();
		if (isResultPage()){
			UserBehaviorStatUtils.sendTvSearchResultBackClick();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Releases everything created in initSearchView and initResultView. Custom list views and
		// adapters get their own onDestroy, plain containers get removeAllViews, and every
		// reference is set to null so later null checks skip work.
		super.onDestroy();
		
		// Queued messages for all eight codes are removed before the handler reference is dropped,
		// so a reply already queued does not reach the parsers after the views are gone.
		if (mHandler != null){
			mHandler.removeMessages(MESSAGE_GET_SEARCH_ALL_LIST);
			mHandler.removeMessages(MESSAGE_GET_SEARCH_KEYWORD);
			mHandler.removeMessages(MESSAGE_GET_SEARCH_RANK_LIST);
			mHandler.removeMessages(MESSAGE_UPDATE_SEARCH_ALL_VIEW);
			mHandler.removeMessages(MESSAGE_COLUMN_SEARCH);
			mHandler.removeMessages(MESSAGE_GET_SEARCH_ASSOCIATION);
			mHandler.removeMessages(MESSAGE_UPDATE_PROMOTION_LIST_VIEW);
			mHandler.removeMessages(MESSAGE_GET_PROMOTION_LIST);
			mHandler = null;
		}
		if (mAssociateContainer != null){
			mAssociateContainer.removeAllViews();
			mAssociateContainer = null;
		}
		if (mRecommendsContainer != null){
			mRecommendsContainer.removeAllViews();
			mRecommendsContainer = null;
		} 
		if (mSearchResultContainer != null){
			mSearchResultContainer.removeAllViews();
			mSearchResultContainer = null;
		}
		if (mSearchResultListContainer != null){
			mSearchResultListContainer.removeAllViews();
			mSearchResultListContainer = null;
		}
		if (mNoSearchResultContainer != null){
			mNoSearchResultContainer.removeAllViews();
			mNoSearchResultContainer = null;
		}
		if (mSearchBtn != null){
			mSearchBtn.setBackgroundResource(0);
			mSearchBtn = null;
		}
		
		mInputView = null;
		mResultCountText = null;
		
		if (mOthersScrollView != null){
			mOthersScrollView.removeAllViews();
			mOthersScrollView = null;
		}
		if (mAssociateListView != null){
			mAssociateListView.onDestroy();
			mAssociateListView = null;
		}
		if (mHotsScrollView != null){
			mHotsScrollView.onDestroy();
			mHotsScrollView = null;
		}
		if (mOtherListView != null){
			mOtherListView.onDestroy();
			mOtherListView = null;
		}
		if (mPromotionListView != null){
			mPromotionListView.onDestroy();
			mPromotionListView = null;
		}
		if (mResultListView != null){
			mResultListView.onDestroy();
			mResultListView = null;
		}
		if (mSearchResultListAdapter != null){
			mSearchResultListAdapter.onDestroy();
			mSearchResultListAdapter = null;
		}
		if (mSearchAllListAdapter != null){
			mSearchAllListAdapter.onDestroy();
			mSearchAllListAdapter = null;
		}
		if (mHotsListAdapter != null){
			mHotsListAdapter.onDestroy();
			mHotsListAdapter = null;
		}
		if (mSearchAssociateListAdapter != null){
			mSearchAssociateListAdapter.onDestroy();
			mSearchAssociateListAdapter = null;
		}
		if (mPromotionListAdapter != null){
			mPromotionListAdapter.onDestroy();
			mPromotionListAdapter = null;
		}
		
		mAssociateKeyword = null;
		mDefaultSearchKeyword = null;
	}
	
	/**
	 * Looks up the search-bar, association and recommendation views from activity_search and
	 * overrides their XML sizes and margins with the scaled constants. It also wires the text
	 * watcher, key listener, button click and the two layout-height listeners.
	 */
	private void initSearchView(){
		RelativeLayout searchBarContainer = (RelativeLayout)findViewById(R.id.search_bar_id);
		RelativeLayout.LayoutParams searchBarParams = (RelativeLayout.LayoutParams)searchBarContainer.getLayoutParams();
		searchBarParams.leftMargin = SEARCH_INPUT_LEFT_MARGIN;
		searchBarParams.topMargin = SEARCH_INPUT_TOP_MARGIN;
		searchBarContainer.setLayoutParams(searchBarParams);
		
		mInputView = (EditText)findViewById(R.id.search_input_id);
		RelativeLayout.LayoutParams inputParams = (RelativeLayout.LayoutParams)mInputView.getLayoutParams();
		inputParams.width = SEARCH_INPUT_WIDTH;
		inputParams.height = SEARCH_INPUT_HEIGHT;
		mInputView.setLayoutParams(inputParams);
		mInputView.setPadding(INPUT_HORIZONTAL_PADDING, 0, INPUT_HORIZONTAL_PADDING, 0);
		mInputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, INPUT_TEXT_SIZE);
		
		mInputView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only stores the trimmed text here. The decision whether to request associations
				// is made in afterTextChanged, once the edit is complete.
				if (mInputView != null)
					mAssociateKeyword =  mInputView.getText().toString().trim();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text normally sends an association request. When code has just set the
				// text itself, the flag is set, so that one change is skipped and the flag is
				// cleared again. The flag is cleared only in this branch, so a programmatic
				// setText of empty text would leave it set for the next typed change.
				if (!TextUtils.isEmpty(mAssociateKeyword)){
					if (mInputDisableTextWatcher){
						mInputDisableTextWatcher = false;
					}else{
						getAssociateList(mAssociateKeyword);
					}
				}else{
					// Clearing the field undoes the search state: onSearchAssociation(null)
					// empties and hides the dropdown, and the recommendations come back in place
					// of results and the no-result view.
					onSearchAssociation(null);
					showSearchResult(false);
					showNoResult(false);
				}
			}
		});
		
		// While the association list is on screen, DOWN goes to its first item. Otherwise the
		// focus search goes on as usual.
		mInputView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN
						&& mAssociateContainer != null && mAssociateContainer.isShown()){
					// Returns whatever requestFocus returns. If focus cannot move into the list,
					// the key is not consumed and normal handling continues.
					return mAssociateListView.requestFocus(View.FOCUS_DOWN);
				}
				return false;
			}
		});
		
		mSearchBtn = (ImageView)findViewById(R.id.search_button_id);
		RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams)mSearchBtn.getLayoutParams();
		buttonParams.width = SEARCH_BUTTON_WIDTH;
		buttonParams.height = SEARCH_BUTTON_HEIGHT;
		buttonParams.leftMargin = SEARCH_BUTTON_LEFT_MARGIN;
		buttonParams.topMargin = SEARCH_BUTTON_TOP_MARGIN;
		mSearchBtn.setLayoutParams(buttonParams);
		
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The search runs before the statistic is sent. If the field was empty,
				// getSearchInputText has already written the hint into it, so the statistic gets
				// the hint text instead of an empty string.
				onSearchButton();
				if (mInputView != null){
					UserBehaviorStatUtils.sendTvSearchButtonClick(isResultPage(), mInputView.getText().toString());
				}
			}
		});
		
		// The dropdown uses the same scaled width as the input field so it lines up under it.
		mAssociateContainer = (RelativeLayout)findViewById(R.id.search_associate_container_id);
		RelativeLayout.LayoutParams assoContainerParams = (RelativeLayout.LayoutParams)mAssociateContainer.getLayoutParams();
		assoContainerParams.width = SEARCH_INPUT_WIDTH;
		assoContainerParams.height = SEARCH_ASSOCIATE_HEIGHT;
		mAssociateContainer.setLayoutParams(assoContainerParams);
		
		mAssociateListView = (VogueAssociationListView)findViewById(R.id.search_associate_list_id);
		RelativeLayout.LayoutParams assoListParams = (RelativeLayout.LayoutParams)mAssociateListView.getLayoutParams();
		assoListParams.topMargin = SEARCH_ASSOCIATE_TOP_MARGIN;
		mAssociateListView.setLayoutParams(assoListParams);
		
		RelativeLayout topBarContainer = (RelativeLayout)findViewById(R.id.search_top_bar_container_id);
		RelativeLayout.LayoutParams topBarParams = (RelativeLayout.LayoutParams)topBarContainer.getLayoutParams();
		topBarParams.topMargin = SEARCH_TOP_DIVIDER_TOP_MARGIN;
		topBarContainer.setLayoutParams(topBarParams);
		
		ImageView divider = (ImageView)findViewById(R.id.search_top_divider_id);
		RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams)divider.getLayoutParams();
		dividerParams.width = SEARCH_TOP_DIVIDER_WIDTH;
		divider.setLayoutParams(dividerParams);
		
		mRecommendsContainer = (RelativeLayout)findViewById(R.id.search_recommends_container_id);
		
		RelativeLayout hotsContainer = (RelativeLayout)findViewById(R.id.search_hots_container_id);
		RelativeLayout.LayoutParams hotsContainerParams = (RelativeLayout.LayoutParams)hotsContainer.getLayoutParams();
		hotsContainerParams.width = SEARCH_HOTS_WIDTH;
		hotsContainerParams.topMargin = SEARCH_HOTS_TOP_MARGIN;
		hotsContainerParams.leftMargin = SEARCH_HOTS_LEFT_MARGIN;
		hotsContainer.setLayoutParams(hotsContainerParams);
		
		TextView hotsTittle = (TextView)findViewById(R.id.hots_title_id);
		hotsTittle.setTextSize(TypedValue.COMPLEX_UNIT_PX, HOTS_TITLE_SIZE);
		
		mHotsScrollView = (SearchHotsScrollView)findViewById(R.id.hots_scroller_id);
		
		ImageView verDivider = (ImageView)findViewById(R.id.search_vertical_divider_id);
		RelativeLayout.LayoutParams verDividerParams = (RelativeLayout.LayoutParams)verDivider.getLayoutParams();
		verDividerParams.topMargin = VERTICAL_DIVIDER_TOP_MARGIN;
		verDivider.setLayoutParams(verDividerParams);
		
		mOthersScrollView = (ScrollView)findViewById(R.id.others_scroller_id);
		RelativeLayout.LayoutParams otherScrollParams = (RelativeLayout.LayoutParams)mOthersScrollView.getLayoutParams();
		otherScrollParams.leftMargin = SEARCH_OTHER_LEFT_MARGIN;
		otherScrollParams.topMargin = SEARCH_HOTS_TOP_MARGIN;
		mOthersScrollView.setLayoutParams(otherScrollParams);
		
		TextView othersTittle = (TextView)findViewById(R.id.others_title_id);
		othersTittle.setTextSize(TypedValue.COMPLEX_UNIT_PX, HOTS_TITLE_SIZE);

		mOtherListView = (AutoLineBreakLayout)findViewById(R.id.other_search_list_id);
		LinearLayout.LayoutParams otherListParams = (LinearLayout.LayoutParams)mOtherListView.getLayoutParams();
		otherListParams.width = OTHERS_SEARCH_LIST_WIDTH;
		otherListParams.leftMargin = OTHERS_SEARCH_LIST_LEFT_MARGIN;
		otherListParams.topMargin = OTHERS_SEARCH_LIST_TOP_MARGIN;
		mOtherListView.setLayoutParams(otherListParams);
		// AutoLineBreakLayout reports its wrapped content height here. Sending it through the
		// handler applies the new height after the current layout callback returns rather than
		// inside it.
		mOtherListView.setOnLayoutListener(new AutoLineBreakLayout.OnLayoutListener() {
			
			@Override
			public void onLayout(int height) {
				Message msg = mHandler.obtainMessage(MESSAGE_UPDATE_SEARCH_ALL_VIEW, height, 0);
				mHandler.sendMessage(msg);
			}
		});
		
		TextView promotionTitle = (TextView)findViewById(R.id.promotion_title_id);
		LinearLayout.LayoutParams proTitleParams = (LinearLayout.LayoutParams)promotionTitle.getLayoutParams();
		proTitleParams.topMargin = PROMOTION_TITLE_TOP_MARGIN;
		promotionTitle.setLayoutParams(proTitleParams);
		promotionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, PROMOTION_TITLE_SIZE);

		ImageView promotionDivider = (ImageView)findViewById(R.id.promotion_divider_id);
		LinearLayout.LayoutParams proDiviParams = (LinearLayout.LayoutParams)promotionDivider.getLayoutParams();
		proDiviParams.topMargin = PROMOTION_DIVIDER_TOP_MARGIN;
		proDiviParams.rightMargin = OTHERS_SEARCH_DIVIDER_RIGHT_MARGIN;
		promotionDivider.setLayoutParams(proDiviParams);
		
		mPromotionListView = (AutoLineBreakLayout)findViewById(R.id.promotion_list_id);
		LinearLayout.LayoutParams promotionListParams = (LinearLayout.LayoutParams)mPromotionListView.getLayoutParams();
		promotionListParams.width = OTHERS_SEARCH_LIST_WIDTH;
		promotionListParams.leftMargin = OTHERS_SEARCH_LIST_LEFT_MARGIN;
		promotionListParams.topMargin = PROMOTION_LIST_TOP_MARGIN;
		mPromotionListView.setLayoutParams(promotionListParams);
		mPromotionListView.setOnLayoutListener(new AutoLineBreakLayout.OnLayoutListener() {
			
			@Override
			public void onLayout(int height) {
				Message msg = mHandler.obtainMessage(MESSAGE_UPDATE_PROMOTION_LIST_VIEW, height, 0);
				mHandler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Sizes the results view, its header with title and count, the result list, and the no-result
	 * message with its image and divider, using the scaled constants. It keeps references only to
	 * the containers, count text and list that are changed later.
	 */
	private void initResultView(){
		mSearchResultContainer = (RelativeLayout)findViewById(R.id.search_result_container_id);
		mNoSearchResultContainer = (RelativeLayout)findViewById(R.id.search_no_result_container_id);
		LinearLayout noResultContainer = (LinearLayout)findViewById(R.id.search_not_found_container_id);
		RelativeLayout.LayoutParams noResultContainerParams = (RelativeLayout.LayoutParams)noResultContainer.getLayoutParams();
		noResultContainerParams.leftMargin = NO_RESULT_CONTAINER_LEFT_MARGIN;
		noResultContainerParams.topMargin = NO_RESULT_CONTAINER_TOP_MARGIN;
		noResultContainer.setLayoutParams(noResultContainerParams);
		
		ImageView noResultImage = (ImageView)findViewById(R.id.no_result_image_id);
		LinearLayout.LayoutParams noResultImageParams = (LinearLayout.LayoutParams)noResultImage.getLayoutParams();
		noResultImageParams.width = NO_RESULT_IMAGE_WIDTH_HEIGHT;
		noResultImageParams.height = NO_RESULT_IMAGE_WIDTH_HEIGHT;
		noResultImage.setLayoutParams(noResultImageParams);
		
		ImageView noResultDivider = (ImageView)findViewById(R.id.search_no_result_divider_id);
		RelativeLayout.LayoutParams divicerParams = (RelativeLayout.LayoutParams)noResultDivider.getLayoutParams();
		divicerParams.width = SEARCH_TOP_DIVIDER_WIDTH;
		divicerParams.topMargin = SEARCH_NO_RESULT_DIVIDER_TOP_MARGIN;
		noResultDivider.setLayoutParams(divicerParams);
		
		TextView noResultText = (TextView)findViewById(R.id.no_result_text_id);
		LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams)noResultText.getLayoutParams();
		textParams.leftMargin = NO_RESULT_TEXT_LEFT_MARGIN;
		noResultText.setLayoutParams(textParams);
		noResultText.setTextSize(TypedValue.COMPLEX_UNIT_PX, NO_RESULT_TEXT_SIZE);
		
		mSearchResultListContainer = (RelativeLayout)findViewById(R.id.search_result_list_container_id);
		RelativeLayout.LayoutParams resultConParams = (RelativeLayout.LayoutParams)mSearchResultListContainer.getLayoutParams();
		resultConParams.topMargin = RESULT_LIST_CONTAINER_TOP_MARGIN;
		resultConParams.leftMargin = RESULT_LIST_CONTAINER_LEFT_MARGIN;
		mSearchResultListContainer.setLayoutParams(resultConParams);
		
		TextView resultTittle = (TextView)findViewById(R.id.search_result_title_id);
		resultTittle.setTextSize(TypedValue.COMPLEX_UNIT_PX, RESULT_TITLE_TEXT_SIZE);
		
		mResultCountText = (TextView)findViewById(R.id.search_result_count_id);
		RelativeLayout.LayoutParams countParams = (RelativeLayout.LayoutParams)mResultCountText.getLayoutParams();
		countParams.leftMargin = RESULT_COUNT_LEFT_MARGIN;
		mResultCountText.setLayoutParams(countParams);
		mResultCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, RESULT_COUNT_TEXT_SIZE);
		
		mResultListView = (VogueSearchResultListView)findViewById(R.id.search_result_list_id);
		RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams)mResultListView.getLayoutParams();
		listParams.topMargin = RESULT_LIST_TOP_MARGIN;
		mResultListView.setLayoutParams(listParams);
	}

	/**
	 * Sets the height that mPromotionListView reported for its wrapped rows so the enclosing
	 * scroll area can measure the full list.
	 */
	private void updatePromotionListView(int height){
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mPromotionListView.getLayoutParams();
		params.height = height;
		mPromotionListView.setLayoutParams(params);
	}
	
	/**
	 * Same as updatePromotionListView, for the keyword list above the promotions.
	 */
	private void updateSearchAllView(int height){
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mOtherListView.getLayoutParams();
		params.height = height;
		mOtherListView.setLayoutParams(params);
	}
	
	/**
	 * The results page counts as open whenever the results container is VISIBLE. This is used for
	 * the back and search-button statistics.
	 */
	private boolean isResultPage(){
		if (mSearchResultContainer != null && mSearchResultContainer.getVisibility() == View.VISIBLE){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Switches between results and recommendations so only one of them is visible. It does nothing
	 * once either container has been released.
	 */
	private void showSearchResult(boolean show){
		if (mSearchResultContainer != null && mRecommendsContainer != null){
			if (show){
				mSearchResultContainer.setVisibility(View.VISIBLE);
				mRecommendsContainer.setVisibility(View.GONE);
			}else{
				mSearchResultContainer.setVisibility(View.GONE);
				mRecommendsContainer.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Controls the no-result container separately from showSearchResult, so callers set both.
	 */
	private void showNoResult(boolean show){
		if (mNoSearchResultContainer != null){
			if (show){
				mNoSearchResultContainer.setVisibility(View.VISIBLE);
			}else{
				mNoSearchResultContainer.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Fills the string_search_result_count format with the total from the server, not with the
	 * number of categories in the list.
	 */
	private void setSearchResultCount(int count){
		if (mResultCountText != null){
			mResultCountText.setText(getResources().getString(R.string.string_search_result_count,count));
		}
	}

	/**
	 * The first call creates the adapter, sets the click handler that starts a search for the
	 * chosen keyword, and attaches it. Later calls only replace the list, which may be null.
	 */
	private void setAssociationListView(List<DatasSearchForEpName> list){
		if (mAssociateListView != null){
			if (mSearchAssociateListAdapter == null){
				mSearchAssociateListAdapter = new SearchAssociateListAdapter(list);
				mSearchAssociateListAdapter.setOnItemClickListener(new SearchAssociateListAdapter.OnItemClickListener() {					
					@Override
					public void onClick(String keyword) {
						onAssociationItemClick(keyword);
					}
				});
				mAssociateListView.setAdapter(mSearchAssociateListAdapter);
			}else{
				mSearchAssociateListAdapter.setList(list);
			}
		}
	}
	
	private void showAssociationList(boolean show){
		if (mAssociateContainer != null){
			if (show){
				mAssociateContainer.setVisibility(View.VISIBLE);
			}else{
				mAssociateContainer.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Does nothing for an empty keyword or an empty URL. The JSON reply comes back as
	 * MESSAGE_GET_SEARCH_ASSOCIATION, and each keystroke can send its own request.
	 */
	private void getAssociateList(String keyword){
		if (!TextUtils.isEmpty(keyword)){
			String url = VogueInterfaceManager.getSearchAssociation(keyword);
			if (!TextUtils.isEmpty(url)){
				VogueInterfaceManager.requestAdvJsonFromUrlWithHeader(url, 
						JsonSearchForEpName.class, Globals.gToken, mHandler, MESSAGE_GET_SEARCH_ASSOCIATION);
			}
		}
	}
	
	/**
	 * Returns the typed text, or the hint when nothing is typed. The hint is then written into the
	 * field so the searched keyword stays visible. That setText skips the association request.
	 * Returns null once mInputView has been released.
	 */
	private String getSearchInputText(){
		String text = null;
		if (mInputView != null){
			text = mInputView.getText().toString();
			if (TextUtils.isEmpty(text)){
				text = mInputView.getHint().toString();
				if (!TextUtils.isEmpty(text)){
					mInputDisableTextWatcher = true;
					mInputView.setText(text);
				}
			}
		}
		return text;
	}
	
	/**
	 * Requests the hot rank list, which arrives as MESSAGE_GET_SEARCH_RANK_LIST and fills
	 * mHotsScrollView. An empty URL means no request is sent, so the hots area stays empty.
	 */
	private void getHotSearchRankList(){
		String url = VogueInterfaceManager.getHotSearchRankUrl();
		Log.d(TAG, "getHotSearchRankList: url="+url);
		if (!TextUtils.isEmpty(url)){
			VogueInterfaceManager.requestAdvJsonFromUrlWithHeader(url, 
					JsonGetSearchHotRank.class, Globals.gToken, mHandler, MESSAGE_GET_SEARCH_RANK_LIST);
		}
	}
	
	/**
	 * Requests the keyword list for mOtherListView. The reply is parsed as JsonSearchAll under
	 * MESSAGE_GET_SEARCH_ALL_LIST.
	 */
	private void getHotSearchAllList(){
		String url = VogueInterfaceManager.getHotSearchAllUrl();		
		Log.d(TAG, "getHotSearchAllList: url="+url);
		if (!TextUtils.isEmpty(url)){
			VogueInterfaceManager.requestAdvJsonFromUrlWithHeader(url, 
					JsonSearchAll.class, Globals.gToken, mHandler, MESSAGE_GET_SEARCH_ALL_LIST);
		}
	}
	
	/**
	 * Uses the same JsonSearchAll response type as the keyword list. Only the message code sends
	 * the result to the promotion list.
	 */
	private void getPromotionList(){
		String url = VogueInterfaceManager.getTvPromotionListUrl();
		Log.d(TAG, "getPromotionList: url="+url);
		if (!TextUtils.isEmpty(url)){
			VogueInterfaceManager.requestAdvJsonFromUrlWithHeader(url, 
					JsonSearchAll.class, Globals.gToken, mHandler, MESSAGE_GET_PROMOTION_LIST);
		}
	}
	
	/**
	 * Requests the default keyword that onDefaultSearchKeyword turns into the input hint.
	 */
	private void getDefaultSearchKeyword(){
		String url = VogueInterfaceManager.getSearchKeywordUrl();
		Log.d(TAG, "getDefaultSearchKeyword: url="+url);
		if (!TextUtils.isEmpty(url)){
			VogueInterfaceManager.requestAdvJsonFromUrlWithHeader(url, 
					JsonHotSearchOne.class, Globals.gToken, mHandler, MESSAGE_GET_SEARCH_KEYWORD);
		}
	}
	
	/**
	 * A parse or cast failure is logged and leaves the list null. The adapter is still created or
	 * updated with that null list, so a failed request still sets up the keyword list view.
	 */
	private void onSearchAllList(Object obj){
		List<String> list = null;
		try {
			if (obj != null){
				JsonSearchAll json = (JsonSearchAll)obj;
				if (json != null){
					JsonSearchAllInfo datas = json.getDatas();
					if (datas != null){
						list = datas.getWordList();
					}
				}
			}
		}catch (Exception e) {
			Log.w(TAG, "onSearchAllList error:"+e);
		}
		if (mOtherListView != null){
			if (mSearchAllListAdapter == null){
				mSearchAllListAdapter = new SearchAllListAdapter(list);
				mSearchAllListAdapter.setOnItemClickListener(new SearchAllListAdapter.OnItemClickListener() {
					
					// Clicking a keyword records a statistic and then searches it the same way an
					// association click does.
					@Override
					public void onItemClick(String keyword) {
						UserBehaviorStatUtils.sendTvSearchAllItemClick(keyword);
						onAssociationItemClick(keyword);
					}
				});
				mOtherListView.setAdapter(mSearchAllListAdapter);
			}else{
				mSearchAllListAdapter.setList(list);
			}
		}
	}
	
	/**
	 * Same parsing and adapter flow as onSearchAllList, with its own adapter, view and click
	 * statistic.
	 */
	private void onPromotionList(Object obj){
		List<String> list = null;
		try {
			if (obj != null){
				JsonSearchAll json = (JsonSearchAll)obj;
				if (json != null){
					JsonSearchAllInfo datas = json.getDatas();
					if (datas != null){
						list = datas.getWordList();
					}
				}
			}
		}catch (Exception e) {
			Log.w(TAG, "onPromotionList error:"+e);
		}
		if (mPromotionListView != null){
			if (mPromotionListAdapter == null){
				mPromotionListAdapter = new SearchAllListAdapter(list);
				mPromotionListAdapter.setOnItemClickListener(new SearchAllListAdapter.OnItemClickListener() {
					
					@Override
					public void onItemClick(String keyword) {
						UserBehaviorStatUtils.sendTvPromotionItemClick(keyword);
						onAssociationItemClick(keyword);
					}
				});
				mPromotionListView.setAdapter(mPromotionListAdapter);
			}else{
				mPromotionListAdapter.setList(list);
			}
		}
	}

	/**
	 * When the response has no word, the hint is left unchanged, so an empty search box with an
	 * empty hint makes the search button do nothing.
	 */
	private void onDefaultSearchKeyword(Object obj){
		if (obj != null){
			try {
				JsonHotSearchOne json = (JsonHotSearchOne)obj;
				if (json != null){
					DatasHotSearchOne datas = json.getDatas();
					if (datas != null){
						mDefaultSearchKeyword = datas.getWord();
						if (!TextUtils.isEmpty(mDefaultSearchKeyword) && mInputView != null){
							mInputView.setHint(mDefaultSearchKeyword);
						}
					}
				}
			} catch (Exception e) {
				Log.w(TAG, "onDefaultSearchKeyword error:"+e);
			}
		}
	}
	
	/**
	 * A null or malformed response still creates or updates the adapter, with a null list.
	 * Clicking an item opens the details page for its id and index, not a keyword search.
	 */
	private void onHotRankList(Object obj){
		List<VideoRankList> list = null;
		try {
			if (obj != null){
				JsonGetSearchHotRank json = (JsonGetSearchHotRank)obj;
				if (json != null){
					DataSearchHotRank datas = json.getDatas();
					if (datas != null){
						list = datas.getInfo();						
					}
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "onHotRankList error:"+e);
		}
		if (mHotsScrollView != null){
			if (mHotsListAdapter == null){
				mHotsListAdapter = new HotsListAdapter(list);
				mHotsListAdapter.setOnItemClickListener(new HotsListAdapter.OnItemClickListener() {
					
					@Override
					public void onClick(long allTvId, int index) {
						startDetailsPageWithoutResult(allTvId,index);
					}
				});
				mHotsScrollView.setAdapter(mHotsListAdapter);
			}else{
				mHotsListAdapter.setList(list);
			}
		}
	} 
	
	/**
	 * Empty input with an empty hint sends nothing. Otherwise the keyword is stored before the
	 * request so the result handler can report it, and the reply arrives as MESSAGE_COLUMN_SEARCH.
	 */
	private void onSearchButton(){
		String keywod = getSearchInputText();
		if (!TextUtils.isEmpty(keywod)){
			mSearcheKeyword = keywod;
			String url = VogueInterfaceManager.getColumnSearchUrl(keywod);
			Log.d(TAG, "onSearchButton: url="+url);
			if (!TextUtils.isEmpty(url)){
				VogueInterfaceManager.requestAdvJsonFromUrlWithHeader(url, 
						JsonColumnSearch.class, Globals.gToken, mHandler, MESSAGE_COLUMN_SEARCH);
			}
		}
	}
	/**
	 * Reads the category list and total count from the column search reply. A failure leaves the
	 * list null and the count at 0, which ends up on the no-result branch.
	 */
	private void onSearchResult(Object obj) {
		List<ColumnSearchCategory> list = null;
		int count = 0;
		try {
			if (obj != null){
				JsonColumnSearch json = (JsonColumnSearch)obj;
				if (json != null){
					DatasColumnSearch datas = json.getDatas();
					if (datas != null){
						list = datas.getColumns();
						count = datas.getAllCount();
					}
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "onSearchResult error:"+e);
		}
		if (mResultListView != null){
			if (mSearchResultListAdapter == null){
				mSearchResultListAdapter = new VogueSearchResultListAdapter(list);
				mResultListView.setAdapter(mSearchResultListAdapter);
			}else{
				mSearchResultListAdapter.setList(list);
			}
		}
		
		// Which containers end up shown is decided by the branch below. A reply of 3 categories
		// with allCount 27 shows the results with a count of 27 and focuses the first item, while
		// a null or empty list brings the recommendations back with the no-result view over them.
		showSearchResult(true);
		if (list != null && list.size()>0){
			setSearchResultCount(count);
			showSearchResult(true);
			showNoResult(false);
			if (mResultListView != null){
			    mResultListView.requestFirstItemFocus();
			}
		}else{
			// Puts the recommendations back under the no-result message and reports the keyword
			// kept in mSearcheKeyword.
			showSearchResult(false);
			showNoResult(true);
			UserBehaviorStatUtils.sendTvSearchNoResult(mSearcheKeyword);
		}
	}
	
	/**
	 * Called with null from the text watcher to clear the dropdown. A reply with a null or
	 * wrong-typed body is handled the same way: the list becomes null and the dropdown is hidden.
	 */
	private void onSearchAssociation(Object obj){
		List<DatasSearchForEpName> list = null;
		if (obj != null){
			try {
				JsonSearchForEpName json = (JsonSearchForEpName)obj;
				if (json != null){
					list = json.getDatas();
				}
			} catch (Exception e) {
				Log.e(TAG, "onSearchAssociation, e:" + e);
			}
		}
		setAssociationListView(list);
		// The dropdown is visible only when there is at least one suggestion. This also controls
		// whether DPAD_DOWN from the input moves into it.
		showAssociationList(list != null && list.size()>0);
	}
	
	/**
	 * Shared entry point for association, keyword-list and promotion clicks. An empty keyword, or
	 * a released input field, does nothing.
	 */
	private void onAssociationItemClick(String keyword){
		if (!TextUtils.isEmpty(keyword)){
			Log.d(TAG, "onAssociationItemClick: keyword="+keyword);
			if (mInputView != null){
				// The flag is set before setText so the text change does not start an association
				// request for a keyword that is about to be searched. onSearchButton then reads
				// the new text back from the field.
				mInputDisableTextWatcher = true;
				mInputView.setText(keyword);
				onSearchButton();
				showAssociationList(false);
			}
		}
	}
}
