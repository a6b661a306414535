/*
 * Asks the account server on a background thread whether a phone number, email or name is already
 * known, and reports the answer to the caller's Handler. check and checkWithCountry store their
 * arguments in fields and start a new thread running task, which reads those fields. A second call
 * on the same object can therefore replace values the first thread has not read yet. The reply
 * Bundle always has senddata and sendresult; result is added on every path except a refused
 * connection.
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
import com.velrobex.model.CodeResponse;

public class AccountCheckRequest {
	/**
	 * 2 picks phone, 3 email and 4 name; this decides both the JSON field and the endpoint.
	 */
	private int requestType;
	private String account = "";
	/**
	 * Only the phone case reads this, and only checkWithCountry sets it; check keeps whatever an
	 * earlier call left.
	 */
	private String countryCode = "";
	private Handler handler;
	private Activity activity;
	public AccountCheckRequest(Activity activity) {
		this.activity = activity;
	}
	public void check(int requestType, String account, Handler handler) {
		this.handler = handler;
		this.requestType = requestType;
		this.account = account;
		Thread thread = new Thread(task);
		thread.start();
	}
	
	public void checkWithCountry(int requestType, String countryCode, String account, Handler handler) {
		this.handler = handler;
		this.requestType = requestType;
		this.account = account;
		this.countryCode = countryCode;
		Thread thread = new Thread(task);
		thread.start();
	}
	
	Runnable task = new Runnable() {
		@Override
		public void run() {
			// Stays 1 unless the server answers with errorString "00", which replaces it with the
			// reply's resultCode.
			int result = 1;
			String sendData = "";
			Boolean rst = false;
			
			try {
				String jsonStr = "";
				String urlStr = "";
				
				switch (requestType) {
				//-- 手机
				case 2:
					// The phone number is sent as typed, while email and name go through
					// FieldEncoder as Base64 of their UTF-8 bytes.
					jsonStr =  "{\"countrycode\":\"" + countryCode + "\",\"mobilephone\":\"" + account + "\"}";
					urlStr = GameValue.getSdkUrl() + ":16668/514";
					break;
				//-- Email
				case 3:
					jsonStr =  "{\"email\":\"" + FieldEncoder.encode(account, "") + "\"}";
					urlStr = GameValue.getSdkUrl() + ":16668/516";
					break;
				//-- 普通用戶
				case 4:
					jsonStr =  "{\"name\":\"" + FieldEncoder.encode(account, "") + "\"}";
					urlStr = GameValue.getSdkUrl() + ":16668/510";
					break;
				}
				
				sendData = HttpSend.Post(urlStr, jsonStr);
				
				// A refused connection arrives as text inside the reply rather than as an
				// exception, so the code matches on that text and sends the shared network error
				// text with sendresult false.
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
				CodeResponse codeResponse = gson.fromJson(sendData, CodeResponse.class);
				// Re-serialising means senddata on success holds the parsed object's JSON, not the
				// raw reply.
				sendData = gson.toJson(codeResponse);
				
				//-- 如果ErrorString不是“00”，就表示發生錯誤
				if (codeResponse.getErrorString().equals("00")) {
					result = codeResponse.getResultCode();
					rst = true;
				}
				else {
					sendData = codeResponse.getErrorString();
				}
			}
			catch (Exception e) {}
			
			// An exception such as an unparsable reply or a null errorString also ends here: rst
			// is false, result is 1, and sendData still holds the raw reply or "".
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
