/*
 * Picks the login-and-pay singleton matching the game info's platform type and hands it to the
 * outer callback. It also registers an inner callback on that singleton, which forwards the SDK's
 * init-complete result outward and switches to the game update state. enter() creates a handler on
 * the activity's main looper and then requests the update state itself; the handler's one
 * recognised message runs platform init with the activity and game info. exit() detaches the inner
 * callback, removes queued init messages and clears every field.
 */
package com.zaltanex.game;

import android.os.Handler;
import android.os.Message;

import com.torsavel.miracing.XiGuaLoginAndPay;
import com.velrobex.micar.IfunLoginAndPay;
import com.zaltanex.base.IGameActivity;
import com.zaltanex.base.IGameActivityState;
import com.zaltanex.base.IPlatformLoginAndPay;
import com.zaltanex.base.IStateManager;
import com.zaltanex.base.PLog;
import com.zaltanex.base.PlatformAndGameInfo;
import com.zaltanex.testtoolss.PuppetsLoginAndPay;

public class PlatformSDKState implements IGameActivityState {
	public static final String TAG = "CatDog"
			+ PlatformSDKState.class.getSimpleName();

	private IStateManager mStateMgr;
	private IGameActivity mGameActivity;
	private GameInterface.IPlatformSDKStateCallback mCallback;

	private IPlatformLoginAndPay mPlatform;
	private PlatformAndGameInfo.GameInfo mGameInfo;

	/**
	 * Message code the handler treats as a request to run mPlatform.init on the main thread;
	 * exit() removes any such message still queued.
	 */
	private final static int PlatformSDKState_MainThreadMsg_DoInitAfterSetView = 0;
	private PlatformSDKStateHandler mHandler;

	@Override
	public void enter() {

		PLog.d(TAG, "enter PlatformSDKState");

		mGameInfo = mGameActivity.getGameInfo();
		// Only types 19, 16 and 1 map to an implementation; any other type yields null.
		mPlatform = createPlatformSDKByType(mGameInfo.platform_type);
		// The outer callback receives the instance before the inner state callback is attached to
		// it.
		mCallback.initPlatformSDK(mPlatform);

		mPlatform.setPlatformSDKStateCallback(new PlatformSDKStateCallback());

		mHandler = new PlatformSDKStateHandler();

		mStateMgr.changeState(GameInterface.GameUpdateStateID);

	}

	@Override
	public void exit() {
		mStateMgr = null;
		mGameActivity = null;
		mCallback = null;
		// Detached before the field is cleared because the platform object is a shared singleton
		// that would otherwise still hold this state's callback.
		mPlatform.setPlatformSDKStateCallback(null);
		mPlatform = null;
		mGameInfo = null;
		mHandler.removeMessages(PlatformSDKState_MainThreadMsg_DoInitAfterSetView);
		mHandler=null;
		PLog.d(TAG, "exit PlatformSDKState");
	}

	public PlatformSDKState(IStateManager pStateMgr,
			IGameActivity pGameActivity, GameInterface.IPlatformSDKStateCallback pCallback) {
		mStateMgr = pStateMgr;
		mGameActivity = pGameActivity;
		mCallback = pCallback;

	}

	/**
	 * Returns the singleton for the given type. The Puppets case has no break, but it falls only
	 * into the empty default, so its result is unchanged.
	 */
	private IPlatformLoginAndPay createPlatformSDKByType(int type) {
		IPlatformLoginAndPay platform = null;
		switch (type) {
		case PlatformAndGameInfo.enPlatform_Ifun:
			platform = IfunLoginAndPay.getInstance();
			break;
		case PlatformAndGameInfo.enPlatform_XiGua:
			platform = XiGuaLoginAndPay.getInstance();
			break;
		case PlatformAndGameInfo.enPlatform_Puppets:
			platform = PuppetsLoginAndPay.getInstance();
		default:
			break;
		}
		return platform;
	}

	private class PlatformSDKStateCallback implements GameInterface.IPlatformSDKStateCallback {

		@Override
		public void initPlatformSDK(IPlatformLoginAndPay platform) {

		}

		@Override
		public void notifyInitPlatformSDKComplete(PlatformAndGameInfo.InitInfo result) {
			PLog.d(TAG, "notifyInitPlatformSDKComplete :"
					+ result.ToJsonString());
			// mCallback is used before changeState; if the change leads to exit(), both fields are
			// nulled.
			mCallback.notifyInitPlatformSDKComplete(result);

			mStateMgr.changeState(GameInterface.GameUpdateStateID);

		}

	}

	private class PlatformSDKStateHandler extends Handler {
		public PlatformSDKStateHandler() {
			// Binding to the activity's main looper makes handleMessage run on the UI thread
			// whichever thread posts. It also needs mGameActivity set, so construction must come
			// before exit() clears it.
			super(mGameActivity.getActivity().getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// Any other message code is only logged.
			if (msg.what == PlatformSDKState_MainThreadMsg_DoInitAfterSetView) {
				PLog.d(TAG,
						"mPlatform.init-----appid:" + mGameInfo.app_id);
				mPlatform.init(mGameActivity, mGameInfo);
			} else {
				PLog.d(TAG, "PlatformSDKStateHandler :" + msg.toString());
			}
		}
	};
}
