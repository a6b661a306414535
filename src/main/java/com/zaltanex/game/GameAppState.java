/*
 * Runs the final game state: on entry it creates a main-looper handler, passes it to the game
 * callback, and registers a forwarding callback with the platform SDK. While the state is active,
 * every platform notification reaches the game through the inner callback, which relays it to the
 * callback given at construction. Construction must precede enter(), and enter() must precede
 * exit(). exit() unregisters from the SDK and then drops all held references, so the object cannot
 * be entered again afterwards.
 */
package com.zaltanex.game;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.zaltanex.base.IGameActivity;
import com.zaltanex.base.IGameActivityState;
import com.zaltanex.base.IPlatformLoginAndPay;
import com.zaltanex.base.IStateManager;
import com.zaltanex.base.PLog;
import com.zaltanex.base.PlatformAndGameInfo;

public class GameAppState implements IGameActivityState {

    /**
     * Evaluates to "CatDogGameAppState", the prefix joined to the simple class name.
     */
    public static final String TAG = "CatDog" + GameAppState.class.getSimpleName();

    private IGameActivity mGameActivity;
    private IStateManager mStateMgr;
    private Activity mActivity;
    private IPlatformLoginAndPay mPlatform;
    private GameInterface.IGameAppStateCallback mCallback;

    public GameAppState(IStateManager pStateMgr, IGameActivity pGameActivity, GameInterface.IGameAppStateCallback pCallback)
    {
        mStateMgr = pStateMgr;
        mGameActivity = pGameActivity;
        mCallback = pCallback;
        // The activity and platform SDK are fetched once here, so enter() and exit() use whatever
        // the game activity returned at construction.
        mActivity = mGameActivity.getActivity();

        mPlatform = mGameActivity.getPlatformSDK();
    }

    private GameAppStateHandler mHandler;


    @Override
    public void enter() {
        PLog.d(TAG, "enter GameAppState");

        mHandler = new GameAppStateHandler();
        mCallback.notifyEnterGameAppState(mHandler);

        // Registered after the game callback has received the handler, so the game already holds
        // it by the time platform events start to arrive.
        mPlatform.setGameAppStateCallback(new GameAppStateCallback());
    }

    @Override
    public void exit() {
        mStateMgr = null;
        mGameActivity = null;
        mCallback = null;
        mActivity = null;
        // Must run before mPlatform is nulled on the next line, or this call would throw a
        // NullPointerException.
        mPlatform.setGameAppStateCallback(null);
        mPlatform = null;
        mHandler = null;

        PLog.d(TAG, "exit GameAppState");
    }

    /** Forwards platform SDK notifications to the game callback. */
    private class GameAppStateCallback implements GameInterface.IGameAppStateCallback
    {

        @Override
        public void notifyInitResult(PlatformAndGameInfo.InitInfo result) {
            mCallback.notifyInitResult(result);
        }

        @Override
        public void showWaitingViewImp(boolean pShowFlag, int pShowType,String msg) {
            mCallback.showWaitingViewImp(pShowFlag, pShowType,msg);
        }

        /**
         * Left empty because enter() calls the game callback's version directly with the real
         * handler.
         */
        @Override
        public void notifyEnterGameAppState(Handler h) {

        }

        @Override
        public void notifyLoginResult(PlatformAndGameInfo.LoginInfo result) {
            mCallback.notifyLoginResult(result);
        }

        @Override
        public void notifyUninitResult(PlatformAndGameInfo.ExitInfo result) {
            mCallback.notifyUninitResult(result);
        }

        @Override
        public void notifyLogoutResult(PlatformAndGameInfo.LogoutInfo result) {
            mCallback.notifyLogoutResult(result);
        }

        @Override
        public void notifyPayRechargeResult(PlatformAndGameInfo.PayInfo result) {
            mCallback.notifyPayRechargeResult(result);

            PLog.d(TAG, "________________onPaySuccess");
            // A result code of 0 is the success case logged just above; any other code only
            // forwards the result to the game callback.
            if (result.result == 0){
                mGameActivity.getCurrentPayInfo();
            }
        }

        @Override
        public void notifyOnTempShortPause() {
            mCallback.notifyOnTempShortPause();
        }

    }

    private class GameAppStateHandler extends Handler
    {

        public GameAppStateHandler()
        {
            // Binding to the main looper makes queued messages run on the UI thread; this needs
            // mGameActivity, which is still set while enter() runs.
            super(mGameActivity.getActivity().getMainLooper());
        }

        public void handlerMessage(Message msg)
        {
        }
    }

}
