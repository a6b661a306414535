/*
 * Implements the platform login-and-pay interface as one shared instance, created on the first
 * call to getInstance. The three callback setters store their callbacks in fields. init keeps the
 * activity and game info, builds a successful InitInfo and reports it to a stored callback, so the
 * setters must be called first for the result to reach anyone. Every other interface method does
 * nothing or returns a fixed value: 0, false, null or DoNotSupportUpdate.
 */
package com.zaltanex.testtoolss;

import android.app.Activity;

import com.zaltanex.base.IGameActivity;
import com.zaltanex.base.IPlatformLoginAndPay;
import com.zaltanex.base.PLog;
import com.zaltanex.base.PlatformAndGameInfo;
import com.zaltanex.game.GameInterface;

public class PuppetsLoginAndPay implements IPlatformLoginAndPay{

	private final static String TAG = "CatDog" + PuppetsLoginAndPay.class.getSimpleName();

	/**
	 * Stays null until the first getInstance call, then holds the one object every later call
	 * returns.
	 */
	private static PuppetsLoginAndPay sInstance = null;

	//初始化平台SDK 结果
	private GameInterface.IPlatformSDKStateCallback mPlatformSDKStateCallback;
	//游戏更新 结果
	private GameInterface.IGameUpdateStateCallback mGameUpdateStateCallback;
	//初始化游戏SDK 结果
	private GameInterface.IGameAppStateCallback mGameAppStateCallback;

	private IGameActivity mGameActivity;
    public Activity game_ctx = null;
    public PlatformAndGameInfo.GameInfo game_info = null;

    public PlatformAndGameInfo.InitInfo init_info = null;
    public PlatformAndGameInfo.ExitInfo exit_info = null;

    public PlatformAndGameInfo.LoginInfo login_info = null;
    public PlatformAndGameInfo.LogoutInfo logout_info = null;
    public PlatformAndGameInfo.VersionInfo version_info = null;

    public PlatformAndGameInfo.PayInfo pay_info = null;

	/**
	 * Private so getInstance is the only way to get an object.
	 */
	private PuppetsLoginAndPay(){
	}

    public static PuppetsLoginAndPay getInstance(){
        if (sInstance == null) {
            sInstance = new PuppetsLoginAndPay();
        }

        return sInstance;
    }

	@Override
	public void init( final IGameActivity activity , PlatformAndGameInfo.GameInfo gameInfo ) {
	    PLog.d(TAG, "gameactivity :" + activity.getClass().getSimpleName());
	    mGameActivity = activity;
		// Taken from the activity passed to init and stays null until init runs.
		game_ctx = mGameActivity.getActivity();
        game_info = gameInfo;
        // Writes into the caller's GameInfo object, so its debug mode is release after init
        // whatever it was before.
        game_info.debug_mode = PlatformAndGameInfo.enDebugMode_Release;

        init_info = new PlatformAndGameInfo.InitInfo();
        init_info.init_result = PlatformAndGameInfo.enInitResult_Success;
        init_info.init_message = "success";

	    // The platform SDK callback wins when both are set; the game app callback gets the result
	    // only when the platform one is null, and with neither set the result is only logged.
	    if( null != mPlatformSDKStateCallback ) {
            PLog.d(TAG, "------------------------------------mCallback1");
	        mPlatformSDKStateCallback.notifyInitPlatformSDKComplete(init_info);
	    }else if(null == mPlatformSDKStateCallback && null != mGameAppStateCallback){
            PLog.d(TAG, "------------------------------------mCallback3");
            mGameAppStateCallback.notifyInitResult(init_info);
        }else{
            PLog.d(TAG, "------------------------------------mCallback1 and mCallback3 both null...");
        }

    }

	@Override
	public void setPlatformSDKStateCallback(GameInterface.IPlatformSDKStateCallback callback) {
        PLog.d(TAG, "------------------------------------setPlatformSDKStateCallback");
		// Takes effect only for init calls made after this one; init does not re-send an earlier
		// result.
		mPlatformSDKStateCallback = callback;
	}

	@Override
	public void setGameUpdateStateCallback( GameInterface.IGameUpdateStateCallback callback ){
        PLog.d(TAG, "------------------------------------setGameUpdateStateCallback");
        mGameUpdateStateCallback = callback;
    }

	@Override
	public void setGameAppStateCallback(GameInterface.IGameAppStateCallback callback){
        PLog.d(TAG, "------------------------------------setGameAppStateCallback");
        mGameAppStateCallback = callback;
    }

	@Override
	public int isSupportInSDKGameUpdate() { return PlatformAndGameInfo.DoNotSupportUpdate; }

	@Override
	public void Exit() {}

    @Override
    public PlatformAndGameInfo.GameInfo getGameInfo() { return null; }

	@Override
	public int callLogin(String str_Info) { return 0; }

    @Override
    public void callLogin() {}

	@Override
	public void callLogout() {}

	@Override
	public void callCheckVersionUpdate() {}

	/**
	 * Returns 0 without starting any payment or reading pay_info.
	 */
	@Override
	public int callPayRecharge(String pay_info) { return 0; }

	@Override
	public void callShowbar() {}

	@Override
	public void callHidebar() {}

    @Override
    public void uploadUserData(String  upload_info) {}

	/**
	 * Reports logged out in every case, since no login is ever made.
	 */
	@Override
	public boolean isLogin() { return false; }

	@Override
	public void ChangeAccount() {}

	@Override
	public void onGamePause() {}

	@Override
	public void onGameResume() {}

	@Override
	public void onGameExit() {}

	@Override
	public void expandInterface( String expandJsonStr ) { }
}
