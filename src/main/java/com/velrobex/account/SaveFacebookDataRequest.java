/*
 * Saves Facebook account data for the current session on a worker thread and reports the outcome
 * to a Handler. save stores the company id, name, string array and handler. The task builds a JSON
 * body that holds the array as a list of strings, posts it, and on success records the Facebook
 * login in GameValue and clears the session data. One Message with "senddata" and "sendresult"
 * reaches the handler.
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

public class SaveFacebookDataRequest {
	private String companyId = "";
	private String fbName = "";
	private String[] saveData;
	private Handler handler;
	private Activity activity;
	public SaveFacebookDataRequest(Activity activity) {
		this.activity = activity;
	}
	public void save(String companyId, String fbName, String[] saveData, Handler handler) {
		this.handler = handler;
		this.companyId = companyId;
		this.fbName = fbName;
		this.saveData = saveData;
		Thread thread = new Thread(task);
		thread.start();
	}

	Runnable task = new Runnable() {
		@Override
		public void run() {
			String sendData = "";
			Boolean rst = false;
			
			try {
				// Ids of 8 or more chars use their first 8 and shorter ones their first 4, so
				// "abcdef" gives "abcd". An id under 4 chars throws, and the caller gets empty
				// senddata and false.
				String unique = companyId.length() >= 8 ? String.copyValueOf(companyId.toCharArray(), 0, 8) : String.copyValueOf(companyId.toCharArray(), 0, 4);
				String md5Password = Md5Util.md5(unique);
				String jsonStr = "{\"loginid\":\"" + GameValue.getSessionData() + "\",\"fbcompanyid\":\"" + companyId + "\",\"fbname\":\"" 
						+ fbName + "\",\"fbsavedata\":[";
				// Each element except the last gets a closing quote and ", ", while the last gets
				// only its opening quote. For {"x","y"} this builds "x", "y. A null array throws
				// here and ends in the empty catch.
				for (int i=0; i<saveData.length; i++) {
					jsonStr = i == (saveData.length - 1) ? jsonStr + "\"" + saveData[i] : jsonStr + "\"" + saveData[i] + "\", ";
				}
				// The closing quote is added only when there was an element, so an empty array
				// yields [] and {"x","y"} yields ["x", "y"].
				jsonStr = jsonStr + (saveData.length > 0 ? "\"" : "") + "],\"token\":\"" + GameValue.getToken() + "\",\"password\":\"" + md5Password + GameValue.getDeviceStr() + "\"}";

				sendData = HttpSend.Post(GameValue.getSdkUrl() + ":16668/536", jsonStr);
				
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
					GameValue.loginByFacebook(companyId, fbName);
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
