package com.zaltanex.game;

import android.app.Activity;
import android.os.Environment;

import com.zaltanex.base.IGameActivity;
import com.zaltanex.base.IGameActivityState;
import com.zaltanex.base.IStateManager;
import com.zaltanex.base.PLog;

import java.io.File;

/**
 * First start-up state: hands the game its data root (the app's external files folder, or its
 * internal one when there is no external storage) and the external storage root, then goes to
 * state 2.
 */
public class GameLogoState implements IGameActivityState {
    public static final String TAG = "CatDog" + GameLogoState.class.getSimpleName();

    private IStateManager mStateMgr;
    private IGameActivity mGameActivity;
    private GameInterface.IGameLogoStateCallback mCallback;

    public GameLogoState(IStateManager pStateMgr, IGameActivity pGameActivity,
            GameInterface.IGameLogoStateCallback pCallback) {
        mStateMgr = pStateMgr;
        mGameActivity = pGameActivity;
        mCallback = pCallback;
    }

    @Override
    public void enter() {
        PLog.d(TAG, "enter GameLogoState");
        Activity activity = mGameActivity.getActivity();
        File root = activity.getExternalFilesDir(null);
        if (root == null) {
            root = activity.getFilesDir();
        }
        mCallback.initAppDataPath(root.getAbsolutePath(),
                Environment.getExternalStorageDirectory().getAbsolutePath());
        mStateMgr.changeState(GameInterface.MuXingUpdateStateID);
    }

    @Override
    public void exit() {
        mStateMgr = null;
        mGameActivity = null;
        mCallback = null;
        PLog.d(TAG, "exit GameLogoState");
    }
}
