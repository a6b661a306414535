/* Stand-in for the XG channel SDK: hears how a payment ended. */
package com.xgsdk.client.api.callback;

import com.xgsdk.client.api.entity.PayInfo;
import com.xgsdk.client.api.entity.PayResult;

public interface PayCallBack {
    void onPayCancel(PayInfo payInfo, PayResult payResult);

    void onPayFail(PayInfo payInfo, PayResult payResult);

    void onPayOthers(PayInfo payInfo, PayResult payResult);

    void onPayProgress(PayInfo payInfo, PayResult payResult);

    void onPaySuccess(PayInfo payInfo, PayResult payResult);
}
