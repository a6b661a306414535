/*
 * Checks a mobile verification code on a worker thread and reports the outcome to a Handler.
 * verify stores the country code, mobile number and code, and the task posts them with the game id
 * to a separate port. It parses the reply as an ApiResult and sends one Message. Besides
 * "senddata" and "sendresult", the message carries "result": 0 on success, 1 on a non-"00" error
 * string or any exception. GameValue is only read, never changed.
 */
package com.velrobex.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velrobex.common.GameValue;
import com.velrobex.function.HttpSend;
import com.velrobex.model.ApiResult;

public class VerifyCodeRequest {
	private String checkCode = "";
	private String mobile = "";
	private String countryCode = "";
	private Handler handler;
	private Activity activity;
	public VerifyCodeRequest(Activity activity) {
		this.activity = activity;
	}
	
	public void verify(String countryCode, String mobile, String checkCode, Handler handler) {
		this.handler = handler;
		this.checkCode = checkCode;
		this.mobile = mobile;
		this.countryCode = countryCode;
		Thread thread = new Thread(task);
		thread.start();
	}
	
	Runnable task = new Runnable() {
		@Override
		public void run() {
			// Stays 0 only when the reply is "00"; the connection-refused message below carries no
			// "result" key at all.
			int result = 0;
			String sendData = "";
			Boolean rst = false;
			
			try {
				String jsonStr = "{\"countrycode\":\"" + countryCode + "\",\"mobilephone\":\"" + mobile + "\",\"checkcode\":\"" + checkCode + "\","
						+ "\"gameid\":\"" + GameValue.getGameIdString() + "\"}";
				
				sendData = HttpSend.Post(GameValue.getSdkUrl() + ":16888/708", jsonStr);
				
				// A refused connection is recognised from the returned text, and the caller gets
				// GameValue.ErrorString with false.
				if (sendData.contains("HttpHostConnectException: Connection")) {
					Message msg = new Message();
					Bundle data = new Bundle();
					sendData = GameValue.ErrorString;
					data.putString("senddata", sendData);
					data.putBoolean("sendresult", rst);
					msg.setData(data);
					handler.sendMessage(msg);
					return;
				}
				Gson gson = new Gson();
				ApiResult apiResult = gson.fromJson(sendData, ApiResult.class);
				sendData = gson.toJson(apiResult);
				
				//-- 如果ErrorString不是“00”，就表示驗證失敗，失敗訊息顯示在ErrorString
				if (apiResult.getErrorString().equals("00")) {
					rst = true;
				}
				else {
					sendData = apiResult.getErrorString();
					result = 1;
				}
			}
			catch (Exception e) {
				// The exception text is not passed on, so senddata keeps the raw reply if one
				// arrived, or "" otherwise.
				result = 1;
			}
			
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("senddata", sendData);
			data.putBoolean("sendresult", rst);
			data.putInt("result", result);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
}
