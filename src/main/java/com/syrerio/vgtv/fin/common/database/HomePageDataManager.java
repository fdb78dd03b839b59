/*
 * Caches a TV home page's category list and each category's video list, with a memory cache of
 * soft references over a database helper and network refreshes. getHomePageData returns categories
 * stored in the database, then checkUpdate fetches the remote list through mHandler, and
 * onCategoryRequestResult replaces mAlbums, merges remembered update times and rewrites the
 * database. Per-category lists come from getAlbumList (cache, then database), and getAlbumInfoList
 * or getAlbumUpdate refresh them through onHomeCategoryPageInfo. Filter navigation info is kept
 * per page id in mFilterInfos. One OnDataSetChangedListener receives every result, and destroy
 * writes the categories back and closes the helper.
 */
package com.syrerio.vgtv.fin.common.database;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.VogueInterfaceManager;
import com.syrerio.vgtv.fin.common.bean.json.JsonGetHomeCategoryPage;
import com.syrerio.vgtv.fin.common.bean.json.JsonIndex;
import com.syrerio.vgtv.fin.common.bean.json.JsonListData;
import com.syrerio.vgtv.fin.common.bean.json.JsonPageContent;
import com.syrerio.vgtv.fin.common.bean.json.JsonVideoPath;
import com.syrerio.vgtv.fin.common.xutils.SyrerioHttpManager;
import com.syrerio.vgtv.fin.tv.bean.JsonHomeNavInfo;
import com.syrerio.vgtv.fin.tv.bean.JsonNavResultInfo;
import com.syrerio.vgtv.fin.tv.bean.JsonNavigationBarSearch;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * This class caches TV home page data.
 *
 */
public class HomePageDataManager {
	private static final String TAG = "HomePageDataManager";

	/**
	 * Message codes for mHandler: checkUpdate passes MSG_GET_CATEGORY_LIST to requestJsonFromUrl
	 * and handleMessage routes it to onCategoryRequestResult, while MSG_GET_ALBUM_INFO is routed
	 * to onAlbumInfosRequestResult.
	 */
	private static final int MSG_GET_CATEGORY_LIST = 1;
	private static final int MSG_GET_ALBUM_INFO = 2;

	/**
	 * The single shared instance, built lazily by getInstance and cleared by destroy; the Context
	 * given on first creation is the one kept until destroy.
	 */
	private static HomePageDataManager mInstance = null;
	// The interface for overall UI update callback.
	private OnDataSetChangedListener mOnDataSetChangedListener = null;
	/**
	 * Held only until recycle sets it to null; the database helper is built from the same Context
	 * in the constructor.
	 */
	private Context mContext = null;
	
	private HompageDataBaseHelper mDatabaseHelper = null;
	/**
	 * Replies still outstanding from getAlbumInfos: set to the list size before any request starts
	 * and decremented by each reply, whether it succeeded or not.
	 */
	private int mUpdateCount = 0;

	/**
	 * Video lists keyed by page id; the soft references let the garbage collector reclaim lists
	 * under memory pressure, so an entry can exist yet yield null, and callers then fall back to
	 * the database.
	 */
	private SparseArray<SoftReference<List<JsonVideoPath>>> mCache = null;
	/**
	 * Latest known update time per page id, kept apart from mAlbums so the times survive when
	 * onCategoryRequestResult swaps in a freshly parsed remote list whose entries carry the
	 * server's times.
	 */
	private SparseArray<Long> mUpdateTimes = null;
	/**
	 * Filter navigation info per page id; it stays null until the first setFilterInfo, so until
	 * then every filter query returns its default.
	 */
	private SparseArray<JsonHomeNavInfo> mFilterInfos = null;
	/**
	 * Categories in display order; after onCategoryRequestResult each entry's position equals its
	 * index, and most methods index this list directly by position.
	 */
	private List<JsonPageContent> mAlbums = null;
	// Cache current request urls.
	private List<String> mRequestUrls = null;

	/**
	 * Position and page id of the latest getAlbumInfoList call; its HTTP callback reads these
	 * fields when the reply arrives, so a newer call made before an older reply comes back changes
	 * where that reply is stored.
	 */
	private int mPosition = 0;
	/**
	 * Same role for getAlbumNavList; onHomeNavInfo stores and reports under mNavPageId rather than
	 * under its own pageId argument.
	 */
	private int mNavPosition = 0;
	private int mPageId = 0;
	private int mNavPageId = 0;
	
	/**
	 * Private so instances come only from getInstance; the video cache starts empty while the
	 * update-time and filter maps stay null until first written.
	 */
	private HomePageDataManager(Context c) {
		mContext = c;

		mDatabaseHelper = new HompageDataBaseHelper(c);

		mCache = new SparseArray<SoftReference<List<JsonVideoPath>>>();
	}

	/**
	 * There is no synchronization here; once an instance exists every later call returns it and
	 * ignores the Context passed in.
	 */
	public static HomePageDataManager getInstance(Context c) {
		if (mInstance == null) {
			mInstance = new HomePageDataManager(c);
		}

		return mInstance;
	}
	
	/**
	 * Saves the current categories to the database, empties the memory cache, closes the helper,
	 * then drops the instance so the next getInstance builds a fresh one.
	 */
	public static void destroy() {
		if (mInstance != null) {
			mInstance.recycle();
			
			mInstance = null;
		}
	}

	/**
	 * Only one listener is held: a second call replaces the first, and null stops all callbacks.
	 */
	public void setOnDataSetChangedListenert(OnDataSetChangedListener l) {
		mOnDataSetChangedListener = l;
	}
	
	/**
	 * Check if specified category in filter mode.
	 * 
	 * @param pageId
	 * @return true if in filter mode, otherwise return false.
	 */
	public boolean isCategoryFiltered(int pageId) {
		boolean isFilterMode = false;
		
		// Returns false both before any filter info exists and for a page id with no entry.
		if (mFilterInfos != null) {
			JsonHomeNavInfo info = mFilterInfos.get(pageId);
			if (info != null) {
				isFilterMode = info.isInFilterMode();
				Log.d(TAG, "FilterFlag: isCategoryFiltered, pageId=" + pageId + ", filtered=" + isFilterMode);
			}
		}
		
		return isFilterMode;
	}
	
	/**
	 * Set filter info to specified category.
	 * 
	 * @param pageId The category id.
	 * @param info
	 */
	public void setFilterInfo(int pageId, JsonHomeNavInfo info) {
		if (mFilterInfos == null) {
			mFilterInfos = new SparseArray<JsonHomeNavInfo>();
		}
		
		// A null info is ignored. When the page already has info, its filter-mode flag is copied
		// onto the replacement, so a fresh navigation reply does not reset whether the filter menu
		// is shown: old info in filter mode plus new info gives new info in filter mode.
		if (info != null) {
			JsonHomeNavInfo filter = mFilterInfos.get(pageId);
			if (filter != null) {
				info.setFilterMode(filter.isInFilterMode());
			}
			
			mFilterInfos.put(pageId, info);
			Log.d(TAG, "FilterFlag: setFilterInfo, pageId=" + pageId + ", info=" + info);
		}
	}
	
	/**
	 * Set to show/hide category filter menu according to the filter icon status.
	 * 
	 * @param pageId
	 * @param isFilter
	 */
	public void setFilterMode(int pageId, boolean isFilter) {
		// Does nothing for a page id with no stored info, so setFilterInfo must have stored the
		// page first.
		if (mFilterInfos != null) {
			JsonHomeNavInfo info = mFilterInfos.get(pageId);
			if (info != null) {
				Log.d(TAG, "FilterFlag: setFilterMod, pageId=" + pageId + ", isFilter=" + isFilter);
				info.setFilterMode(isFilter);
				
				mFilterInfos.put(pageId, info);
			}
		}
	}
	
	/**
	 * Get filter info to specified category.
	 * 
	 * @param pageId Pointed category id.
	 * @return JsonHomeNavInfo instance
	 */
	public JsonHomeNavInfo getFilterInfo(int pageId) {
		JsonHomeNavInfo ret = null;

		if (mFilterInfos != null) {
			ret = mFilterInfos.get(pageId);
		}
		
		return ret;
	}
	
	/**
	 * Get one album list by pointed page id.
	 * 
	 * @param position
	 * @param pageId
	 * @return
	 */
	public List<JsonVideoPath> getAlbumList(int position, int pageId) {
		// Memory cache first; on a miss (never cached or reclaimed) the database is read, which
		// also refills the cache. Returns null when neither holds the page; position is used only
		// for the database lookup.
		List<JsonVideoPath> list = getAlbumListFromCache(pageId);
		if (list == null) {
			list = getAlbumListFromDb(position, pageId);
		}
		
		return list;
	}
	
	/**
	 * Returns 2 when the category at position is brand style and 1 otherwise, including when no
	 * categories are loaded. When mAlbums is set, position must be a valid index into it.
	 */
	public int getAlbumStyle(int position) {
		int style = 1;
		
		if (mAlbums != null) {
			JsonPageContent albumInfo = mAlbums.get(position);
			if (albumInfo != null) {
				if (albumInfo.isBrandStyle()) {
					style = 2;
				}
			}
		}
		
		return style;
	}
	
	/**
	 * Get all categories/ableum names.
	 * 
	 * @return A list of titles of all categories.
	 */
	public List<JsonPageContent> getAlbumTitleList() {
		// Reads the database only when nothing is in memory, an empty list included; unlike
		// getHomePageData it never starts a network request.
		if (mAlbums == null || (mAlbums != null && mAlbums.size() <= 0)) {
			mAlbums = getAlbumsFromDb();
		}
		
		return mAlbums;
	}
	
	/**
	 * Builds a new list on every call with nine categories, page ids 1001 to 1009 at positions 0
	 * to 8; it is not stored in mAlbums.
	 */
	public List<JsonPageContent> getFakeCategoryList() {
		List<JsonPageContent> contentList = new ArrayList<JsonPageContent>();
		
		JsonPageContent pageContent = new JsonPageContent();
		pageContent.setName("推荐");
		pageContent.setPageId(1001);
		pageContent.setPosition(0);
		contentList.add(pageContent);

		pageContent = new JsonPageContent();
		pageContent.setName("时尚");
		pageContent.setPageId(1002);
		pageContent.setPosition(1);
		contentList.add(pageContent);
		
		pageContent = new JsonPageContent();
		pageContent.setName("系列");
		pageContent.setPageId(1003);
		pageContent.setPosition(2);
		contentList.add(pageContent);
		
		pageContent = new JsonPageContent();
		pageContent.setName("广告");
		pageContent.setPageId(1004);
		pageContent.setPosition(3);
		contentList.add(pageContent);
		
		pageContent = new JsonPageContent();
		pageContent.setName("品牌");
		pageContent.setPageId(1005);
		pageContent.setPosition(4);
		contentList.add(pageContent);
		
		pageContent = new JsonPageContent();
		pageContent.setName("故事");
		pageContent.setPageId(1006);
		pageContent.setPosition(5);
		contentList.add(pageContent);
		
		pageContent = new JsonPageContent();
		pageContent.setName("音乐");
		pageContent.setPageId(1007);
		pageContent.setPosition(6);
		contentList.add(pageContent);
		
		pageContent = new JsonPageContent();
		pageContent.setName("高清");
		pageContent.setPageId(1008);
		pageContent.setPosition(7);
		contentList.add(pageContent);
		
		pageContent = new JsonPageContent();
		pageContent.setName("亲子");
		pageContent.setPageId(1009);
		pageContent.setPosition(8);
		contentList.add(pageContent);
		
		return contentList;
	}
	
	/**
	 * Same cache lookup as getAlbumList, but a miss is filled from createFakeCategoryList instead
	 * of the database and goes into the memory cache only; position is not used.
	 */
	public List<JsonVideoPath> getFakeCategoryList(int position, int pageId) {
		List<JsonVideoPath> list = getAlbumListFromCache(pageId);
		if (list == null) {
			list = createFakeCategoryList(pageId);
	
			addAlbumList2Cache(pageId, list);
		}
		
		return list;
	}
	
	/**
	 * Get home page data.
	 * 1. Get from database.
	 * 2. Get from network.
	 * 
	 * @return The category list.
	 */
	public List<JsonPageContent> getHomePageData() {
		// Stored categories are returned first so the UI has data at once; their update times seed
		// mUpdateTimes before checkUpdate starts the remote fetch, whose result later replaces
		// mAlbums.
		if (mAlbums == null || (mAlbums != null && mAlbums.size() <= 0)) {
			mAlbums = mDatabaseHelper.quaryAlbums();
			
			if (mAlbums != null) {
				getSavedUpdateTimes();
			}

			Log.d(TAG, "getHomePageData: mAlbums=" + mAlbums);
		}
		
		// Runs on every call, even when categories were already in memory, so each call starts one
		// network request.
		checkUpdate();
		
		return mAlbums;
	}
	
	/**
	 * Requests one category's video list from its data url. Every path that cannot start a request
	 * still calls onHomeCategoryPageInfo with updated false, so the listener always gets
	 * onAlbumListChanged. A url that getAlbumInfos listed in mRequestUrls is not requested again.
	 */
	public void getAlbumInfoList(int position) {
		if (mAlbums != null) {
			Log.d(TAG, "getAlbumInfoList: position=" + position + ", mAlbums=" + mAlbums);
			JsonPageContent albumInfo = mAlbums.get(position);
			if (albumInfo != null) {
				String strUrl = albumInfo.getDataUrl();
				
				// Stored before the request so the callback can route the reply; when mAlbums or
				// its entry is null, the fallback calls below report whatever values remain from
				// an earlier call.
				mPosition = position;
				mPageId = albumInfo.getPageId();
		
				if (!TextUtils.isEmpty(strUrl) && !isRequestInProgress(strUrl)) {
					Log.d(TAG, "getAlbumInfoList: position=" + mPosition + ", url=" + strUrl);
					SyrerioHttpManager httpManager = new SyrerioHttpManager(strUrl, JsonGetHomeCategoryPage.class, Globals.gToken, new SyrerioHttpManager.OnHttpResultListener() {						
						@Override
						public void onResult(boolean success, int status, Object response) {
							onHomeCategoryPageInfo(mPosition, mPageId, success, success ? (JsonGetHomeCategoryPage) response : null);
						}
					}, false);
					
					httpManager.connect();
				} else {
					onHomeCategoryPageInfo(mPosition, mPageId, false, null);
				}
			} else {
				onHomeCategoryPageInfo(mPosition, mPageId, false, null);
			}
		} else {
			onHomeCategoryPageInfo(mPosition, mPageId, false, null);
		}
	}
	
	/**
	 * Asks the server for changes to one category since its last known update time, taken from
	 * mAlbums at position and 0 when unknown, so position and pageId must name the same category.
	 * Both values travel with the request and come back in the callback, so overlapping calls do
	 * not overwrite each other as getAlbumInfoList's fields do. An empty url reports nothing.
	 */
	public void getAlbumUpdate(final int position, final int pageId) {
		long updateTime = getAlbumUpdateTime(position);
		String strUrl = VogueInterfaceManager.getHomeUpdata(String.valueOf(pageId), String.valueOf(updateTime));
		
		if (!TextUtils.isEmpty(strUrl)) {
			Log.i(TAG, "getAlbumUpdate: url=" + strUrl);
			
			SyrerioHttpManager httpManager = new SyrerioHttpManager(strUrl, JsonGetHomeCategoryPage.class,
					Globals.gToken, position, pageId, true, new SyrerioHttpManager.OnSublistResultListener() {						
						@Override
						public void onResult(int position, int pageId, boolean success,
								Object response) {
							Log.d(TAG, "getAlbumUpdate: position=" + position + ", pageId=" + pageId
									+ ", value=" + response);
							if (success) {								
								// A successful reply replaces the stored list for this page; a
								// failure still reports onAlbumListChanged(false).
								onHomeCategoryPageInfo(position, pageId, true, (JsonGetHomeCategoryPage) response);
							} else {
								Log.i(TAG, "getAlbumUpdate: position=" + position + ", pageId=" + pageId + ", no update.");
								onHomeCategoryPageInfo(position, pageId, false, null);
							}
						}
					});
			httpManager.withoutCache().connect();
		}
	}
	
	/**
	 * Fetches filter navigation info for one category from its nav url, delivered through
	 * onHomeNavInfo. An empty or in-progress url reports onNavListReady with no new info, but a
	 * null mAlbums or null entry reports nothing at all.
	 */
	public void getAlbumNavList(int position) {
		if (mAlbums != null) {
			Log.d(TAG, "getAlbumNavList: position=" + position + ", mAlbums=" + mAlbums);
			JsonPageContent albumInfo = mAlbums.get(position);
			if (albumInfo != null) {
				String strUrl = albumInfo.getNavUrl();
				
				mNavPosition = position;
				mNavPageId = albumInfo.getPageId();

				if (!TextUtils.isEmpty(strUrl) && !isRequestInProgress(strUrl)) {
					Log.d(TAG, "getAlbumNavList: position=" + mNavPosition + ", url=" + strUrl);
					SyrerioHttpManager httpManager = new SyrerioHttpManager(strUrl, JsonHomeNavInfo.class, Globals.gToken, new SyrerioHttpManager.OnHttpResultListener() {
						
						@Override
						public void onResult(boolean success, int status, Object response) {
							Log.d(TAG, "getAlbumNavList: success=" + success + ", status=" + status);

							if (success) {
								onHomeNavInfo(mNavPosition, mNavPageId, (JsonHomeNavInfo) response);
							} else {
								onHomeNavInfo(mNavPosition, mNavPageId, null);
							}
						}
					}, false);
					
					httpManager.connect();
				} else {
					Log.e(TAG, "getAlbumNavList: positon=" + position + ", mNavPageId=" + mNavPageId + ", no url!!!");
					onHomeNavInfo(mNavPosition, mNavPageId, null);
				}
			}
		}
	}
	
	/**
	 * Records a filter choice on the page's info, then searches with the page's resulting filter
	 * tags and stores the results through onHomeNavResult. A failed search is only logged and the
	 * listener is not told; a page with no info, or an empty url, starts no request.
	 */
	public void getHomeNavResult(final int pageId, int idx, int position) {
		Log.d(TAG, "getHomeNavResult: pageId=" + pageId + ", idx=" + idx + ", position=" + position);
		if (mFilterInfos != null) {
			JsonHomeNavInfo info = mFilterInfos.get(pageId);
			if (info != null) {
				info.setCondition(idx, position);

				// Packs the row and choice into one id that returns in the callback: idx 2 and
				// position 3 give 2 * 1000 + 3 + 1 = 2004. The first choice of row 0 gives 1,
				// distinct from the 0 that getNavResultList sends, and ids stay unique while
				// position is at most 999.
				final int filterId = idx * 1000 + position + 1;
				String strUrl = VogueInterfaceManager.getHomeNavigationBarSearchUrl(info.getFilterTags());
				if (!TextUtils.isEmpty(strUrl)) {				
					Log.i(TAG, "getHomeNavResult: url=" + strUrl);
					SyrerioHttpManager httpManager = new SyrerioHttpManager(strUrl, JsonNavigationBarSearch.class,
							Globals.gToken, filterId, pageId, true, new SyrerioHttpManager.OnSublistResultListener() {						
										@Override
										public void onResult(int position, int pageId, boolean success,
												Object response) {
											Log.d(TAG, "getHomeNavResult: filterId=" + position + ", pageId=" + pageId
													+ ", value=" + response);
											if (success) {
												onHomeNavResult(position, pageId, (JsonNavigationBarSearch) response);
											} else {
												Log.i(TAG, "getHomeNavResult: position=" + position + ", pageId=" + pageId + ", no update.");
											}
										}
									});
					httpManager.withoutCache().connect();
				}
			}
		}
	}
	
	/**
	 * True only when the category has a nav url and setFilterInfo has already stored its nav info,
	 * so it stays false until getAlbumNavList's reply has arrived. position must be a valid index
	 * when mAlbums is set.
	 */
	public boolean isFilterAvailable(int position) {
		boolean isAvailable = false;

		if (mAlbums != null) {
			Log.d(TAG, "getAlbumNavList: position=" + position + ", mAlbums=" + mAlbums);
			JsonPageContent albumInfo = mAlbums.get(position);
			if (albumInfo != null) {
				String navUrl = albumInfo.getNavUrl();
				if (!TextUtils.isEmpty(navUrl)) {
					JsonHomeNavInfo navInfo = getFilterInfo(albumInfo.getPageId());
					if (navInfo != null) {
						isAvailable = true;
					}
				}
			}
		}
		
		return isAvailable;
	}

	/**
	 * Repeats the search for the filter tags already stored for a page, sending 0 as the id. Empty
	 * tags or an empty url start no request and report nothing; a page with no info reports
	 * onNavFilterResult at once, and a null mFilterInfos reports nothing.
	 */
	public void getNavResultList(final int pageId) {
		Log.d(TAG, "getNavResultList: pageId=" + pageId);
		if (mFilterInfos != null) {
			JsonHomeNavInfo info = mFilterInfos.get(pageId);
			if (info != null) {
				String strFilter = info.getFilterTags();
				if (!TextUtils.isEmpty(strFilter)) {
					String strUrl = VogueInterfaceManager.getHomeNavigationBarSearchUrl(strFilter);
					if (!TextUtils.isEmpty(strUrl)) {				
						Log.i(TAG, "getNavResultList: url=" + strUrl);
						SyrerioHttpManager httpManager = new SyrerioHttpManager(strUrl, JsonNavigationBarSearch.class, Globals.gToken, 0, pageId, true, new SyrerioHttpManager.OnSublistResultListener() {						
							@Override
							public void onResult(int idx, int pageId, boolean success, Object response) {
								Log.d(TAG, "getNavResultList: filterId=" + idx + ", pageId="
										+ pageId + ", value=" + response);
								if (success) {
									onHomeNavResult(idx, pageId, (JsonNavigationBarSearch) response);
								} else {
									Log.i(TAG, "getNavResultList: position=" + idx + ", pageId=" + pageId + ", no update.");
								}
							}
						});
						httpManager.withoutCache().connect();
					}
				}
			} else {
				Log.e(TAG, "getNavResultList: pageId=" + pageId + ", no result!!!");
				onHomeNavResult(0, pageId, null);
			}
		}
	}
	
	/**
	 * Stores the results on the page's filter info and then notifies the listener even when
	 * response is null. idx is not used. A non-null response needs mFilterInfos to exist; both
	 * request paths reach here only after finding it non-null.
	 */
	private void onHomeNavResult(int idx, int pageId, JsonNavigationBarSearch response) {
		if (response != null) {
			List<JsonNavResultInfo> results = response.getDatas();
			
			JsonHomeNavInfo filterInfo = mFilterInfos.get(pageId);
			if (filterInfo != null) {
				filterInfo.setNavResultList(results);
			}
		}

		Log.d(TAG, "onHomeNavResult...");
		if (mOnDataSetChangedListener != null) {
			mOnDataSetChangedListener.onNavFilterResult(pageId);
		}
	}

	/**
	 * Rebuilds mUpdateTimes from the times carried by mAlbums, so it must run after mAlbums is
	 * loaded. SparseArray.append falls back to put when keys arrive out of order, so page ids need
	 * not be sorted.
	 */
	private void getSavedUpdateTimes() {
		if (mUpdateTimes != null) {
			mUpdateTimes.clear();
		} else {
			mUpdateTimes = new SparseArray<Long>();
		}
		
		if (mAlbums != null) {
			JsonPageContent info = null;
			int size = mAlbums.size();
			for (int i = 0; i < size; i++) {
				info = mAlbums.get(i);
				if (info != null) {
					mUpdateTimes.append(info.getPageId(), info.getUpdateTime());
				}
			}
		}
	}
	
	/**
	 * Records one page's time; append replaces any earlier value stored for the same page id.
	 */
	private void saveUpdateTime(int pageId, long updateTime) {
		if (mUpdateTimes == null) {
			mUpdateTimes = new SparseArray<Long>();
		}
		
		 mUpdateTimes.append(pageId, updateTime);
	}
	
	/**
	 * Merges remembered times into a newly received category list, entry by entry by page id; it
	 * must run after mAlbums is replaced and before the list is written to the database.
	 */
	private void applySavedUpdateTimes() {
		if (mAlbums != null && mUpdateTimes != null) {
			JsonPageContent postContent = null;
			int size = mAlbums.size();
			for (int i = 0; i < size; i++) {
				postContent = mAlbums.get(i);
				if (postContent != null) {
					int pageId = postContent.getPageId();
					Log.d(TAG, "applySavedUpdateTimes: position=" + i + ", pageId=" + pageId);
					// Pages never seen before default to 0 and keep the received time. With saved
					// 1500 and received 1200 the entry becomes 1500; with saved 1200 and received
					// 1500 it stays 1500.
					long updateTime = mUpdateTimes.get(postContent.getPageId(), 0L);
					
					// Keep the newer of the saved update time and the received one.
					if (updateTime > postContent.getUpdateTime()) {
						postContent.setUpdateTime(updateTime);
					}
					Log.d(TAG, "applySavedUpdateTimes: position=" + i + ", pageId="
							+ postContent.getPageId() + ", updateTime=" + postContent.getUpdateTime()
							+ ", savedUpdateTime=" + updateTime);
				}
			}
		}
	}
	
	/**
	 * Stores and reports under mNavPageId, the page of the latest getAlbumNavList call; the
	 * position and pageId arguments are only logged. The listener is notified even when info is
	 * null.
	 */
	private void onHomeNavInfo(int position, int pageId, JsonHomeNavInfo info) {
		Log.d(TAG, "onHomeNavInfo: pageId=" + pageId + ", info=" + info);
		if (info != null) {
			setFilterInfo(mNavPageId, info);
		}

		if (mOnDataSetChangedListener != null) {
			mOnDataSetChangedListener.onNavListReady(mNavPageId);
		}
	}
	
	/**
	 * Handles one category's list reply. With a non-null path list, the list replaces the
	 * category's database rows, enters the memory cache, and the reply's update time is recorded.
	 * The listener is told in every case with updated passed through unchanged, so a success whose
	 * reply has no path list still reports true.
	 */
	private void onHomeCategoryPageInfo(int position, int pageId, boolean updated, JsonGetHomeCategoryPage info) {
		Log.d(TAG, "onHomeCategoryPageInfo: info=" + info);
		if (info != null) {
			JsonListData listData = info.getDatas();
			if (listData != null) {
				ArrayList<JsonVideoPath> infoList = listData.getPathList();
				if (infoList != null) {
					if (mDatabaseHelper.isSublistExist(position, pageId)) {
						mDatabaseHelper.dropSublist(position, pageId);
					} else {
						mDatabaseHelper.createSublist(position, pageId);
					}
					mDatabaseHelper.insertSublistList(position, pageId, infoList);
					addAlbumList2Cache(pageId, infoList);
					
					// The time arrives as text; a value that does not parse is caught inside
					// setAlbumUpdateTime and leaves the old time in place, while the list above is
					// still stored.
					setAlbumUpdateTime(position, pageId, info.getUpdateTime());
				}
				
				Log.d(TAG, "onHomeCategoryPageInfo: infoList=" + infoList);
			}
		}
		
		if (mOnDataSetChangedListener != null) {
			mOnDataSetChangedListener.onAlbumListChanged(updated);
		}
	}

	// Check if there is the same request is going on.
	private boolean isRequestInProgress(String url) {
		// A url counts as in progress only if getAlbumInfos listed it; that list is rebuilt on
		// each getAlbumInfos call.
		return !TextUtils.isEmpty(url) && mRequestUrls != null && mRequestUrls.indexOf(url) >= 0;
	}
	
	/**
	 * Returns null once recycle has closed and cleared the helper.
	 */
	private List<JsonPageContent> getAlbumsFromDb() {
		List<JsonPageContent> list = null;
		
		if (mDatabaseHelper != null) {
			list = mDatabaseHelper.quaryAlbums();
		}
		
		return list;
	}
	
	/**
	 * Reads only when the helper reports a sublist for this position and page pair; a list found
	 * here is put in the memory cache so the next lookup for the page skips the database.
	 */
	private List<JsonVideoPath> getAlbumListFromDb(int position, int pageId) {
		List<JsonVideoPath> infoList = null;
		
		if (mDatabaseHelper != null) {
			Log.d(TAG, "getAlbumListFromDb: position=" + position + ", pageId=" + pageId);
			if (mDatabaseHelper.isSublistExist(position, pageId)) {
				infoList = mDatabaseHelper.getSublistList(position, pageId);
			}
			
			if (infoList != null) {
				addAlbumList2Cache(pageId, infoList);
			}
		}
		
		return infoList;
	}
	
	/**
	 * Null means never cached, reclaimed by the collector, or the whole cache dropped by recycle.
	 */
	private List<JsonVideoPath> getAlbumListFromCache(int pageId) {
		List<JsonVideoPath> list = null;
		
		if (mCache != null) {
			SoftReference<List<JsonVideoPath>> listRef = mCache.get(pageId);
			if (listRef != null) {
				list = listRef.get();
			}
		}
		
		return list;
	}
	
	/**
	 * Null lists are skipped; the map is rebuilt if clearCache has set it to null, and a new entry
	 * replaces the page's previous list.
	 */
	private void addAlbumList2Cache(int pageId, List<JsonVideoPath> list) {
		if (list != null) {
			if (mCache == null) {
				mCache = new SparseArray<SoftReference<List<JsonVideoPath>>>();
			}
			
			mCache.put(pageId, new SoftReference<List<JsonVideoPath>>(list));
		}
	}
	
	private void clearCache() {
		if (mCache != null) {
			mCache.clear();
			mCache = null;
		}
	}
	
	/**
	 * Before emptying memory, rewrites the stored categories from mAlbums, so update times gained
	 * since the last database write are kept for the next session.
	 */
	private void clearAlbums() {
		if (mAlbums != null) {
			if (mDatabaseHelper != null) {
				mDatabaseHelper.clearAlbums();
				mDatabaseHelper.insertAlbums(mAlbums);
			}
			
			mAlbums.clear();
			mAlbums = null;
		}
	}
	
	/**
	 * Get categories asynchronously.<br>
	 * The result will be parsed in onCategoryRequestResult(int what, Object response).
	 * 
	 */
	private void checkUpdate() {
		// An empty url leaves mAlbums as loaded from the database and sends no callback.
		String strUrl = VogueInterfaceManager.getHomeDataUrl();
		
		Log.d(TAG, "checkUpdate: strUrl=" + strUrl);
		if (!TextUtils.isEmpty(strUrl)) {
			VogueInterfaceManager.requestJsonFromUrl(strUrl, Globals.gToken, mHandler, MSG_GET_CATEGORY_LIST);
		}
	}
	
	/**
	 * Get all album list according to the given categories.
	 * 
	 * @param list The categories whose album lists should be requested.
	 */
	private void getAlbumInfos(List<JsonPageContent> list) {
		// Requests every given category's list at once. mRequestUrls is reset to exactly these
		// urls so getAlbumInfoList skips them. Replies write rows and update times but not the
		// memory cache. For three categories the count goes 3, 2, 1, 0, and
		// onAlbumListChanged(true) fires only if the reply that reaches 0 succeeded with data.
		if (list != null) {
			int total = list.size();
			mUpdateCount = total;
			
			if (mRequestUrls == null) {
				mRequestUrls = new ArrayList<String>();
			} else {
				mRequestUrls.clear();
			}

			for (int i = 0; i < total; i++) {
				JsonPageContent albumInfo = list.get(i);
				String url = albumInfo.getDataUrl();
				mRequestUrls.add(albumInfo.getDataUrl());

				int position = albumInfo.getPosition();
				int pageId = albumInfo.getPageId();
				Log.d(TAG, "getAlbumInfos: position=" + position + ", pageId=" + pageId + ", url=" + url);
				SyrerioHttpManager hh = new SyrerioHttpManager(url, JsonGetHomeCategoryPage.class,
						Globals.gToken, position, pageId, new SyrerioHttpManager.OnSublistResultListener() {
							@Override
							public void onResult(int position, int pageId, boolean success, Object response) {
								// Decremented before the success check so failed replies still
								// count toward completion.
								mUpdateCount--;

								if (success) {
									JsonGetHomeCategoryPage data = (JsonGetHomeCategoryPage) response;
									if (response != null) {
										JsonListData listData = data.getDatas();
										if (listData != null) {
											ArrayList<JsonVideoPath> infoList = listData.getPathList();
											if (infoList != null) {
												mDatabaseHelper.insertSublistList(position, pageId, infoList);
												// Save sub list update time.
												setAlbumUpdateTime(position, pageId, data.getUpdateTime());
											}
											
											if (mUpdateCount == 0 && mOnDataSetChangedListener != null) {
												// All category content update is done, need to update list data and UI.
												mOnDataSetChangedListener.onAlbumListChanged(true);
											}
										}
									}
								}
							}
						});
				hh.connect();
			}
		}
	}

	/**
	 * Get save album update time according position.
	 * 
	 * @param position The position of album in the category list.
	 * @return The last update time if success, otherwise return 0.
	 */
	private long getAlbumUpdateTime(int position) {
		// A category without a known time also yields 0, which getAlbumUpdate sends as its since
		// value.
		if (mAlbums != null) {
			JsonPageContent albumInfo = mAlbums.get(position);
			if (albumInfo != null) {
				return albumInfo.getUpdateTime();
			}
		}
		
		return 0;
	}
	
	/**
	 * Set updated time to current album.<br>
	 * 1. Save to mAlbums.<br>
	 * 2. Save to the saved update times.
	 * 
	 * @param position The position of current album.
	 * @param updateTimeStr The updated time, should be string which could be convert to number type.
	 */
	private void setAlbumUpdateTime(int position, int pageId, String updateTimeStr) {
		// Long.parseLong throws on null or non-numeric text and the catch then skips both stores;
		// text such as "12345" becomes 12345 in mAlbums at position and in mUpdateTimes at pageId.
		try {
			long updateTime = Long.parseLong(updateTimeStr);
			
			if (mAlbums != null) {
				JsonPageContent albumInfo = mAlbums.get(position);
				if (albumInfo != null) {
					Log.d(TAG, "setAlbumUpdateTime: position=" + position + ", updateTime=" + updateTime);
					albumInfo.setUpdateTime(updateTime);
				}
			}

			saveUpdateTime(pageId, updateTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get the albums of the remote list which are not in the local database.<br>
	 * Local albums which are no longer in the remote list are deleted from the database.
	 * 
	 * @return The list of albums which need to be updated.
	 */
	private List<JsonPageContent> getDifferenceList(List<JsonPageContent> list) {
		// Works on copies, so the argument is not changed. With remote {A, B, C} and local {B, D},
		// remoteList becomes {B}, the result {A, C}, and D is deleted from the database; matching
		// uses JsonPageContent.equals. When the database returns null, every remote entry is
		// returned and nothing is deleted.
		List<JsonPageContent> differInfos = null;
		
		if (list != null) {
			int total = list.size();
			Log.d(TAG, "getDifferenceList: remoteList size " + total);
			
			List<JsonPageContent> remoteList = new ArrayList<JsonPageContent>(total);
			differInfos = new ArrayList<JsonPageContent>(total);
			
			differInfos.addAll(list);
			remoteList.addAll(list);
			List<JsonPageContent> localList = mDatabaseHelper.quaryAlbums();
			if (localList != null) {
				remoteList.retainAll(localList);// remoteList keeps only elems also in localList.
				if (remoteList != null) {
					differInfos.removeAll(remoteList);// differInfos keeps the different elems.
					localList.removeAll(remoteList);// localList keeps the deprecated elems.
					
					if (localList != null) {
						int size = localList.size();
						for (int i = 0; i < size; i++) {
							JsonPageContent si = localList.get(i);
							mDatabaseHelper.deleteAlbum(si.getName(), si.getPageId());
						}
					}
				}
			}
			
			Log.i(TAG, "getDifferenceList: total album " + list.size() + ", " + differInfos.size() + " need update...");
		}
		
		return differInfos;
	}
	
	/**
	 * Built at field initialization with the no-argument constructor, so it is bound to the Looper
	 * of the thread that created the instance and the category result callback runs on that
	 * thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case MSG_GET_CATEGORY_LIST:
				onCategoryRequestResult(msg.arg1, msg.obj);
				break;
			case MSG_GET_ALBUM_INFO:
				onAlbumInfosRequestResult(msg.arg1, msg.obj);
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Get the new album list from web server.<br>
	 * If the album list is received, save it and inform UI to update view by Listener.
	 * 
	 * @param resultCode The result state code.
	 * @param response The result of the request, it should be json type.
	 */
	private void onCategoryRequestResult(int resultCode, Object response) {
		// Accepts only resultCode 1 with a body; anything else keeps the old data and sends no
		// callback. Positions are rewritten to list indexes before storing, so position and index
		// agree for every method that indexes mAlbums.
		if (resultCode == 1 && response != null) {
			String res = response.toString();
			Gson gson = new Gson();
			JsonIndex index = gson.fromJson(res, JsonIndex.class);
			if (index != null) {
				List<JsonPageContent> remoteList = index.getList();
				if (remoteList != null) {
					int size = remoteList.size();
					for (int a = 0; a < size; a++) {
						JsonPageContent postContent = remoteList.get(a);
						postContent.setPosition(a);
					}
					
					// Update the update time to each page content.
					Log.d(TAG, "onCategoryRequestResult: last mAlbums=" + mAlbums);
					// The saved times are merged after the swap because the new entries carry the
					// server's times; the database is then rewritten from the merged list.
					mAlbums = remoteList;
					applySavedUpdateTimes();
					
					mDatabaseHelper.clearAlbums();
					mDatabaseHelper.insertAlbums(mAlbums);
					
					Log.d(TAG, "onCategoryRequestResult: mAlbums=" + mAlbums);
					
					if (mOnDataSetChangedListener != null) {
						mOnDataSetChangedListener.onCategoryListReady(mAlbums);
					}
				}
			}
		}
	}

	/**
	 * Callback of album details result.<br>
	 * If there is no error, save to memory and database, and inform UI to update view.
	 * 
	 * @param resultCode The result state.
	 * @param response The result json object saved as String type.
	 */
	private void onAlbumInfosRequestResult(int resultCode, Object response) {
		// Stores under mPosition and mPageId, the values from the latest getAlbumInfoList call,
		// and reports true only when the reply carries a path list.
		if (resultCode == 1 && response != null) {
			Gson json = new Gson();
			JsonListData listData = json.fromJson(response.toString(), JsonListData.class);
			if (listData != null) {
				ArrayList<JsonVideoPath> infoList = listData.getPathList();
				if (infoList != null) {
					mDatabaseHelper.insertSublistList(mPosition, mPageId, infoList);
					addAlbumList2Cache(mPageId, infoList);
					
					if (mOnDataSetChangedListener != null) {
						mOnDataSetChangedListener.onAlbumListChanged(true);
					}
				}
			}
		}
	}
	
	/**
	 * clearAlbums writes through mDatabaseHelper, so the helper is closed only after it.
	 */
	private void recycle() {
		clearAlbums();
		clearCache();
		
		if (mDatabaseHelper != null) {
			mDatabaseHelper.close();
			mDatabaseHelper = null;
		}
		
		mContext = null;
	}
	
	/**
	 * Returns a new list on every call: page id 1001 gets eleven entries with view types 40, 22,
	 * 21 and 10, and any other page id gets twenty-four entries, all with view type 11.
	 */
	private List<JsonVideoPath> createFakeCategoryList(int pageId) {
		List<JsonVideoPath> vtList = new ArrayList<JsonVideoPath>();

		if (pageId == 1001) {
			JsonVideoPath vt = new JsonVideoPath();
			vt.setIndex(1);
			vt.setIgoto("134995");
			vt.setIdx(1);
			vt.setImg("http://res5.media.example/kids/character/1862_330x350.png");
			vt.setBackImg("http://res5.media.example/kids/textlink/tv4.0-home1-706x706-20160809.png");
			vt.setName("艾里珊.钟的时尚密码");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(40);
			vt.setRecommend(1);

			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(2);
			vt.setIgoto("134995");
			vt.setIdx(1);
			vt.setImg("http://res5.media.example/kids/textlink/tv4.0-home2-578x342-201600812.png");
			vt.setName("凯蒂.佩里的日常保养");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(22);
			vt.setRecommend(0);

			vtList.add(vt);

			vt = new JsonVideoPath();
			vt.setIndex(3);
			vt.setIgoto("134995");
			vt.setIdx(1);
			vt.setImg("http://res2.media.example/kids/character/1766_330x350.png");
			vt.setName("VOGUE美容");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(10);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(4);
			vt.setIgoto("134995");
			vt.setIdx(1);
			vt.setImg("http://res2.media.example/kids/character/1846_330x350.png");
			vt.setName("明星的时尚衣品");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(10);
			vt.setRecommend(0);
			vtList.add(vt);

			vt = new JsonVideoPath();
			vt.setIndex(5);
			vt.setIgoto("134995");
			vt.setIdx(1);
			vt.setImg("http://res2.media.example/kids/character/1766_330x350.png");
			vt.setName("CHANLE");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(10);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(6);
			vt.setIgoto("134995");
			vt.setIdx(1);
			vt.setImg("http://res1.media.example/kids/character/1765_330x350.png");
			vt.setName("明星的时尚衣品");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(10);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(7);
			vt.setIgoto("134995");
			vt.setIdx(1);
			vt.setImg("http://res5.media.example/kids/character/1862_330x350.png");
			vt.setName("有一种好看");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(10);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(8);
			vt.setIgoto("134995");
			vt.setIdx(1);
			vt.setImg("http://res4.media.example/kids/character/1918_330x350.png");
			vt.setName("明星的时尚衣品");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(10);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(9);
			vt.setIgoto("134995");
			vt.setIdx(1);
			vt.setImg("http://res3.media.example/video/13/39/72/133972_286x380.jpg");
			vt.setName("卡尔.钟的时尚密码");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(21);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(10);
			vt.setIgoto("134995");
			vt.setIdx(1);
			vt.setImg("http://res5.media.example/kids/character/1765_330x350.png");
			vt.setName("艾里珊.钟的时尚密码");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(10);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(11);
			vt.setIgoto("134995");
			vt.setIdx(1);
			vt.setImg("http://res5.media.example/kids/character/1862_330x350.png");
			vt.setName("艾里珊.钟的时尚密码");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(10);
			vt.setRecommend(0);
			vtList.add(vt);
		} else {
			// Entries in this branch set no target or idx, only index, image, name, brief, view
			// type and recommend flag.
			JsonVideoPath vt = new JsonVideoPath();
			vt.setIndex(1);
			vt.setImg("http://res5.media.example/kids/character/1862_330x350.png");
			vt.setName("Valentino");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(11);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(2);
			vt.setImg("http://res5.media.example/kids/character/1765_330x350.png");
			vt.setName("Louis Vuitton");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(11);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(3);
			vt.setImg("http://res5.media.example/kids/character/1918_330x350.png");
			vt.setName("Gucci");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(11);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(4);
			vt.setImg("http://res5.media.example/kids/character/1766_330x350.png");
			vt.setName("Hermes");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(11);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(5);
			vt.setImg("http://res5.media.example/kids/character/1846_330x350.png");
			vt.setName("Prada");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(11);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(6);
			vt.setImg("http://res5.media.example/kids/character/1862_330x350.png");
			vt.setName("Fendi");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(11);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(7);
			vt.setImg("http://res5.media.example/kids/character/1765_330x350.png");
			vt.setName("Versace");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(11);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(8);
			vt.setImg("http://res5.media.example/kids/character/1918_330x350.png");
			vt.setName("Bottega Veneta");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(11);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(9);
			vt.setImg("http://res5.media.example/kids/character/1766_330x350.png");
			vt.setName("Armani");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(11);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(10);
			vt.setImg("http://res5.media.example/kids/character/1846_330x350.png");
			vt.setName("Dior");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(11);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(11);
			vt.setImg("http://res5.media.example/kids/character/1862_330x350.png");
			vt.setName("Chanel");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(11);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(12);
			vt.setImg("http://res5.media.example/kids/character/1765_330x350.png");
			vt.setName("Guess");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(11);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(13);
			vt.setImg("http://res5.media.example/kids/character/1765_330x350.png");
			vt.setName("Louis Vuitton");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(11);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(14);
			vt.setImg("http://res5.media.example/kids/character/1918_330x350.png");
			vt.setName("Gucci");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(11);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(15);
			vt.setImg("http://res5.media.example/kids/character/1766_330x350.png");
			vt.setName("Hermes");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(11);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(16);
			vt.setImg("http://res5.media.example/kids/character/1846_330x350.png");
			vt.setName("Prada");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(11);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(17);
			vt.setImg("http://res5.media.example/kids/character/1862_330x350.png");
			vt.setName("Fendi");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(11);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(18);
			vt.setImg("http://res5.media.example/kids/character/1765_330x350.png");
			vt.setName("Versace");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(11);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(19);
			vt.setImg("http://res5.media.example/kids/character/1918_330x350.png");
			vt.setName("Bottega Veneta");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(11);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(20);
			vt.setImg("http://res5.media.example/kids/character/1766_330x350.png");
			vt.setName("Armani");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(11);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(21);
			vt.setImg("http://res5.media.example/kids/character/1846_330x350.png");
			vt.setName("Dior");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(11);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(22);
			vt.setImg("http://res5.media.example/kids/character/1862_330x350.png");
			vt.setName("Chanel");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(11);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(23);
			vt.setImg("http://res5.media.example/kids/character/1765_330x350.png");
			vt.setName("Guess");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(11);
			vt.setRecommend(0);
			vtList.add(vt);
			
			vt = new JsonVideoPath();
			vt.setIndex(24);
			vt.setImg("http://res5.media.example/kids/character/1862_330x350.png");
			vt.setName("Valentino");
			vt.setBrief("如何成为一名时尚设计师，如何成为一名时尚设计师");
			vt.setViewType(11);
			vt.setRecommend(0);
			vtList.add(vt);
		}
		
		return vtList;
	}
	
	/**
	 * onCategoryListReady arrives from mHandler; the other callbacks come from the request
	 * listeners or directly inside the calling method. onNavListReady and onNavFilterResult
	 * receive a page id despite their parameter name.
	 */
	public interface OnDataSetChangedListener {
		/**
		 * Action when category list has been updated.
		 * 
		 * @param cateList The newest category list.
		 */
		public void onCategoryListReady(List<JsonPageContent> cateList);
		
		/**
		 * Action when album list has been updated.
		 * 
		 * @param hasUpdate True if the album list has been updated, otherwise, false.
		 */
		public void onAlbumListChanged(boolean hasUpdate);
		
		/**
		 * Action when navigation info has been readied.
		 * 
		 * @param position The page id of the category.
		 */
		public void onNavListReady(int position);
		
		/**
		 * Action when navigation filter result has been got.
		 * @param position The page id of the category.
		 */
		public void onNavFilterResult(int position);
	}
}
