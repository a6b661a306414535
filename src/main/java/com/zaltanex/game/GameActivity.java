/*
 * Hosts a Unity game inside an Android activity and bridges it to platform login and pay,
 * MiGameStatistics reporting, JPush, Umeng and device queries. Calls arrive from the game as
 * public methods, are forwarded to mPlatform or the libraries, and results return through
 * UnityPlayer.UnitySendMessage to the game object named in UnityAppChannelMgrGameObjectName, under
 * one method-name string per kind of result. mGameCfg is read in onCreate before super.onCreate,
 * so it must be set by then, and every platform method needs initPlatformSDK to have stored
 * mPlatform first. Asset lookups share the existence cache mFileTable, permission requests share a
 * stored callback that fires once, and network reporting starts lazily on the first
 * GetNetWorkStrength call.
 */
package com.zaltanex.game;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.dosdk.utils.Utils;
import com.zaltanex.base.DeviceUtil;
import com.zaltanex.base.DisplayCutoutManager;
import com.zaltanex.base.FileUtil;
import com.zaltanex.base.GlobalParam;
import com.zaltanex.base.IDownProgress;
import com.zaltanex.base.IInfoStatistics;
import com.zaltanex.base.IPermissionCallback;
import com.zaltanex.base.IPlatformLoginAndPay;
import com.zaltanex.base.IStateManager;
import com.zaltanex.base.NetworkUtil;
import com.zaltanex.base.PLog;
import com.zaltanex.base.PermissionsHelper;
import com.zaltanex.base.PlatformAndGameInfo;
import com.zaltanex.base.ProcessInfo;
import com.zaltanex.base.SharedPreferencesUtil;
import com.zaltanex.base.StorageUtil;
import com.zaltanex.base.Util;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.xiaomi.migamechannel.MiGameOfficialWebsiteShareContentType;
import com.xiaomi.migamechannel.MiGameOfficialWebsiteShareType;
import com.xiaomi.migamechannel.MiGameOfficialWebsiteStatus;
import com.xiaomi.migamechannel.MiGameRoleConfig;
import com.xiaomi.migamechannel.MiGameStatistics;
import com.xiaomi.migamechannel.callback.MiGameOfficialWebsiteCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GameActivity extends UnityPlayerActivity implements GameInterface.IGame {

    /**
     * Prefix for every PLog call in this class, so all of its log lines share one searchable tag.
     */
    private static final String TAG = "CatDog" + GameActivity.class.getSimpleName();
    /**
     * Published by onCreate only on the normal launch path, not when a duplicate instance finishes
     * itself; null before that.
     */
    public static GameActivity mPuppetsActivityInstance;

    /**
     * Static accessor for callers that hold no activity reference; returns whatever onCreate last
     * published, possibly null.
     */
    public static GameActivity PuppetsActivityInstance() {
        PLog.d(TAG, "call PuppetsActivityInstance");
        return mPuppetsActivityInstance;
    }

    /**
     * Receiver of every UnitySendMessage call here; copied once from PlatformAndGameInfo when the
     * class loads, so a later change to that source string is not seen unless this field is
     * reassigned.
     */
    public static String UnityAppChannelMgrGameObjectName = PlatformAndGameInfo.UnityGameObjectName;
    // 消息-----------
    protected final String Android_2_Unity_AppDownInfo = "AppDownInfo";
    protected final String Android_2_Unity_ShowToastMsg = "ShowToastMsg";
    protected final String Android_2_Unity_InitResult = "InitResult";
    protected final String Android_2_Unity_ExitResult = "ExitResult";
    protected final String Android_2_Unity_LoginResult = "LoginResult";
    protected final String Android_2_Unity_LogoutResult = "LogoutResult";
    protected final String Android_2_Unity_PayResult = "PayResult";
    protected final String Android_2_Unity_ExitGame = "ExitGame";
    protected final String Android_2_Unity_ShareResult = "ShareResult";
    protected final String Android_2_Unity_CopyToClipboardResult = "CopyToClipboardResult";
    protected final String Android_2_Unity_NetWorkChangedResult = "NetWorkChangedResult";
    protected final String Android_2_Unity_OfficeWebsiteInitializeResult = "OfficeWebsiteInitializeResult";
    protected final String Android_2_Unity_OfficeWebsiteFinishResult = "OfficeWebsiteFinishResult";

    /**
     * Reported through IsSDKInited; public so code outside this class can set it.
     */
    public boolean isSDKInited = false;
    /**
     * Set by HideSplash, at once when there is no splash view, otherwise only after the UI thread
     * has removed the view; read through IsHideAndroidSplash.
     */
    public boolean isHideSplash = false;

    /**
     * Read in onCreate before super.onCreate and by most platform-dependent methods, so it must be
     * non-null before the activity is created.
     */
    protected GameConfig mGameCfg = null;
    /**
     * Stored by initPlatformSDK; every platform* method and isLogined dereference it without a
     * check, so they require initPlatformSDK to have run.
     */
    protected IPlatformLoginAndPay mPlatform = null;
    /**
     * Filled by platformPay from the pay JSON before the platform call, and handed out through
     * getCurrentPayInfo.
     */
    protected PlatformAndGameInfo.PayInfo currentPayInfo = null;
    /**
     * Handed out as-is by getCurrentLoginInfo.
     */
    protected PlatformAndGameInfo.LoginInfo currentLoginInfo = null;

    /**
     * All four paths are set together by initAppDataPath and are null before it runs; the
     * resources and cache paths are fixed subfolders of the storage path.
     */
    private String mAppDataExternalStorageFullPath; // 存储路径
    private String mAppDataExternalStorageResourcesFullPath; // 资源加载路径
    private String mAppDataExternalStorageCacheFullPath; // 缓存文件夹
    private String mSDCardPath; // SD卡路径

    /**
     * Free bytes of the storage root sampled once in initAppDataPath; stays 0 if that directory
     * could not be created or the method has not run.
     */
    private long mStorageSpaces = 0;

    /**
     * Per-path asset existence cache shared by getBytes and isFileExists: true after a successful
     * open, false after a failed one, and the first recorded answer for a path is never
     * overwritten.
     */
    private Hashtable<String, Boolean> mFileTable = new Hashtable<String, Boolean>();
    /**
     * Taken from the activity in onCreate; while null, getBytes returns null and isFileExists
     * answers false for uncached paths.
     */
    private AssetManager sAssetManager;

    /**
     * Size applied to the Unity view on resume and configuration change; getScreenSize fills it
     * only while either value is below 1, so the first non-zero size is kept.
     */
    private int mWidth = 0; // 屏幕宽度
    private int mHeight = 0; // 屏幕高度

    private GLSurfaceView glsurefaceView;
    private ImageView bgView = null;
    public View view = null;
    private AnimationDrawable animationDrawable = null;

    private ActivityManager mActivityManager = null;
    private ProcessInfo mProcessInfo = null;
    private boolean mbIsUnity = false;
    private boolean unityEnabled = true;
    /**
     * Gate for getmemInfo: when false it returns an empty string without querying mProcessInfo;
     * toggled by setmbMem.
     */
    private boolean mbMem = true;

    /**
     * Current APK download started by openUrlOutside; onDestroy calls its onDestroy and drops it.
     */
    private DownloadApk updateApk;

    /**
     * A version check result that arrived before notifyEnterGameAppState is parked here and
     * replayed once, then cleared.
     */
    private PlatformAndGameInfo.VersionInfo mVersionResult;
    private boolean mHaveEnteredGameAppState = false;


    /**
     * Tags the runtime permission request so onRequestPermissionsResult takes its own branch.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Tags launches of settings screens so onActivityResult re-checks permissions when the user
     * returns.
     */
    private static final int REQUEST_CODE = 321;

    /**
     * Permissions every permission method checks; null means nothing is requested and
     * RequestPermissions completes at once.
     */
    protected String[] requestPermissions;
    /**
     * Stored with permissionCallbackCode by RequestPermissions(callback, code); permissionFinish
     * fires it with that code and clears it, so one request yields at most one callback.
     */
    private IPermissionCallback permissionCallback;
    private int permissionCallbackCode;
    /**
     * The dialog that sends the user to settings; dismissed when results return, when onResume
     * finds everything granted, or before a new one is built.
     */
    protected AlertDialog permissionDialog;
    /**
     * Cleared before each request and set when the returned names include SYSTEM_ALERT_WINDOW;
     * goToAppSetting then opens an overlay permission screen instead of plain app details.
     */
    private boolean hasOverlays;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PLog.d(TAG, "---------------> gameActivity onCreate..");
        // 设置全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cutout handling is skipped for the enPlatform_Ifun platform type; IsNotchScreen and
        // GetNotchScreenSize apply the same check.
        if (mGameCfg.mGameInfo.platform_type != PlatformAndGameInfo.enPlatform_Ifun) {
            DisplayCutoutManager.Init(this);
            DisplayCutoutManager.openFullScreenModel();
        }
        super.onCreate(savedInstanceState);

        //这里判断是否开启日志,在清单文件里的
        try {
            // Logging is switched by the manifest meta-data key ENABLE_LOG: only the value 1
            // enables it, and a missing key reads as 0, so disabled.
            PackageManager pm = this.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            int enablelog= appInfo.metaData.getInt("ENABLE_LOG",0);
            PLog.d(TAG,"是否允许日志开启:"+enablelog);
            if (enablelog == 1){
                PLog.SetEnableLog(true);
            }else {
                PLog.SetEnableLog(false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 设置启动画面
        if (mGameCfg.mGameInfo.platform_type != PlatformAndGameInfo.enPlatform_XiGua) {
            LayoutInflater flater = LayoutInflater.from(this);
            int layoutID = this.getResources().getIdentifier("splash_default",
                    "layout", getPackageName());
            view = flater.inflate(layoutID, null);
            mUnityPlayer.addView(view);
            PLog.d(TAG, "----------> gameActivity 设置启动页完成...");
        }

        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Activity was brought to the front rather than newly launched, finish it to avoid a duplicate.
            PLog.d(TAG, "-------------------->  安装后启动home键切换后台防止重启");
            finish();
        } else {
            // Normal launch: FileUtil is initialised first, the instance is published, and the
            // state manager enters the logo state.
            FileUtil.init(this);
            mPuppetsActivityInstance = this;
            mStateMgr.changeState(GameInterface.GameLogoStateID);
            // Unity branch: drops the window surface, builds a fresh UnityPlayer as the content
            // view, applies fullscreen and records the display size used later by getScreenSize
            // and onConfigurationChanged.
            if (mbIsUnity && unityEnabled) {
                getWindow().takeSurface(null);
                setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                getWindow().setFormat(PixelFormat.RGBA_8888);
                mUnityPlayer = new UnityPlayer(this);
                if (mUnityPlayer == null) {
                    PLog.d(TAG, "mUnityPlayer == null");
                }
                PLog.d(TAG, "mUnityPlayer");

                boolean bstatushide = true;
                boolean bnavigationhide = true;
                // Both settings default to true when absent; either one true is enough to set
                // FLAG_FULLSCREEN.
                bstatushide = mUnityPlayer.getSettings().getBoolean(
                        "hide_status_bar", true);
                bnavigationhide = mUnityPlayer.getSettings().getBoolean(
                        "hide_navigation_bar", true);
                if (bstatushide || bnavigationhide) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

                setContentView(mUnityPlayer);
                mUnityPlayer.requestFocus();
                // 获取当期设备屏幕分辨率
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Recording a non-zero size here means getScreenSize will not replace it later.
                mWidth = dm.widthPixels;
                mHeight = dm.heightPixels;
                PLog.d(TAG,
                        "Screen Width:" + dm.widthPixels + ";Screen Height:"
                                + dm.heightPixels);
            }
            // 获得获得ActiivtyManager服务的对象
            mActivityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
            // Backs getmemInfo, getTotalMemory and getAvailMemory, so those calls depend on this
            // launch path having run.
            mProcessInfo = new ProcessInfo(mActivityManager, getBaseContext());

            DeviceUtil.init(getActivity());
            PLog.d(TAG, GetDeviceDetailInfo());
            sAssetManager = getActivity().getAssets();
            PLog.d(TAG, "onCreateonCreateonCreateonCreate----------onCreateonCreateonCreateonCreate");

            PLog.d(TAG, "MiGameStatistics-----------------------------------------> 小米统计初始化..." + mGameCfg.miChannel);
            // Initialised with the configured app id and mGameCfg.miChannel before any Register,
            // Login or recharge reporting below; Umeng is switched to its game scenario.
            MiGameStatistics.Initialize(this, GlobalParam.MiAppId, mGameCfg.miChannel);
            MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_GAME);
        }
        // Bound on both paths, including the finishing duplicate, so the unconditional
        // unbindService in onDestroy always has a matching bind.
        bindService(new Intent(this, InfoStatisticsService.class), conn, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        PLog.d(TAG, "call onDestroy");
        // Tears down in order: network receiver (only if GetNetWorkStrength started it), Umeng
        // process-end report, service unbind, then super, and finally any pending download.
        DestroyNewWorkStrengthChangeListener();
        MobclickAgent.onKillProcess(this);
        unbindService(conn);
        super.onDestroy();
        if (updateApk != null) {
            updateApk.onDestroy();
            updateApk = null;
        }
        PLog.d(TAG, "call onDestroy and System exit");
    }

    @Override
    protected void onStart() {
        super.onStart();
        PLog.d(TAG, "call onStart");
    }

    private InfoStatisticsService mInfoStatisticsSer;
    /**
     * On connect, installs a callback that logs getmemInfo output each time the service fires it;
     * on disconnect only the service reference is dropped.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            PLog.d(TAG, "onServiceDisconnected");
            mInfoStatisticsSer = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PLog.d(TAG, "onServiceConnected");
            mInfoStatisticsSer = ((InfoStatisticsService.MsgBinder) service).getService();
            // 这里调用服务中的方法更新界面
            mInfoStatisticsSer.setInfoStatistics(new IInfoStatistics() {
                @Override
                public void onInfoStatistics() {
                    String strInfo = getmemInfo();
                    PLog.d(TAG, "onInfoStatistics --- " + strInfo);
                }
            });
        }

    };

    // 实现IGame interface

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public PlatformAndGameInfo.GameInfo getGameInfo() {
        return mGameCfg.mGameInfo;
    }

    @Override
    public Handler getMainHandler() {
        // No main handler is provided; callers receive null.
        return null;
    }

    @Override
    public IPlatformLoginAndPay getPlatformSDK() {
        return mPlatform;
    }

    @Override
    public void requestDestroy() {
        // Only finishes the activity; cleanup runs through onDestroy.
        finish();
    }

    /**
     * Built during construction, so it already exists when onCreate changes to the logo state.
     */
    private IStateManager mStateMgr = new GameStateManager(
            GameInterface.GameStateIDMax, this);

    @Override
    public String getAppFilesRootPath() {
        PLog.d(TAG, "call getAppFilesRootPath");
        // Null until initAppDataPath has run.
        return mAppDataExternalStorageFullPath;
    }

    @Override
    public String getAppFilesResourcesPath() {
        return mAppDataExternalStorageResourcesFullPath;
    }

    @Override
    public String getAppFilesCachePath() {
        return mAppDataExternalStorageCacheFullPath;
    }

    @Override
    public void initAppDataPath(String fullPath, String sdcardPath) {
        mAppDataExternalStorageFullPath = fullPath;
        mAppDataExternalStorageResourcesFullPath = mAppDataExternalStorageFullPath
                + "/Assets";
        mAppDataExternalStorageCacheFullPath = mAppDataExternalStorageFullPath
                + "/Cache";

        File tempDir = new File(mAppDataExternalStorageCacheFullPath);
        if (!tempDir.exists())
            tempDir.mkdirs();
        if (!tempDir.exists()) {
            PLog.e(TAG, "AppDataExternalStorageCacheFullPath: " + tempDir.getAbsolutePath() + " is not OK!");
        } else {
            PLog.d(TAG, "AppDataExternalStorageCacheFullPath: " + tempDir.getAbsolutePath());
        }

        tempDir = new File(mAppDataExternalStorageFullPath);
        if (!tempDir.exists())
            tempDir.mkdirs();
        if (!tempDir.exists()) {
            PLog.e(TAG, "mAppDataExternalStorageFullPath: " + tempDir.getAbsolutePath() + " is not OK!");
        } else {
            mStorageSpaces = tempDir.getFreeSpace();
            PLog.d(TAG, "mAppDataExternalStorageFullPath: " + tempDir.getAbsolutePath());
        }

        tempDir = new File(mAppDataExternalStorageResourcesFullPath);
        if (!tempDir.exists())
            tempDir.mkdirs();
        if (!tempDir.exists()) {
            PLog.e(TAG, "AppDataExternalStorageResourcesFullPath: " + tempDir.getAbsolutePath() + " is not OK!");
        } else {
            PLog.d(TAG, "AppDataExternalStorageResourcesFullPath: " + tempDir.getAbsolutePath());
        }
        mSDCardPath = sdcardPath;
    }

    public void restartApplication() {
        PLog.d(TAG, "restartApplication restartApplication");
        // A background thread looks up the launch intent, starts it with CLEAR_TOP and then kills
        // this process, while finish runs at once on the calling thread.
        new Thread() {
            @Override
            public void run() {

                Intent intent = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }.start();
        finish();
    }

    @Override
    public void SkipEvaluate() {
        PLog.d(TAG, "GameActivity SkipEvaluate = ");
    }

    @Override
    public void showToastMsg(String msg) {
        PLog.d(TAG, "showToastMsg:" + msg);
        // Toast text is not shown natively; it goes to Unity, which decides how to display it.
        UnityPlayer.UnitySendMessage(UnityAppChannelMgrGameObjectName, Android_2_Unity_ShowToastMsg, msg);
    }

    @Override
    public void notifyInitPlatformSDKComplete(PlatformAndGameInfo.InitInfo result) {
        PLog.d(TAG, "notifyInitPlatformSDKComplete:" + result);
        // Shares the InitResult channel with notifyInitResult, so Unity cannot tell the two calls
        // apart.
        UnityPlayer.UnitySendMessage(UnityAppChannelMgrGameObjectName, Android_2_Unity_InitResult, result.ToJsonString());
    }

    @Override
    public void notifyInitResult(PlatformAndGameInfo.InitInfo result) {
        PLog.d(TAG, "notifyInitResult:" + result.ToJsonString());
        UnityPlayer.UnitySendMessage(UnityAppChannelMgrGameObjectName, Android_2_Unity_InitResult, result.ToJsonString());
    }

    @Override
    public void notifyUninitResult(PlatformAndGameInfo.ExitInfo result) {
        PLog.d(TAG, "notifyUninitResult:" + result.ToJsonString());
        UnityPlayer.UnitySendMessage(UnityAppChannelMgrGameObjectName, Android_2_Unity_ExitResult, result.ToJsonString());
    }

    @Override
    public void notifyLogoutResult(PlatformAndGameInfo.LogoutInfo result) {
        PLog.d(TAG, "notifyLogoutResult:" + result.ToJsonString());
        UnityPlayer.UnitySendMessage(UnityAppChannelMgrGameObjectName, Android_2_Unity_LogoutResult, result.ToJsonString());
    }

    @Override
    public void notifyLoginResult(PlatformAndGameInfo.LoginInfo result) {
        PLog.d(TAG, "notifyLoginResult:" + result.ToJsonString());
        UnityPlayer.UnitySendMessage(UnityAppChannelMgrGameObjectName, Android_2_Unity_LoginResult, result.ToJsonString());
    }

    @Override
    public void notifyPayRechargeResult(PlatformAndGameInfo.PayInfo result) {
        PLog.d(TAG, "notifyPayRechargeResult:" + result.ToJsonString());
        // A result of 0 counts as success and only then reports AfterRecharge with the price in
        // hundredths: a price "6" gives "600.0". Unity gets the pay result in every case.
        if (result.result == 0) {
            PLog.d(TAG, "只有在充值成功时候才进行打点:" + result.result);
            PLog.d(TAG, "MiGameStatistics-----------------------------------------> 小米统计支付成功...");
            boolean bsuccessed = MiGameStatistics.AfterRecharge(result.role_id, String.valueOf(result.role_level), String.valueOf(Float.parseFloat(result.price) * 100));
            PLog.d(TAG, "MiGameStatistics-----------------------------------------> 小米统计支付成功...success : " + bsuccessed);
        } else
            PLog.d(TAG, "充值失败：" + result.result);
        UnityPlayer.UnitySendMessage(UnityAppChannelMgrGameObjectName, Android_2_Unity_PayResult, result.ToJsonString());
    }

    @Override
    public void showWaitingViewImp(final boolean show, int progress,
                                   final String text) {
    }

    public void notifyShareResult(PlatformAndGameInfo.ShareInfo result) {
        PLog.d(TAG, "notifyShareResult:");
        UnityPlayer.UnitySendMessage(UnityAppChannelMgrGameObjectName, Android_2_Unity_ShareResult, result.ToJsonString());
    }

    public void notifyCopyToClipboardResult(String result) {
        PLog.d(TAG, "notifyCopyToClipboardResult:" + result);
        UnityPlayer.UnitySendMessage(UnityAppChannelMgrGameObjectName, Android_2_Unity_CopyToClipboardResult, result);
    }

    public void platformInit() {
        PLog.d(TAG, "platform init");
        // Hands the platform this activity and the game info; mPlatform must already be set.
        mPlatform.init(this, this.getGameInfo());
    }

    public void platformExit() {
        PLog.d(TAG, "platform exit");
        mPlatform.Exit();
    }

    public void platformLogin() {
        PLog.d(TAG, "platform login");
        mPlatform.callLogin();
    }

    public void platformLogin(String loginStr) {
        PLog.d(TAG, "platform Login :" + loginStr);
        mPlatform.callLogin(loginStr);
    }

    // 退出登录
    public void platformLogout() {
        PLog.d(TAG, "platform logout");
        mPlatform.callLogout();
    }

    // 显示充值条
    public void platformShowbar() {
        PLog.d(TAG, "platform showbar");
        mPlatform.callShowbar();
    }

    // 隐藏充值条
    public void platformHidebar() {
        PLog.d(TAG, "platform hidebar");
        mPlatform.callHidebar();
    }

    // 充值
    public void platformPay(String payStr) {
        PLog.d(TAG, "platform pay :" + payStr);
        try {
            JSONObject json = new JSONObject(payStr);
            String price = json.getString("price");
            String role_id = json.getString("role_id");
            String role_level = json.getString("role_level");
            currentPayInfo = new PlatformAndGameInfo.PayInfo();
            currentPayInfo.price = price;
            currentPayInfo.role_id = role_id;
            currentPayInfo.role_level = role_level;

            // 小米统计----------------------- 充值前
            PLog.d(TAG, "MiGameStatistics------------------> 小米统计，充值前...");
            boolean bsuccessed = MiGameStatistics.BeforeRecharge(role_id, String.valueOf(role_level), String.valueOf(Float.parseFloat(price) * 100));
            PLog.d(TAG, "MiGameStatistics------------------> 小米统计，充值前... success : " + bsuccessed);

        } catch (Exception e) {
            e.printStackTrace();
        }
        mPlatform.callPayRecharge(payStr);
    }

    //上传玩家信息
    public void platformUploadData(String uploadStr) {
        PLog.d(TAG, "upload date" + uploadStr);
        try {
            PLog.d(TAG, "___________________>uploadUserData : " + uploadStr);
            JSONObject json = new JSONObject(uploadStr);
            String role_id = json.getString("role_id");
            String role_level = json.getString("role_level");
            String role_infostate = json.getString("role_infostate");

            boolean bSuccessed;
            int infoState = Integer.parseInt(role_infostate);
            if (infoState == 1) {
                PLog.d(TAG, "MiGameStatistics------------------------> create role && login role, role_id" + role_id + ", role_level:" + role_level);
                bSuccessed = MiGameStatistics.Register(role_id, role_level);
                PLog.d(TAG, "MiGameStatistics------------------------> create role success : " + bSuccessed);
                bSuccessed = MiGameStatistics.Login(role_id, role_level);
                PLog.d(TAG, "MiGameStatistics------------------------> login role success : " + bSuccessed);
            } else if (infoState == 2) {
                PLog.d(TAG, "MiGameStatistics------------------------> login role, role_id:" + role_id + ", role_level:" + role_level);
                bSuccessed = MiGameStatistics.Login(role_id, role_level);
                PLog.d(TAG, "MiGameStatistics------------------------> login role success : " + bSuccessed);
            } else if (infoState == 3) {
                PLog.d(TAG, "------------------------> exit role");
            } else if (infoState == 4) {
                PLog.d(TAG, "MiGameStatistics------------------------> level up role, role_id:" + role_id + ", role_level:" + role_level);
                bSuccessed = MiGameStatistics.RoleLevelUpgrade(role_id, role_level);
                PLog.d(TAG, "MiGameStatistics------------------------> level up role success : " + bSuccessed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mPlatform.uploadUserData(uploadStr);
    }

    //内嵌官网初始化
    public void OfficeWebsiteInitialize(String token, String url) {
        PLog.d(TAG, "内嵌官网初始化token:" + token + ", url:" + url);
        final String finalToken = token;
        final String finalUrl = url;
        MiGameStatistics.OfficeWebsiteInitialize(token, new MiGameRoleConfig() {
            @Override
            public void config(MiGameOfficialWebsiteStatus status) {
                PLog.d(TAG, "内嵌官网初始化结果:" + status.toString());
                if (status == MiGameOfficialWebsiteStatus.Normal) {
                    PLog.d(TAG, "初始化成功，demo里打开内嵌官网");

                } else if (status == MiGameOfficialWebsiteStatus.Close) {
                    PLog.d(TAG, "初始化关闭状态，demo里关闭内嵌官网");

                } else {
                    PLog.d(TAG, "初始化其他状态，demo里打开内嵌官网");
                }

                JSONObject json = new JSONObject();
                try {
                    json.put("result", status.toString());
                    json.put("token", finalToken);
                    json.put("url", finalUrl);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String result = json.toString();
                PLog.d(TAG, "OfficeWebsiteInitialize result:" + result);
                UnityPlayer.UnitySendMessage(UnityAppChannelMgrGameObjectName, Android_2_Unity_OfficeWebsiteInitializeResult, result);

            }
        });
    }

    //打开内嵌官网
    public void OfficialWebsite(String url) {
        PLog.d(TAG, "打开内嵌官网：" + url);
        if (Util.stringIsNullOrEmpty(url)) {
            PLog.d(TAG, "OfficialWebsite , url 为 null。");
            MiGameStatistics.OfficialWebsite(getActivity(), null, new MiGameOfficialWebsiteCallback() {
                @Override
                public void finish(String closeResult) {
                    PLog.d(TAG, "内嵌官网关闭:" + closeResult);

                    PLog.d(TAG, "内嵌官网关闭结果是否为空:" + Util.stringIsNullOrEmpty(closeResult));

                    JSONObject json = new JSONObject();
                    try {

                        if (Util.stringIsNullOrEmpty(closeResult)) {
                            PLog.d(TAG, "关闭结果为空");
                            json.put("result", "finish");

                        } else {
                            PLog.d(TAG, "关闭结果不为空");
                            json.put("result", closeResult.toString());
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String result = json.toString();
                    PLog.d(TAG, "officialwebsite finish result:" + result);
                    UnityPlayer.UnitySendMessage(UnityAppChannelMgrGameObjectName, Android_2_Unity_OfficeWebsiteFinishResult, result);
                }

                @Override
                public void share(MiGameOfficialWebsiteShareType shareType,
                                  MiGameOfficialWebsiteShareContentType contentType, String text,
                                  String title, String description, byte[] thumbImageData,
                                  byte[] imageData, String url) {
                    // 获取分享接口的所有参数，游戏自行接入

                    PLog.d(TAG, "获取分享结果:"
                            + "shareType:" + shareType + ", contentType:" + contentType + ", text:" + text
                            + ", title:" + title + ", url:" + url);

                    MiGameStatistics.OfficialWebsiteShareResultNotification(true);
                }

            });


        } else {
            PLog.d(TAG, "OfficialWebsite , url:" + url);
            MiGameStatistics.OfficialWebsite(getActivity(), url, new MiGameOfficialWebsiteCallback() {
                @Override
                public void finish(String closeResult) {
                    PLog.d(TAG, "内嵌官网关闭:" + closeResult);

                    PLog.d(TAG, "内嵌官网关闭结果是否为空:" + Util.stringIsNullOrEmpty(closeResult));

                    JSONObject json = new JSONObject();
                    try {

                        if (Util.stringIsNullOrEmpty(closeResult)) {
                            PLog.d(TAG, "关闭结果为空");
                            json.put("result", "finish");

                        } else {
                            PLog.d(TAG, "关闭结果不为空");
                            json.put("result", closeResult.toString());
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String result = json.toString();
                    PLog.d(TAG, "officialwebsite finish result:" + result);
                    UnityPlayer.UnitySendMessage(UnityAppChannelMgrGameObjectName, Android_2_Unity_OfficeWebsiteFinishResult, result);
                }

                @Override
                public void share(MiGameOfficialWebsiteShareType shareType,
                                  MiGameOfficialWebsiteShareContentType contentType, String text,
                                  String title, String description, byte[] thumbImageData,
                                  byte[] imageData, String url) {
                    // 获取分享接口的所有参数，游戏自行接入

                    PLog.d(TAG, "获取分享结果:"
                            + "shareType:" + shareType + ", contentType:" + contentType + ", text:" + text
                            + ", title:" + title + ", url:" + url);

                    MiGameStatistics.OfficialWebsiteShareResultNotification(true);
                }

            });
        }
    }

    //查询是否已登录
    public boolean isLogined() {
        PLog.d(TAG, "platform is logined..");
        return mPlatform.isLogin();
    }

    //切换账号
    public void ChangeAccount() {
        PLog.d(TAG, "platform change account");
        mPlatform.ChangeAccount();
    }

    //复制到剪切板
    //String 为JSon格式
    public void CopyToClipboard(String copyToClipboardStr) throws Exception {
        JSONObject  copyToClipboardJSon = new JSONObject(copyToClipboardStr);
        final String context = copyToClipboardJSon.getString("context");
        PLog.d(TAG, "platform copy to clipboard:" + copyToClipboardStr + ", context:" + context);
        clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("data", context);
        clipboard.setPrimaryClip(clipData);

        JSONObject resultJson = new JSONObject();
        resultJson.put("result", "1");
        PLog.d(TAG, "platform copy to clipboard result:" + resultJson.toString());
        notifyCopyToClipboardResult(resultJson.toString());
    }

    //扩展接口
    public void platformExpandInterface(String expendJsonStr) {
        PLog.d(TAG, "platform ExpandInterface:" + expendJsonStr);
        mPlatform.expandInterface(expendJsonStr);
    }

    /**
     * Holds the clipboard manager fetched by the most recent CopyToClipboard call.
     */
    public static ClipboardManager clipboard = null;

    /**
     * False for enPlatform_Ifun, and false when the cutout query throws anything, since Throwable
     * is caught as well.
     */
    public boolean IsNotchScreen() {
        boolean result = false;
        if (mGameCfg.mGameInfo.platform_type != PlatformAndGameInfo.enPlatform_Ifun) {
            try {
                PLog.d(TAG, "获取是否是凹凸屏。。。");
                result = DisplayCutoutManager.getIsNotchScreen();
            } catch (Exception e) {
                PLog.d(TAG, "获得是否是凹凸屏幕错误:" + e.getMessage());
            } catch (Throwable throwable) {

            }
        }
        return result;
    }

    /**
     * Builds {"notchwidth": …, "notchhight": …} from the first two entries as strings, e.g. [80,
     * 120] gives {"notchwidth":"80","notchhight":"120"}; returns an empty string for
     * enPlatform_Ifun or on any error.
     */
    public String GetNotchScreenSize() {
        String result = "";
        if (mGameCfg.mGameInfo.platform_type != PlatformAndGameInfo.enPlatform_Ifun) {
            try {
                PLog.d(TAG, "获取凹凸屏尺寸");
                int[] params = DisplayCutoutManager.getNotchRects();
                JSONObject json = new JSONObject();
                json.put("notchwidth", String.valueOf(params[0]));
                json.put("notchhight", String.valueOf(params[1]));
                result = json.toString();
            } catch (JSONException je) {
                PLog.e(TAG, "获取凹凸屏幕及其参数,JSON错误");
            } catch (Exception e) {
                PLog.e(TAG, "获取凹凸屏幕及其参数,错误：" + e.getMessage());
            } catch (Throwable throwable) {

            }
        }
        return result;
    }

    //获取游戏Android工程的自定义渠道，去掉"Android_"前缀
    public String GetCustomChannel() {
        // replace removes every occurrence, not just a leading one: "Android_Test" gives "Test".
        String customChannel = mGameCfg.mGameInfo.platform_type_str;
        customChannel = customChannel.replace("Android_", "");
        PLog.d(TAG, "获取游戏自定义渠道:" + customChannel);
        return customChannel;
    }

    @Override
    public void initPlatformSDK(IPlatformLoginAndPay platform) {
        // The platform's class name is logged before storing, so a null argument throws and
        // mPlatform is left unchanged.
        PLog.d(TAG, "-----------------> init Platform SDK ..." + platform.getClass().getName());
        mPlatform = platform;
    }

    @Override
    public void notifyEnterGameAppState(Handler handler) {
        PLog.d(TAG, "notifyEnterGameAppState");

        // The flag is set before the replay so notifyVersionCheckResult handles the parked result
        // instead of parking it again.
        mHaveEnteredGameAppState = true;

        if (mVersionResult != null) {
            notifyVersionCheckResult(mVersionResult);
            mVersionResult = null;
        }
    }

    @Override
    public void notifyOnTempShortPause() {
    }

    @Override
    public void notifyVersionCheckResult(PlatformAndGameInfo.VersionInfo versionInfo) {
        PLog.d(TAG, "notifyVersionCheckResult");
        if (mHaveEnteredGameAppState) {
            if (versionInfo.update_info == PlatformAndGameInfo.enUpdateInfo_Force) {
                PLog.w(TAG, "notifyVersionCheckResult: enUpdateInfo_Force");
            }
        } else {
            mVersionResult = versionInfo;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Stretches the Unity view to the stored size; because getScreenSize keeps non-zero
        // values, the view keeps its first recorded size across configuration changes.
        super.onConfigurationChanged(newConfig);
        PLog.d(TAG, "onConfigurationChanged---Width=" + mWidth + "Height="
                + mHeight);
        if (mbIsUnity && unityEnabled) {
            mUnityPlayer.getView().getLayoutParams().width = mWidth;
            mUnityPlayer.getView().getLayoutParams().height = mHeight;
            mUnityPlayer.configurationChanged(newConfig);
        }
        if (mUnityPlayer != null) {
            getScreenSize();
            mUnityPlayer.getView().getLayoutParams().width = mWidth;
            mUnityPlayer.getView().getLayoutParams().height = mHeight;
        }
    }

    public boolean IsWifiConnect() {
        PLog.d(TAG, "call IsWifiConnect");
        return NetworkUtil.isWifi(getActivity());
    }

    public String SDCard() {
        PLog.d(TAG, "call SDCard");
        // The path given to initAppDataPath; null before it runs.
        return mSDCardPath;
    }

    public long StorageSpaces() {
        PLog.d(TAG, "call StorageSpaces");
        // A snapshot from initAppDataPath, not a live reading.
        return mStorageSpaces;
    }

    public String GetDeviceId() {
        String deviceId = "";
        // The enPlatform_DoSDK platform uses its SDK's device id; every other platform type uses
        // the DeviceUtil UUID.
        if(mGameCfg.mGameInfo.platform_type == PlatformAndGameInfo.enPlatform_DoSDK) {
            deviceId = Utils.getDeviceId(getActivity());
            PLog.d(TAG, "call GetDeviceId enPlatform_DoSDK:" + deviceId);
        } else{

            deviceId = DeviceUtil.getDeviceUUID(getActivity());
            PLog.d(TAG, "call GetDeviceId :" + deviceId);
        }
        return deviceId;
    }

    public String GetPackageName() {
        PLog.d(TAG, "call GetPackageName");
        return DeviceUtil.packageName;
    }

    public int GetVersionCode() {
        PLog.d(TAG, "call GetVersionCode");
        return DeviceUtil.apkVersionCode;
    }

    public String GetVersionName() {
        PLog.d(TAG, "call GetVersionName");
        return DeviceUtil.apkVersion;
    }

    public String GetDeviceDetailInfo() {
        PLog.d(TAG, "call GetDeviceDetailInfo");
        return DeviceUtil.getDetailInfo();
    }

    @Override
    public boolean deleteFile(String path) {
        PLog.d(TAG, "deleteFile:" + path);
        FileUtil.delete(path);
        return true;
    }

    /**
     * Checks the filesystem, whereas isFileExists checks packaged assets.
     */
    public boolean isFileExists_SD(String path) {
        PLog.d(TAG, "isFileExists_SD: open--" + path);
        return FileUtil.fileExists(path);
    }

    public List<ActivityManager.RunningTaskInfo> getRunningTask(Context context, int num) {
        List<ActivityManager.RunningTaskInfo> runningTasks = null;
        // A null context gives null instead of a list.
        if (context != null) {
            ActivityManager aManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            runningTasks = aManager.getRunningTasks(num);
        }
        return runningTasks;
    }

    /**
     * Compares the top task's package with this one; a null list, an empty list or any other
     * exception leaves the answer false, meaning foreground.
     */
    public boolean isAppBackground() {
        boolean state = false;
        try {
            String packetName = getPackageName();
            List<ActivityManager.RunningTaskInfo> rTaskInfos = getRunningTask(this, 1);
            if (rTaskInfos == null)
                return state;

            if (packetName.equalsIgnoreCase(rTaskInfos.get(0).topActivity.getPackageName()))
                state = false;
            else
                state = true;
        } catch (Exception e) {
        }

        return state;
    }

    public void openUrlOutside(String url) {
        PLog.d(TAG, "openUrlOutside:" + url);
        if (!url.isEmpty()) {
            // Only URLs ending in ".apk" lead to action: a DownloadApk is created whose progress
            // reaches Unity as "status|progress|max", e.g. "1|40|100". Other or empty URLs do
            // nothing.
            if (url.endsWith(".apk")) {
                updateApk = new DownloadApk(getActivity(), url, new IDownProgress() {

                    @Override
                    public void onChangeState(int status, int progress,
                                              int max) {
                        String strInfo = new StringBuilder().append(status)
                                .append("|").append(progress).append("|")
                                .append(max).toString();
                        PLog.d(TAG, "IDownProgressOnChangeState --- "
                                + strInfo);
                        if (unityEnabled)
                            UnityPlayer.UnitySendMessage(UnityAppChannelMgrGameObjectName, Android_2_Unity_AppDownInfo, strInfo);
                    }
                });
            }
        }
    }

    public String getmemInfo() {
        String strInfo = "";
        if(mbMem) strInfo = mProcessInfo.getMemoryInfo();
        return strInfo;
    }

    public long getTotalMemory() {
        long totalMemory = mProcessInfo.getTotalMemLong();
        PLog.d(TAG, "getTotalMemory:" + totalMemory);
        return totalMemory;
    }

    public long getAvailMemory() {
        long availMemory = mProcessInfo.getAvailMemoryFromContext();
        PLog.d(TAG, "getAvailMemory:" + availMemory);
        return availMemory;
    }

    public String[] getfilepath(String strpath) {
        PLog.d(TAG, "getfilepath");
        List<String> strListInfo = FileUtil.getfilepath(strpath);
        // Copies the FileUtil list into an array of the same size and order.
        int iSize = strListInfo.size();
        String[] strf = new String[iSize];

        for (int i = 0; i < iSize; i++) {
            strf[i] = strListInfo.get(i);
        }

        return strf;
    }

    public void SwitchBack() {
        // Sends the home intent so the game goes to the background without finishing.
        Intent i = new Intent("android.intent.action.MAIN");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    // 屏蔽Android端的启动画面
    public void HideSplash() {
        PLog.d(TAG, "HideSplash");
        try {
            // With no splash view, because it was never inflated or was already removed, the flag
            // is set at once. Otherwise removal is posted to the UI thread and the flag flips only
            // when that runs, so IsHideAndroidSplash can still be false right after this returns.
            if (view == null) {
                isHideSplash = true;
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PLog.d(TAG, "HideSplash run");
                    mUnityPlayer.removeView(view);
                    view = null;
                    isHideSplash = true;
                }
            });

        } catch (Exception e) {
            PLog.e(TAG, "----> Hide Splash :" + e.toString());
        }
        PLog.d(TAG, "----> HideSplash finished...");
    }

    public boolean IsHideAndroidSplash() {
        return isHideSplash;
    }

    // 读取asset目录下文件。
    public byte[] getBytes(String path) {
        PLog.d(TAG, "getBytes: " + path);
        byte[] mBytes = null;
        // Reads the whole asset into an array sized by available() with a single read. Returns
        // null when the manager is missing or the open fails, and records the outcome in
        // mFileTable only for paths not yet cached.
        if (sAssetManager != null) {
            InputStream input;
            try {
                PLog.d(TAG, "getBytes: open--" + path);
                input = sAssetManager.open(path);

                if (input == null) {
                    PLog.d(TAG, "getBytes: input == null" + path + "is Not exit!!!");
                }

                int length = input.available();
                mBytes = new byte[length];
                input.read(mBytes);
                input.close();
                if (!mFileTable.containsKey(path)) {
                    mFileTable.put(path, true);
                }

            } catch (Exception e) {
                PLog.d(TAG, "getBytes: Exception--" + path + e.getMessage());
                if (!mFileTable.containsKey(path)) {
                    mFileTable.put(path, false);
                }

            } finally {
                PLog.d(TAG, "getBytes: finally--" + path);

            }
        }
        return mBytes;
    }

    // 读取SD上文件。
    public byte[] getBytes_SD(String path) {
        PLog.d(TAG, "getBytes_SD: open--" + path);

        byte[] mBytes = null;

        // Null when the file is absent or the read fails; read errors are logged, not thrown.
        if (FileUtil.fileExists(path)) {
            try {
                mBytes = FileUtil.readFileToBytes(path);
            } catch (IOException e) {
                PLog.e(TAG, "getBytes_SD file error", e);
            }
        }

        return mBytes;
    }

    /**
     * 判断文件是否存在
     *
     * @param path 文件相对路径
     * @return true-存在;false-不存在
     */
    public boolean isFileExists(String path) {

        PLog.d(TAG, "isFileExists: " + path);


        boolean ret = false;
        // The cache answers first; otherwise the asset is opened once to test, and the answer is
        // cached either way. With no asset manager, an uncached path gives false and nothing is
        // cached.
        if (mFileTable.containsKey(path)) {
            ret = mFileTable.get(path);

        } else if (sAssetManager != null) {
            try {
                InputStream input = sAssetManager.open(path);
                ret = true;
                mFileTable.put(path, true);
                input.close();

            } catch (Exception e) {
                PLog.d(TAG, "isFileExists: false---" + e.getMessage());
                mFileTable.put(path, false);
            }
        }

        return ret;
    }

    public void showDialog(String strTitile, String strMessage, final int idTag) {
        AlertDialog dlg;
        dlg = new AlertDialog.Builder(getActivity())
                .setTitle(strTitile)
                .setMessage(strMessage)
                // 设置内容
                .setPositiveButton("确定",// 设置确定按钮
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Tag 1 makes the confirm button end the process; any other tag
                                // just closes the dialog, and cancelling does nothing.
                                if (idTag == 1)
                                    System.exit(0);

                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                }).create();// 创建
        // 显示对话框
        dlg.show();
    }

    // 手机信息上报
    public String getMaxCpuFreq() {
        // The device queries here and below are thin pass-throughs to DeviceUtil and NetworkUtil,
        // each logging its call.
        PLog.d(TAG, "get max cpu freq");
        return DeviceUtil.getMaxCpuFreq();
    }

    public String getMinCpuFreq() {
        PLog.d(TAG, "get min cpu freq");
        return DeviceUtil.getMinCpuFreq();
    }

    public String getCurCpuFreq() {
        PLog.d(TAG, "get current cpu freq");
        return DeviceUtil.getCurCpuFreq();
    }

    public String getCpuName() {
        PLog.d(TAG, "get cpu name ");
        return DeviceUtil.getCpuName();
    }

    public long getRomTotalSize() {
        PLog.d(TAG, "get rom total size");
        return DeviceUtil.getRomTotalSize();
    }

    public long getRomAvailableSize() {
        PLog.d(TAG, "get rom available size");
        return DeviceUtil.getRomAvailableSize();
    }

    public long getSDCardTotalSize() {
        PLog.d(TAG, "get sdcard total size");
        return DeviceUtil.getSDCardTotalMemory();
    }

    public long getSDCardAvailableSize() {
        PLog.d(TAG, "get sdcard available size");
        return DeviceUtil.getSDCardAvailableMemory();
    }

    public String getMacAddress() {
        PLog.d(TAG, "get mac address");
        return DeviceUtil.getMacAddress(getActivity());
    }

    public int getNetworkType() {
        PLog.d(TAG, "get network type ");
        return NetworkUtil.getNetworkType(getActivity());
    }

    // 设备信息设置，Unity请求设备接口
    public int getRotationStatus() {
        PLog.d(TAG, "get ACCELEROMETERStatus");
        return DeviceUtil.getRotationStatus(getActivity());
    }

    //首次启动
    public boolean isFirstStart() {
        boolean result;
        PLog.d(TAG, "---------------------------------->>>  is First Start");
        SharedPreferencesUtil shared = new SharedPreferencesUtil(getActivity());
        // When the stored "past_first_start" flag reads false, it is written true and true is
        // returned, so only that call reports a first start; all later calls return false.
        result = shared.getBoolean("past_first_start");
        if (result == false) {
            PLog.d(TAG, "---------------------------------->>>  is First Start ---- > true");
            shared.putBoolean("past_first_start", true);
            result = true;
        } else {
            PLog.d(TAG, "---------------------------------->>>  is First Start ---- > false");
            result = false;
        }
        return result;
    }

    /**
     * 检测是否是模拟器
     */
    public boolean isEmulator() {
        PLog.d(TAG, "is emulator");
        return DeviceUtil.isEmulator(getActivity());
    }

    // 初始化Glview
    @Override
    public void initU3DAndroidContext(View glView, View editText, Handler handler) {

    }

    public void setmbMem(boolean ismbMem) {
        PLog.d(TAG, "-----------------------------------------------> set mbMem:" + ismbMem);
        mbMem = ismbMem;
    }

    // 捕获按键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        PLog.d(TAG, "----------------------> key code :" + keyCode + "-----------> repeat count:" + event.getRepeatCount());
        // Only a first back press, with repeat count 0, is acted on, asking Unity to run ExitGame.
        // Repeats fall through to default, and every key returns false without calling
        // super.onKeyDown.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {
                    PLog.d(TAG, "back ,退出游戏:" + UnityAppChannelMgrGameObjectName + ", 方法:ExitGame");
                    UnityPlayer.UnitySendMessage(UnityAppChannelMgrGameObjectName, Android_2_Unity_ExitGame, "111");
                    return false;
                }
            default:
                break;
        }
        return false;
    }

    //退出游戏
    public void ExitGame() {
            PLog.d(TAG, "退出游戏,不带参数");
            // Reports process end to Umeng, finishes, then System.exit ends the process at once.
            MobclickAgent.onKillProcess(GameActivity.this);
            finish();
            System.exit(0);
            android.os.Process.killProcess(0);
    }

    //第三方传入Json来确认退出信息
    //String 为json格式字符串，内容为
    // {"exit_title": "exit_title", "exit_context":"exit_context", "exit_positivebtn":"确定", "exit_negativebtn":"取消"}
    public void ExitGame(String jsonContext) {
        PLog.d(TAG, "退出游戏,带参数:" + jsonContext);
        try {
            // All four keys are required; a missing key or bad JSON is logged and no dialog
            // appears. The positive button exits as ExitGame() does, and the negative one only
            // closes the dialog.
            JSONObject json = new JSONObject(jsonContext);
            String ExitTitle = json.getString("exit_title");
            String ExitContext = json.getString("exit_context");
            String ExitPositiveBtn = json.getString("exit_positivebtn");
            String ExitNegativeBtn = json.getString("exit_negativebtn");

            AlertDialog.Builder build = new AlertDialog.Builder(this);
            build.setTitle(ExitTitle).setMessage(ExitContext)
                    .setPositiveButton(ExitPositiveBtn, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            MobclickAgent.onKillProcess(GameActivity.this);
                            finish();
                            System.exit(0);
                            android.os.Process.killProcess(0);
                        }
                    }).setNegativeButton(ExitNegativeBtn, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        } catch (Exception ex) {
            PLog.e(TAG, "退出游戏失败，错误:" + ex.getMessage());
        }

    }

    // 获取已挂载的OBB文件路径
    public String GetObbPath(String obbfileName) {
        PLog.d(TAG, "-----------------------------------------------> GetObbPath:"
                + obbfileName);
        // Both OBB helpers resolve against the base context by file name.
        return StorageUtil.getMountedObbPath(getBaseContext(), obbfileName);
    }

    // OBB文件是否已挂载
    public boolean isObbMounted(String obbname)
    {
        PLog.d(TAG, "-----------------------------------------------> isObbMounted:"+ obbname);
        return StorageUtil.isObbMounted(getBaseContext(),obbname);
    }

    // 删除 data 下 version、DLL address 文件
    public void DeleteDataVersionDLLAddressFile(){
        PLog.d(TAG, "删除 data 下 version DLL address 文件");
        FileUtil.DeleteVersionDLLAddressFile();
    }

    // 根据传入的string的key，返回对应的String的value值
    private String getStringFromXml(String name) {
        String value = "";
        try {
            // An unknown name gives identifier 0, getString throws, and the catch turns that into
            // an empty string, so dialog texts may come out blank.
            int id = this.getResources().getIdentifier(name, "string", getPackageName());
            value = this.getResources().getString(id);
        }catch (Exception ex){

        }
        return value;
    }

    private void permissionFinish() {
        // Fires at most once per stored callback, because the reference is cleared right after the
        // call.
        if (permissionCallback != null) {
            permissionCallback.onPermissionResult(permissionCallbackCode);
            permissionCallback = null;
        }
    }

    @Override
    public boolean RequestPermissions(IPermissionCallback callback, int code){
        // Replaces any callback still pending from an earlier request.
        permissionCallback = callback;
        permissionCallbackCode = code;
        return RequestPermissions();
    }

    // 缺少权限时，请求用户授权
    public boolean RequestPermissions() {
        // A null list or an all-granted list completes the callback immediately and returns false.
        // Otherwise the helper's result is returned, and an exception during the request still
        // completes the callback so the caller is not left waiting.
        boolean result = false;
        if (requestPermissions == null) {
            permissionFinish();
        } else {
            String notGrantPermissions[] = PermissionsHelper.getNotGrantPermissions(this, requestPermissions);
            if (notGrantPermissions.length < 1) {
                permissionFinish();
            } else {
                try {
                    hasOverlays = false;
                    result = PermissionsHelper.requestPermissions(this, requestPermissions, REQUEST_CODE_ASK_PERMISSIONS);
                } catch (Exception ex) {
                    PLog.d(TAG, "-----------------------------------------------> check permissions error");
                    ex.printStackTrace();
                    permissionFinish();
                }
            }
        }

        return result;
    }

    @Override
    public boolean RequestPermissions(boolean showTip) {
        // showTip has no effect; behaves exactly as the no-argument form.
        return RequestPermissions();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For our request code, the grant state is re-read for the whole list rather than taken
        // from grantResults. All granted completes the callback; anything missing shows the
        // go-to-settings dialog. Other codes go to super, and a pending callback completes if
        // everything is now granted.
        if(permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        switch(requestCode){
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Counts down from the array length and indexes i-1, so every returned name is
                // checked for the overlay permission.
                for(int i = permissions.length;i>0;i--){
                    if(Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permissions[i-1])) {
                        hasOverlays = true;
                    }
                }
                String notGrantPermissions[] = PermissionsHelper.getNotGrantPermissions(this, requestPermissions);
                if (notGrantPermissions.length < 1) {
                    permissionFinish();
                }else
                {
                    showDialogTipUserGoToAppSetting();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                if(permissionCallback != null ) {
                    if (PermissionsHelper.getNotGrantPermissions(this, requestPermissions).length < 1) {
                        permissionFinish();
                    }
                }
        }
    }

    private void showDialogTipUserGoToAppSetting() {
        if(permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        if (PermissionsHelper.getNotGrantPermissions(this, requestPermissions).length >= 1) {
            // Lists at most four missing names: with six, entries 3, 2, 1, 0 are appended, i.e.
            // the first four in reverse order. The dialog cannot be cancelled; the open button
            // goes to settings and the cancel button finishes the activity.
            String[] msglist = PermissionsHelper.getPermissionName(this, PermissionsHelper.getNotGrantPermissions(this, requestPermissions));
            int len = msglist.length;
            StringBuilder sb = new StringBuilder();
            for (int x = len > 4 ? 4 : len; x > 0; x--) {
                sb.append(msglist[x-1]+"\n");
            }

            String msg = sb.toString();
            PLog.d(TAG, "missionList:"+msg);
            permissionDialog = new android.app.AlertDialog.Builder(this)
                    .setTitle(getStringFromXml("muxing_permission_diag_title"))
                    .setMessage(msg)
                    .setPositiveButton(getStringFromXml("muxing_permission_diag_btn_open"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            permissionDialog.dismiss();
                            goToAppSetting();
                        }
                    })
                    .setNegativeButton(getStringFromXml("muxing_permission_diag_btn_cancel"), new DialogInterface.OnClickListener() {//点击“返回”后退出应用程序
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setCancelable(false).show();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void goToAppSetting() {
        // With overlays requested, devices whose manufacturer matches either prefix try the vendor
        // permission editor only while the float-window op is not allowed, and fall back to app
        // details if that fails or it is allowed. Other manufacturers go straight to the overlay
        // settings. Every screen uses REQUEST_CODE so onActivityResult re-checks on return.
        if (PermissionsHelper.getNotGrantPermissions(this, requestPermissions).length >= 1) {
            if (hasOverlays) {
                if (Build.MANUFACTURER.startsWith("Xiaomi") || Build.MANUFACTURER.startsWith("Meizu")) {
                    if (!PermissionsHelper.isFloatWindowOpAllowed(this)) {
                        try {
                            Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                            localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                            localIntent.putExtra("extra_pkgname", this.getPackageName());
                            startActivityForResult(localIntent, REQUEST_CODE);
                            return;
                        } catch (Exception e) {
                        }
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    startActivityForResult(intent,REQUEST_CODE);
                    return;
                }
            }

            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent,REQUEST_CODE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the settings dialog once the user has granted everything from outside the app.
        if(permissionDialog != null && permissionDialog.isShowing()) {
            if (PermissionsHelper.getNotGrantPermissions(this, requestPermissions).length < 1) {
                permissionDialog.dismiss();
                permissionDialog = null;
            }
        }

        // Resumes cellular listening (only once GetNetWorkStrength has started it), pairs
        // MiGameStatistics.onResume with onPause, and re-applies the stored view size.
        ResumeNewWorkStrengthChangeListener();
        PLog.d(TAG,"-------------------> 玩家进入游戏时间统计。。。。");
        MiGameStatistics.onResume();
        if (mUnityPlayer != null) {
            getScreenSize();
            mUnityPlayer.getView().getLayoutParams().width = mWidth;
            mUnityPlayer.getView().getLayoutParams().height = mHeight;
        }
    }

    private void getScreenSize(){
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        int widthPixels =  dm.widthPixels;
        int heightPixels =  dm.heightPixels;
        Point outSize = new Point();
        // Real size includes system bars on KitKat and later. The pair is swapped into landscape
        // order, e.g. 1080x2340 becomes 2340x1080, and stored only while either stored value is
        // below 1.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(outSize);
        }else {
            display.getSize(outSize);
        }
        int pwidth = outSize.x;
        int pheight = outSize.y;
        if(pwidth < pheight){
            int tmp = pwidth;
            pwidth = pheight;
            pheight = tmp;
        }
        PLog.d(TAG,"size -------------------> width:"+pwidth+" height:"+pheight);
        if((mWidth < 1)||(mHeight < 1)) {
            mWidth = pwidth;
            mHeight = pheight;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops cellular signal callbacks while paused; the connectivity receiver stays registered
        // until onDestroy.
        PauseNewWorkStrengthChangeListener();
        PLog.d(TAG,"---------------------------> 玩家退出游戏时间统计.....");
        MiGameStatistics.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from a settings screen re-checks the list: anything still missing shows the
        // dialog again, otherwise the dialog closes and the callback completes.
        if(requestCode == REQUEST_CODE){
            {
                try {
                    String notGrantPermissions[] = PermissionsHelper.getNotGrantPermissions(this, requestPermissions);
                    if (notGrantPermissions.length > 0) {
                        showDialogTipUserGoToAppSetting();
                    } else {
                        if (permissionDialog != null && permissionDialog.isShowing()) {
                            permissionDialog.dismiss();
                        }
                        permissionFinish();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean IsSDKInited() {
        return isSDKInited;
    }
    
    public void setSplash(){

        PLog.d(TAG,"_________________>setSplash");
        try {
            // Swaps the current splash for the splash_mi layout on the UI thread; does nothing
            // once HideSplash has cleared view, and leaves isHideSplash unchanged.
            if(view != null) {
                int layoutID = this.getResources().getIdentifier("splash_mi",
                        "layout", getPackageName());
                final LayoutInflater inflater = LayoutInflater.from(this);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PLog.d(TAG, "HideSplash run");
                        mUnityPlayer.removeView(view);
                        view = null;
                        view = inflater.inflate(layoutID, null);
                        mUnityPlayer.addView(view);
                    }
                });
            }
        }catch (Exception e){
            PLog.e(TAG, "----> Hide Splash :" + e.toString());
        }
    }

    //是否允许推送
    private boolean JPushIsEnabled() {
        PLog.d(TAG,"是否允许极光推送，渠道：" + mGameCfg.mGameInfo.platform_type_str);
        // False for the XiaoMi and XiaoMiTiYan platform types, true otherwise; every JPush method
        // below checks it first and does nothing when it is false.
        if(mGameCfg.mGameInfo.platform_type == PlatformAndGameInfo.enPlatform_XiaoMi ||
                mGameCfg.mGameInfo.platform_type == PlatformAndGameInfo.enPlatform_XiaoMiTiYan)
            return false;
        else
            return true;
    }

    // 初始化
    public void JPushInit() {
        PLog.d(TAG,"极光推送初始化，渠道：" + mGameCfg.mGameInfo.platform_type_str);
        if(JPushIsEnabled()) {
            // Enables JPush debug logging on every init.
            JPushInterface.setDebugMode(true);    // 设置开启日志,发布时请关闭日志
            JPushInterface.init(this);            // 初始化 JPush
        }
    }
    // 停止推送服务，调用后推送服务将停止，不接收服务器发送的推送信息
    public void JPushStopPush() {
        PLog.d(TAG,"极光推送停止推送服务");
        if(JPushIsEnabled())
            JPushInterface.stopPush(this);
    }

    // 调用上面的方法后，可以调用此方法，恢复推送服务，恢复后将接收到服务器发送的推送信息
    public void JPushResumePush() {
        PLog.d(TAG,"极光推送恢复推送服务");
        if(JPushIsEnabled())
            JPushInterface.resumePush(this);
    }

    // 设置别名    sequence 自定义序列号
    public void JPushSetAlias(int sequence, String alias) {
        // The sequence number is passed to JPush unchanged; nothing is returned here.
        PLog.d(TAG,"极光推送设置别名，自定义序列号："+sequence + ", 别名："+alias);
        if(JPushIsEnabled())
            JPushInterface.setAlias(this, sequence, alias);
    }

    // 清除设置的别名
    public void JPushDeleteAlias(int sequence) {
        PLog.d(TAG,"极光推送删除别名, 自定义序列号："+sequence);
        if(JPushIsEnabled())
            JPushInterface.deleteAlias(this, sequence);
    }

    // 查询当前设置的别名
    public void JPushGetAlias(int sequence) {
        PLog.d(TAG,"极光推送查询别名，自定义序列号:" + sequence);
        if(JPushIsEnabled())
            JPushInterface.getAlias(this, sequence);
    }

    // 设置标签   tags 需要设置的标签  sequence 自定义序列号
    public void JPushSetTags(int sequence, String tags) {
        // The whole string becomes a single tag, so "a,b" is set as one tag "a,b", not split into
        // two; add and delete treat it the same way.
        PLog.d(TAG,"极光推送设置标签， 自定义序列号："+sequence + ", 标签："+tags);
        if(JPushIsEnabled()) {
            Set<String> newTags = new HashSet<>();
            newTags.add(tags);
            JPushInterface.setTags(this, sequence, newTags);
        }
    }

    // 增加指定新的标签
    public void JPushAddTags(int sequence, String tags) {
       PLog.d(TAG,"极光推送新增标签，自定义序列号："+sequence + ", 标签:"+tags);
        if(JPushIsEnabled()) {
            Set<String> newTags = new HashSet<>();
            newTags.add(tags);
            JPushInterface.addTags(this, sequence, newTags);
        }
    }

    // 删除指定标签
    public void JPushDeleteTags(int sequence, String tags) {
        PLog.d(TAG,"极光推送删除指定标签，自定义序列号："+sequence + ", 标签："+tags);
        if(JPushIsEnabled()) {
            Set<String> newTags = new HashSet<>();
            newTags.add(tags);
            JPushInterface.deleteTags(this, sequence, newTags);
        }
    }

    // 清除所有标签
    public void JPushCleanTags(int sequence) {
       PLog.d(TAG,"极光推送清除所有标签，自定义序列号:"+sequence);
        if(JPushIsEnabled())
            JPushInterface.cleanTags(this, sequence);
    }

    // 查询所有标签
    public void JPushGetAllTags(int sequence) {
        PLog.d(TAG,"极光推送查询所有的标签，自定义序列号："+sequence);
        if(JPushIsEnabled())
            JPushInterface.getAllTags(this, sequence);
    }

    // 小米官网接口开放
    public String getMiGameChannel(){
        PLog.d(TAG,"getMiGameChannel");
        // Asks the library twice, once for the log and once for the return value.
        PLog.d(TAG,"---> miGameChannel:" + MiGameStatistics.getChannelId());
        return MiGameStatistics.getChannelId();
    }

    public String getMiGameDeviceId(){
        PLog.d(TAG,"getMiGameDeviceId");
        PLog.d(TAG,"---> miGameDeviceId:" + MiGameStatistics.getDeviceId());
        return MiGameStatistics.getDeviceId();
    }


    @Override
    public PlatformAndGameInfo.PayInfo getCurrentPayInfo(){
        return currentPayInfo;
    }

    //返回当前的LoginInfo信息
    @Override
    public PlatformAndGameInfo.LoginInfo getCurrentLoginInfo(){
        return currentLoginInfo;
    }

    /**
     * Created on the first GetNetWorkStrength call and unregistered in onDestroy.
     */
    private NetWorkBroadCastReceiver mNetWorkBroadCastReceiver;
    /**
     * Each connectivity or wifi broadcast triggers a fresh evaluation in getNetWorkInfo.
     */
    class NetWorkBroadCastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            PLog.d(TAG,"接收网络状态改变的广播...");
            getNetWorkInfo();
        }
    }

    /**
     * Unity receives these names as strings, e.g. "NetWork_Week". Unknown is the starting value
     * and covers network types other than mobile and wifi; NoNetWork means no available active
     * network.
     */
    enum NetWorkStrengthType {
        NetWork_Unknown,
        NetWork_VeryStrong,
        NetWork_Strong,
        NetWork_Week,
        NetWork_VeryWeek,
        NetWork_NoNetWork,
    };

    /**
     * Last value sent to Unity; getNetWorkInfo reports only when a new evaluation differs from it.
     */
    public NetWorkStrengthType strengthType = NetWorkStrengthType.NetWork_Unknown;

    /**
     * The first call only registers listeners and sends nothing; a report follows when a broadcast
     * or signal callback produces a changed type. Later calls send the stored type immediately.
     */
    public void GetNetWorkStrength(){
        //需要获取网络信息
        if(netWorkListner == false) {
            PLog.d(TAG,"第一次获取信号强度，需要初始化信号监听。。。");
            netWorkListner = true;
            SetNewWorkChangeListener();
        }else
            NetWorkChangedResult(netWorkInfo());
    }

    public void NetWorkChangedResult(String result){
        // Null comes from netWorkInfo when building the JSON fails, and nothing is sent in that
        // case.
        if(result != null) {
            PLog.d(TAG, "NetWorkChanged:" + result);
            UnityPlayer.UnitySendMessage(UnityAppChannelMgrGameObjectName, Android_2_Unity_NetWorkChangedResult, result);
        }
    }

    /**
     * Produces {"NetWorkType":"NetWork_Strong"} for the Strong value.
     */
    private String netWorkInfo(){
        String s = null;
        try {
            JSONObject json=new JSONObject();
            json.put("NetWorkType", strengthType.toString());
            s = json.toString();
        }catch (Exception e){
            PLog.e(TAG,e.getMessage());
        }
        return s;
    }

    /**
     * Set once and never cleared; it gates the pause, resume and destroy helpers so they act only
     * after registration.
     */
    boolean netWorkListner = false;

    public TelephonyManager mTelephonyManager;
    public PhoneSateChangeListener mListener;
    /**
     * Latest strength in dBm from the cellular callback; starts at 0, which buckets as VeryStrong,
     * and is overwritten with the wifi RSSI whenever the wifi bucket changes.
     */
    public int mGsmSignalStrength;

    //注册信号监听
    void SetNewWorkChangeListener() {
        // Creates the telephony listener without starting it, so cellular callbacks begin at the
        // next onResume. The receiver covers connectivity, wifi state and RSSI changes.
        if (netWorkListner) {
            PLog.d(TAG, "注册网络监听...");
            mTelephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            mListener = new PhoneSateChangeListener();

            // 接收网络监听广播
            mNetWorkBroadCastReceiver = new NetWorkBroadCastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            intentFilter.addAction("android.net.wifi.STATE_CHANGE");
            intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            intentFilter.addAction("android.net.wifi.RSSI_CHANGED");
            registerReceiver(mNetWorkBroadCastReceiver, intentFilter);
        }
    }
    //暂停时调用暂停信号监听
    void PauseNewWorkStrengthChangeListener() {
        if(netWorkListner && mTelephonyManager != null) {
            mTelephonyManager.listen(mListener,PhoneStateListener.LISTEN_NONE);
        }
    }
    //恢复信号监听
    void ResumeNewWorkStrengthChangeListener() {
        if(netWorkListner && mTelephonyManager != null) {
            mTelephonyManager.listen(mListener,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }

    //销毁信号监听
    void DestroyNewWorkStrengthChangeListener() {
        // Only the receiver is removed here; telephony listening has already been stopped by
        // onPause, which runs before onDestroy.
        if (netWorkListner) {
            unregisterReceiver(mNetWorkBroadCastReceiver);
        }
    }

    //分析当前连接信号强度
    public NetWorkStrengthType getStrengthType(int strength){
        // Buckets dBm: -70 or more is VeryStrong, -90 to -71 Strong, -110 to -91 Week, below -110
        // VeryWeek; e.g. -85 gives Strong, and GSM ASU 20 gives -73, also Strong. Unknown is never
        // returned.
        NetWorkStrengthType  networkEnum = NetWorkStrengthType.NetWork_Unknown;
        if(strength >= -70){
            networkEnum = NetWorkStrengthType.NetWork_VeryStrong;
        }else if (strength >= -90 && strength < -70) {
            networkEnum = NetWorkStrengthType.NetWork_Strong;
        }else if (strength >= -110 && strength < -90) {
            networkEnum = NetWorkStrengthType.NetWork_Week;
        }else{
            networkEnum = NetWorkStrengthType.NetWork_VeryWeek;
        }
        return networkEnum;
    }

    //信号强度监听类
    private class PhoneSateChangeListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            PLog.d(TAG,"这个是蜂窝网络的信号强度发生改变。。。");
            // 获取信号强度
            // The GSM reading comes in ASU; getStrengthType buckets dBm (2 * ASU - 113).
            mGsmSignalStrength = 2 * signalStrength.getGsmSignalStrength() - 113;
            // Re-evaluates at once, so a cellular strength change reaches Unity only if it crosses
            // a bucket boundary.
            getNetWorkInfo();
        }
    }

    //获取当前连接网络方式，不知道可能是网络断开。信号强度无法获取，但是网络监听依旧可以接收到监听广播
    private void getNetWorkInfo(){
        ConnectivityManager connectivityManager
                = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile uses the last stored cellular dBm, while wifi reads the current RSSI. The stored
        // value is shared: after a wifi change it holds the RSSI until the next cellular callback
        // replaces it.
        NetworkInfo info =  connectivityManager.getActiveNetworkInfo();
        if (info!=null && info.isAvailable()) {
            NetWorkStrengthType  networkEnum = NetWorkStrengthType.NetWork_Unknown;
            int type = info.getType();
            switch (type){
                //蜂窝网络
                case ConnectivityManager.TYPE_MOBILE:
                    networkEnum =  getStrengthType(mGsmSignalStrength);
                    PLog.d(TAG,"当前为蜂窝网络networkEnum=" +networkEnum.toString());
                    if( strengthType != networkEnum) {
                        strengthType = networkEnum;
                        PLog.d(TAG, "当前为蜂窝网络，信号强度=" + mGsmSignalStrength + ", networkEnum=" + strengthType.toString());
                        NetWorkChangedResult( netWorkInfo());
                    }
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    WifiManager wfmanager = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wfmanager.getConnectionInfo();
                    int rssi = wifiInfo.getRssi();
                    networkEnum =  getStrengthType(rssi);
                    PLog.d(TAG,"当前为wifi网络networkEnum=" + networkEnum.toString());
                    if( strengthType != networkEnum) {
                        strengthType = networkEnum;
                        PLog.d(TAG,"当前为wifi网络，信号强度=" + rssi + ", networkEnum=" + strengthType.toString());
                        mGsmSignalStrength = rssi;
                        NetWorkChangedResult( netWorkInfo());
                    }
                    break;
                default:
                    networkEnum =  NetWorkStrengthType.NetWork_Unknown;
                    PLog.d(TAG,"当前网络未知=" + networkEnum.toString());
                    if(strengthType != networkEnum){
                        strengthType = NetWorkStrengthType.NetWork_Unknown;
                        PLog.d(TAG,"未知网络类型...");
                        NetWorkChangedResult( netWorkInfo());
                    }
                    break;
            }
        }else {
            // No active network, or one that is not available, maps to NoNetWork, reported only on
            // change.
            NetWorkStrengthType  networkEnum = NetWorkStrengthType.NetWork_NoNetWork;
            PLog.d(TAG,"网络信息为空，或者没有网络=" + networkEnum.toString());
            if(strengthType != networkEnum){
                PLog.d(TAG,"没有可用网络！");
                strengthType = NetWorkStrengthType.NetWork_NoNetWork;
                NetWorkChangedResult( netWorkInfo());
            }
        }
    }
}
