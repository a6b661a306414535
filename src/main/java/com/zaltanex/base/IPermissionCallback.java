package com.zaltanex.base;

/**
 * Called when a permission request has finished, with the code it was made with.
 */
public interface IPermissionCallback {
    void onPermissionResult(int code);
}
