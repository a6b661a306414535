/*
 * Mutable payment request record whose fields are serialized by ToJsonString into a flat JSON
 * object keyed by the field names.
 */
package com.zaltanex.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付请求信息
 */

public class PayInfoBase {
    public String order_id = "";//订单ID
    public String product_id = "";//产品ID
    public String product_name = "";//产品名称
    public float price = 0.0F;//价格
    public float orignal_price = 0.0F;//原价
    public int count = 0;//数量
    public String description = "";//描述

    public String ToJsonString() {
        String jsonStr;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("order_id", order_id);//订单ID
            jsonObject.put("product_id", product_id);//产品ID
            jsonObject.put("product_name", product_name);//产品名称
            // Float fields widen to double on put, so 0.1F is written as 0.10000000149011612.
            jsonObject.put("price", price);//产品价格
            jsonObject.put("orignal_price", orignal_price);//产品原价
            jsonObject.put("count", count);
            jsonObject.put("description", description);  //描述
            jsonStr = jsonObject.toString();
        } catch (JSONException e) {
            // Null signals a serialization failure, so callers must check before sending.
            jsonStr = null;
            e.printStackTrace();
        }

        return jsonStr;
    }
}
