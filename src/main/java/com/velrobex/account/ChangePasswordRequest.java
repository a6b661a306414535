/*
 * Changes an account password on a worker thread and reports the outcome to a caller-supplied
 * Handler. Each public method stores its arguments in fields and starts a new thread that runs the
 * shared task. The task builds a JSON body for the chosen login kind, posts it, parses the reply
 * as an ApiResult and sends one Message. That message's Bundle holds "senddata" and "sendresult":
 * the re-serialized reply and true on success, otherwise an error text and false.
 */
package com.velrobex.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velrobex.common.GameValue;
import com.velrobex.function.FieldEncoder;
import com.velrobex.function.HttpSend;
import com.velrobex.function.Md5Util;
import com.velrobex.model.ApiResult;

public class ChangePasswordRequest {
	/**
	 * Selects the JSON shape in the task: 1 is by name, 2 by mobile and 3 by email; any other
	 * value posts an empty body.
	 */
	private int requestType;
	private String name = "";
	private String mobile = "";
	private String countryCode = "";
	private String email = "";
	private String password = "";
	private String newPassword = "";
	private Handler handler;
	private Activity activity;
	public ChangePasswordRequest(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * The task reads these fields when it runs, so a call made before an earlier thread has read
	 * them replaces what that thread sends.
	 */
	public void changePasswordByName(int requestType, String name, String password, String newPassword, Handler handler) {
		this.handler = handler;
		this.requestType = requestType;
		this.name = name;
		this.password = password;
		this.newPassword = newPassword;
		Thread thread = new Thread(task);
		thread.start();
	}
	
	public void changePasswordByEmail(int requestType, String email, String password, String newPassword, Handler handler) {
		this.handler = handler;
		this.requestType = requestType;
		this.email = email;
		this.password = password;
		this.newPassword = newPassword;
		Thread thread = new Thread(task);
		thread.start();
	}
	
	public void changePasswordByMobile(int requestType, String mobile, String countryCode, String password, String newPassword, Handler handler) {
		this.handler = handler;
		this.requestType = requestType;
		this.mobile = mobile;
		this.countryCode = countryCode;
		this.password = password;
		this.newPassword = newPassword;
		Thread thread = new Thread(task);
		thread.start();
	}
	
	Runnable task = new Runnable() {
		@Override
		public void run() {
			String sendData = "";
			Boolean rst = false;
			
			try {
				String jsonStr = "";
				// The current password goes out as an MD5 hash, while the new one goes through
				// FieldEncoder instead.
				String md5Password = Md5Util.md5(password);
				String encodedNewPassword = FieldEncoder.encode(newPassword, "");
				String urlStr = GameValue.getSdkUrl() + ":16668/511";
				
				switch (requestType) {
				//-- 普通使用者
				case 1:
					jsonStr =  "{\"type\":\"1\",\"name\":\"" + FieldEncoder.encode(name, "") + "\",\"password\":\"" + md5Password + "\",\"newpassword\":\"" + encodedNewPassword + "\"}";
					break;
				//-- 手機
				case 2:
					// Unlike the name and email bodies, the country code and mobile number go out
					// as given, without FieldEncoder.
					jsonStr =  "{\"type\":\"2\",\"countrycode\":\"" + countryCode + "\",\"mobilephone\":\"" + mobile + "\",\"password\":\"" + md5Password + "\",\"newpassword\":\"" + encodedNewPassword + "\"}";
					break;
				//-- Email
				case 3:
					jsonStr =  "{\"type\":\"3\",\"email\":\"" + FieldEncoder.encode(email, "") + "\",\"password\":\"" + md5Password + "\",\"newpassword\":\"" + encodedNewPassword + "\"}";
					break;
				}
				
				sendData = HttpSend.Post(urlStr, jsonStr);
				
				// A refused connection is detected from the text HttpSend returns, and the caller
				// then gets GameValue.ErrorString with false.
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
				// If parsing throws, or yields null so that getErrorString throws, the empty catch
				// hides it and the final message carries whatever sendData held at that point,
				// with false.
				ApiResult apiResult = gson.fromJson(sendData, ApiResult.class);
				sendData = gson.toJson(apiResult);
				
				//-- 如果ErrorString不是“00”，就表示修改密碼失敗，失敗訊息顯示在ErrorString
				if (apiResult.getErrorString().equals("00")) {
					// Only a "00" reply updates the stored password, and it stores the plain new
					// password rather than the encoded form that was sent.
					GameValue.setPassword(newPassword);
					rst = true;
				}
				else {
					sendData = apiResult.getErrorString();
				}
			}
			catch (Exception e) {}
			
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("senddata", sendData);
			data.putBoolean("sendresult", rst);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
}
