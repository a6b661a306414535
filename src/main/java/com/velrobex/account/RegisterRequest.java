/*
 * Registers a new account on a worker thread and reports the outcome to a Handler. Both register
 * overloads store their arguments in fields and start the shared task. The task posts a JSON body
 * shaped by requestType, parses the reply as an ApiResult and, on success, saves the new login in
 * GameValue and clears the session data. The final Message carries "senddata" and "sendresult",
 * plus the account, raw password and country code under "account", "password" and "phoneTitle".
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
import com.velrobex.model.ApiResult;

public class RegisterRequest {
	/**
	 * 2 is mobile, 3 is email and 4 is a plain account name; any other value posts an empty body.
	 */
	private int requestType;
	private String account = "";
	private String password = "";
	private String checkCode = "";
	private String countryCode = "";
	private Handler handler;
	private Activity activity;
	public RegisterRequest(Activity activity) {
		this.activity = activity;
	}
	/**
	 * Sets only the account and password, so countryCode and checkCode keep their earlier values,
	 * or "" on a fresh instance. Type 4 bodies include neither.
	 */
	public void register(int requestType, String account, String password, Handler handler) {
		this.handler = handler;
		this.requestType = requestType;
		this.account = account;
		this.password = password;
		Thread thread = new Thread(task);
		thread.start();
	}
	
	public void register(int requestType, String countryCode, String account, String password, String checkCode, Handler handler) {
		this.handler = handler;
		this.requestType = requestType;
		this.account = account;
		this.password = password;
		this.countryCode = countryCode;
		this.checkCode = checkCode;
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
				String urlStr = GameValue.getSdkUrl() + ":16668/522";
				String encodedPassword = FieldEncoder.encode(password, "");
				switch (requestType) {
				//-- 手機
				case 2:
					// loginid is the session data with the device string appended directly, and
					// the mobile number goes out unencoded, unlike the email and name.
					jsonStr =  "{\"type\":\"" + requestType + "\",\"loginid\":\"" + GameValue.getSessionData() + GameValue.getDeviceStr() 
							+ "\",\"countrycode\":\"" + countryCode + "\",\"mobilephone\":\"" + account + "\",\"password\":\"" 
								+ encodedPassword + "\",\"token\":\"" + GameValue.getToken() + "\",\"checkcode\":\"" + checkCode + "\"}";
					break;
				//-- Email
				case 3: {
					String encodedAccount = FieldEncoder.encode(account, "");
					jsonStr =  "{\"type\":\"" + requestType + "\",\"loginid\":\"" + GameValue.getSessionData() + GameValue.getDeviceStr() 
							+ "\",\"email\":\"" + encodedAccount + "\",\"password\":\"" + encodedPassword 
                            + "\",\"token\":\"" + GameValue.getToken() + "\",\"checkcode\":\"" + checkCode + "\"}";
					break;
				}
				//-- 普通帳號
				case 4: {
					String encodedAccount = FieldEncoder.encode(account, "");
					// The server sees type "1" for this case, while requestType 4 is what
					// setSession receives on success.
					jsonStr =  "{\"type\":\"1\",\"loginid\":\"" + GameValue.getSessionData() + GameValue.getDeviceStr() 
							+ "\",\"token\":\"" + GameValue.getToken() + "\",\"name\":\"" + encodedAccount + "\",\"password\":\"" + encodedPassword + "\"}";
					break;
				}
				}
				
				sendData = HttpSend.Post(urlStr, jsonStr);
				
				// This early return sends only senddata and sendresult, without the account,
				// password and phoneTitle keys that the final message carries.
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
				
				//-- 如果ErrorString不是“00”，就表示註冊失敗，失敗訊息顯示在ErrorString
				if (apiResult.getErrorString().equals("00")) {
					// Stores the raw password, not the encoded form that was sent.
					GameValue.setSession(requestType, account, password, countryCode);
					GameValue.clearSessionData();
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
			data.putString("account", account);
			data.putString("password", password);
			data.putString("phoneTitle", countryCode);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
}
