/*
 * Binds a Naver identity to the current session on a worker thread and reports the outcome to a
 * Handler, posting to the same endpoint as the Google Play bind. The id goes out through
 * FieldEncoder, while the password is the MD5 of its first 6 raw chars followed by the device
 * string. On a "00" reply the login is stored and the session data cleared. Any exception's text
 * reaches the caller as senddata with false.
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

public class NaverBindRequest {
	private String naverId = "";
	private String naverName = "";
	private Handler handler;
	private Activity activity;
	
	public NaverBindRequest(Activity activity) {
		this.activity = activity;
	}
	
	public void bind(String naverId, String naverName, Handler handler) {
		this.handler = handler;
		this.naverId = naverId;
		this.naverName = naverName;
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
				// An id shorter than 6 chars throws here, and the catch then hands the exception
				// text to the caller.
				String unique = String.copyValueOf(naverId.toCharArray(), 0, 6); //-- 取前6碼
				String encryId = FieldEncoder.encode(naverId, "");
				String md5Password = Md5Util.md5(unique);
				
				String jsonStr = "{\"naverid\":\"" + encryId + "\",\"loginid\":\"" + GameValue.getSessionData() + "\",\"token\":\"" + GameValue.getToken() 
									+ "\",\"navername\":\"" + naverName + "\",\"password\":\"" + md5Password + GameValue.getDeviceStr() + "\"}";

				// The reply goes straight to Gson, so a reply that is not JSON ends in the catch
				// and reaches the caller as exception text.
				sendData = HttpSend.Post(GameValue.getSdkUrl() + ":16668/527", jsonStr);
				Gson gson = new Gson();
				ApiResult apiResult = gson.fromJson(sendData, ApiResult.class);
				sendData = gson.toJson(apiResult);
				
				//-- 如果ErrorString不是“00”，就表示綁定失敗，失敗訊息顯示在ErrorString
				if (apiResult.getErrorString().equals("00")) {
					// The raw id, not the encoded one, is stored as the login.
					GameValue.loginByNaver(naverId, naverName);
					GameValue.clearSessionData();
					rst = true;
				}
				else {
					sendData = apiResult.getErrorString();
				}
			}
			catch (Exception e) {
				sendData = e.toString();
			}
			
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("senddata", sendData);
			data.putBoolean("sendresult", rst);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
}
