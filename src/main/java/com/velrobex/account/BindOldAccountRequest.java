/*
 * Links the current session to an existing phone, email or named account on a background thread,
 * posting to one endpoint for every type. Both bind overloads store their arguments in fields read
 * by task, then start a new thread. The request carries the current login id, game id and token
 * from GameValue with the account and MD5 password. On a "00" reply the session is switched to the
 * bound account and GameValue's session data is cleared.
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

public class BindOldAccountRequest {
	private int requestType;
	private String account = "";
	private String password = "";
	private String countryCode = "";
	private Handler handler;
	private Activity activity;
	public BindOldAccountRequest(Activity activity) {
		this.activity = activity;
	}
	public void bind(int requestType, String account, String password, Handler handler) {
		this.handler = handler;
		this.requestType = requestType;
		this.account = account;
		this.password = password;
		Thread thread = new Thread(task);
		thread.start();
	}
	
	/**
	 * This overload sets the country code for phone binds; the four-argument one keeps whatever
	 * countryCode an earlier call left.
	 */
	public void bind(int requestType, String countryCode, String account, String password, Handler handler) {
		this.handler = handler;
		this.requestType = requestType;
		this.account = account;
		this.countryCode = countryCode;
		this.password = password;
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
				String urlStr = GameValue.getSdkUrl() + ":16668/521";
				// Unlike login, the digest is sent without the device string appended.
				String md5Password = Md5Util.md5(password);
				
				switch (requestType) {
				//-- 手機
				case 2:
					// The type field is requestType as text, so a phone bind sends "2".
					jsonStr =  "{\"type\":\"" + requestType + "\",\"loginid\":\"" + GameValue.getSessionData() + "\",\"gameid\":\"" + GameValue.getGameIdString() + "\"," +
							"\"token\":\"" + GameValue.getToken() + "\",\"countrycode\":\"" + countryCode + "\",\"mobilephone\":\"" + account + "\",\"password\":\"" + md5Password + "\"}";
					break;
				//-- Email
				case 3: {
					String encodedAccount = FieldEncoder.encode(account, "");
					jsonStr =  "{\"type\":\"" + requestType + "\",\"loginid\":\"" + GameValue.getSessionData() + "\",\"gameid\":\"" + GameValue.getGameIdString() + "\"," +
							"\"token\":\"" + GameValue.getToken() + "\",\"email\":\"" + encodedAccount + "\",\"password\":\"" + md5Password + "\"}";
					break;
				}
				//-- 普通帳號
				case 4: {
					String encodedAccount = FieldEncoder.encode(account, "");
					// A name bind sends type "1" rather than its requestType of 4.
					jsonStr =  "{\"type\":\"1\",\"loginid\":\"" + GameValue.getSessionData() + "\",\"gameid\":\"" + GameValue.getGameIdString() + "\"," +
							"\"token\":\"" + GameValue.getToken() + "\",\"name\":\"" + encodedAccount + "\",\"password\":\"" + md5Password + "\"}";
					break;
				}
				}

				sendData = HttpSend.Post(urlStr, jsonStr);
				
				// On a refused connection the message has only the network error text and false,
				// without the account fields.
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
				
				//-- 如果ErrorString不是“00”，就表示登入失敗，失敗訊息顯示在ErrorString
				if (apiResult.getErrorString().equals("00")) {
					// The plain password is what goes into the session.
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
			// The final message also hands back the plain account, password and countryCode (under
			// phoneTitle) so the caller can reuse them.
			data.putString("account", account);
			data.putString("password", password);
			data.putString("phoneTitle", countryCode);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
}
