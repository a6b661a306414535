/* Stand-in for the XG channel SDK: hears whether the channel showed its own exit screen. */
package com.xgsdk.client.api.callback;

public interface ExitCallBack {
    void doExit();

    void onNoChannelExiter();
}
