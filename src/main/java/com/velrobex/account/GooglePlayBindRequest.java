/*
 * Binds a Google Play identity to the current session on a worker thread and reports the outcome
 * to a Handler. bind stores the id, name and handler, then the task posts them with the session
 * id, token and a derived password. It sends one Message whose Bundle holds "senddata" and
 * "sendresult". On success the id and name become the Google Play login and the session data is
 * cleared.
 */
package com.velrobex.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.velrobex.common.GameValue;
import com.velrobex.function.HttpSend;
import com.velrobex.function.Md5Util;
import com.velrobex.model.ApiResult;

public class GooglePlayBindRequest {
	private String gpId = "";
	private String gpName = "";
	private Handler handler;
	private Activity activity;
	
	public GooglePlayBindRequest(Activity activity) {
		this.activity = activity;
	}
	
	public void bind(String gpId, String gpName, Handler handler) {
		this.handler = handler;
		this.gpId = gpId;
		this.gpName = gpName;
		Thread thread = new Thread(task);
		thread.start();
	}

	//建立連線高耗時作業必須放在Thread裡執行，否則會出錯
	Runnable task = new Runnable() {
		@Override
		public void run() {
			String sendData = "";
			Boolean rst = false;
			
			try {
				// For example gpId "abcdefghij" gives "abcdefgh". An id shorter than 8 chars
				// throws here, and the empty catch leaves the caller with empty senddata and
				// false.
				String unique = String.copyValueOf(gpId.toCharArray(), 0, 8); //-- 取前8碼
				String md5Password = Md5Util.md5(unique);
				// The device string is appended directly after the MD5 hex inside the password
				// value.
				String jsonStr = "{\"gpid\":\"" + gpId + "\",\"loginid\":\"" + GameValue.getSessionData() + "\"," +
									"\"token\":\"" + GameValue.getToken() + "\",\"gpname\":\"" + gpName + "\"," +
											"\"password\":\"" + md5Password + GameValue.getDeviceStr() + "\"}";

				sendData = HttpSend.Post(GameValue.getSdkUrl() + ":16668/527", jsonStr);
				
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
				
				//-- 如果ErrorString不是“00”，就表示綁定失敗，失敗訊息顯示在ErrorString
				if (apiResult.getErrorString().equals("00")) {
					GameValue.loginByGooglePlay(gpId, gpName);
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
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
}
