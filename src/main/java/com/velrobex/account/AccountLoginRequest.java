/*
 * Logs in with a phone number, email or name plus password on a background thread and posts the
 * outcome to the caller's Handler. login and loginWithCountry fill the fields read by the shared
 * task, then start a new thread. On reply code "00" the session and account details go into
 * GameValue before sendresult true is sent. Otherwise senddata carries the server's code or a
 * network error text.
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
import com.velrobex.model.AccountDetail;

public class AccountLoginRequest {
	private Activity activity;
	private String account = "";
	private String password = "";
	/**
	 * Read only for phone login (type 2) and set only by loginWithCountry; login keeps the value
	 * from an earlier call.
	 */
	private String countryCode = "";
	private int loginType;
	private Handler resultHandler;
	public AccountLoginRequest(Activity ac) {
		activity = ac;
	}
	public void login(int type, String acc, String pass, Handler hd) {
		resultHandler = hd;
		loginType = type;
		account = acc;
		password = pass;
		Thread loginThread = new Thread(task);
		loginThread.start();
	}
	
	public void loginWithCountry(int type, String countryCode, String acc, String pass, Handler hd) {
		resultHandler = hd;
		loginType = type;
		account = acc;
		password = pass;
		this.countryCode = countryCode;
		Thread loginThread = new Thread(task);
		loginThread.start();
	}
	
	Runnable task = new Runnable() {
		@Override
		public void run() {
			String strReturn = "";
			Boolean result = false;
			try {
				String strData = "";
				String strUrl = "'";
				// loginType selects phone (2), email (3) or name (4) login
				switch (loginType) {
				case 2: {
					// The password is sent as its MD5 digest followed directly by
					// GameValue.getDeviceStr(), both inside the one JSON string.
					String md5Password = Md5Util.md5(password);
					strData = "{\"countrycode\":\""+countryCode+"\",\"mobilephone\":\"" + account + "\",\"password\":\""
							+ md5Password + GameValue.getDeviceStr() + "\"}";
					strUrl = GameValue.getSdkUrl() + ":16668/519";
					break;
				}
				case 3: {
					String md5Password = Md5Util.md5(password);
					strData = "{\"email\":\"" + FieldEncoder.encode(account, "") + "\",\"password\":\"" + md5Password
							+ GameValue.getDeviceStr() + "\"}";
					strUrl = GameValue.getSdkUrl() + ":16668/520";
					break;
				}
				case 4: {
					String md5Password = Md5Util.md5(password);
					strData = "{\"name\":\"" + FieldEncoder.encode(account, "") + "\",\"password\":\"" + md5Password
							+ GameValue.getDeviceStr() + "\"}";
					strUrl = GameValue.getSdkUrl() + ":16668/507";
					break;
				}
				default:
					break;
				}
				strReturn = HttpSend.Post(strUrl, strData);
				// Two network failures are told apart by their text: a refused connection gives
				// ErrorString, and an unknown host gives ErrorString followed by "02".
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
				if (strReturn.contains("UnknownHostException")) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					strReturn = GameValue.ErrorString + "02";
					bundle.putString("senddata", strReturn);
					bundle.putBoolean("sendresult", result);
					message.setData(bundle);
					resultHandler.sendMessage(message);
					return;
				}
				Gson gson = new Gson();
				AccountDetail jdata = gson.fromJson(strReturn, AccountDetail.class);
				strReturn = gson.toJson(jdata);
				// On success GameValue.setSession gets the plain password, not the digest, along
				// with type, account and country code.
				if (jdata.getCode().equals("00")) {
					GameValue.setSession(loginType, account, password, countryCode);
					GameValue.setAccountInfo(jdata);
					result = true;
				} else {
					strReturn = jdata.getCode();
				}
			} catch (Exception ex) {

			}
			// Exceptions such as an unparsable reply or a null code reach here with sendresult
			// false and senddata holding the raw reply or "".
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("senddata", strReturn);
			bundle.putBoolean("sendresult", result);
			message.setData(bundle);
			resultHandler.sendMessage(message);
		}
	};
}
