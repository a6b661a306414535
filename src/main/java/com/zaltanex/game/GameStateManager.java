/*
 * Keeps one current start-up state and swaps it on changeState. The old state exits, and a fresh
 * one for the id is built with the game as both activity and callback. The new state is then
 * entered.
 */
package com.zaltanex.game;

import com.zaltanex.base.IGameActivityState;
import com.zaltanex.base.IStateManager;
import com.zaltanex.base.PLog;

/**
 * Runs the start-up states in turn. A state is created only when it is entered, because the later
 * states read the platform, which state 3 sets, in their constructors.
 */
public class GameStateManager implements IStateManager {
    public static final String TAG = "CatDog" + GameStateManager.class.getSimpleName();

    private final int mMaxStateId;
    private final GameInterface.IGame mGame;
    private IGameActivityState mCurrentState;

    public GameStateManager(int maxStateId, GameInterface.IGame game) {
        mMaxStateId = maxStateId;
        mGame = game;
    }

    @Override
    public void changeState(int state) {
        // Ids at or below GameStateIDMin, or at or above the max given to the constructor, are
        // logged and ignored, and the current state keeps running.
        if (state <= GameInterface.GameStateIDMin || state >= mMaxStateId) {
            PLog.d(TAG, "ignored state id " + state);
            return;
        }
        if (mCurrentState != null) {
            mCurrentState.exit();
        }
        // The new state becomes current before enter because enter may call changeState itself, as
        // the logo state does at once. The nested call then exits this state and not the one
        // before it.
        mCurrentState = createState(state);
        PLog.d(TAG, "change to state " + state);
        mCurrentState.enter();
    }

    private IGameActivityState createState(int state) {
        switch (state) {
            case GameInterface.GameLogoStateID:
                return new GameLogoState(this, mGame, mGame);
            case GameInterface.MuXingUpdateStateID:
                return new MuXingUpdateState(this, mGame, mGame);
            case GameInterface.PlatformSDKStateID:
                return new PlatformSDKState(this, mGame, mGame);
            case GameInterface.GameUpdateStateID:
                return new GameUpdateState(this, mGame, mGame);
            case GameInterface.GameContextStateID:
                return new GameContextState(this, mGame, mGame);
            // Any other id within the range becomes the app state.
            default:
                return new GameAppState(this, mGame, mGame);
        }
    }
}
