/*
 * Sends a profile update for the logged-in user on a background thread and posts the outcome to
 * the caller's Handler. update stores the data and handler in fields, then starts task, which
 * builds the request from GameValue's login id, game id and token.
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

public class ProfileUpdateRequest {
	private Activity activity;
	private Handler resultHandler;
	private String profileData;

	public ProfileUpdateRequest(Activity ac) {
		activity = ac;
	}

	public void update(String data, Handler hd) {
		resultHandler = hd;
		profileData = data;
		Thread updateThread = new Thread(task);
		updateThread.start();
	}

	Runnable task = new Runnable() {
		@Override
		public void run() {
			String strReturn = "";
			Boolean result = false;
			try {
				// profileData is appended inside the token's quotes, just before the closing quote
				// and brace. For the body to stay valid JSON it must start by closing that string,
				// as in "\",\"nickname\":\"abc".
				String strData = "{\"loginid\":\"" + GameValue.getLoginid() + "\",\"gameid\":\"" + GameValue.getGameId()
						+ "\",\"token\":\"" + GameValue.getToken() + profileData + "\"}";
				strReturn = HttpSend.Post(GameValue.getSdkUrl() + ":16668/524", strData);
				if (strReturn.contains("HttpHostConnectException: Connection")) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					strReturn = GameValue.ErrorString;
					bundle.putString("senddata", strReturn);
					bundle.putBoolean("sendresult", result);
					message.setData(bundle);
					resultHandler.sendMessage(message);
					return;
				}
				Gson gson = new Gson();
				ApiResult jdata = gson.fromJson(strReturn, ApiResult.class);
				strReturn = gson.toJson(jdata);
				// Success is errorString "00"; otherwise senddata is replaced by that error
				// string.
				if (jdata.getErrorString().equals("00")) {
					result = true;
				} else {
					strReturn = jdata.getErrorString();
				}
			} catch (Exception ex) {

			}
			// An exception leaves sendresult false and senddata as the raw reply or "".
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("senddata", strReturn);
			bundle.putBoolean("sendresult", result);
			message.setData(bundle);
			resultHandler.sendMessage(message);
		}
	};
}
