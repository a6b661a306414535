/*
 * Works as a pass-through state: entering it immediately asks the state manager to switch to the
 * app state, and exit() drops the held references. An inner handler bound to the main looper maps
 * message code 0 to the same state change.
 */
package com.zaltanex.game;

import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltanex.base.IGameActivity;
import com.zaltanex.base.IGameActivityState;
import com.zaltanex.base.IStateManager;
import com.zaltanex.base.PLog;

public class GameContextState implements IGameActivityState {
	public static final String TAG = "CatDog" + GameContextState.class.getSimpleName();


    /**
     * Message code for the handler below; it requests the switch to GameAppStateID.
     */
    private static final int HANDLER_MSG_TO_MAINTHREAD_ShowU3D = 0;

	private IGameActivity mGameActivity;
	private IStateManager mStateMgr;
	private GameInterface.IGameContextStateCallback mCallback;

    private GameContextStateHandler mHandler;
    private ProgressBar mProgress;
    private TextView mText;
	

	public GameContextState(IStateManager pStateMgr, IGameActivity pGameActivity, GameInterface.IGameContextStateCallback pCallback)
	{
		mStateMgr = pStateMgr;
		mGameActivity = pGameActivity;
        mCallback = pCallback;
	}
	
	@Override
	public void enter() {
		PLog.d(TAG, "enter GameContextState");

        // Switches straight to GameAppStateID (6), so this state does nothing of its own beyond
        // logging.
        mStateMgr.changeState(GameInterface.GameAppStateID);
		
	}

	private class GameContextStateHandler extends Handler
	{
		public GameContextStateHandler()
		{
			// Needs mGameActivity to be non-null, so the handler can only be created before
			// exit().
			super(mGameActivity.getActivity().getMainLooper());
		}

		public void handlerMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_MSG_TO_MAINTHREAD_ShowU3D:
                    mStateMgr.changeState(GameInterface.GameAppStateID);

					break;

				default:
					break;
			}
		}
	}
	
	@Override
	public void exit() {
		// After this, a message handled by GameContextStateHandler would dereference the null
		// mStateMgr.
		mStateMgr = null;
		mGameActivity = null;
		mCallback = null;

		PLog.d(TAG, "exit GameContextState");
	}



    
    
}
