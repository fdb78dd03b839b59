/*
 * Wraps xUtils for GET requests, file downloads and image loading, and reports each outcome
 * through the listener interfaces declared here. A constructor fixes the url, the result class, an
 * optional Authorization token and a listener, and the fluent setters adjust caching and
 * statistics before connect sends the request to the shared mCallback. On success the body is
 * parsed as XML through XmlParseHandler, parsed as JSON through Gson, or passed on raw. A JSON
 * body that parses is written to a file cache keyed by the MD5 of the url. On failure the cached
 * body for the same url is parsed and reported if one exists; otherwise a failure is reported.
 */
package com.syrerio.vgtv.fin.common.xutils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.json.JsonBase;
import com.syrerio.vgtv.fin.common.update.DownloadCallback;
import com.syrerio.vgtv.fin.common.util.UserBehaviorStatUtils;
import com.syrerio.vgtv.fin.common.util.Utils;
import com.syrerio.vgtv.fin.common.util.XmlParseHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class SyrerioHttpManager {
	private static final String TAG = "SyrerioHttpManager";
    /**
     * Shared by every instance: when true, the next JSON response handled by any instance is
     * passed on as a raw string and this flag is reset to false, so it affects one response only.
     */
    public static boolean isJson =false;
    public SyrerioHttpManager() {

    }

    /**
     * 构造函数
     * @param context 应用上下文
     * @param url 请求的url
     * @param dir 存放文件的文件路径
     * @param listener 获取结果的监听器
     */
    public SyrerioHttpManager(Context context, String url, String dir, OnHttpResultListener listener) {
        // Fields are set only when both url and dir are non-empty; otherwise every field keeps its
        // default.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(dir)) {
            mOnHttpResultListener = listener;
            mDownLoadPath = dir;
            mUrl = url;
            mContext = context;
        }
    }

    /**
     * 构造函数
     * @param url 相关频道的url
     * @param listener 获取结果的监听器
     */
    public SyrerioHttpManager(String url, int position, int pageId, OnSublistResultListener listener) {
        // The sublist listener is wrapped in an OnHttpResultListener that drops the status and
        // adds the position and pageId given here, so the caller can tell which slot and page a
        // result belongs to. The body is parsed into JsonBase, so the object it receives is the
        // datas re-serialized as a JSON string.
        if (!TextUtils.isEmpty(url)) {
            mPosition = position;
            mPageId = pageId;
            mOnSublistResultListener = listener;
            mOnHttpResultListener = new OnHttpResultListener() {
				@Override
				public void onResult(boolean success, int status, Object object) {
					if (mOnSublistResultListener != null) {
						mOnSublistResultListener.onResult(mPosition, mPageId, success, object);
					}
				}
            };
            mObjClass = JsonBase.class;
            mUrl = url;
            mIsXmlResponsed = false;
        }
    }

    /**
     * 构造函数
     * @param url 需要请求的网络接口地址
     * @param objClass 需请求结果中相关Json信息经过Json解析后对应的类文件
     * @param listener 获取结果的监听器
     * @param isXmlReturned 是否是请求XML文件接口
     */
    public SyrerioHttpManager(String url, Class<?> objClass, OnHttpResultListener listener, boolean isXmlReturned) {
        if (!TextUtils.isEmpty(url)) {
            mOnHttpResultListener = listener;
            mObjClass = objClass;
            mUrl = url;
            mIsXmlResponsed = isXmlReturned;
        }
    }
    
    /**
     * Uses the same wrapping as the position/pageId constructor, but with a caller-chosen result
     * class and an Authorization token.
     */
    public SyrerioHttpManager(String url, Class<?> objClass, String tokenHeader, int position, int pageId, OnSublistResultListener listener) {
        if (!TextUtils.isEmpty(url)) {
            mTokenHeader = tokenHeader;
            mPosition = position;
            mPageId = pageId;
            mOnSublistResultListener = listener;
            mOnHttpResultListener = new OnHttpResultListener() {
                @Override
                public void onResult(boolean success, int status, Object object) {
                    if (mOnSublistResultListener != null) {
                        mOnSublistResultListener.onResult(mPosition, mPageId, success, object);
                    }
                }
            };
            mObjClass = objClass;
            mUrl = url;
            mIsXmlResponsed = false;
        }
    }
    
    /**
     * Differs from the previous constructor only in blockStat, which when true stops onError from
     * sending request-error statistics.
     */
    public SyrerioHttpManager(String url, Class<?> objClass, String tokenHeader, int position, int pageId, boolean blockStat, OnSublistResultListener listener) {
        if (!TextUtils.isEmpty(url)) {
            mPosition = position;
            mPageId = pageId;
            mOnSublistResultListener = listener;
            mOnHttpResultListener = new OnHttpResultListener() {
                @Override
                public void onResult(boolean success, int status, Object object) {
                    if (mOnSublistResultListener != null) {
                        mOnSublistResultListener.onResult(mPosition, mPageId, success, object);
                    }
                }
            };
            mObjClass = objClass;
            mUrl = url;
            mIsXmlResponsed = false;
            mBlockErrorStat = blockStat;
            mTokenHeader = tokenHeader;
        }
    }

    /**
     * 构造函数
     * @param url 需要请求的网络接口地址
     * @param objClass 需请求结果中相关Json信息经过Json解析后对应的类文件
     * @param tokenHeader 请求添加的headers token
     * @param listener 获取结果的监听器
     */
    public SyrerioHttpManager(String url, Class<?> objClass, String tokenHeader, OnHttpResultListener listener, boolean isXmlReturned) {
        if (!TextUtils.isEmpty(url)) {
            mOnHttpResultListener = listener;
            mObjClass = objClass;
            mUrl = url;
            mIsXmlResponsed = isXmlReturned;
            mTokenHeader = tokenHeader;
        }
    }
    
    /**
     * 构造函数
     * @param url 需要请求的网络接口地址
     * @param tokenHeader 请求添加的headers token
     * @param listener 获取结果的监听器
     */
    public SyrerioHttpManager(String url, String tokenHeader, OnHttpResultListener listener) {
        // The body is always parsed into JsonBase, so the listener receives the envelope's status
        // and its datas as a JSON string.
        if (!TextUtils.isEmpty(url)) {
            mOnHttpResultListener = listener;
            mObjClass = JsonBase.class;
            mUrl = url;
            mIsXmlResponsed = false;
            mTokenHeader = tokenHeader;
        }
    }

    /**
     * 构造函数
     * @param url 需要请求的网络接口地址
     * @param isJson 返回结果是否是json格式
     * @param tokenHeader 请求添加的headers token
     * @param listener 获取结果的监听器
     */
    public SyrerioHttpManager(String url, boolean isJson,String tokenHeader, OnHttpResultListener listener) {
    	// When isJson is true, getJsonObject skips Gson and gives the raw body to the listener
    	// with status 0, and it still caches the body.
    	if (!TextUtils.isEmpty(url)) {
            mOnHttpResultListener = listener;
            mObjClass = JsonBase.class;
            mUrl = url;
            mIsXmlResponsed = false;
            mTokenHeader = tokenHeader;
            isJson2 = isJson;
        }
	}


	public SyrerioHttpManager(String url) {
        // Delegates with a null result class and a null listener, so a successful body is neither
        // parsed nor delivered. mBlockErrorStat is set after the delegation, so it holds even when
        // url is empty.
        this(url, null, null, false);

        mBlockErrorStat = true;
    }

    public SyrerioHttpManager(String url, OnHttpResultListener listener) {
        // Parses into JsonBase without a token, so results arrive as the envelope status plus the
        // datas JSON string.
        this(url, JsonBase.class, listener, false);
    }

    /**
     * Marks the request as a statistics call, which stops onError from falling back to the cache;
     * it returns this so it can be chained before connect.
     */
    public SyrerioHttpManager setStatistic() {
        mIsStatistic = true;
        return this;
    }

    /**
     * Turns off only the cache fallback in onError; successful JSON responses are still written to
     * the cache.
     */
    public SyrerioHttpManager withoutCache() {
        mWithoutCache = true;
        return this;
    }

    /**
     * Replaces the class Gson parses into; passing null makes onSuccess hand over the raw body
     * instead of parsing it.
     */
    public SyrerioHttpManager setJsonObject(Class<?> objClass) {
        mObjClass = objClass;
        return this;
    }

    public void connect() {
        // The request runs asynchronously, and every outcome arrives through mCallback, which
        // reads this instance's fields when the callback runs, not when connect is called.
        RequestParams params = new RequestParams(mUrl);
        if (!TextUtils.isEmpty(mTokenHeader)) {
            // The token is sent unchanged as the Authorization header value, so any scheme prefix
            // must already be part of mTokenHeader.
            params.addHeader("Authorization", mTokenHeader);
        }
        x.http().get(params, mCallback);
    }

    /**
     * 下载文件
     */
    public void download() {
        // Uses the url and dir from the download constructor. Turning autoRename off keeps the
        // exact save path, and autoResume continues a partly downloaded file. Results go to
        // DownloadCallback together with the same listener.
        RequestParams params = new RequestParams(mUrl);
        params.setAutoRename(false);
        params.setAutoResume(true);
        params.setSaveFilePath(mDownLoadPath);
        params.setCancelFast(true);
        x.http().get(params, new DownloadCallback(mContext, mOnHttpResultListener));
    }


    /**
     * 设置ImageView加载的图片URL
     * @param image 显示图片的ImageVIew
     * @param url 图片Url
     */
    public static void setImageUrl(ImageView image, String url) {
        if (image != null && !TextUtils.isEmpty(url)) {
            // FIT_XY stretches the image to fill the view regardless of aspect ratio; a null view
            // or an empty url does nothing.
            ImageOptions option = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).build();
            x.image().bind(image, url, option);
        }
    }

    /**
     * 根据URL获取相应的图片
     * @param index 序列号，用来传递url对应的图片顺序
     * @param url 图片Url
     * @param listener 获取图片监听器
     */
    public void loadBitmapDrawables(int index, String url, OnDrawablesResultListener listener) {
        // An empty url returns without ever calling the listener.
        if (!TextUtils.isEmpty(url)) {
            // Each load reports the index and listener passed to its own call.
            ImageOptions opts = new ImageOptions.Builder().build();
            x.image().loadDrawable(url, opts, newDrawableCallback(index, listener));
        }
    }

    /**
     * 获取相关网络接口地址对应的缓存结果
     * @param url 网络接口Url
     * @param objClass 缓存结果经过Json解析后对应的结果类文件
     * @return 返回Json解析后的对应类文件
     */
    public Object getCachedJsonFromUrl(String url, Class<?> objClass) {
        Object obj = null;
        // Reads the cache synchronously on the calling thread. It returns null when the url or
        // class is missing, when no cached data exists, or when reading or parsing throws.
        if (!TextUtils.isEmpty(url) && objClass != null) {
            try {
                String md5Url = Utils.getMd5String(url);
                String data = getCachedJsonData(md5Url);
                if (!TextUtils.isEmpty(data)) {
                    Gson gson = new Gson();
                    obj = gson.fromJson(data, objClass);
                }
            }catch (Exception e){
                Log.e(TAG, "getCachedJsonFromUrl, error:" + e);
            }
        }

        return obj;
    }

    /**
     * 判断返回结果是否是XML文件格式
     * @param object 返回结果内容
     * @return 如果是，则返回true
     */
    private boolean isXmlStringResponsed(String object) {
        boolean status = false;
        if (!TextUtils.isEmpty(object)) {
            status = object.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        }

        Log.d(TAG, "isXmlStringResponsed: " + status);
        return status;
    }

    private void getXmlObject(String strResult) {
        try {
            // The parse result reaches the listener with status 0; if Xml.parse throws, the
            // listener gets failure with the exception message as the object.
            Xml.parse(strResult, new XmlParseHandler(mObjClass, new XmlParseHandler.OnXmlParseListener() {
				@Override
				public void onResult(boolean success, Object object) {
                    if (mOnHttpResultListener != null) {
                        mOnHttpResultListener.onResult(success, 0, object);
                    }
				}
            	
            }));
    	}catch (Exception e){
    	    Log.e(TAG, "getXmlObject error: " + e);
    	    if (mOnHttpResultListener != null) {
    	        mOnHttpResultListener.onResult(false, 0, e.getMessage());
    	    }
    	}
    }

    /**
     * 获取Json解析结果
     * @param strJson 请求返回的Json信息
     */
    private void getJsonObject(String strJson) {
    	getJsonObject(strJson, false);
    }

    /**
     * 获取Json解析结果
     * @param strJson 请求返回的Json信息
     * @param cached 该Json信息是否是缓存结果
     */
    private void getJsonObject(String strJson, boolean cached) {
    	Log.d(TAG, "getJsonObject: strJson=" + strJson + ", cached=" + cached);
    	if(strJson!=null){
	        try {
            // Raw pass-through: the static isJson is cleared here so it applies to this one
            // response only, and the body is cached unless it was itself read from the cache.
            if(isJson || isJson2){
                isJson =false;
                getJsonObject2(strJson);
                if (!cached && !TextUtils.isEmpty(strJson)) {
                    cacheJsonObject(strJson);
                }
            }else{
	        	Gson gson = new Gson();
	            // Gson returns null for an empty body, and that is reported below as a parse
	            // failure.
	            Object obj = gson.fromJson(strJson, mObjClass);
	            if (mOnHttpResultListener != null) {
	                if (obj != null) {
		            	Log.d(TAG, "getJsonObject: " + obj.toString());
	                	// For the JsonBase envelope the listener gets its status field and its
	                	// datas re-serialized to JSON, so the caller parses the payload again into
	                	// its own type. For example, a body whose status is 1 yields
	                	// onResult(true, 1, datas as a JSON string). Any other class arrives as
	                	// the parsed object with status 0.
	                	if (obj instanceof JsonBase) {
	                		Object datas = ((JsonBase) obj).getDatas();
                            int status = ((JsonBase) obj).getStatus();
                            String dataJson = gson.toJson(datas);
                            Log.d(TAG, "getJsonObject: dataJson=" + dataJson);
	                        mOnHttpResultListener.onResult(true, status, dataJson);
	                	}else{
	                        mOnHttpResultListener.onResult(true, 0, obj);
	                	}
                        
		            	Log.d(TAG, "getJsonObject: query json data ok!!!");
		                // Only bodies that parsed to a non-null object are cached, and a body that
		                // came from the cache is not written back.
		                if (!cached && !TextUtils.isEmpty(strJson)) {
		                	cacheJsonObject(strJson);
		                }
	                } else {
	                	UserBehaviorStatUtils.sendJsonErrorStatData(mUrl);
	                    mOnHttpResultListener.onResult(false, 0, "JSon Parse Failed");
	                }
	            }
            }
	        }catch (Exception e){
	            Log.e(TAG, "getJsonObject error: " + e);
	            // Only Gson syntax errors count as JSON errors for statistics. Any other
	            // exception, including one thrown by the listener during a success callback,
	            // produces only a failure callback, which can then follow that success callback.
	            if (e instanceof JsonSyntaxException) {
	            	UserBehaviorStatUtils.sendJsonErrorStatData(mUrl);
	            }
	            if (mOnHttpResultListener != null) {
	                mOnHttpResultListener.onResult(false, 0, e.getMessage());
	            }
	        }
    	}
    }
    private void getJsonObject2(String strJson) {
        // Passes the unparsed body to the listener with status 0.
        mOnHttpResultListener.onResult(true, 0, strJson);
    }
    
    /**
     * 获取url对应缓存结果
     * @return 缓存读取结果是否成功
     */
    private boolean getCachedJsonObject() {
    	// Reports success only when mUrl is non-empty and cached data was found.
    	boolean query = false;
        // Cached data goes through the same parsing as a live response, but with cached set to
        // true so it is not rewritten to disk.
        if (!TextUtils.isEmpty(mUrl)) {
            String md5Url = Utils.getMd5String(mUrl);
            String data = getCachedJsonData(md5Url);
            Log.d(TAG, "getCachedJsonObject: data=" + data);
            if (!TextUtils.isEmpty(data)) {
                getJsonObject(data, true);
                query = true;
            }
        }
        return query;
    }
    
    /**
     * 缓存Json信息
     * @param strData 缓存的data
     */
    private void cacheJsonObject(String strData) {
        if (!TextUtils.isEmpty(mUrl)) {
            // The key is the MD5 of the full url string, so responses fetched with different
            // tokens for the same url share one cache file.
            String md5Url = Utils.getMd5String(mUrl);
	        cacheJsonData(md5Url, strData);
        }
    }
    
    /**
     * 根据md5获取缓存Json信息
     * @param strMd5 URL的MD5
     * @return Json信息
     */
    private String getCachedJsonData(String strMd5) {
        // The lines are joined without their line breaks. A missing file or any read error yields
        // an empty string, which callers treat as no cache.
        StringBuffer sbData = new StringBuffer();
        try {
            if (!TextUtils.isEmpty(strMd5)) {
                String cachedPath = Utils.getAccessableStorageFolderFile() + "/vogue/httpCache/";
                if (!TextUtils.isEmpty(cachedPath)) {
                    File cachedJsonFile = new File(cachedPath, strMd5);
                    if (cachedJsonFile != null && cachedJsonFile.exists()) {
                        BufferedReader bufferedReader = new BufferedReader(new FileReader(cachedJsonFile));
                        if (bufferedReader != null) {
                            String line;
                            while ((line = bufferedReader.readLine()) != null) {
                                sbData.append(line);
                            }
                            bufferedReader.close();
                        }
                    }
                }
            }
        }catch (Exception e){
            Log.e(TAG, "getCachedJsonData error: " + e);
        }
        
        return sbData.toString();
    }
    
    /**
     * 缓存Json信息
     * @param strMd5 URL的Md5值
     * @param strData 缓存的data
     */
    private void cacheJsonData(String strMd5, String strData) {
        try {
            String cachedPath = Utils.getAccessableStorageFolderFile() + "/vogue/httpCache/";
            if (!TextUtils.isEmpty(cachedPath) && !TextUtils.isEmpty(strMd5)) {
                File folderFile = new File(cachedPath);
                // mkdirs creates the whole folder path when it is missing; if that fails, opening
                // the writer throws, and the error is only logged.
                if(folderFile!=null&&!folderFile.exists())
                    folderFile.mkdirs();
                File cachedJsonFile = new File(cachedPath, strMd5);
                if (cachedJsonFile != null) {
                    if (!cachedJsonFile.exists()) {
                        cachedJsonFile.createNewFile();
                    }
                    Log.d(TAG, "cacheJsonData: path=" + cachedJsonFile.getAbsolutePath());
                    // FileWriter replaces any earlier content, so the file holds only the latest
                    // successful response for that url.
                    BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(cachedJsonFile));
                    bufferedWriter.write(strData);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                }
            }
        }catch (Exception e){
            Log.e(TAG, "cacheJsonData error: " + e);
        }
    }
    
	private boolean isUrlStat() {
		if (!TextUtils.isEmpty(mUrl) && (mUrl.contains("/18?") || mUrl.contains(Globals.gLakanAdvReportUrl)) || mUrl.contains(Globals.gVogueStatisticsUrl)) {
			return true;
		}
		return false;
	}
	
	private boolean isQueryVideoFiles() {
		// Urls containing queryVideoFiles never fall back to the cache in onError.
		if (!TextUtils.isEmpty(mUrl) && mUrl.contains("queryVideoFiles")) {
			return true;
		}
		return false;
	}

	
    /**
     * Drawable回调
     * */
    private Callback.CommonCallback<Drawable> newDrawableCallback(final int index,
            final OnDrawablesResultListener listener) {
        // Cancel and error both report a null drawable for the index, so the listener must treat
        // null as failure; onFinished does nothing.
        return new Callback.CommonCallback<Drawable>() {
		@Override
		public void onCancelled(Callback.CancelledException cex) {
			if (listener != null) {
				listener.onResult(index, null);
			}
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			if (listener != null) {
				listener.onResult(index, null);
			}
		}

		@Override
		public void onFinished() {
		}

		@Override
		public void onSuccess(Drawable drawable) {
			if (listener != null) {
				listener.onResult(index, drawable);
			}
		}
        };
    }
    
    /**
     * xUtils回调
     * */
    private Callback.CommonCallback<String> mCallback = new Callback.CommonCallback<String>() {

        @Override
        public void onSuccess(String result) {
        	// A non-null mObjClass selects XML or JSON parsing according to mIsXmlResponsed; a
        	// null class passes the raw string on with status 0, or does nothing when there is no
        	// listener.
        	Log.d(TAG, "result==" + result);
            //如果有相关Json数据解析，则先经过Gson解析后，以Class形式返回结果
            if (mObjClass != null) {
                if (mIsXmlResponsed) {
                    getXmlObject(result);
                } else {
                    getJsonObject(result);
                }
            } else if (mOnHttpResultListener != null) {
                mOnHttpResultListener.onResult(true, 0, result);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
        	// respStatus stays 0 unless the error is an HttpException, in which case it carries
        	// the HTTP code, for example 404. That code goes only to statistics; the failure
        	// callback below always carries status 0.
        	int respStatus = 0;
        	if (ex != null) {
            	Log.e(TAG, "onError: ex=" + ex + ", url=" + mUrl);
            	if (ex instanceof HttpException) {
            		respStatus = ((HttpException) ex).getCode();
            	}
        	}
        	
        	if (!mBlockErrorStat) {
        		UserBehaviorStatUtils.sendRequestErrorStatData(mUrl, respStatus);
        	}
        	//如果相关Url信息失败，则获取之前的缓存信息，如果缓存信息也没有，则通知失败，并显示错误信息
            boolean cached = false;
            // The cache fallback is skipped for requests marked withoutCache, XML requests,
            // statistics requests and queryVideoFiles urls.
            if (!mWithoutCache && !mIsXmlResponsed && !mIsStatistic && !isQueryVideoFiles()) {
                // getCachedJsonObject returns true only when cached data was found. The cached
                // content is then parsed and its outcome reported, so no second failure callback
                // follows.
                cached = getCachedJsonObject();
            }
        	// With no cached body available, the failure callback carries the exception message as
        	// its object.
        	if (!cached) {
        	    if (mOnHttpResultListener != null) {
        	        mOnHttpResultListener.onResult(false, 0, ex.getMessage());
        	    }
        	}
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        	Log.d(TAG, "onCancelled");
            if (mOnHttpResultListener != null) {
                // Cancellation is reported as a failure with the text cancelled as its object.
                mOnHttpResultListener.onResult(false, 0, "cancelled");
            }
        }

        @Override
        public void onFinished() {
        	Log.d(TAG, "onFinished");
        }
    };

    /**
     * 返回监听器
     * */
    public interface OnHttpResultListener {
        /**
         * On failure the status is 0 and the object is a message string. On success the object is
         * the parsed object, a JSON string or the raw body, depending on how the instance was
         * configured.
         */
        public void onResult(boolean success, int status, Object object);
    }

    /**
     * 返回监听器
     * */
    public interface OnSublistResultListener {
        /**
         * position and pageId are the values given to the constructor, passed back unchanged with
         * each result.
         */
        public void onResult(int position, int pageId,  boolean success, Object object);
    }

    /**
     * 图片Drabable返回监听器
     * */
    public interface OnDrawablesResultListener {
        /**
         * position is the index passed to loadBitmapDrawables, and drawable is null after an error
         * or a cancel.
         */
        public void onResult(int position, Drawable drawable);
    }

    /** 返回结果处理的接口 * */
    private OnHttpResultListener mOnHttpResultListener = null;
    /** Url对应列表返回结果处理的接口 */
    private OnSublistResultListener mOnSublistResultListener = null;
    /** json结果文件 * */
    private Class<?> mObjClass = null;
    /** 文件下载地址 */
    private String mDownLoadPath = null;
    /** url地址 * */
    private String mUrl = null;
    /** tocken头信息 */
    private String mTokenHeader = null;
    /** 位置 * */
    private int mPosition = 0;
    /** 应用上下文信息 */
    private Context mContext = null;
    /** 是否xml返回结果 */
    private boolean mIsXmlResponsed = false;
    /** 是否阻止错误统计 */
    private boolean mBlockErrorStat = false;
    /** 是否是统计接口 */
    private boolean mIsStatistic = false;
    /** 不缓存 */
    private boolean mWithoutCache = false;
    /** pageid * */
    private int mPageId = 0;
	/**
	 * Per-instance raw JSON pass-through, set by the isJson constructor; unlike the static isJson,
	 * getJsonObject never resets it.
	 */
	private boolean isJson2 = false;
}
