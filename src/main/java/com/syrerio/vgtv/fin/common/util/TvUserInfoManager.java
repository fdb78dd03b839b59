/*
 * Holds the TV user's state in static fields and keeps it in the "lekandata" preferences. The
 * singleton fetches profile data over HTTP, registers an anonymous user when no id is known, and
 * asks for the user's locale. JSON replies for registration and locale come back through a
 * Handler, so their handling runs on the looper of the thread that created the singleton.
 * Listeners hear about profile changes and about the end of auto-registration.
 * getUserInfoFromPreference loads the saved state, and saveUserInfo2Preferences writes it back
 * without the password.
 */
package com.syrerio.vgtv.fin.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.VogueInterfaceManager;
import com.syrerio.vgtv.fin.common.bean.json.JsonAutoRegisterDatas;
import com.syrerio.vgtv.fin.common.bean.json.JsonCheckWeiXinLogin;
import com.syrerio.vgtv.fin.common.bean.json.JsonGetUserInfo;
import com.syrerio.vgtv.fin.common.bean.json.JsonGetUserInfoDatas;
import com.syrerio.vgtv.fin.common.bean.json.JsonUserLocale;
import com.syrerio.vgtv.fin.common.xutils.SyrerioHttpManager;

public class TvUserInfoManager{
	private static final String TAG = "TvUserInfoManager";
	public static final int ERROR_STATUS = -1;
	// 11000:原密码错误
	public static final int PASSWORD_ERROR_STATUS = 11000;
	// 手机已经存在
	public static final int REGISTER_PHONE_EXIST = 11004;
	// 验证码发送错误
	public static final int REQUEST_SMS_CODE_ERROR_STATUS = 11002;
	// 修改密码错误
	public static final int REGISTER_PASSWORD_ERROR = 11001;
	// 注册未知错误
	public static final int REGISTER_UNKNOWN_ERROR = 10008;
	//这个用户不存在
	public static final int NOT_THIS_USER_ERROR = 13000;
	//验证码错误
	public static final int VERIFY_TOKEN_ERROR = 11005;
	public static final int PHONE_NOT_EXIST= 11003;//手机不存在
	public static final int PASSWORD_FORMAT_ERROR = 606;//密码格式不正确
	public static final int PASSWORD_NO_SAME = 604;//两次输入的密码不一致
	
	private static TvUserInfoManager mInstance = null;
	/**
	 * -1 means no user type is known yet, though loading from preferences defaults it to 0
	 * instead.
	 */
	public static int gUserType = -1;
	/**
	 * -1 means no id is known yet. The auto-register path treats any value above 0 as an existing
	 * user.
	 */
	public static long gUserId = -1;
	public static String gUserLocale = "";
	public static String gUserPassword = "";
	public static String gUserNickName;
	public static String gUserHeadImgUrl;
	public static boolean gIsUserLogin;

	private OnUserInfoListener mOnUserInfoListener = null;
	private OnUserAutoRegisterListener mOnUserAutoRegisterListener = null;

    private static final int MSG_USER_MANAGER_AUTOREGISTER = 0;
    private static final int MSG_USER_MANAGER_REGION = 1;

    TvUserInfoManager() {

    }

    public static final TvUserInfoManager getInstance() {
        if (mInstance == null) {
            mInstance = new TvUserInfoManager();
        }
        return mInstance;
    }

    public void setOnUserInfoListener(OnUserInfoListener l) {
        mOnUserInfoListener = l;
    }

    public void setUserId(long userId) {
    	gUserId = userId;
    }
    
    /**
     * Changes memory only and notifies the info listener; nothing is saved until
     * saveUserInfo2Preference is called.
     */
    public void updateUserState(long userId, String nickName, boolean isLogin) {
    	gUserId = userId;
    	gUserNickName = nickName;
    	gIsUserLogin = isLogin;
    	if (mOnUserInfoListener != null) {
    		mOnUserInfoListener.onUserInfo();
    	}
    }
    
    public void saveUserInfo2Preference(Context context) {
    	saveUserInfo2Preferences(context);
    }
    
    /**
     * With a known user id (above 0), the listener is called at once and not stored. Otherwise it
     * is kept and auto-registration is requested, and onAutoRegister calls it when the reply
     * arrives.
     */
    public void setOnUserAutoRegisterListener(OnUserAutoRegisterListener listener) {
        if (gUserId > 0) {
            if (listener != null) {
                listener.onRegister();
            }
        } else {
            mOnUserAutoRegisterListener = listener;
            autoRegister();
        }
    }

    /**
     * Sends the current token. On success it sets avatar, nickname and the login flag (bind status
     * 1 means logged in), but not the user id, then notifies the info listener. A failure or empty
     * reply leaves the state unchanged and sends no notification.
     */
    public void getUserInfo() {
    	String url = VogueInterfaceManager.getUserInfoUrl();
    	Log.d(TAG, "getUserInfo: url=" + url);
    	SyrerioHttpManager manager = new SyrerioHttpManager(url, JsonGetUserInfo.class,
    			Globals.gToken, new SyrerioHttpManager.OnHttpResultListener() {
    				@Override
    				public void onResult(boolean succeeded, int code, Object obj) {
    					if (succeeded) {
    						JsonGetUserInfo jsonGetUserInfo = (JsonGetUserInfo) obj;
    						if (jsonGetUserInfo != null) {
    							JsonGetUserInfoDatas datas = jsonGetUserInfo.getDatas();
    							if (datas != null) {
    								gUserHeadImgUrl = datas.getHeadImgUrl();
    								gUserNickName = datas.getNickName();
    								gIsUserLogin = (datas.getBindStatus() == 1) ? true : false;
    								Log.d(TAG, "getUserInfo: gUserId=" + gUserId
    										+ ", gIsUserLogin=" + gIsUserLogin
    										+ ", gUserNickName=" + gUserNickName
    										+ ", gUserHeadImgUrl=" + gUserHeadImgUrl);
    								if (mOnUserInfoListener != null) {
    									mOnUserInfoListener.onUserInfo();
    								}
    							}
    						}
    					}
    				}
    			}, false);
    	manager.withoutCache().connect();
    }
    
    /**
     * Treats status 1 as success; any other status is only logged.
     */
    public void getWeiXinUserInfo(){
    	String url = VogueInterfaceManager.getWeiXinUserInfoUrl();
    	Log.d(TAG, "getWeiXinUserInfo: url=" + url);
    	VogueInterfaceManager.requestJsonClassFromUrl(url, Globals.gToken, JsonCheckWeiXinLogin.class, new VogueInterfaceManager.JsonRequestCallback() {
			@Override
			public void onJsonResult(boolean succeeded, Object object) {
				if(succeeded){
					JsonCheckWeiXinLogin checkWeiXinLogin=(JsonCheckWeiXinLogin) object;
					if (checkWeiXinLogin != null) {
						int status=checkWeiXinLogin.getStatus();
						if(status==1){
							checkWeiXinLogin.getDatas();
						}else{
							Log.w(TAG, "getWeiXinUserInfo error: status=" + status + ", msg=" + checkWeiXinLogin.getMsg());
						}
					}
				}
			}
		});
    	
    }

    /**
     * Sets id, type and password in memory, then writes the state out. The password stays in
     * memory only, because the save removes it from preferences.
     */
    public void saveUserInfo(Context context, long id, int type, String name, String extra, String pwd) {
        gUserId = id;
        gUserType = type;
        gUserPassword=pwd;
        saveUserInfo2Preferences(context);
    }

	/**
	 * Defaults when nothing is saved: id -1, type 0, not logged in, and null strings. Every save
	 * removes the password key, so the password normally reads back as null.
	 */
	public void getUserInfoFromPreference(Context context) {
		SharedPreferences sp = context.getSharedPreferences("lekandata",Context.MODE_PRIVATE);
		gUserId = sp.getLong("syreRioUserId", -1);
		gUserType = sp.getInt("syrerioUserType", 0);
		gIsUserLogin = sp.getBoolean("syrerioUserStatus", false);
		gUserNickName = sp.getString("NickName", null);
		gUserHeadImgUrl = sp.getString("HeadImgUrl", null);
		gUserLocale = sp.getString("userLocale", null);
		gUserPassword=sp.getString("syrerioPassword",null);

		Log.d(TAG, "getUserInfo: uid=" + gUserId + ", utype=" + gUserType);
	}

    /**
     * Writes the current static fields; commit finishes synchronously before returning.
     */
    private void saveUserInfo2Preferences(Context context) {
        SharedPreferences sp = context.getSharedPreferences("lekandata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("syreRioUserId", gUserId);
        editor.putInt("syrerioUserType", gUserType);
        editor.putBoolean("syrerioUserStatus", gIsUserLogin);
        editor.putString("userLocale", gUserLocale);
        editor.remove("syrerioPassword"); // the password is not kept on the device
        editor.putString("NickName", gUserNickName);
        editor.putString("HeadImgUrl", gUserHeadImgUrl);
        editor.commit();
    }

    private void autoRegister() {
    	String url = VogueInterfaceManager.getAutoRegisterUrl();
    	Log.d(TAG, "autoRegister: url=" + url);
        VogueInterfaceManager.requestJsonFromUrl(url, Globals.gToken, mHandler, MSG_USER_MANAGER_AUTOREGISTER);
    }

    /**
     * error 1 means the request worked and obj holds JSON text, which Gson parses for the new user
     * id. Token, avatar and nickname are replaced only when the reply has a non-empty token. The
     * listener is called in every case, so on failure it sees whatever gUserId already held.
     */
    private void onAutoRegister(int error, Object obj) {
        if (error == 1) {
            JsonAutoRegisterDatas datas = new Gson().fromJson(obj.toString(), JsonAutoRegisterDatas.class);
            if (datas != null) {
            	gUserId = datas.getUserId();
            	String token = datas.getToken();
            	if (!TextUtils.isEmpty(token)) {
            		Globals.gToken = token;
            		gUserHeadImgUrl = datas.getHeadImgUrl();
            		gUserNickName = datas.getNickName();
            	}
            	Log.d(TAG, "onAutoRegister: gUserId=" + gUserId + ", gIsUserLogin=" + gIsUserLogin
            			+ ", gUserNickName=" + gUserNickName + ", gUserHeadImgUrl=" + gUserHeadImgUrl);
            }
        }

    	Log.w(TAG, "error at AutoRegister, just notify userId -1");
        if (mOnUserAutoRegisterListener != null) {
            mOnUserAutoRegisterListener.onRegister();
        }
    }

    private void getUserRigon() {
    	String url = VogueInterfaceManager.getUserLocalUrl();
    	Log.d(TAG, "getUserRigon: url=" + url);
        // The reply is delivered to mHandler as MSG_USER_MANAGER_REGION.
        VogueInterfaceManager.requestJsonFromUrl(url, Globals.gToken, mHandler, MSG_USER_MANAGER_REGION);
    }

    /**
     * Stores the locale in memory only; it is saved on the next call to saveUserInfo2Preferences.
     */
    private void onRegion(int error, Object obj) {
        if (error == 1) {
            JsonUserLocale rigon = new Gson().fromJson(obj.toString(), JsonUserLocale.class);
            if (rigon != null) {
            	gUserLocale = rigon.getUserLocal();
            	Log.d(TAG, "onRegion: gUserLocale=" + gUserLocale);
            }
        } else {
        	Log.w(TAG, "error at getUserRegion, just notify userId ok...");
        }
    }
    
    /**
     * Routes replies by msg.what to the matching handler, with the result flag in arg1 and the
     * payload in obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_USER_MANAGER_AUTOREGISTER:
                onAutoRegister(msg.arg1, msg.obj);
                break;
            case MSG_USER_MANAGER_REGION:
                onRegion(msg.arg1, msg.obj);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Called when auto-registration finishes, or straight away when an id already exists.
     */
    public static interface OnUserAutoRegisterListener {
        public void onRegister();
    }

    public static interface OnUserInfoListener {
        public void onUserInfo();
    }
}
