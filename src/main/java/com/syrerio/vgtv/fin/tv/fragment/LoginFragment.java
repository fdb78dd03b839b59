/*
 * Runs a TV login screen where the user enters a phone number and either a password or an SMS
 * code, must tick a service-agreement box, can open the agreement text in a WebView, and sees a
 * logged-in image once signed in. Login, SMS-code and agreement requests go through
 * SyrerioHttpManager, and their listeners update the views or report errors as toasts. Logout
 * results, login success and the once-a-second resend countdown are routed as messages through
 * mHandler, which drops them while the fragment is hidden or its activity is gone. One shared
 * instance is handed out by getInstance, and the mIsCreate and mIsPaused flags let onResume and
 * onHiddenChanged split the work of refreshing the screen between them.
 */
package com.syrerio.vgtv.fin.tv.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.VogueInterfaceManager;
import com.syrerio.vgtv.fin.common.bean.json.JsonBase;
import com.syrerio.vgtv.fin.common.bean.json.JsonDatasLogin;
import com.syrerio.vgtv.fin.common.bean.json.JsonDatasServiceAgreement;
import com.syrerio.vgtv.fin.common.bean.json.JsonLogin;
import com.syrerio.vgtv.fin.common.bean.json.JsonLogout;
import com.syrerio.vgtv.fin.common.bean.json.JsonLogoutDatas;
import com.syrerio.vgtv.fin.common.bean.json.JsonServiceAgreement;
import com.syrerio.vgtv.fin.common.database.PlaybackRecordManager;
import com.syrerio.vgtv.fin.common.util.LocaleUtils;
import com.syrerio.vgtv.fin.common.util.TvUserInfoManager;
import com.syrerio.vgtv.fin.common.util.UserBehaviorStatUtils;
import com.syrerio.vgtv.fin.common.util.Utils;
import com.syrerio.vgtv.fin.common.xutils.SyrerioHttpManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Holds a single static instance: getInstance creates it lazily and destroyFragment recycles it
 * and clears the reference, so the next getInstance builds a fresh fragment.
 */
public class LoginFragment extends Fragment {
    private static final String TAG = "LoginFragment";

    private static LoginFragment mInstance = null;

    /**
     * Delay in milliseconds between countdown ticks; each tick lowers mCountDown by one, so the
     * resend button counts down in seconds.
     */
    private static final int COUNT_DOWN_DELAY = 1000;

    /**
     * Message codes shared by mHandler, the logout request and recycleView. Only MESSAGE_LOGOUT,
     * MESSAGE_LOGIN_OK and MESSAGE_UPDATE_COUNTDOWN have a case in handleMessage.
     */
    private static final int MESSAGE_GET_LOGIN_URL = 1;
    private static final int MESSAGE_LOGOUT = 2;
    private static final int MESSAGE_LOGIN_OK = 3;
    private static final int MESSAGE_UPDATE_COUNTDOWN = 4;

    /**
     * 手机号码错误
     */
    private static final int ERROR_CODE_PHONE_NUMBER_ILLEGAL = 20001;
    /**
     * 新密码错误，应为6-20位字母、数字组合，首字符为字母
     */
    private static final int ERROR_NEW_PASSWORD_ILLEGAL = 20002;
    /**
     * 新密码确认与密码不一致
     */
    private static final int ERROR_NEW_PASSWORD_CONFIRM_MISMATCH = 20003;
    /**
     * 密码为空，请输入密码
     */
    private static final int ERROR_PASSWORD_IS_NULL = 20004;
    /**
     * 手机号码为空，请输入手机号码
     */
    private static final int ERROR_PHONE_NUMBER_IS_NULL = 20005;
    /**
     * 您未同意服务协议,请选择同意
     */
    private static final int ERROR_AGREEMENT_NOT_SELECTED = 20006;


    /**
     * Title
     */
    private static final int LOGIN_TITLE_TOP_MARGIN = (int) (172 * Globals.gScreenScale);
    /**
     * Every size below is scaled by Globals.gScreenScale once, when the class is first loaded, so
     * that value must already be set by then and later changes to it are not picked up. For
     * example, with a scale of 1.5, the width of 971 becomes (int) 1456.5 = 1456 px.
     */
    private static final int LOGIN_CONTAINER_WIDTH = (int) (971 * Globals.gScreenScale);
    private static final int LOGIN_CONTAINER_LEFT_PADDING = (int) (16 * Globals.gScreenScale);
    private static final int LOGIN_CONTAINER_RIGHT_PADDING = (int) (33 * Globals.gScreenScale);
    private static final int LOGIN_TEXT_HORIZONTAL_MARGIN = (int) (80 * Globals.gScreenScale);

    /**
     * Country and Region
     */
    private static final int LOGIN_REGION_CONTAINER_HEIGHT = (int) (44 * Globals.gScreenScale);
    private static final int LOGIN_REGION_CONTAINER_TOP_MARGIN = (int) (107 * Globals.gScreenScale);
    private static final int LOGIN_DOWN_ARROW_WIDTH = (int) (36 * Globals.gScreenScale);
    private static final int LOGIN_DOWN_ARROW_HEIGHT = (int) (23 * Globals.gScreenScale);
    private static final int LOGIN_DIVIDER_TOP_MARGIN = (int) (22 * Globals.gScreenScale);

    /**
     * Mobile number
     */
    private static final int LOGIN_MOBILE_DIVIDER_TOP_MARGIN = (int) (9 * Globals.gScreenScale);
    private static final int LOGIN_MOBILE_CONTAINER_HEIGHT = (int) (45 * Globals.gScreenScale);
    private static final int LOGIN_MOBILE_CONTAINER_TOP_MARGIN = (int) (32 * Globals.gScreenScale);
    private static final int LOGIN_MOBILE_VERTICAL_DIVIDER_RIGHT_MARGIN = (int) (17 * Globals.gScreenScale);
    private static final int LOGIN_MOBILE_SEND_WIDTH = (int) (256 * Globals.gScreenScale);

    /**
     * Password
     */
    private static final int LOGIN_PASSWORD_CONTAINER_HEIGHT = (int) (40 * Globals.gScreenScale);
    private static final int LOGIN_PASSWORD_CONTAINER_TOP_MARGIN = (int) (38 * Globals.gScreenScale);

    private static final int LOGIN_PASSWORD_ICON_WIDTH = (int) (36 * Globals.gScreenScale);
    private static final int LOGIN_PASSWORD_ICON_HEIGHT = (int) (24 * Globals.gScreenScale);

    /**
     * Confirm
     */
    private static final int LOGIN_CONFIRM_HEIGHT = (int) (78 * Globals.gScreenScale);
    private static final int LOGIN_CONFIRM_TOP_MARGIN = (int) (71 * Globals.gScreenScale);

    /**
     * Agreement
     */
    private static final int LOGIN_AGREEMENT_HEIGHT = (int) (34 * Globals.gScreenScale);
    private static final int LOGIN_AGREEMENT_CHECK_WIDTH = (int) (36 * Globals.gScreenScale);
    private static final int LOGIN_AGREEMENT_TOP_MARGIN = (int) (22 * Globals.gScreenScale);
    private static final int LOGIN_AGREEMENT_LEFT_MARGIN = (int) (12 * Globals.gScreenScale);

    /**
     * Text Size
     */
    private static final float LOGIN_TITLE_TEXT_SIZE = 48f * Globals.gScreenScale;
    private static final float LOGIN_CONFIRM_TEXT_SIZE = 38f * Globals.gScreenScale;
    private static final float LOGIN_CONTENT_TEXT_SIZE = 36f * Globals.gScreenScale;
    private static final float LOGIN_PASSWORD_TEXT_SIZE = 32f * Globals.gScreenScale;
    private static final float LOGIN_AGREEMENT_TEXT_SIZE = 28f * Globals.gScreenScale;


    /**
     * Panel holding the region, mobile, password, confirm and agreement rows; it is hidden while
     * the agreement page or the logged-in image is shown.
     */
    private RelativeLayout mLoginContainer = null;

    /**
     * Full-screen agreement page; onBackPressed, onPageFinished and the agreement request check
     * whether it is visible before they act.
     */
    private RelativeLayout mAgreementContainer = null;
    private WebView mAgreementWebView = null;

    /**
     * Both inputs are cleared by resetView, and onLogin reads them as they stand when confirm is
     * pressed.
     */
    private EditText mMobileInput = null;
    private EditText mPasswordInput = null;

    /**
     * Send-SMS button that doubles as the countdown label; it is disabled and made unfocusable
     * while a countdown runs.
     */
    private TextView mSendButton = null;

    /**
     * Eye icon beside the password; its image level is 1 while the password shows as plain text
     * and 0 while it is masked.
     */
    private ImageView mPasswordShownHide = null;
    /**
     * Uses its selected state as the agreement tick; initView selects it, so login is allowed
     * until the user clears it.
     */
    private ImageView mAgreementChecker = null;
    /**
     * Image shown instead of the login panel once a user is logged in.
     */
    private ImageView mLoginImage = null;

    /**
     * True while the fragment is hidden. mHandler drops every message while it is set, and
     * onCreateView and onHiddenChanged(false) clear it.
     */
    private boolean mIsPaused = false;

    /**
     * Set by onCreateView and cleared by the first onResume after it. While it is set,
     * onHiddenChanged(false) does nothing, so the first showing is handled by onResume alone.
     */
    private boolean mIsCreate = false;

    /* Count Down, Second */
    private int mCountDown = 75;

    /**
     * Filled by onSendClick once the number passes the length check; the second form carries the
     * "+86-" prefix used in the request.
     */
    private String mPhoneNum = null;
    private String mPhoneNumWithCC = null;

    private String mSmsCode = null;

    /**
     * Messages arrive here from the logout request, from the login listener and from the
     * countdown's own delayed posts, and all of them run on the thread that created the fragment.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A message is dropped when there is no activity or it is finishing, so views are not
            // touched after teardown has begun.
            FragmentActivity activity = getActivity();
            if (null == activity || (null != activity && activity.isFinishing())) {
                return;
            }

            // Messages that come while the fragment is hidden are thrown away, not held back. A
            // dropped countdown tick ends the chain, because each tick schedules the next one;
            // resetView later puts the button back in its ready state.
            if (mIsPaused) {
                return;
            }

            switch (msg.what) {
                case MESSAGE_LOGOUT:
                    onLogout(msg.arg1, msg.obj);
                    break;
                case MESSAGE_LOGIN_OK:
                    changeLoginState();
                    break;
                case MESSAGE_UPDATE_COUNTDOWN:
                    updateCountDown();
                    break;
            }
        }
    };

    /**
     * Keeps the agreement page from navigating away and gives the WebView focus once a page has
     * loaded.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            Log.d(TAG, "shouldOverrideUrlLoading: url=" + url);
            // Returning true means links tapped in the agreement page are not loaded into this
            // WebView; they are only logged.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(TAG, "onPageStarted: url=" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (null != view) {
                Log.d(TAG, "onPageFinished: view=" + view + ", url=" + url);
                // Focus is taken only while the agreement page is showing, so the WebView's key
                // listener receives D-pad presses there, and a page that finishes after the user
                // has backed out does not pull focus from the login form.
                if (mAgreementContainer != null && mAgreementContainer.getVisibility() == View.VISIBLE) {
                    view.requestFocus();
                }
            }
        }
    };

    /**
     * Lazily creates the shared instance on first use. There is no locking, so calls are expected
     * from a single thread.
     */
    public static LoginFragment getInstance() {
        if (null == mInstance) {
            mInstance = new LoginFragment();
        }

        return mInstance;
    }

    /**
     * Removes pending handler messages and clears the handler through recycleView, then drops the
     * shared instance.
     */
    public static void destroyFragment() {
        if (null != mInstance) {
            mInstance.recycleView();
            mInstance = null;
        }
    }

    /**
     * Returns true when the press was used to close the agreement page, which puts the login panel
     * back and focuses the mobile input. It returns false when the agreement page was not showing,
     * leaving the key to the caller.
     */
    public boolean onBackPressed() {
        boolean back = false;
        if (mAgreementContainer != null && mAgreementContainer.getVisibility() == View.VISIBLE) {
            mAgreementContainer.setVisibility(View.GONE);
            back = true;

            if (mLoginContainer != null) {
                mLoginContainer.setVisibility(View.VISIBLE);
                if (mMobileInput != null) {
                    mMobileInput.requestFocus();
                }
            }
        }

        return back;
    }

    /**
     * Puts the form back into its empty logged-out state through resetView.
     */
    public void showLoginTdc() {
        resetView();
    }

    /**
     * 使用Tv登出按键进行操作的登出，需要由我们自己上传登出统计结果
     */
    public void onPreformLogout() {
        // The two statistics calls go out before the logout request, because a logout from the TV
        // button is reported here and not elsewhere.
        UserBehaviorStatUtils.sendTvLogoutResultStat(0, 1);
        UserBehaviorStatUtils.sendTvLogoutStat();
        logout();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView...");

        // A new view clears the hidden state and arms mIsCreate for the onResume that follows.
        mIsPaused = false;
        mIsCreate = true;

        // Inflated with a null parent, so the root's layout params come from the fragment
        // container when it is attached, while initView edits only the child views' params.
        View v = inflater.inflate(R.layout.layout_fragment_login_tv, null);

        initView((RelativeLayout) v);
        resetView();

        return v;
    }

    /**
     * Only the first resume after onCreateView does any work; later resumes return at once, and
     * further showings are handled in onHiddenChanged instead.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mIsCreate) {
            mIsCreate = false;
        } else {
            return;
        }

        MobclickAgent.onPageStart(TAG);
        Log.d(TAG, "onResume...");

        // When logged out, the login page is reported and the form is reset. When logged in, the
        // form is replaced by the logged-in image.
        if (!TvUserInfoManager.gIsUserLogin) {
            UserBehaviorStatUtils.sendTvLoginPageStat();
            resetView();
        } else {
            if (null != mLoginImage) {
                mLoginImage.setVisibility(View.VISIBLE);
            }
            if (null != mLoginContainer) {
                mLoginContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause...");
    }

    /**
     * Hiding ends the analytics page and sets mIsPaused. Showing repeats the refresh done by
     * onResume, unless the view is new and onResume has not yet run.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        Log.d(TAG, "onHiddenChanged: hidden=" + hidden);
        if (hidden) {
            MobclickAgent.onPageEnd(TAG);
            mIsPaused = true;
        } else {
            // Returns before mIsPaused is cleared; the fresh onCreateView has already cleared it.
            if (mIsCreate) {
                return;
            }
            MobclickAgent.onPageStart(TAG);
            if (!TvUserInfoManager.gIsUserLogin) {
                UserBehaviorStatUtils.sendTvLoginPageStat();
                resetView();
            } else {
                if (null != mLoginImage) {
                    mLoginImage.setVisibility(View.VISIBLE);
                }
                if (null != mLoginContainer) {
                    mLoginContainer.setVisibility(View.GONE);
                }
            }
            mIsPaused = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView...");
        // Clears pending messages and the handler along with the view, so listeners that finish
        // afterwards find mHandler null and post nothing.
        recycleView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 进入登录页面，或者登出后重置页面
     */
    private void resetView() {
        if (null != mLoginImage) {
            mLoginImage.setVisibility(View.GONE);
        }
        if (mLoginContainer != null) {
            mLoginContainer.setVisibility(View.VISIBLE);
        }
        if (mMobileInput != null) {
            mMobileInput.setText("");
        }
        if (mPasswordInput != null) {
            mPasswordInput.setText("");
        }

        mCountDown = 75;
        if (null != mHandler) {
            // Removing the pending tick stops a running countdown; without this, the next tick
            // would lower the freshly reset counter and disable the button again.
            mHandler.removeMessages(MESSAGE_UPDATE_COUNTDOWN);
        }
        if (mSendButton != null) {
            mSendButton.setText(R.string.string_send_sms_code);
            mSendButton.setEnabled(true);
            mSendButton.setFocusable(true);
        }
    }

    /**
     * Looks up every child of the login layout and resizes it with the scaled constants. Each cast
     * to RelativeLayout or LinearLayout params has to match the child's real parent in the layout,
     * or it throws ClassCastException. The method also wires the click listeners and sets up the
     * agreement WebView.
     */
    private void initView(RelativeLayout v) {
        if (null != v) {
            /**
             * Login container
             */
            mLoginContainer = (RelativeLayout) v.findViewById(R.id.login_container_id);
            RelativeLayout.LayoutParams loginContainerLP = (RelativeLayout.LayoutParams) mLoginContainer.getLayoutParams();
            loginContainerLP.width = LOGIN_CONTAINER_WIDTH;
            mLoginContainer.setLayoutParams(loginContainerLP);

            /**
             * Title
             */
            TextView loginTitle = (TextView) v.findViewById(R.id.login_title_id);
            RelativeLayout.LayoutParams loginTitleLP = (RelativeLayout.LayoutParams) loginTitle.getLayoutParams();
            loginTitleLP.topMargin = LOGIN_TITLE_TOP_MARGIN;
            loginTitle.setLayoutParams(loginTitleLP);
            loginTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, LOGIN_TITLE_TEXT_SIZE);

            /**
             * Region container
             */
            RelativeLayout loginRegionContainer = (RelativeLayout) v.findViewById(R.id.login_region_container_id);
            RelativeLayout.LayoutParams loginRegionContainerLP = (RelativeLayout.LayoutParams) loginRegionContainer.getLayoutParams();
            loginRegionContainerLP.height = LOGIN_REGION_CONTAINER_HEIGHT;
            loginRegionContainerLP.topMargin = LOGIN_REGION_CONTAINER_TOP_MARGIN;
            loginRegionContainerLP.leftMargin = LOGIN_CONTAINER_LEFT_PADDING;
            loginRegionContainerLP.rightMargin = LOGIN_CONTAINER_RIGHT_PADDING;
            loginRegionContainer.setLayoutParams(loginRegionContainerLP);

            /**
             * Region label
             */
            TextView loginRegionLabel = (TextView) v.findViewById(R.id.login_region_label_id);
            loginRegionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, LOGIN_CONTENT_TEXT_SIZE);

            /**
             * Region selector
             */
            ImageView loginRegionSelector = (ImageView) v.findViewById(R.id.login_region_selector_id);
            RelativeLayout.LayoutParams loginRegionSelectorLP = (RelativeLayout.LayoutParams) loginRegionSelector.getLayoutParams();
            loginRegionSelectorLP.height = LOGIN_DOWN_ARROW_HEIGHT;
            loginRegionSelectorLP.width = LOGIN_DOWN_ARROW_WIDTH;
            loginRegionSelector.setLayoutParams(loginRegionSelectorLP);

            /**
             * Region text
             */
            TextView loginRegionText = (TextView) v.findViewById(R.id.login_region_text_id);
            RelativeLayout.LayoutParams loginRegionTextLP = (RelativeLayout.LayoutParams) loginRegionText.getLayoutParams();
            loginRegionTextLP.leftMargin = LOGIN_TEXT_HORIZONTAL_MARGIN;
            loginRegionTextLP.rightMargin = LOGIN_TEXT_HORIZONTAL_MARGIN;
            loginRegionText.setLayoutParams(loginRegionTextLP);
            loginRegionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LOGIN_CONTENT_TEXT_SIZE);

            /**
             * Region divider
             */
            ImageView loginRegionDivider = (ImageView) v.findViewById(R.id.login_region_divider_id);
            RelativeLayout.LayoutParams loginRegionDividerLP = (RelativeLayout.LayoutParams) loginRegionDivider.getLayoutParams();
            loginRegionDividerLP.topMargin = LOGIN_DIVIDER_TOP_MARGIN;
            loginRegionDivider.setLayoutParams(loginRegionDividerLP);

            /**
             * Mobile container
             */
            RelativeLayout loginMobileContainer = (RelativeLayout) v.findViewById(R.id.login_mobile_container_id);
            RelativeLayout.LayoutParams loginMobileContainerLP = (RelativeLayout.LayoutParams) loginMobileContainer.getLayoutParams();
            loginMobileContainerLP.height = LOGIN_MOBILE_CONTAINER_HEIGHT;
            loginMobileContainerLP.topMargin = LOGIN_MOBILE_CONTAINER_TOP_MARGIN;
            loginMobileContainerLP.leftMargin = LOGIN_CONTAINER_LEFT_PADDING;
            loginMobileContainerLP.rightMargin = LOGIN_CONTAINER_RIGHT_PADDING;
            loginMobileContainer.setLayoutParams(loginMobileContainerLP);

            /**
             * Mobile label
             */
            TextView loginMobileLabel = (TextView) v.findViewById(R.id.login_mobile_label_id);
            loginMobileLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, LOGIN_CONTENT_TEXT_SIZE);

            /**
             * Send
             */
            mSendButton = (TextView) v.findViewById(R.id.login_send_id);
            RelativeLayout.LayoutParams loginSendLP = (RelativeLayout.LayoutParams) mSendButton.getLayoutParams();
            loginSendLP.width = LOGIN_MOBILE_SEND_WIDTH;
            mSendButton.setLayoutParams(loginSendLP);
            mSendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, LOGIN_CONTENT_TEXT_SIZE);
            mSendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSendClick();
                }
            });

            /**
             * Mobile vertical divider
             */
            ImageView loginMobileVerticalDivider = (ImageView) v.findViewById(R.id.login_mobile_vertical_divider_id);
            RelativeLayout.LayoutParams loginMobileVerticalDividerLP = (RelativeLayout.LayoutParams) loginMobileVerticalDivider.getLayoutParams();
            loginMobileVerticalDividerLP.rightMargin = LOGIN_MOBILE_VERTICAL_DIVIDER_RIGHT_MARGIN;
            loginMobileVerticalDivider.setLayoutParams(loginMobileVerticalDividerLP);

            /**
             * Mobile input
             */
            mMobileInput = (EditText) v.findViewById(R.id.login_mobile_input_id);
            RelativeLayout.LayoutParams mobileInputLP = (RelativeLayout.LayoutParams) mMobileInput.getLayoutParams();
            mobileInputLP.leftMargin = LOGIN_TEXT_HORIZONTAL_MARGIN;
            mobileInputLP.rightMargin = LOGIN_TEXT_HORIZONTAL_MARGIN;
            mMobileInput.setLayoutParams(mobileInputLP);
            mMobileInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, LOGIN_PASSWORD_TEXT_SIZE);

            /**
             * Mobile divider
             */
            ImageView loginMobileDivider = (ImageView) v.findViewById(R.id.login_mobile_divider_id);
            RelativeLayout.LayoutParams loginMobileDividerLP = (RelativeLayout.LayoutParams) loginMobileDivider.getLayoutParams();
            loginMobileDividerLP.topMargin = LOGIN_DIVIDER_TOP_MARGIN;
            loginMobileDivider.setLayoutParams(loginMobileDividerLP);

            /**
             * Password container
             */
            RelativeLayout loginPasswordContainer = (RelativeLayout) v.findViewById(R.id.login_password_container_id);
            RelativeLayout.LayoutParams loginPasswordContainerLP = (RelativeLayout.LayoutParams) loginPasswordContainer.getLayoutParams();
            loginPasswordContainerLP.height = LOGIN_PASSWORD_CONTAINER_HEIGHT;
            loginPasswordContainerLP.topMargin = LOGIN_PASSWORD_CONTAINER_TOP_MARGIN;
            loginPasswordContainerLP.leftMargin = LOGIN_CONTAINER_LEFT_PADDING;
            loginPasswordContainerLP.rightMargin = LOGIN_CONTAINER_RIGHT_PADDING;
            loginPasswordContainer.setLayoutParams(loginPasswordContainerLP);

            /**
             * Password label
             */
            TextView loginPasswordLabel = (TextView) v.findViewById(R.id.login_password_label_id);
            loginPasswordLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, LOGIN_PASSWORD_TEXT_SIZE);

            /**
             * Password shown and hide
             */
            mPasswordShownHide = (ImageView) v.findViewById(R.id.login_password_hide_id);
            RelativeLayout.LayoutParams loginPasswordShowHideLP = (RelativeLayout.LayoutParams) mPasswordShownHide.getLayoutParams();
            loginPasswordShowHideLP.height = LOGIN_PASSWORD_ICON_HEIGHT;
            loginPasswordShowHideLP.width = LOGIN_PASSWORD_ICON_WIDTH;
            mPasswordShownHide.setLayoutParams(loginPasswordShowHideLP);
            mPasswordShownHide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPasswordShowHide();
                }
            });

            /**
             * Password input
             */
            mPasswordInput = (EditText) v.findViewById(R.id.login_password_input_id);
            RelativeLayout.LayoutParams loginPasswordInputLP = (RelativeLayout.LayoutParams) mPasswordInput.getLayoutParams();
            loginPasswordInputLP.leftMargin = LOGIN_TEXT_HORIZONTAL_MARGIN;
            loginPasswordInputLP.rightMargin = LOGIN_TEXT_HORIZONTAL_MARGIN;
            mPasswordInput.setLayoutParams(loginPasswordInputLP);
            mPasswordInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, LOGIN_PASSWORD_TEXT_SIZE);
            // The password field starts masked, with the eye icon at level 0.
            showPassword(false);

            /**
             * Password divider
             */
            ImageView loginPasswordDivider = (ImageView) v.findViewById(R.id.login_password_divider_id);
            RelativeLayout.LayoutParams loginPasswordDividerLP = (RelativeLayout.LayoutParams) loginPasswordDivider.getLayoutParams();
            loginPasswordDividerLP.topMargin = LOGIN_DIVIDER_TOP_MARGIN;
            loginPasswordDivider.setLayoutParams(loginPasswordDividerLP);

            /**
             * Confirm button
             */
            Button loginConfirm = (Button) v.findViewById(R.id.login_confirm_id);
            RelativeLayout.LayoutParams loginConfirmLP = (RelativeLayout.LayoutParams) loginConfirm.getLayoutParams();
            loginConfirmLP.topMargin = LOGIN_CONFIRM_TOP_MARGIN;
            loginConfirmLP.height = LOGIN_CONFIRM_HEIGHT;
            loginConfirm.setLayoutParams(loginConfirmLP);
            loginConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, LOGIN_CONFIRM_TEXT_SIZE);
            loginConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLogin();
                }
            });

            /**
             * Agreement container
             */
            LinearLayout agreementContainer = (LinearLayout) v.findViewById(R.id.login_agreement_container_id);
            RelativeLayout.LayoutParams agreementContainerLP = (RelativeLayout.LayoutParams) agreementContainer.getLayoutParams();
            agreementContainerLP.topMargin = LOGIN_AGREEMENT_TOP_MARGIN;
            agreementContainer.setLayoutParams(agreementContainerLP);

            /**
             * Agreement check
             */
            mAgreementChecker = (ImageView) v.findViewById(R.id.register_check_id);
            LinearLayout.LayoutParams agreementCheckerLP = (LinearLayout.LayoutParams) mAgreementChecker.getLayoutParams();
            agreementCheckerLP.width = LOGIN_AGREEMENT_CHECK_WIDTH;
            agreementCheckerLP.height = LOGIN_AGREEMENT_CHECK_WIDTH;
            mAgreementChecker.setLayoutParams(agreementCheckerLP);
            // Starts ticked, so onLogin goes ahead unless the user clears the box.
            mAgreementChecker.setSelected(true);
            mAgreementChecker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAgreementCheck();
                }
            });

            /**
             * Agreement label
             */
            TextView aggrementLabelLeft = (TextView) v.findViewById(R.id.register_aggrement_label_left_id);
            aggrementLabelLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, LOGIN_AGREEMENT_TEXT_SIZE);
            TextView aggrementLabel = (TextView) v.findViewById(R.id.register_aggrement_label_id);
            aggrementLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, LOGIN_AGREEMENT_TEXT_SIZE);
            aggrementLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAgreementPage();
                }
            });

            /**
             * Agreement Container
             */
            mAgreementContainer = (RelativeLayout) v.findViewById(R.id.agreement_container_id);

            // The WebView runs JavaScript because D-pad scrolling works by calling scrollUp() or
            // scrollDown() in the loaded page.
            mAgreementWebView = (WebView) v.findViewById(R.id.agreement_webview_id);
            // A color of 0 is fully transparent, so the screen behind shows through the page.
            mAgreementWebView.setBackgroundColor(0);
            WebSettings webSettings = mAgreementWebView.getSettings();
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(false);
            // LOAD_NO_CACHE makes every opening fetch the agreement page from the network again.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setLoadWithOverviewMode(true);
            mAgreementWebView.setWebViewClient(mWebViewClient);
            mAgreementWebView.setWebChromeClient(mWebChromeClient);
            mAgreementWebView.setHorizontalScrollBarEnabled(false);
            // D-pad up and down are consumed on both the press and the release, so the WebView
            // never handles them itself. Only the press runs a scroll, so one button push scrolls
            // once.
            mAgreementWebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean swallow = false;
                    if (KeyEvent.KEYCODE_DPAD_UP == keyCode || KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            onAgreementScroll(KeyEvent.KEYCODE_DPAD_UP == keyCode);
                        }

                        swallow = true;
                    }

                    return swallow;
                }
            });

            /**
             * Login image
             */
            mLoginImage = (ImageView) v.findViewById(R.id.login_image_id);
        }
    }

    /**
     * Scrolls by loading a javascript: URL, for example "javascript:scrollUp();", which calls that
     * function inside the current page.
     */
    private void onAgreementScroll(boolean up) {
        if (null != mAgreementWebView) {
            final String methodName = up ? "scrollUp" : "scrollDown";
            String url = "javascript:" + methodName + "();";
            Log.d(TAG, "onAgreementScroll: scrollUp="+up+", action="+url);
            mAgreementWebView.loadUrl(url);
        }
    }

    /**
     * 启动重发验证码倒计时
     */
    private void startResendCountDown(boolean start) {
        if (null != mHandler) {
            // Any tick already queued is removed first, so there is never more than one tick
            // pending at a time.
            mHandler.removeMessages(MESSAGE_UPDATE_COUNTDOWN);
            if (start) {
                if (null != mSendButton) {
                    mSendButton.setText(getResources().getString(R.string.string_sms_code_countdown, mCountDown));
                }
                mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_COUNTDOWN, COUNT_DOWN_DELAY);
            } else {
                mCountDown = 75;
                mSendButton.setText(R.string.string_resend_sms_label);
            }

            // If the button being disabled holds focus, focus moves to the password input, because
            // a view that is not focusable cannot keep the D-pad focus.
            if (start && mSendButton.hasFocus() && mPasswordInput != null) {
                mPasswordInput.requestFocus();
            }
            mSendButton.setEnabled(!start);
            mSendButton.setFocusable(!start);
        }
    }

    /**
     * 更新重发短信倒计时剩余时间
     */
    private void updateCountDown() {
        if (null != mSendButton) {
            if (mCountDown > 1) {
                mCountDown--;
                startResendCountDown(true);
            } else {
                startResendCountDown(false);
            }
        }
    }

    /**
     * 检测手机是不是可用
     *
     * @param phoneNum
     * @return
     */
    private boolean isMobilePhoneAvailable(String phoneNum) {
        // Only the length is checked: any 11-character string passes, and anything else shows the
        // illegal-number toast and returns false.
        boolean isAvailable = false;
        isAvailable = !TextUtils.isEmpty(phoneNum) && phoneNum.length() == 11;
        if (!isAvailable) {
            Toast.makeText(getActivity(), getErrorMsg(ERROR_CODE_PHONE_NUMBER_ILLEGAL), Toast.LENGTH_LONG).show();
        }

        return isAvailable;
    }

    /**
     * 根据错误代码获取错误信息
     *
     * @param code 错误代码
     * @return
     */
    private String getErrorMsg(int code) {
        String errorMsg = null;

        switch (code) {
            case ERROR_NEW_PASSWORD_ILLEGAL: // 新密码错误，应为6-20位字母、数字组合，首字符为字母
                // The illegal new-password message is made by joining two strings, the
                // new-password error followed by the rule for the password format.
                errorMsg = getResources().getString(R.string.string_error_new_password_error) + getResources().getString(R.string.string_error_password_illegal);
                break;
            case ERROR_NEW_PASSWORD_CONFIRM_MISMATCH: // 新密码确认与密码不一致
                errorMsg = getResources().getString(R.string.string_error_password_not_match);
                break;

            case ERROR_PASSWORD_IS_NULL: // 密码为空，请输入密码
                errorMsg = getResources().getString(R.string.string_password_hint_label);
                break;

            case ERROR_PHONE_NUMBER_IS_NULL: // 手机号码为空
                errorMsg = getResources().getString(R.string.string_mobile_phone_hint_label);
                break;

            case ERROR_AGREEMENT_NOT_SELECTED: // 您未同意服务协议，请选择同意
                errorMsg = getResources().getString(R.string.string_error_agreement_not_selected);
                break;

            case ERROR_CODE_PHONE_NUMBER_ILLEGAL://手机号码不可用
                errorMsg = getResources().getString(R.string.string_error_phone_number_illegal);
                break;

            default:
                int errorRes = 0;
                switch (code) {
                    case 11000: // 密码错误
                        errorRes = R.string.string_error_password_error;
                        break;

                    case 11001: // 密码不合法
                        errorRes = R.string.string_error_password_illegal;
                        break;

                    case 11002: // 短信验证码不正确
                        errorRes = R.string.string_error_smscode_error;
                        break;

                    case 11003: // 手机号码不存在
                        errorRes = R.string.string_error_phone_number_not_exist;
                        break;

                    case 11004: // 手机号码已经存在
                        errorRes = R.string.string_error_phone_number_already_exist;
                        break;

                    default: // 未知
                        errorRes = R.string.string_error_unknow;
                        break;
                }

                errorMsg = getResources().getString(errorRes);
                break;
        }

        return errorMsg;
    }

    /**
     * 显示或隐藏密码
     */
    private void showPassword(boolean isShown) {
        if (mPasswordInput != null && mPasswordShownHide != null) {
            int type = InputType.TYPE_CLASS_TEXT;
            int level = 0;
            if (isShown) {
                type |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

                //be level 1
                level = 1;
            } else {
                type |= InputType.TYPE_TEXT_VARIATION_PASSWORD;

                //be level 0
            }

            Log.d(TAG, "showLoginPassword: shown=" + isShown);
            mPasswordInput.setInputType(type);
            mPasswordShownHide.setImageLevel(level);
        }
    }

    /**
     * 判断是否为Password类型的Edit
     *
     * @param editText
     * @return
     */
    private boolean isPasswordType(EditText editText) {
        boolean isPassword = false;
        int type = editText.getInputType();

        int classType = InputType.TYPE_CLASS_TEXT;
        int variationType = InputType.TYPE_TEXT_VARIATION_PASSWORD;

        int classMask = InputType.TYPE_MASK_CLASS;
        int variationMask = InputType.TYPE_MASK_VARIATION;

        Log.d(TAG, "isPasswordType: inputType=" + Integer.toBinaryString(type) + ", classMask=" + Integer.toBinaryString(classMask) + ", variationMask=" + Integer.toBinaryString(variationMask));

        isPassword = (type & classMask) == classType && (type & variationMask) == variationType;

        return isPassword;
    }

    /**
     * 检测密码是否可用
     *
     * @param password
     * @return
     */
    private boolean isPasswordAvailable(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        //               6-20位 字母 数字组合 首字符为字母
        return password.matches("[a-zA-Z]{1}[a-zA-Z0-9]{5,19}");
    }

    /**
     * Hides the form, shows the agreement page and then asks the server for the page's URL; the
     * page loads only if the reply arrives while the page is still open.
     */
    private void onAgreementPage() {
        if (mAgreementContainer != null) {
            mAgreementContainer.setVisibility(View.VISIBLE);
        }
        if (mLoginContainer != null) {
            mLoginContainer.setVisibility(View.GONE);
        }

        getAgreement();
    }

    /**
     * Flips the checker's selected state on each click; onLogin reads this state.
     */
    private void onAgreementCheck() {
        if (mAgreementChecker != null) {
            boolean isSelected = mAgreementChecker.isSelected();
            if (isSelected) {
                mAgreementChecker.setSelected(false);
            } else {
                mAgreementChecker.setSelected(true);
            }
        }
    }

    /**
     * The press is reported before the number is checked, so invalid numbers are counted too. A
     * valid number is stored and sent with the "+86-" prefix.
     */
    private void onSendClick() {
        UserBehaviorStatUtils.sendTvSmsCodeStat();
        if (null != mMobileInput) {
            String mobileNum = mMobileInput.getText().toString();
            if (isMobilePhoneAvailable(mobileNum)) {
                mPhoneNum = mobileNum;
                mPhoneNumWithCC = "+86-" + mPhoneNum;
                if (!TextUtils.isEmpty(mPhoneNumWithCC)) {
                    requestSmsCode(mPhoneNumWithCC);
                }
            }
        }
    }

    /**
     * 密码后面的lock事件，显示或者隐藏密码
     */
    private void onPasswordShowHide() {
        if (mPasswordInput != null) {
            boolean isPasswordType = isPasswordType(mPasswordInput);
            if (isPasswordType) {
                UserBehaviorStatUtils.sendTvShowPwdStat();
                showPassword(true);
            } else {
                showPassword(false);
            }
        }
    }

    /**
     * 退出登录
     */
    private void logout() {
        String url = VogueInterfaceManager.getUserLogoutUrl();
        Log.d(TAG, "logout: url=" + url);
        VogueInterfaceManager.requestAdvJsonFromUrlWithHeader(url, JsonLogout.class, Globals.gToken, mHandler, MESSAGE_LOGOUT);
    }

    /**
     * Does nothing when there is no network. Otherwise it checks, in order, for an empty phone, an
     * empty password and the agreement tick, and shows a toast for the first one that fails.
     */
    private void onLogin() {
        if (!Utils.isNetworkConnected(getActivity()) || null == mPasswordInput || null == mMobileInput) {
            return;
        }

        String mobileNum = mMobileInput.getText().toString();
        String password = mPasswordInput.getText().toString();

        if (TextUtils.isEmpty(mobileNum)) {
            Toast.makeText(getActivity(), getErrorMsg(ERROR_PHONE_NUMBER_IS_NULL), Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(getActivity(), getErrorMsg(ERROR_PASSWORD_IS_NULL), Toast.LENGTH_LONG).show();
            return;
        }
        if (null != mAgreementChecker && mAgreementChecker.isSelected()) {
            // 是否选择了同意协议，是的话进行下一步，不是的话提醒选择
            boolean isMobilePhoneLogin = isPasswordAvailable(password);

            login(mobileNum, password, isMobilePhoneLogin);
        } else {
            Toast.makeText(getActivity(), getErrorMsg(ERROR_AGREEMENT_NOT_SELECTED), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * @param res
     * @param value
     */
    private void onLogout(int res, Object value) {
        try {
            if (null != value) {
                JsonLogout bean = (JsonLogout) value;
                if (null != bean) {
                    JsonLogoutDatas datas = bean.getDatas();
                    if (null != datas) {
                        long userId = datas.getUserId();
                        Log.d(TAG, "logout: userId=" + userId);
                        if (userId != TvUserInfoManager.gUserId) {
                            TvUserInfoManager.getInstance().updateUserState(userId, null, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onLogout error, res=" + res + ", value=" + value + ", e=" + e);
        }

        showLoginView();
    }

    /**
     * 登出后显示登录界面
     */
    private void showLoginView() {
        resetView();
    }

    /**
     * 登录成功后隐藏登录界面，显示登录图片
     */
    private void changeLoginState() {
        if (mLoginContainer != null) {
            Log.d(TAG, "changeLoginState.");
            mLoginContainer.setVisibility(View.GONE);
        }

        if (null != mLoginImage) {
            mLoginImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the login, logout and login-URL messages and then drops the handler; callers check
     * mHandler for null because of this.
     */
    private void recycleView() {
        if (null != mHandler) {
            mHandler.removeMessages(MESSAGE_GET_LOGIN_URL);
            mHandler.removeMessages(MESSAGE_LOGIN_OK);
            mHandler.removeMessages(MESSAGE_LOGOUT);

            mHandler = null;
        }
    }

    /**
     * 请求短信验证码
     *
     * @param number
     */
    private void requestSmsCode(String number) {
        if (!TextUtils.isEmpty(number)) {
            String url = VogueInterfaceManager.getTvSendSmsCodeUrl(number);
            Log.d(TAG, "requestSmsCode: phoneNum=" + number + ", url=" + url);

            new SyrerioHttpManager(url,
                    JsonBase.class, Globals.gToken,
                    new SyrerioHttpManager.OnHttpResultListener() {
                        @Override
                        public void onResult(boolean success, int what, Object value) {
                            if (!success) {
                                what = -1;
                            }
                            boolean result = true;
                            if (what == 1) {
                                // 开始倒计时
                                startResendCountDown(true);
                            } else {
                                // 显示错误提示信息
                                Toast.makeText(getActivity(), getErrorMsg(what), Toast.LENGTH_LONG).show();
                                result = false;
                            }
                            UserBehaviorStatUtils.sendTvSmsCodeResultStat(result ? 1 : 0);
                        }
                    }, false).withoutCache().connect();
        }
    }

    /**
     * 登录操作
     *
     * @param mobileNumber     手机号码
     * @param password         密码或者短信验证码
     * @param isMobilePassword 是否为密码
     */
    private void login(String mobileNumber, String password, boolean isMobilePassword) {
        // The number is sent with the "+86-" prefix, and isMobilePassword tells the server whether
        // the second field is a password or an SMS code.
        String url = VogueInterfaceManager.getLoginUrl("+86-" + mobileNumber, password, isMobilePassword);
        if (!TextUtils.isEmpty(url)) {
            Log.d(TAG, "login: phone=" + mobileNumber);
            new SyrerioHttpManager(
                    url,
                    JsonLogin.class, Globals.gToken,
                    new SyrerioHttpManager.OnHttpResultListener() {
                        @Override
                        public void onResult(boolean success, int errorCode, Object value) {
                            // A transport failure or a null reply becomes -1. Otherwise the server
                            // status is used, and 1 means success. A status of 1 with no datas
                            // leaves errorCode at 1, so the listener neither shows a toast nor
                            // changes the screen.
                            if (success) {
                                JsonLogin loginInfo = (JsonLogin) value;
                                if (null != loginInfo) {
                                    errorCode = loginInfo.getStatus();

                                    if (errorCode == 1) {
                                        JsonDatasLogin datas = loginInfo.getDatas();
                                        if (datas != null) {
                                            // 上传登录结果统计数据
                                            long userId = datas.getUserId();
                                            UserBehaviorStatUtils.sendTvLoginResultStat(0, 1);

                                            // sameUser is worked out before updateUserState runs,
                                            // so it compares the incoming id with the one held
                                            // before this login, and it tells the playback sync
                                            // whether the logged-in user has changed.
                                            boolean sameUser = TvUserInfoManager.gUserId == userId;
                                            TvUserInfoManager.getInstance().updateUserState(userId,
                                                    LocaleUtils.getLocaleFormatString(mobileNumber), true);

                                            PlaybackRecordManager.getInstance().syncRecordsWithServer(sameUser);

                                            // The screen change is sent through mHandler, so it
                                            // passes the paused and finishing checks; when
                                            // recycleView has already cleared the handler, nothing
                                            // is posted.
                                            if (null != mHandler) {
                                                mHandler.sendEmptyMessage(MESSAGE_LOGIN_OK);
                                            }
                                        }
                                    }
                                } else {
                                    errorCode = -1;
                                }
                            } else {
                                errorCode = -1;
                            }

                            if (errorCode != 1) {
                                Toast.makeText(getActivity(), getErrorMsg(errorCode), Toast.LENGTH_LONG).show();
                            }
                        }
                    }, false).withoutCache().connect();
        }
    }

    /**
     * 获取服务协议网页地址
     */
    private void getAgreement() {
        // Fetches a JSON reply that carries the page URL and then loads that URL. Loading happens
        // only if the agreement page is still visible, so a reply that comes after the user has
        // backed out is ignored.
        String url = VogueInterfaceManager.getServiceAgreement();
        Log.d(TAG, "getAgreement: url=" + url);
        if (!TextUtils.isEmpty(url)) {
            new SyrerioHttpManager(url, JsonServiceAgreement.class, Globals.gToken,
                    new SyrerioHttpManager.OnHttpResultListener() {
                        @Override
                        public void onResult(boolean success, int what, Object value) {
                            String url = null;
                            if (success) {
                                JsonServiceAgreement info = (JsonServiceAgreement) value;
                                if (null != info) {
                                    JsonDatasServiceAgreement datas = info.getDatas();
                                    if (null != datas) {
                                        url = datas.getUrl();
                                    }
                                }
                            }

                            if (!TextUtils.isEmpty(url)) {
                                if (mAgreementContainer != null && mAgreementContainer.getVisibility() == View.VISIBLE && null != mAgreementWebView) {
                                    mAgreementWebView.loadUrl(url);
                                }
                            }
                        }
                    }, false).connect();
        }
    }

    /**
     * JavaScript bridge whose method takes a user id as a string and runs the login steps from it.
     */
    public class VogueLoginJsInterface {

        public VogueLoginJsInterface() {
            super();
        }

        /**
         * TV登录
         *
         * @param userId
         */
        @JavascriptInterface
        public void setUserIdForTV(String userId) {
            Log.d(TAG, "setUserIdForTV: userId=" + userId);

            UserBehaviorStatUtils.sendTvLoginResultStat(0, 1);
            // A non-numeric or empty id makes parseLong throw NumberFormatException, and this
            // happens after the login result has already been reported.
            long uid = Long.parseLong(userId);
            // The same-user test is made before setUserId, for the same reason as in the login
            // listener, and the result is passed to the playback sync.
            boolean sameUser = TvUserInfoManager.gUserId == uid;
            TvUserInfoManager.getInstance().setUserId(uid);
            TvUserInfoManager.getInstance().getUserInfo();

            PlaybackRecordManager.getInstance().syncRecordsWithServer(sameUser);
        }
    }

    /**
     * Set on the agreement WebView in initView. It overrides nothing, so the default
     * WebChromeClient behavior applies.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {

    };

    public void updateView() {

    }
}
