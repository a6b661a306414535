/*
 * Game activity for this platform. The constructor builds its GameConfig, onCreate initializes the
 * SDK and sets isSDKInited, and onDestroy closes the payment module after the base class is torn
 * down. The other lifecycle callbacks log and forward to the base class.
 */
package com.velrobex.micar;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velrobex.ifunSDK;
import com.velrobex.micarpay.IfunPay;
import com.zaltanex.base.PLog;
import com.zaltanex.base.PlatformAndGameInfo;
import com.zaltanex.game.GameActivity;
import com.zaltanex.game.GameConfig;
import com.xiaomi.migamechannel.MiGameChannel;

/**
 * 
 * 1、Activity生命周期
 * 2、SDK的基本接口封装
 *
 */
public class IfunActivity extends GameActivity {

	private static final String TAG = "CatDog" + IfunActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SDKInit();
	}

	public IfunActivity() {
		
		PLog.d(TAG, "------> IfunActivity");

		// Built in the constructor, so the config exists before any lifecycle callback runs,
		// including super.onCreate.
		mGameCfg = new GameConfig(this, PlatformAndGameInfo.enPlatform_Ifun, 
				MiGameChannel.Others);
	}

	void SDKInit() {
		ifunSDK.init_SDK(getActivity());
		isSDKInited = true;
	}

	@Override
	protected void onStop() {
		PLog.d(TAG, "------> onStop");
		// Stopping also runs the base class's pause and focus-lost handlers before its stop;
		// onStart mirrors this by running resume and focus-gained after start.
		super.onPause();
		super.onWindowFocusChanged(false);
		super.onStop();
	}

	@Override
	protected void onStart() {
		PLog.d(TAG, "------> onStart");
		super.onStart();
		super.onResume();
		super.onWindowFocusChanged(true);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PLog.d(TAG, "------> onRestart");
	}

	@Override
	protected void onResume() {
		PLog.d(TAG, "------> onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		PLog.d(TAG, "------> onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		PLog.d(TAG, "------> onDestroy");
		super.onDestroy();

		IfunPay.close_pay();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PLog.d(TAG, "------> onActivityResult"+requestCode+resultCode+data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		PLog.d(TAG, "_____________>onConfigurationChanged"+newConfig.toString());
		super.onConfigurationChanged(newConfig);
	}
}
