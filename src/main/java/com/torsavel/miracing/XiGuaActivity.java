/*
 * Hosts the game inside the shared GameActivity base and connects it to the XGSDK channel SDK.
 * onCreate first builds the GameConfig from the CUSTOM_PPCHANNEL manifest meta-data, then runs the
 * base setup, registers the SDK login and logout callbacks, shows a splash view, and starts a
 * rotation listener. Each activity lifecycle callback is passed on to XGSDK after the base handler
 * runs. Exiting always goes through XGSDK.exit, which either uses the channel's own exit prompt or
 * lets this class show an AlertDialog; both paths end in KillProcess.
 */
package com.torsavel.miracing;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.animation.AlphaAnimation;

import com.zaltanex.base.PLog;
import com.zaltanex.base.PlatformAndGameInfo;
import com.zaltanex.base.Util;
import com.zaltanex.game.GameActivity;
import com.zaltanex.game.GameConfig;
import com.umeng.analytics.MobclickAgent;
import com.xgsdk.client.api.XGSDK;
import com.xgsdk.client.api.callback.ExitCallBack;
import com.xgsdk.client.api.callback.UserCallBack;
import com.xiaomi.migamechannel.MiGameChannel;

import org.json.JSONObject;

/**
 * Channel-specific subclass: the base class supplies mGameCfg, requestPermissions, isSDKInited,
 * view and mUnityPlayer, and this class fills them in or uses them.
 */
public class XiGuaActivity extends GameActivity {
    private static final String TAG = "CatDog" + XiGuaActivity.class.getSimpleName();

    private void SetXiguaChannel(){
        PLog.d(TAG, "-----------------> SetXiguaChannel");

        // Default used when the meta-data key is absent, empty or holds an unlisted value.
        MiGameChannel miChannel = MiGameChannel.Others;

        // 从AndroidMainfest中的meta-data中获取自定义的平台参数值
        try {
            // GET_META_DATA is needed for appInfo.metaData to be filled in; without it the lookup
            // of CUSTOM_PPCHANNEL has nothing to read.
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String value = appInfo.metaData.getString("CUSTOM_PPCHANNEL");
            if (!Util.stringIsNullOrEmpty(value)){
                PLog.d(TAG, "CUSTOM_PPCHANNEL 字段值为:" + value);
                // Matching is exact and case-sensitive: "PPS" gives MiGameChannel.PPS, but "pps"
                // matches no branch and keeps Others. The TT, Samsung2, HTC, 57k and Bili values
                // all map to Others as well.
                if (value.equals("PPS")){
                    miChannel = MiGameChannel.PPS;
                }else if (value.equals("EWan")){
                    miChannel = MiGameChannel.EWan;
                }else if (value.equals("TT")) {
                    miChannel = MiGameChannel.Others;
                } else if (value.equals("DangLe")) {
                    miChannel = MiGameChannel.DangLe;
                } else if (value.equals("SoGou")) {
                    miChannel = MiGameChannel.SoGou;
                } else if (value.equals("Samsung2")) {
                    miChannel = MiGameChannel.Others;
                } else if (value.equals("HTC")) {
                    miChannel = MiGameChannel.Others;
                }else if (value.equals("MuZhiWan")){
                    miChannel = MiGameChannel.MuZhiWan;
                }else if (value.equals("AnZhi")){
                    miChannel = MiGameChannel.AnZhi;
                }else if (value.equals("57k")) {
                    miChannel = MiGameChannel.Others;
                } else if (value.equals("Bili")) {
                    miChannel = MiGameChannel.Others;
                }
            }
        }catch (PackageManager.NameNotFoundException exp){
            PLog.d(TAG, "没有发现     CUSTOM_PPCHANNEL 字段");
        }

        PLog.d(TAG, "当前miChannel :" + miChannel.toString());
        // The platform type must match the getPlatformTypeStr(enPlatform_XiGua) check in
        // GetCustomChannel(), or that method will strip "Android_" instead of asking the SDK for
        // its channel id.
        mGameCfg = new GameConfig(this, PlatformAndGameInfo.enPlatform_XiGua, miChannel);

        // 设置此游戏额外需要的权限
        String[] permissions = new String[1];
        // Replaces whatever the base class held in requestPermissions with this single overlay
        // permission.
        permissions[0] = Manifest.permission.SYSTEM_ALERT_WINDOW;               // 悬浮窗权限
        requestPermissions = permissions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Running this before super.onCreate means mGameCfg and requestPermissions already hold
        // their values when the base class's onCreate runs.
        SetXiguaChannel();              // 在super的onCreate()函数调用前即获取当前的渠道

        super.onCreate(savedInstanceState);
        PLog.d(TAG, "-----------------> XiGuaActivity onCreate...");

        // The SDK is created only after the base onCreate, so any use of mUnityPlayer in the
        // callbacks below relies on the base class having already set it up.
        XGSDK.getInstance().onCreate(this);
        // Each login or logout event is turned into a PlatformAndGameInfo result object and passed
        // to the base notify methods; only the result code and message differ between cancel, fail
        // and success.
        XGSDK.getInstance().setUserCallBack(new UserCallBack() {
            @Override
            public void onInitFail(int code, String msg,
                                   String resultString) {
                // SDK初始化失败
                PLog.d(TAG, "XiGuaSDK---> onInitFail, code:" + code + ", msg:" + msg + ", channelCode:" + resultString);
                // Records the SDK state in the shared flag so the base class can check it.
                isSDKInited = false;
            }

            @Override
            public void onInitSuccess(int code,String msg,String channelCode) {
                //SDK初始化成功
                PLog.d(TAG, "XiGuaSDK---> onInitSuccess, code:" + code + ", msg:" + msg + ", channelCode:" + channelCode);

                isSDKInited = true;

                // TT渠道在SDK初始化成功后才设置启动页
                String channel = XGSDK.getInstance().getChannelId();
                PLog.d(TAG, "XiGuaSDK---> 西瓜渠道:" + channel);
                // For the "tt" channel the splash is added only here, after init succeeds. The
                // IsHideAndroidSplash check stops a splash from being added after the game has
                // already hidden it, because nothing would remove it again.
                if (channel.equals("tt") && !IsHideAndroidSplash()) {
                    PLog.d(TAG, "XiGuaSDK---> TT渠道设置启动屏， 这个时候需要保证游戏还没有调用隐藏启动页面，不然显示启动页面后，没有地方关掉了...");
                    LayoutInflater flater = LayoutInflater.from(getActivity());
                    // The layout is looked up by name, so a resource named splash_default must
                    // exist in the app package.
                    int layoutID = getResources().getIdentifier("splash_default", "layout", getPackageName());

                    view = flater.inflate(layoutID, null);
                    // Fades from 30% to full opacity over 1500 ms, unlike the 0 to 1 fade over
                    // 2500 ms used for the other channels.
                    AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
                    aa.setDuration(1500);
                    view.startAnimation(aa);
                    PLog.d(TAG, "&&&&&&&&&&&&&&&&&&&&启动页面淡入动画。。。。");
                    mUnityPlayer.addView(view);

                    PLog.d(TAG, "----------> gameActivity 设置启动页完成...");
                }
            }

            @Override
            public void onLoginCancel(int code, String msg) {
                PLog.d(TAG, "XiGuaSDK---> onLoginCancel, code:" + code + ", msg:" + msg);
                // 用户取消登陆
                PlatformAndGameInfo.LoginInfo login_info = new PlatformAndGameInfo.LoginInfo();
                login_info.login_result = PlatformAndGameInfo.enLoginResult_Cancel;
                login_info.login_message = "cancel";
                notifyLoginResult(login_info);
            }

            @Override
            public void onLoginFail(int code, String msg,String userId) {
                // 用户登陆失败
                PLog.d(TAG, "XiGuaSDK---> onLoginFail, code:" + code + ", msg:" + msg + ", channelCode:" + userId);
                PlatformAndGameInfo.LoginInfo login_info = new PlatformAndGameInfo.LoginInfo();
                login_info.login_result = PlatformAndGameInfo.enLoginResult_Failed;
                login_info.login_message = "failed";
                notifyLoginResult(login_info);
            }

            @Override
            public void onLoginSuccess(int code, String authInfo) {
                PLog.d(TAG, "XiGuaSDK---> onLoginSuccess, code:" + code + ", authInfo:" + authInfo);
                // 用户登陆成功
                // authInfo 是用户登陆成功的具体信息
                PlatformAndGameInfo.LoginInfo login_info = new PlatformAndGameInfo.LoginInfo();
                login_info.login_result = PlatformAndGameInfo.enLoginResult_Success;
                // The same authInfo string goes into both login_session and authCode.
                login_info.login_session = authInfo;
                login_info.authCode = authInfo;
                login_info.account_type = PlatformAndGameInfo.enLoginAccount_NormalUser;
                login_info.login_message = "success";
                PLog.d(TAG, "悬浮窗权限已经开启了,走正常的登陆权限");
                notifyLoginResult(login_info);
            }

            @Override
            public void onLogoutFinish(int code, String msg) {
                // 注销成功
                PLog.d(TAG, "XiGuaSDK---> onLogoutFinish, code:" + code + ", msg:" + msg);
                PlatformAndGameInfo.LogoutInfo logout_info = new PlatformAndGameInfo.LogoutInfo();
                logout_info.logout_result = PlatformAndGameInfo.enLogoutResult_Success;
                logout_info.logout_message = "success";
                notifyLogoutResult(logout_info);
            }
        });

        // 非TT渠道直接设置启动页
        String channel = XGSDK.getInstance().getChannelId();
        PLog.d(TAG, "XiGuaSDK---> 西瓜渠道:" + channel);
        if (!channel.equals("tt") && !IsHideAndroidSplash()) {
            PLog.d(TAG, "XiGuaSDK---> 非TT渠道设置启动屏,这个时候启动页面应该没有隐藏...");
            LayoutInflater flater = LayoutInflater.from(getActivity());
            int layoutID = getResources().getIdentifier("splash_default", "layout", getPackageName());

            view = flater.inflate(layoutID, null);
            // The "mzw" channel shows the splash at once, with no fade-in.
            if (!channel.equals("mzw")) {
                AlphaAnimation aa = new AlphaAnimation(0.0f, 1);
                aa.setDuration(2500);
                view.startAnimation(aa);
                PLog.d(TAG, "&&&&&&&&&&&&&&&&&&&&启动页面淡入动画。。。。");
            }
            mUnityPlayer.addView(view);

            PLog.d(TAG, "----------> gameActivity 设置启动页完成...");
        }

        myOrientationListener = new MyOrientationListener(this);
        // ACCELEROMETER_ROTATION is 1 when the user has auto-rotate on; a missing setting reads as
        // 0, so the listener stays disabled.
        int infoCode = Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        boolean bautoRotate = infoCode == 1;

        if (bautoRotate) {
            PLog.d(TAG, "开启屏幕自动旋转监听");
            // This is read once at creation, so turning auto-rotate on later in the session does
            // not enable the listener.
            myOrientationListener.enable();
        } else {
            PLog.d(TAG, "屏幕没有开启自动旋转监听");
        }
    }

    /**
     * 游戏的退出
     */
    @Override
    public void ExitGame() {
        PLog.d(TAG, "XiGuaSDK---> 退出游戏...");
        // The SDK chooses the path: doExit when the channel shows its own exit prompt,
        // onNoChannelExiter when the game must ask the user itself.
        XGSDK.getInstance().exit(this, new ExitCallBack() {
            @Override
            public void doExit() {
                // 已提供退出引导，游戏不需要使用自己的退出引导
                PLog.d(TAG, "已提供退出引导，游戏不需要使用自己的退出引导");
                XGSDK.getInstance().releaseResource(getActivity(), null);
                KillProcess();
            }

            @Override
            public void onNoChannelExiter() {
                // 未提供退出引导，游戏需要使用自己的退出引导，进行退出
                PLog.d(TAG, "未提供退出引导，游戏需要使用自己的退出引导，进行退出");
                // Cancelling only closes the dialog, because the negative listener is empty, and
                // the game keeps running.
                new AlertDialog.Builder(getActivity()).setTitle("注意")
                        .setMessage("确定要退出游戏吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                XGSDK.getInstance().releaseResource(getActivity(), null);
                                KillProcess();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();
            }
        }, null);
    }

    @Override
    public void ExitGame(String jsonContext){
        PLog.d(TAG, "退出游戏,带参数:" + jsonContext);

        try{
            // The JSON must contain exit_title, exit_context, exit_positivebtn and
            // exit_negativebtn, for example
            // {"exit_title":"T","exit_context":"C","exit_positivebtn":"OK","exit_negativebtn":"No"}.
            JSONObject json = new JSONObject(jsonContext);

            // The values are final locals so the anonymous dialog listeners can capture them.
            final String ExitTitle =  json.getString("exit_title");
            final String ExitContext = json.getString("exit_context");
            final String ExitPositiveBtn = json.getString("exit_positivebtn");
            final String ExitNegativeBtn = json.getString("exit_negativebtn");

            // When parsing fails, this call is never reached, so no exit prompt appears at all.
            XGSDK.getInstance().exit(this, new ExitCallBack() {
                @Override
                public void doExit() {
                    // 已提供退出引导，游戏不需要使用自己的退出引导
                    PLog.d(TAG, "已提供退出引导，游戏不需要使用自己的退出引导");
                    XGSDK.getInstance().releaseResource(getActivity(), null);
                    KillProcess();
                }

                @Override
                public void onNoChannelExiter() {
                    // 未提供退出引导，游戏需要使用自己的退出引导，进行退出
                    PLog.d(TAG, "未提供退出引导，游戏需要使用自己的退出引导，进行退出");
                    AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
                    build.setTitle(ExitTitle)
                            .setMessage(ExitContext)
                            .setPositiveButton(ExitPositiveBtn, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    XGSDK.getInstance().releaseResource(getActivity(), null);
                                    KillProcess();
                                }
                            }).setNegativeButton(ExitNegativeBtn,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).show();
                }
            }, null);
        }catch(Exception ex){
            // Invalid JSON or a missing key lands here; it is only logged, and the game stays
            // open.
            PLog.e(TAG, "退出游戏失败，错误:" + ex.getMessage());
        }
    }

    private void KillProcess(){
        // The analytics agent is told first so it can save its data before the process ends.
        MobclickAgent.onKillProcess(this);
        finish();
        // System.exit does not return, so the killProcess call after it is not reached.
        System.exit(0);
        android.os.Process.killProcess(0);
    }



    @Override
    public String GetCustomChannel(){
        // platform_type_str comes from the GameConfig built in SetXiguaChannel, so its value
        // follows the CUSTOM_PPCHANNEL mapping.
        String customChannel = mGameCfg.mGameInfo.platform_type_str;
        PLog.d(TAG, "获取游戏自定义渠道:" + customChannel);
        // For the XiGua platform string, the channel id reported at runtime by the SDK is returned
        // instead of the configured string.
        if (customChannel.equals(PlatformAndGameInfo.getPlatformTypeStr(PlatformAndGameInfo.enPlatform_XiGua))){
            customChannel = XGSDK.getInstance().getChannelId();
            PLog.d(TAG, "西瓜渠道:" + customChannel);
        }else{
            // 在customChannel字符串中移除Android_
            customChannel = customChannel.replace("Android_","");
        }

        PLog.d(TAG, "最终获得的自定义渠道：" + customChannel);
        return customChannel;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Besides onStart, the base class also receives its resume and window-focus-gained
        // handling here; onResume below then calls the base onResume again.
        super.onResume();
        super.onWindowFocusChanged(true);
        XGSDK.getInstance().onStart(this);
        PLog.d(TAG, "------> onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        XGSDK.getInstance().onResume(this);
        PLog.d(TAG, "------> onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        XGSDK.getInstance().onPause(this);
        PLog.d(TAG, "------> onPause");
    }

    @Override
    protected void onStop() {
        // The base pause and focus-lost handling run before the base onStop, matching the extra
        // calls made in onStart.
        super.onPause();
        super.onWindowFocusChanged(false);
        super.onStop();
        XGSDK.getInstance().onStop(this);
        PLog.d(TAG, "------> onStop");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        XGSDK.getInstance().onRestart(this);
        PLog.d(TAG, "------> onRestart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //释放资源
        XGSDK.getInstance().onDestroy(this);
        PLog.d(TAG, "------> onDestroy");

        // The listener is created in every onCreate, but this check still prevents a crash if
        // onDestroy runs without it.
        if (myOrientationListener != null) {
            PLog.d(TAG, "销毁时取消屏幕自动旋转监听");
            myOrientationListener.disable();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PLog.d(TAG, "------> onNewIntent");
        XGSDK.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PLog.d(TAG, "------> onActivityResult");
        XGSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PLog.d(TAG, "------> onBackPressed");
        XGSDK.getInstance().onBackPressed(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PLog.d(TAG, "------> onConfigurationChanged");
        XGSDK.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PLog.d(TAG, "------> onSaveInstanceState");
        XGSDK.getInstance().onSaveInstanceState(this, outState);
    }

    // 屏幕旋转自动检测
    private MyOrientationListener myOrientationListener;

    /**
     * This is an inner class so it can call the activity's setRequestedOrientation() and
     * getRequestedOrientation().
     */
    public class MyOrientationListener extends OrientationEventListener {
        /**
         * An inner class, so it can read and set the requested orientation of the enclosing
         * activity. Uses the default sensor rate of OrientationEventListener.
         */
        public MyOrientationListener(Context context) {
            super(context);
        }

        /**
         * Takes a sensor rate such as SensorManager.SENSOR_DELAY_NORMAL for how often angles are
         * delivered.
         */
        public MyOrientationListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {        //  重写onOrientationChanged()方法
            // Compared before each change, so setRequestedOrientation is called only when the
            // orientation actually flips, not on every sensor update.
            int screenOrientation = getRequestedOrientation();

            // The angle is in degrees, 0 to 359. For example, 270 falls in (225, 315) and selects
            // landscape, while 90 falls in (45, 135) and selects reverse landscape. Near-portrait
            // angles such as 0 or 180, the exact bounds, and ORIENTATION_UNKNOWN (-1) when the
            // device lies flat all leave the orientation unchanged.
            if (orientation > 225 && orientation < 315) {
                if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else if (orientation > 45 && orientation < 135) {
                if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }
        }
    }
}
