/*
 * Single-method contract through which callers pass an integer state.
 */
package com.zaltanex.base;

public interface IStateManager {
    void changeState(int state);
}
