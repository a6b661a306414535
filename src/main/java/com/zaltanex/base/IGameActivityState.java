package com.zaltanex.base;

/**
 * One step of the game activity's start-up state chain: entered when it becomes current, exited
 * when the next one takes over.
 */
public interface IGameActivityState {
    void enter();

    void exit();
}
