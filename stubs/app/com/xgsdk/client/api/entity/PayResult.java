/* Stand-in for the XG channel SDK: the channel's answer to a payment. */
package com.xgsdk.client.api.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResult {
    private final int code;
    private final String msg;
    private final String gameTradeNo;

    public PayResult(int code, String msg, String gameTradeNo) {
        this.code = code;
        this.msg = msg;
        this.gameTradeNo = gameTradeNo;
    }

    public String toJson() {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("gameTradeNo", gameTradeNo).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
