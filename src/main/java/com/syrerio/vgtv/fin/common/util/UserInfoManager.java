/*
 * Keeps the current user's identity (id, type, locale, login flag, phone number, uuid, password,
 * and the token held in Globals) in public static fields, loads them from a private
 * SharedPreferences file and writes them back to it, and sends account requests to the server.
 * Each public request method builds a URL through VogueInterfaceManager and passes it, with the
 * token, mHandler and a message id, to requestJsonFromUrl. The reply reaches mHandler, which
 * routes it by msg.what to a private callback that reads arg1 as the request status and arg2 as
 * the server code. The callbacks update the static fields and report to whichever of three
 * listeners is set: user info, login state, or check result. The instance is a lazily created
 * singleton that onDestroy releases.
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
import com.syrerio.vgtv.fin.common.bean.json.JsonDatasUserLogin;
import com.syrerio.vgtv.fin.common.bean.json.JsonLogoutDatas;
import com.syrerio.vgtv.fin.common.bean.json.JsonDatasUserRegister;
import com.syrerio.vgtv.fin.common.bean.json.JsonUserLocale;

import java.io.UnsupportedEncodingException;

/**
 * <p>
 * 功能：用户信息管理类
 * <br>
 * 说明：管理自动注册，手动登录，注册等功能
 *      在oncreate时调用setOnXXXXXListener方法，监听返回
 * </p>
 *
 */
public class UserInfoManager {
    private static final String TAG = "UserInfoManager";
    /*请求错误*/
    public static final int ERROR_STATUS = -1;
    /*密码错误*/
    public static final int PASSWORD_ERROR_STATUS = 11000;
    public static final int REGISTER_PASSWORD_ERROR = 11001;
    /*验证码错误*/
    public static final int REQUEST_SMS_CODE_ERROR_STATUS = 11002;
    public static final int PASSWORD_NO_SAME = 604;
    /*密码格式输入错误*/
    public static final int PASSWORD_FORMAT_ERROR = 606;
    /*电话号码在系统中不存在*/
    public static final int PHONE_NOT_EXIST = 11003;
    public static final int REGISTER_PHONE_EXIST = 11004;
    /*未知的错误信息*/
    public static final int REGISTER_UNKNOWN_ERROR = 10008;
    public static final int VERIFY_TOKEN_ERROR = 11005;
    /*非统一用户信息*/
    public static final int NOT_THIS_USER_ERROR = 13000;

    // message cmd
    private static final int MSG_USER_MANAGER_AUTOREGISTER = 0;
    /**
     * Each id is one above the previous one, so they run from AUTOREGISTER at 0 and REGION at 1 to
     * CHECK_UUID at 9; mHandler's switch needs them distinct.
     */
    private static final int MSG_USER_MANAGER_REGION = MSG_USER_MANAGER_AUTOREGISTER + 1;
    private static final int MSG_USER_MANAGER_LOGIN = MSG_USER_MANAGER_REGION + 1;
    private static final int MSG_USER_MANAGER_LOGOUT = MSG_USER_MANAGER_LOGIN + 1;
    private static final int MSG_USER_MANAGER_REGISTER = MSG_USER_MANAGER_LOGOUT + 1;
    private static final int MSG_USER_MANAGER_CHANGE_PWD = MSG_USER_MANAGER_REGISTER + 1;
    private static final int MSG_USER_MANAGER_CHECK_REGISTER = MSG_USER_MANAGER_CHANGE_PWD + 1;
    private static final int MSG_USER_MANAGER_REQUEST_SMS = MSG_USER_MANAGER_CHECK_REGISTER + 1;
    private static final int MSG_USER_MANAGER_CHECK_SMS = MSG_USER_MANAGER_REQUEST_SMS + 1;
    private static final int MSG_USER_MANAGER_CHECK_UUID = MSG_USER_MANAGER_CHECK_SMS + 1;

    /**
     * -1 means no user is known yet; the constructor and setOnUserInfoListener treat any value <=
     * 0 that way and load from preferences or auto-register.
     */
    public static long gUserId = -1;
    public static int gUserType = -1;
    public static String gUserLocale = "";

    /**
     * Set true by a successful login or register, set false by logout and by a successful password
     * change, and persisted as a boolean.
     */
    public static boolean gIsUserLogin = false;

    /**
     * Held in memory only: saving removes the stored key, so after a save getUserInfo reads it
     * back as null.
     */
    public static String gUserPassword = "";

    /**
     * The phone number and uuid come from login or register replies and are written to preferences
     * with the other fields.
     */
    public static String gPhoneNum;
    public static String gUuid;

    private Context mContext;
    /**
     * Stored values are loaded only while no user id is in memory, so an instance rebuilt after
     * onDestroy keeps the static values already set.
     */
    private UserInfoManager(Context context) {
        mContext = context;
        if(gUserId <= 0) {
            getUserInfo(context);
        }
    }

    private static UserInfoManager mInstance;
    /**
     * Only the first caller's context is kept; later calls return the same instance and ignore
     * their argument.
     */
    public static final UserInfoManager getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new UserInfoManager(context);
        }

        return mInstance;
    }

    private OnUserInfoListener mOnUserInfoListener = null;
    private OnUserLoginStateChangedListener mOnUserLoginStateChangedListener = null;
    private OnUserCheckedListener mOnUserCheckedListener = null;

    /**
     * The phone and password of a pending login, register or password change, kept until the reply
     * is handled and then cleared.
     */
    private String mPhoneNumTemp = null;
    private String mPasswordTemp = null;

    /*用户信息摘要*/
    public interface OnUserInfoListener {
        void onUserInfo();
    }

    /*登录状态变化*/
    public interface OnUserLoginStateChangedListener {
        void onChanged();
        void onError(int code);
    }

    /*用户信息校验*/
    public interface OnUserCheckedListener {
        void onChecked(int code);
    }

    /**
     * If a user id is already known, the listener is called at once and is not stored. Otherwise
     * it is stored and auto-registration starts, and the reply calls it whether or not
     * registration succeeded.
     */
    public void setOnUserInfoListener(OnUserInfoListener onUserInfoListener) {
        if(gUserId > 0) {
            if(onUserInfoListener != null) {
                onUserInfoListener.onUserInfo();
            }
        } else {
            mOnUserInfoListener = onUserInfoListener;
            autoRegister();
        }
    }

    public void setOnUserLoginStateChangedListener(OnUserLoginStateChangedListener onUserLoginStateChangedListener) {
        mOnUserLoginStateChangedListener = onUserLoginStateChangedListener;
    }

    public void setmOnUserCheckedListener(OnUserCheckedListener onUserCheckedListener) {
        mOnUserCheckedListener = onUserCheckedListener;
    }

    /**
     * Sets the static fields and persists them. The password stays in memory only, because
     * saveUserInfo2Preferences removes that key.
     */
    public void saveUserInfo(Context context, long uid, int utype, String token, String localrigon, String password) {
        gUserId = uid;
        gUserType = utype;
        gUserPassword = password;
        Globals.gToken = token;
        gUserLocale = localrigon;

        saveUserInfo2Preferences(context);
    }

    /**
     * 保存取保登录信息
     * gIsUserLogin;gUserType;gUuid;gPhoneNum;gPhoneNum (the password is not kept)
     * @param context
     */
    public void saveUserInfo(Context context) {
        // Preferences are opened through the application context rather than the caller's context.
        Context tmpContext = context.getApplicationContext();
        saveUserInfo2Preferences(tmpContext);
    }

    public void getUserInfo(Context context) {
        // Missing keys give an id of -1, a type of 0 (not the field's initial -1), a login flag of
        // false and null strings.
        SharedPreferences tmpPereferences = context.getSharedPreferences("lekandata", Context.MODE_PRIVATE);
        gUserId = tmpPereferences.getLong("syreRioUserId", -1);
        gUserType = tmpPereferences.getInt("syrerioUserType", 0);
        gIsUserLogin = tmpPereferences.getBoolean("syrerioUserStatus", false);
        gUserPassword = tmpPereferences.getString("syrerioPassword", null);
        gUserLocale = tmpPereferences.getString("userLocale", null);

        gPhoneNum = tmpPereferences.getString("phoneNum", null);
        gUuid = tmpPereferences.getString("uuid", null);

        Globals.gToken = tmpPereferences.getString("syrerioToken", null);

        Log.d(TAG, "getUserInfo: uid=" + gUserId
				+ ", utype=" + gUserType);

    }

    /**
     * commit writes synchronously and returns a success flag, which is not checked here.
     */
    private void saveUserInfo2Preferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("lekandata", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("syreRioUserId", gUserId);
        editor.putInt("syrerioUserType", gUserType);
        editor.putString("userLocale", gUserLocale);
        editor.putBoolean("syrerioUserStatus", gIsUserLogin);
        editor.remove("syrerioPassword"); // the password is not kept on the device

        editor.putString("phoneNum", gPhoneNum);
        editor.putString("uuid", gUuid);

        editor.putString("syrerioToken", Globals.gToken);
        editor.commit();
    }

    /**
     * Sends the current token (which may be null) and answers through
     * MSG_USER_MANAGER_AUTOREGISTER to onAutoRegister.
     */
    private void autoRegister() {
        String autoRegisterUrl = VogueInterfaceManager.getAutoRegisterUrl();
        Log.d(TAG, "autoRegister: url=" + autoRegisterUrl);
        VogueInterfaceManager.requestJsonFromUrl(autoRegisterUrl, Globals.gToken, mHandler, MSG_USER_MANAGER_AUTOREGISTER);
    }

    /**
     * Status 1 means the request returned a body; then obj.toString() is parsed as JSON. On
     * failure or a null parse the fields stay as they were, but the info listener is still called.
     */
    private void onAutoRegister(int status, Object obj) {
        if(status == 1) {
            JsonAutoRegisterDatas tmpJsonDatas = new Gson().fromJson(obj.toString(), JsonAutoRegisterDatas.class);
            if(tmpJsonDatas != null) {
                gUserId = tmpJsonDatas.getUserId();
                Log.d(TAG, "onAutoRegister: gUserId=" + gUserId);
                String tmpToken;
                // An empty token in the reply keeps the existing Globals.gToken instead of
                // clearing it.
                if(!TextUtils.isEmpty((tmpToken = tmpJsonDatas.getToken()))) {
                    Globals.gToken = tmpToken;
                }
            }
        }

        if(mOnUserInfoListener != null) {
            mOnUserInfoListener.onUserInfo();
        }
    }

    private void getUserRigon() {
        String userLocalUrl = VogueInterfaceManager.getUserLocalUrl();
        Log.d(TAG, "getUserRigon: url=" + userLocalUrl);
        VogueInterfaceManager.requestJsonFromUrl(userLocalUrl, Globals.gToken, mHandler, MSG_USER_MANAGER_REGION);
    }

    private void onRegion(int status, Object obj) {
        if(status == 1) {
           JsonUserLocale tmpJsonDatas = new Gson().fromJson(obj.toString(), JsonUserLocale.class);
            if(tmpJsonDatas != null) {
                gUserLocale = tmpJsonDatas.getUserLocal();
                Log.d(TAG, "onRegion: gUserLocale=" + gUserLocale);
                if(mOnUserInfoListener != null) {
                    mOnUserInfoListener.onUserInfo();
                }
            }
        } else {
            Log.w(TAG, "error at getUserRegion, just notify userId ok...");
            if(mOnUserInfoListener != null) {
                mOnUserInfoListener.onUserInfo();
            }
        }
    }

    /**
     * Empty input reports ERROR_STATUS to the login-state listener at once and sends no request;
     * URL building can throw UnsupportedEncodingException.
     */
    public void login(String phoneNum, String password) throws UnsupportedEncodingException {
        if(!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(password)) {
            mPhoneNumTemp = phoneNum;
            mPasswordTemp = password;

            String tmpUrl = VogueInterfaceManager.getUserLoginUrl(phoneNum, password);
            // the login url carries the password, so it is not logged
            Log.d(TAG, "login");
            VogueInterfaceManager.requestJsonFromUrl(tmpUrl, Globals.gToken, mHandler, MSG_USER_MANAGER_LOGIN);
        } else {
            if(mOnUserLoginStateChangedListener != null) {
                mOnUserLoginStateChangedListener.onError(ERROR_STATUS);
            }
        }
    }

    /**
     * Success needs both status 1 (the request completed) and errorCode 1 (the server accepted).
     * Any other server code is passed to onError unchanged, and a failed request gives
     * ERROR_STATUS.
     */
    private void onLogin(int status, int errorCode, Object obj) {
        if(status == 1) {
            if(errorCode == 1) {
                JsonDatasUserLogin tmpJsonDatasUserLogin = new Gson().fromJson(obj.toString(), JsonDatasUserLogin.class);
                if(tmpJsonDatasUserLogin != null) {
                    gUserId = tmpJsonDatasUserLogin.getUserId();
                    gUuid = tmpJsonDatasUserLogin.getUuid();
                    gIsUserLogin = true;
                }
                // The phone and password come from the values held at request time, so they are
                // set even if the JSON parsed to null.
                gPhoneNum = mPhoneNumTemp;
                gUserPassword = mPasswordTemp;
                if(mOnUserLoginStateChangedListener != null) {
                    mOnUserLoginStateChangedListener.onChanged();
                }
            } else {
                Log.e(TAG, "login return error, status=" + errorCode);
                if(mOnUserLoginStateChangedListener != null) {
                    mOnUserLoginStateChangedListener.onError(errorCode);
                }
            }
        } else {
            if(mOnUserLoginStateChangedListener != null) {
                mOnUserLoginStateChangedListener.onError(ERROR_STATUS);
            }
        }

        // Cleared on every outcome, so the next reply never sees stale credentials.
        mPhoneNumTemp = null;
        mPasswordTemp = null;
    }

    /**
     * Sends a request without any input check; the reply goes to onLogout.
     */
    public void logout() {
        String tmpUrl = VogueInterfaceManager.getUserLogoutUrl();
        Log.d(TAG, "logout: url=" + tmpUrl);
        VogueInterfaceManager.requestJsonFromUrl(tmpUrl, Globals.gToken, mHandler, MSG_USER_MANAGER_LOGOUT);
    }

    /**
     * On a parsed reply, gUserId takes the id the server returns instead of being reset, and the
     * session fields are cleared. onChanged fires even if parsing gave null.
     */
    private void onLogout(int status, Object obj) {
        if(status == 1) {
            JsonLogoutDatas tmpDatas = new Gson().fromJson(obj.toString(), JsonLogoutDatas.class);
            if(tmpDatas != null) {
                gUserId = tmpDatas.getUserId();
                gIsUserLogin = false;
                gUuid = "";
                gPhoneNum = null;
                gUserPassword = null;
            }
            if(mOnUserLoginStateChangedListener != null) {
                mOnUserLoginStateChangedListener.onChanged();
            }
        } else {
            if(mOnUserLoginStateChangedListener != null) {
                mOnUserLoginStateChangedListener.onError(ERROR_STATUS);
            }
        }
    }

    /**
     * An empty phone number or URL makes this do nothing and call no listener; otherwise the reply
     * reaches onChecked.
     */
    public void isPhoneNumRegisted(String phoneNum) throws UnsupportedEncodingException {
        if(!TextUtils.isEmpty(phoneNum)) {
            String tmpUrl = VogueInterfaceManager.getValidatePhoneNumUrl(phoneNum);
            if(!TextUtils.isEmpty(tmpUrl)) {
                VogueInterfaceManager.requestJsonFromUrl(tmpUrl, Globals.gToken, mHandler, MSG_USER_MANAGER_CHECK_REGISTER);
            }
        }
    }

    public void requestSmsCode(String phoneNum) throws UnsupportedEncodingException {
        if(!TextUtils.isEmpty(phoneNum)) {
            String tmpUrl = VogueInterfaceManager.getSendSmsCodeUrl(phoneNum);
            if(!TextUtils.isEmpty(tmpUrl)) {
                VogueInterfaceManager.requestJsonFromUrl(tmpUrl, Globals.gToken, mHandler, MSG_USER_MANAGER_REQUEST_SMS);
            }
        }
    }

    public void isSmsCodeValidate(String phoneNum, String smsCode) throws UnsupportedEncodingException {
        if(!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(smsCode)) {
            String tmpUrl = VogueInterfaceManager.getValidateSmsCodeUrl(phoneNum, smsCode);
            if(!TextUtils.isEmpty(tmpUrl)) {
                VogueInterfaceManager.requestJsonFromUrl(tmpUrl, Globals.gToken, mHandler, MSG_USER_MANAGER_CHECK_SMS);
            }
        }
    }

    /**
     * Shared by the phone, SMS-send and SMS-check replies, so the listener gets only a code: the
     * server's code, including 1 on success, or ERROR_STATUS when the request failed.
     */
    private void onChecked(int status, int errorCode) {
        if(status == 1) {
            if(mOnUserCheckedListener != null) {
                mOnUserCheckedListener.onChecked(errorCode);
            }
        } else {
            if(mOnUserCheckedListener != null) {
                mOnUserCheckedListener.onChecked(ERROR_STATUS);
            }
        }
    }

    /**
     * All three inputs must be non-empty; otherwise no request is sent and no listener is called.
     */
    public void register(String phoneNum, String smsCode, String password) throws UnsupportedEncodingException {
        if(!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(smsCode) && !TextUtils.isEmpty(password)) {
            mPhoneNumTemp = phoneNum;
            mPasswordTemp = password;

            String tmpUrl = VogueInterfaceManager.getUserRegisterUrl(phoneNum, password, smsCode);
            if(!TextUtils.isEmpty(tmpUrl)) {
                VogueInterfaceManager.requestJsonFromUrl(tmpUrl, Globals.gToken, mHandler, MSG_USER_MANAGER_REGISTER);
            }
        }
    }

    /**
     * Follows the same status and errorCode rules as onLogin, and on success marks the user as
     * logged in with the new id and uuid.
     */
    private void onRegister(int status, int errorCode, Object obj) {
        if(status == 1) {
            if(errorCode == 1) {
                JsonDatasUserRegister tmpDatas = new Gson().fromJson(obj.toString(), JsonDatasUserRegister.class);
                if(tmpDatas != null) {
                    gUserId = tmpDatas.getUserId();
                    gIsUserLogin = true;
                    gUuid = tmpDatas.getUuid();
                }
                gPhoneNum = mPhoneNumTemp;
                gUserPassword = mPasswordTemp;
                if(mOnUserLoginStateChangedListener != null) {
                    mOnUserLoginStateChangedListener.onChanged();
                }
            } else {
                if(mOnUserLoginStateChangedListener != null) {
                    mOnUserLoginStateChangedListener.onError(errorCode);
                }
            }
        } else {
            if(mOnUserLoginStateChangedListener != null) {
                mOnUserLoginStateChangedListener.onError(ERROR_STATUS);
            }
        }

        mPhoneNumTemp = null;
        mPasswordTemp = null;
    }

    /**
     * The new password is held in mPasswordTemp and becomes gUserPassword only after the server
     * accepts it.
     */
    public void changePassword(String phoneNum, String password) throws UnsupportedEncodingException {
        if(!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(password)) {
            mPhoneNumTemp = phoneNum;
            mPasswordTemp = password;

            String tmpUrl = VogueInterfaceManager.getUserChangePasswordUrl(phoneNum, password);
            VogueInterfaceManager.requestJsonFromUrl(tmpUrl, Globals.gToken, mHandler,
                    MSG_USER_MANAGER_CHANGE_PWD);
        }
    }

    /**
     * A successful change stores the new phone and password, but it also marks the user as logged
     * out and clears the uuid.
     */
    private void onChangePassword(int status, int errorCode, Object obj) {
        if(status == 1) {
            if(errorCode == 1) {
                JsonDatasUserRegister tmpDatas = new Gson().fromJson(obj.toString(), JsonDatasUserRegister.class);
                if(tmpDatas != null) {
                    gUserId = tmpDatas.getUserId();
                }
                gIsUserLogin = false;
                gUuid = "";
                gPhoneNum = mPhoneNumTemp;
                gUserPassword = mPasswordTemp;
                if(mOnUserLoginStateChangedListener != null) {
                    mOnUserLoginStateChangedListener.onChanged();
                }
            } else {
                if(mOnUserLoginStateChangedListener != null) {
                    mOnUserLoginStateChangedListener.onError(errorCode);
                }
            }
        } else {
            if(mOnUserLoginStateChangedListener != null) {
                mOnUserLoginStateChangedListener.onError(ERROR_STATUS);
            }
        }

        mPhoneNumTemp = null;
        mPasswordTemp = null;
    }

    /**
     * The reply reaches onVerifyUuid, which changes no state and only reports the result.
     */
    public void checkUuid() {
        String tmpUrl = VogueInterfaceManager.getVerifyUuidUrl();
        Log.d(TAG, "checkUuid url = " + tmpUrl);
        if(!TextUtils.isEmpty(tmpUrl)) {
            VogueInterfaceManager.requestJsonFromUrl(tmpUrl, Globals.gToken, mHandler, MSG_USER_MANAGER_CHECK_UUID);
        }
    }

    /**
     * errorCode 1 means the uuid was accepted and calls onChanged; any other server code goes to
     * onError, and a failed request gives ERROR_STATUS.
     */
    private void onVerifyUuid(int status, int errorCode) {
        Log.d(TAG, "onVerifyUuid.........");
        if(status == 1) {
            if(errorCode == 1) {
                if(mOnUserLoginStateChangedListener != null) {
                    mOnUserLoginStateChangedListener.onChanged();
                }

            } else {
                if(mOnUserLoginStateChangedListener != null) {
                    mOnUserLoginStateChangedListener.onError(errorCode);
                }
            }
        } else {
            if(mOnUserLoginStateChangedListener != null) {
                mOnUserLoginStateChangedListener.onError(ERROR_STATUS);
            }
        }
    }

    /**
     * Drops the context and the singleton; the static user fields keep their values for the next
     * getInstance.
     */
    public static void onDestroy() {
        Log.d(TAG, "onDestroy");
        if(mInstance != null) {
            mInstance.clear();
            mInstance = null;
        }
    }

    private void clear() {
        if(mContext != null) {
            mContext = null;
        }
    }

    @SuppressWarnings("unused")
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final int what = msg.what;
            // arg1 carries the request status, arg2 the server's code, and obj the body whose
            // toString() is parsed as JSON.
            int status = msg.arg1;
            int errorCode = msg.arg2;
            Object obj = msg.obj;
            switch (what) {
                case MSG_USER_MANAGER_AUTOREGISTER:
                    onAutoRegister(status, obj);
                    break;

                case MSG_USER_MANAGER_REGION:
                    onRegion(status, obj);
                    break;

                case MSG_USER_MANAGER_REGISTER:
                    onRegister(status, errorCode, obj);
                    break;

                case MSG_USER_MANAGER_LOGIN:
                    onLogin(status, errorCode, obj);
                    break;

                case MSG_USER_MANAGER_LOGOUT:
                    onLogout(status, obj);
                    break;

                case MSG_USER_MANAGER_CHANGE_PWD:
                    onChangePassword(status, errorCode, obj);
                    break;

                // These three request kinds share one callback, so the check listener cannot tell
                // them apart.
                case MSG_USER_MANAGER_CHECK_REGISTER:
                case MSG_USER_MANAGER_REQUEST_SMS:
                case MSG_USER_MANAGER_CHECK_SMS:
                    onChecked(status, errorCode);
                    break;

                case MSG_USER_MANAGER_CHECK_UUID:
                    onVerifyUuid(status, errorCode);
                    break;

                // Unknown ids are ignored.
                default:
                    break;
            }
        }
    };
}
